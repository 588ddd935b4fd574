/*
 * Shows a question made of one ScoreBox per configured option plus a ScoreTotal cell, all laid out
 * in a TableLayout grid, and validates the scores before they are stored. showQuestion calls
 * initQuestion, which runs showQuestionSkip to collect options and set the column count. Through
 * createOptions, showQuestionSkip computes the target total before building boxes that share that
 * ScoreTotal, and the grid is then filled row-wise or column-wise. checkResultSet rebuilds records
 * from the boxes and rejects missing, out-of-range or wrongly summed scores, unless the survey is
 * saving to exit or going back.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.annotation.SuppressLint;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.csv.CsvScored;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.export.spss.SpssScored;
import com.lanvolia.android.smpv9.theme.ThemesElement;
import com.lanvolia.android.smpv9.ui.ScoreBox;
import com.lanvolia.android.smpv9.ui.ScoreTotal;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.GlobalValue;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;
import com.lanvolia.android.wrap.resultset.Result;
import com.lanvolia.android.wrap.resultset.ResultSet;

import java.math.BigDecimal;
import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class Score extends QuestionView {

	private static final String TOTAL = "TOTAL";
	private ArrayList<ScoreBox> boxs = new ArrayList<ScoreBox>();
	/**
	 * The Records object that checkResultSet refills. initQuestion takes it from the existing
	 * result when there is one and otherwise creates an empty one.
	 */
	private Records records;
	/**
	 * Required sum of the box scores. A value of zero or less means no sum is enforced.
	 */
	private double scoreLimit;
	private ScoreTotal total;
	private int columns;
	/**
	 * Set by initQuestion: rows is the number of rows needed for the boxes plus the total cell,
	 * and residue is that cell count modulo the column count.
	 */
	private int residue, rows;
	private String format;
	private double scored_min, scored_max;
	private ArrayList<ValueObject> configOptions;
	private Boolean setTotal = false;
	private ValueObject obj;
	private boolean isScorePiping;
	private boolean isHideScoreTotal;
	private String score_dec;
	private String totalFromQuestionId;
	private String totalFromAnswerOrTotal;
	private boolean isVerticalSort;
	private String position;
	private SmpSurvey smpsurvey;

	public Score(SmpSurvey smpSurvey, PageView pageView, ValueObject obj) {
		super(smpSurvey, pageView, obj);
		smpsurvey = smpSurvey;
		this.obj = obj;
		this.configOptions = obj.getValueObjects("CONFIG");
		isScorePiping = getBooleanValue("IS_SCORE_PIPING");
		isHideScoreTotal = getBooleanValue("IS_SHOWSCORETOTAL");
		score_dec = getValue("SCORE_DEC");
		// Defaults to zero decimals because initScoreTotal parses this value with Integer.valueOf,
		// which fails on an empty string.
		if ("".equals(score_dec)) {
			score_dec = "0";
		}
		totalFromQuestionId = getParameters(obj, "SCORE_BOX_PIPING");
		totalFromAnswerOrTotal = getParameters(obj, "SCORE_BOX_PIPING_OPTION");
		String sortStr = getParameters(obj, "SORT");
		if ("VERTICAL_SORT".equalsIgnoreCase(sortStr)) {
			isVerticalSort = true;
		}
		position = getParameters(obj, "SCORE_BOX_POSITION");
	}

	@Override
	public ArrayList<ScoreBox> getBoxs() {
		return boxs;
	}

	public String getFormat() {
		return format;
	}

	@Override
	public boolean checkResultSet() {
		// Both are cleared first, so the answer comes only from the boxes' current state. Headings
		// are skipped, and s sums every filled box.
		records.clear();
		result.clear();
		double s = 0;
		int len = boxs.size();
		for (int i = 0; i < len; i++) {
			ScoreBox box = boxs.get(i);
			if (box.isHeading()) {
				continue;
			}
			Record record = null;
			if (box.isEmpty()) {
				// An empty box blocks submission only for a mandatory question when the survey is
				// not saving to exit or going back. Otherwise it adds no record.
				if (!smpSurvey.isSaveExitOrBack()) {
					if (mandatory) {
						setPoint(getResources().getString(R.string.enterScore));
						return false;
					}
				}
			} else {
				double score = box.getScore();
				if (!smpSurvey.isSaveExitOrBack()) {
					if (!checkInputNum(score)) {
						return false;
					}
				}
				record = checkRecord(box);
				s = ScoreTotal.add(s, score);
			}
			// Write-in text is required only for filled boxes of a mandatory question. A blank
			// text is still stored when the question is optional.
			if (record != null && box.isOtherWriteIn()) {
				String writeInText = box.getWriteIn();
				if (writeInText == null || "".equals(writeInText.trim())) {
					if (mandatory) {
						setPoint(getResources().getString(R.string.answerNotNull));
						return false;
					}
				}
				record.setInput(writeInText);
			}
		}
		if (!smpSurvey.isSaveExitOrBack()) {
			// With a positive limit the sum must match exactly; for example, limit 100 with scores
			// 40 and 50 fails. Before failing, the limit is re-read from the question named by
			// SCORE_BOX_PIPING if its result exists, so the message shows the current figure.
			if (scoreLimit > 0 && s != scoreLimit) {
				if (value == null && "".equals(value)) {
					setPoint(getResources().getString(R.string.equal)+ value);
				} else {
					Result result = getResult(totalFromQuestionId);
					if (result != null) {
						if (totalFromAnswerOrTotal.equalsIgnoreCase(TOTAL)) {
							scoreLimit = 0;
							for (int i = 0; i < result.count(); i++) {
								Records records = result.get(i);
								for (int j = 0; j < records.count(); j++) {
									Record record=records.get(j);
									scoreLimit = ScoreTotal.add(scoreLimit, record.getDoubleScore(0));
								}
							}
						} else {
							scoreLimit = result.getRecordScore(
									totalFromAnswerOrTotal, 0);
						}
					}
					setPoint(getResources().getString(R.string.equal)+ scoreLimit);
				}
				return false;
			}
		}
		if (records.count() > 0) {
			result.add(records);
		}
		return true;
	}

	private boolean checkInputNum(double score) {
		// A bound of -1 means no bound on that side, and a score equal to a bound passes.
		if (scored_min != -1 && score < scored_min) {
			setPoint(getResources().getString(R.string.equalOrGreater)+ scored_min);
			return false;
		}
		if (scored_max != -1 && score > scored_max) {
			setPoint(getResources().getString(R.string.equalOrLesser)+ scored_max);
			return false;
		}
		return true;
	}

	private Record checkRecord(ScoreBox box) {
		// Reuses the record whose value equals the box's option id and updates its score. If there
		// is none, it appends a new record carrying the option id and the score text.
		int size=records.count();
		for (int i = 0; i < size; i++) {
			Record record=records.get(i);
			if (record.getValue().equals(box.getOptionId())) {
				record.setScore(box.getScore());
				return record;
			}
		}
		Record record=new Record();
		record.setValue(box.getOptionId());
		record.setText(box.getScoreText());
		records.add(record);
		return record;
	}

	@Override
	public void initQuestion() {
		removeAllViews();
		init();
		addView(pointView);
		setPoint("");
		allOptions.clear();
		boxs.clear();
		if (result != null) {
			records = result.getRecords();
		}
		if (records == null) {
			records = new Records();
		}
		showQuestionSkip();
		TableLayout tab = new TableLayout(smpSurvey);
		// This must follow showQuestionSkip, which refills boxs. The +1 reserves a cell for the
		// total, so 7 boxes in 3 columns give box_size 8, rows 3 and residue 2.
		int box_size = boxs.size() + 1;
		int _rowShortNum;
		if (box_size % columns == 0) {
			rows = box_size / columns;
		} else {
			rows = box_size / columns;
			rows += 1;
		}
		_rowShortNum = rows;
		residue = box_size % columns;
		// In column-wise fill each box takes the first empty cell of the leftmost column with
		// room. Columns before residue are rows tall and later ones are rows - 1. With 7 boxes in
		// 3 columns, boxes 0-2 fill column 0, boxes 3-5 fill column 1, and box 6 sits in row 0 of
		// column 2.
		if (isVerticalSort) {
			for (int i = 0; i < boxs.size(); i++) {
				ScoreBox box = boxs.get(i);
				// fill column by column; columns past the residue get one row less
				columnLoop:
				for (int k = 0; k < columns; k++) {
					int residue_num = residue;
					if (residue_num > 0) {
						if (k >= residue) {
							int rows1 = rows - 1;
							for (int n = 0; n < rows1; n++) {
								TableRow tr;
								if (tab.getChildAt(n) == null) {
									tr = new TableRow(smpSurvey);
									tab.addView(tr, n);
								} else {
									tr = (TableRow) tab.getChildAt(n);
								}
								if (tr.getChildAt(k) == null) {
									tr.addView(box, k);
									break columnLoop;
								}
							}
						} else {
							for (int n = 0; n < _rowShortNum; n++) {
								TableRow tr;
								if (tab.getChildAt(n) == null) {
									tr = new TableRow(smpSurvey);
									tab.addView(tr, n);
								} else {
									tr = (TableRow) tab.getChildAt(n);
								}
								if (tr.getChildAt(k) == null) {
									tr.addView(box, k);
									break columnLoop;
								}
							}
						}
					} else {
						for (int n = 0; n < rows; n++) {
							TableRow tr;
							if (tab.getChildAt(n) == null) {
								tr = new TableRow(smpSurvey);
								tab.addView(tr, n);
							} else {
								tr = (TableRow) tab.getChildAt(n);
							}
							if (tr.getChildAt(k) == null) {
								tr.addView(box, k);
								break columnLoop;
							}
						}
					}
				}
			}
		} else {
			// In row-wise fill each box takes the first free column of the first row that has one.
			// So 7 boxes in 3 columns fill rows 0 and 1 and put box 6 at row 2, column 0.
			for (int i = 0; i < boxs.size(); i++) {
				ScoreBox box = boxs.get(i);
				rowLoop:
				for (int n = 0; n < rows; n++) {
					TableRow tr;
					if (tab.getChildAt(n) == null) {
						tr = new TableRow(smpSurvey);
						tab.addView(tr, n);
					} else {
						tr = (TableRow) tab.getChildAt(n);
					}
					for (int k = 0; k < columns; k++) {
						if (tr.getChildAt(k) == null) {
							tr.addView(box, k);
							break rowLoop;
						}
					}
				}
			}
		}
		if (residue > 0) {
			if (isVerticalSort && rows > 1) {

				// The last column holds one row fewer, so the total takes its free cell in row
				// rows - 2. With 7 boxes in 3 columns this is row 1, under the last box in column 2.
				// A single row is laid out as row-wise below.
				TableRow tr = (TableRow) tab
						.getChildAt(rows - 2);
				if (tr.getChildAt(columns - 1) == null) {
					tr.addView(total, columns - 1);
				}
			} else {
				TableRow tr;
				// The total follows the last box. With residue 2 it goes to index residue - 1 = 1
				// of the last row, and a single-row column-wise grid lands here too.
				tr = (TableRow) tab.getChildAt(rows - 1);
				if (tr != null) {
					if (tr.getChildAt(residue - 1) == null) {
						tr.addView(total, residue - 1);
					}
				} else {
					tr = new TableRow(smpSurvey);
					tab.addView(tr, rows - 1);
					tr.addView(total);
				}
			}
		} else {
			// A full grid, such as 5 boxes in 3 columns (box_size 6, rows 2), leaves the last cell
			// of the last row for the total.
			TableRow tr;
			tr = (TableRow) tab.getChildAt(rows - 1);
			if (tr != null) {
				if (tr.getChildAt(columns - 1) == null) {
					tr.addView(total, columns - 1);
				}
			} else {
				tr = new TableRow(smpSurvey);
				tab.addView(tr, rows - 1);
				tr.addView(total);
			}
		}
		addView(tab);
		return;
	}

	@Override
	public void showQuestion() {
		initQuestion();
		if (!smpSurvey.isCanContinue()) {
			for (int i = 0; i < boxs.size(); i++) {
				ScoreBox box_disable = boxs.get(i);
				box_disable.setEnabled(false);
			}
		}
	}

	private ArrayList<ValueObject> options = new ArrayList<ValueObject>();
	private ArrayList<ValueObject> allOptions = new ArrayList<ValueObject>();

	public void showQuestionSkip() {
		initOptions(options);
		ArrayList<ValueObject> valueObjects = obj.getValueObjects();
		for (int i = 0; i < valueObjects.size(); i++) {
			ValueObject childObj = valueObjects.get(i);
			// OPTION entries become scorable options. HEADING entries join only allOptions, which
			// keeps the configured order for createOptions.
			if (childObj.getKey().equals("OPTION")) {
				options.add(childObj);
				allOptions.add(childObj);
			} else if (childObj.getKey().equals(SurveyValues.HEADING)) {
				allOptions.add(childObj);
			}
		}
		if (isRandomize) {
			options = createRandomize(options);
		}

		initColumns();
		createOptions(options);
	}

	private void initColumns() {
		// At least one column is kept, so the divisions in initQuestion never divide by zero.
		int column = getConfigInt("COLUMN");
		if (column > 0) {
			columns = column;
		} else {
			columns = 1;
		}
	}

	private double getDoubleValue(String name) {
		double value = 0;
		try {
			value=Double.parseDouble(getValue(name));
		} catch (Throwable e) {
		}
		return value;
	}
	/**
	 * getValue stores its last lookup here as well as returning it, and checkResultSet reads the
	 * field when building the sum message.
	 */
	String value = "";

	private String getValue(String name) {
		// Returns the VALUE of the first CONFIG entry whose NAME matches. It returns an empty
		// string when there is no match or when the lookup throws.
		value = "";
		try {
			for (int i = 0; i < configOptions.size(); i++) {
				ValueObject configObj = configOptions.get(i);
				if (configObj.getStringValue("NAME").equals(name)) {
					value = configObj.getStringValue("VALUE");
					break;
				}
			}
		} catch (Throwable e) {
		}
		return value;
	}

	private boolean getBooleanValue(String name) {
		try {
			return Boolean.parseBoolean(getValue(name));
		} catch (Throwable e) {
		}
		return false;
	}

	private void initScoreTotal() {
		// Chooses the target total in one of three ways. From another question's result it takes
		// the sum of every record's score for TOTAL, or otherwise the named answer's score,
		// defaulting to 0. When the source is the literal Variable it takes a global value, and
		// otherwise it takes the SCORE_LIMIT config. A missing source result leaves scoreLimit
		// unchanged.
		if (isScorePiping) {
			ResultSet resultSet = smpSurvey.getResultSet();
			if (!totalFromQuestionId.equals("Variable")) {
				Result result = getResult(totalFromQuestionId);
				if (result != null) {
					if (totalFromAnswerOrTotal.equalsIgnoreCase(TOTAL)) {
						scoreLimit = 0;
						for (int i = 0; i < result.count(); i++) {
							Records records = result.get(i);
							for (int j = 0; j < records.count(); j++) {
								Record record=records.get(j);
								scoreLimit = ScoreTotal.add(scoreLimit, record.getDoubleScore(0));
							}
						}
					} else {
						scoreLimit = result.getRecordScore(
								totalFromAnswerOrTotal, 0);
					}
				}
			} else {
				scoreLimit = 0;
				GlobalValue globalValue = resultSet
						.getGlobalValue(totalFromAnswerOrTotal);
				if (globalValue != null) {
					scoreLimit = globalValue.getValue();
				} else {
					// A missing global value leaves the limit at 0, and the config error dialog
					// appears only when isRandomRotate is set.
					if (isRandomRotate) {//需要提示
						configError().show();
					}
				}
			}

		} else {
			scoreLimit = getDoubleValue("SCORE_LIMIT");
		}
		if (scoreLimit > 0) {
			setTotal = true;
		}
		// Rounds away from zero to SCORE_DEC places through the decimal string; for example,
		// 12.341 with SCORE_DEC 2 becomes 12.35. ScoreTotal receives the rounded value.
		scoreLimit = new BigDecimal(Double.toString(scoreLimit)).setScale(Integer.valueOf(score_dec), BigDecimal.ROUND_UP).doubleValue();
		total = new ScoreTotal(smpsurvey, scoreLimit, format, isHideScoreTotal, setTotal, position, score_dec);
	}

	/**
	 * 添加BOX
	 * 
	 * @param o
	 */
	private void addScoreBox(ScoreBox o) {
		boxs.add(o);
	}

	private void createOptions(ArrayList<ValueObject> options) {
		format = getValue("FORMAT");
		scored_min = getConfigInt("SCORE_MIN");
		scored_max = getConfigInt("SCORE_MAX");
		ArrayList<Record> records = null;
		if (result != null && result.getRecords() != null) {
			records = result.getRecords().getRecords();
		}

		// This must run before any full box is created, because those boxes are built with the
		// resulting total.
		initScoreTotal();
		// When allOptions holds more entries than options, boxes follow allOptions in configured
		// order and the randomized list is not used. Entries with a non-empty TYPE get full
		// scoring boxes, and the rest use the shorter constructor.
		if(allOptions.size()>options.size()){
			for (int i = 0; i < allOptions.size(); i++) {
				ScoreBox scoreBox;
				ValueObject o = allOptions.get(i);
				String type = o.getStringValue("TYPE");
				if (type != null && !type.equals("")) {
					scoreBox = new ScoreBox(smpsurvey, this, o, format, total, position, imgWidth, imgHeight, txtWidth, txtHeight, isShowImageDesc);
					// Every saved record with the same option id is replayed into the box, so
					// earlier answers reappear.
					if (records != null && !scoreBox.getOptionId().equals("")) {
						for(int k=0;k<records.size();k++){
							Record record=records.get(k);
							if (scoreBox.getOptionId().equals(record.getOptionId())) {
								scoreBox.resumeRecord(record);
							}
						}
					}
				} else {
					scoreBox = new ScoreBox(smpSurvey, this, o, imgWidth, imgHeight);
				}
				addScoreBox(scoreBox);
			}
		}else{
			for (int i = 0; i < options.size(); i++) {
				ValueObject o = options.get(i);
				ScoreBox box = new ScoreBox(smpsurvey, this, o, format, total, position, imgWidth, imgHeight, txtWidth, txtHeight, isShowImageDesc);
				if (records != null && !box.getOptionId().equals("")) {
					for(int k=0;k<records.size();k++){
						Record record=records.get(k);
						if (box.getOptionId().equals(record.getOptionId())) {
							box.resumeRecord(record);
						}
					}
				}
				addScoreBox(box);
			}
		}

	}
	@Override
	public void setAnswerAreaStyle(ThemesElement theme) {
		super.setAnswerAreaStyle(theme);
		if (total != null) {
			total.setAnswerAreaStyle(fontWeight, fontFamily, fontSize, fontColor);
		}
		if (boxs != null) {
			for (ScoreBox box : boxs) {
				box.getImageOption().setAnswerAreaStyle(fontWeight, fontFamily, fontSize, fontColor);
			}
		}
	}

	@Override
	public Csv getCsv() {
		return new CsvScored(this);
	}

	@Override
	public Spss getSpss() {
		return new SpssScored(this);
	}

	@Override
	public void clearCsvAndSpss() {
		clearExportData();
	}
}

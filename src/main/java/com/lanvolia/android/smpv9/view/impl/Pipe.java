/*
 * Builds this question's options from the answers to other questions, and has no widgets of its
 * own, since showQuestion and initQuestion are empty. All the work happens in isSkipped, which
 * clears the piped list and first handles each QuestionConfig. For each one, notScoredType picks
 * and filters the source options, an optional top/bottom sample by record score may replace them,
 * and a random subset may be drawn. isSkipped then tests each PipeOption's condition against a
 * referenced question and appends its own options when the condition holds. Finally checkResultSet
 * stores the piped option ids as records and the result listeners are notified; getAllOptions
 * gives the full set of options that could be piped, for the CSV and SPSS exporters.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.annotation.SuppressLint;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.csv.CsvPipe;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.export.spss.SpssPipe;
import com.lanvolia.android.smpv9.ui.GridButton;
import com.lanvolia.android.smpv9.ui.ScoreBox;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.PipeOption;
import com.lanvolia.android.wrap.QuestionConfig;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;
import com.lanvolia.android.wrap.resultset.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class Pipe extends QuestionView {

	/**
	 * Key in a config expression naming how the condition is tested; the three TYPE_ constants
	 * below are the values compared against it, and an empty value acts like TYPE_ANSWER_TEXT.
	 */
	public static final String PIPE_TYPE = "PIPE_TYPE";
	private static final String SAMPLE_SIZE = "SAMPLE_SIZE";
	/**
	 * Key whose value "TOP" keeps the highest-scoring records; any other non-null value keeps the
	 * lowest.
	 */
	private static final String TOPORBOTTOM = "TOPORBOTTOM";
	public static final String TYPE_ANSWER_GROUP = "answer group";
	public static final String TYPE_ANSWER_TEXT = "answer text";
	public static final String TYPE_ANSWER_NUMBER = "answer number";

	/**
	 * Piped options from the latest isSkipped run. They are returned as both selected and
	 * unselected, and their ids become this question's result records.
	 */
	private ArrayList<Option> options = new ArrayList<Option>();
	/**
	 * Rebuilt from scratch on every getAllOptions call.
	 */
	private ArrayList<Option> allOptions = new ArrayList<Option>();
	/**
	 * The one Records instance that checkResultSet clears, refills and puts into the result.
	 */
	private Records records = new Records();

	/**
	 * Options for the config being handled; it is replaced for each config before being appended
	 * to options.
	 */
	private ArrayList<Option> pipeOptions = new ArrayList<Option>();

	private List<QuestionConfig> questionConfigs;
	private ArrayList<PipeOption> pipeSelfOptions;

	public Pipe(SmpSurvey preview, PageView pageView, ValueObject obj) {
		super(preview, pageView, obj);

		// Configs and pipe options are read once here, so later changes to obj are not seen.
		this.questionConfigs = getQuestionConfigs("CONFIG");
		pipeSelfOptions = getAllPipeOptions();
	}

	@Override
	public boolean checkResultSet() {
		// Returns false only when there is no result. Otherwise the result is rebuilt as one
		// Records group with one Record per piped option id. It stays empty when nothing was
		// piped, and it is saved and exported either way.
		if (result == null) {
			return false;
		}

		// Clearing first means repeated isSkipped calls rebuild the result instead of adding to
		// it.
		records.clear();
		result.clear();
		if (options.size() > 0) {
			for (int i = 0; i < options.size(); i++) {
				Record record = new Record();
				record.setValue(options.get(i).getId());
				records.add(record);
			}
		}
		if (records.count() > 0) {
			result.add(records);
		}
		saveResult(result);
		return true;
	}

	/**
	 * Wraps each PIPEOPTION value object in a PipeOption. Any Throwable is swallowed, so a failure
	 * returns only the entries parsed before it, which may be none.
	 */
	public ArrayList<PipeOption> getAllPipeOptions() {
		ArrayList<PipeOption> allPipeOptions = new ArrayList<PipeOption>();
		try {
			ArrayList<ValueObject> opts = obj.getValueObjects("PIPEOPTION");
			int size = opts.size();
			for (int i = 0; i < size; i++) {
				PipeOption pOpt = new PipeOption(opts.get(i));
				allPipeOptions.add(pOpt);
			}
		} catch (Throwable e) {
		}

		return allPipeOptions;
	}

	@Override
	public ArrayList<Option> getSelectedOptions() {
		return options;
	}

	/**
	 * Returns the same list as the selected options, so another pipe reading this question with
	 * "checked" or "unchecked" gets the same piped options either way.
	 */
	@Override
	public ArrayList<Option> getUnselectedOptions() {
		return getSelectedOptions();
	}

	/**
	 * Concatenates the full option lists of every configured source question with every pipe
	 * option's own options. Duplicates across sources are kept.
	 */
	@Override
	public ArrayList<Option> getAllOptions() {
		allOptions.clear();
		for (QuestionConfig config : questionConfigs) {
			QuestionView q = smpSurvey.getQuestionView(config.getId());
			allOptions.addAll(q.getAllOptions());
		}

		for (PipeOption opt : pipeSelfOptions) {
			allOptions.addAll(opt.getOptions());
		}

		return allOptions;
	}

	/**
	 * Every return path gives true. The method is used to recompute the piped options, rebuild the
	 * result and notify listeners, unless the base class skips it or there are no configs.
	 */
	@Override
	public boolean isSkipped(boolean isPre) {
		// Cleared before the base check so that options from an earlier run do not remain when
		// this question is skipped.
		options.clear();

		if (super.isSkipped(isPre)) {
			return true;
		}

		if (questionConfigs != null) {
			for (QuestionConfig config : questionConfigs) {
				// An unknown source question shows a config error and ends the whole run, so pipe
				// self-options and the result are not updated.
				QuestionView question = smpSurvey.getQuestionView(config.getId(), isPre);
				if (question == null) {
					configError().show();
					return true;
				}
				ArrayList<ValueObject> attributes = config.getAttributes("OPTION");
				// Only OPTION attributes flagged by XML_OPTION_VALUE survive; notScoredType keeps
				// a source option only if its id matches one of these.
				ArrayList<ValueObject> enabledAttributes = getEnableAttributes(attributes);
				int type = question.getQuestionType();
				ValueObject configExpression = config.getAttribute("EXPRESSION");
				pipeOptions = notScoredType(question, configExpression, enabledAttributes);

				// Sampling applies only when TOPORBOTTOM is set, SAMPLE_SIZE is non-empty, and at
				// least SAMPLE_SIZE options survived filtering. For example, with 5 filtered
				// options, SAMPLE_SIZE "3" and TOP, the list is replaced by the options of the 3
				// highest-scoring distinct records. Those records come from the source question's
				// whole result, not from the filtered list.
				String sampleSize = configExpression.getStringValue(SAMPLE_SIZE);
				String topOrBottom = configExpression.getStringValue(TOPORBOTTOM);
				if (topOrBottom != null && sampleSize != null && !"".equals(sampleSize)) {
					if (pipeOptions.size() >= Integer.valueOf(sampleSize)) {
						pipeOptions.clear();
						int size = Integer.valueOf(sampleSize);
						Result r = question.getResult();
						List<Record> records;
						if (topOrBottom.equals("TOP")) {
							records = checkTop(size, getAllRecords(r));
						} else {
							records = checkBottom(size, getAllRecords(r));
						}
						for (int i = 0; i < records.size(); i++) {
							Record record = records.get(i);
							if (record != null) {
								Option option = question.getOption(record.getValue());
								pipeOptions.add(option);
							}
						}
					}
				}

				// A random subset, with write-in text substitution, is drawn only when the source
				// is a single- or multi-select question.
				if (isTextAndImageType(type)) {
					pipeOptions = createRandomOption(pipeOptions, config);
				}

				options.addAll(pipeOptions);
			}
			// Second pass over the pipe self-options, each gated by a condition on the question it
			// names.
			for (int i = 0; i < pipeSelfOptions.size(); i++) {
				PipeOption opt = pipeSelfOptions.get(i);
				// Randomizing happens before the condition test. This local list shadows the
				// field, so additions go to this.options.
				ArrayList<Option> options = createRandomOption(opt);
				String questionID = opt.getQuestion_id();
				String optionId = opt.getOptionId();
				String isSelect = opt.getIsSelect();
				String secOptionId = opt.getSecOptionId();

				// A pipe option naming no question is always added.
				if (questionID == null || questionID.equals("")) {
					this.options.addAll(options);
					continue;
				}
				QuestionView questionView = smpSurvey.getQuestionView(questionID);
				// Unlike the config loop, an unknown question here shows the error and moves on to
				// the next pipe option.
				if (questionView == null) {
					configError().show();
					continue;
				}
				if (questionView.getQuestionType() == SurveyValues.TYPE_SCORED) {
					String logicValue = opt.getLogicValue();
					ArrayList<ScoreBox> scoreBoxs = questionView.getBoxs();

					// With no second option id, each non-empty box for optionId is compared with
					// the integer in the num box text. For example, logic ">", text "5" and a box
					// score of 7 add the options. Each box that matches adds them again.
					if (opt.getSecOptionId().equals("")) {
						int integer = Integer.parseInt(opt.getNumBoxText());
						for (int k = 0; k < scoreBoxs.size(); k++) {
							ScoreBox sb = scoreBoxs.get(k);
							if (sb.getValue().equals(opt.getOptionId()) && !sb.isEmpty()) {
								double score = Double.parseDouble(sb.getScoreText());
								if ((logicValue.equals("=") && score == integer)
										|| (logicValue.equals(">") && score > integer)
										|| (logicValue.equals("<") && score < integer)) {
									this.options.addAll(options);
								}
							}
						}
					} else {
						// Both scores start at -1, so a missing or empty box compares as -1. For
						// example, box A empty, box B scoring 3 and logic "<" gives -1 < 3, so the
						// options are added.
						double score1 = -1;
						double score2 = -1;
						for (int j = 0; j < scoreBoxs.size(); j++) {
							ScoreBox sb = scoreBoxs.get(j);
							String value = sb.getOptionId();
							if (value.equals(opt.getOptionId())
									&& sb.getScoreText() != null
									&& !"".equals(sb.getScoreText())) {
								score1 = Double.parseDouble(sb.getScoreText());
							}

							if (value.equals(opt.getSecOptionId())
									&& sb.getScoreText() != null
									&& !"".equals(sb.getScoreText()))
								score2 = Double.parseDouble(sb.getScoreText());
						}

						if ((logicValue.equals("=") && score1 == score2)
								|| (logicValue.equals(">") && score1 > score2)
								|| (logicValue.equals("<") && score1 < score2)) {
							this.options.addAll(options);
						}
					}
				} else if (questionView.getQuestionType() == SurveyValues.TYPE_GRID) {
					// The grid cell at row optionId and heading secOptionId must be checked when
					// isSelect is "true", or unchecked when it is "false". Any other isSelect
					// value adds nothing.
					ArrayList<ArrayList<GridButton>> bts = questionView.getAllBtnList();
					for (int l = 0; l < bts.size(); l++) {
						ArrayList<GridButton> gridBtnList = bts.get(l);
						for (int m = 0; m < gridBtnList.size(); m++) {
							GridButton gb = gridBtnList.get(m);
							String optionID = gb.getOptionId();
							String headingID = gb.getHeadingId();
							if (optionID.equals(optionId)
									&& headingID.equals(secOptionId)) {
								if (gb.isChecked() && isSelect.equals("true")) {
									this.options.addAll(options);
								} else if (!gb.isChecked() && isSelect.equals("false")) {
									this.options.addAll(options);
								}
							}
						}
					}
				} else {
					String pipeType = opt.getPipeType();
					String selectValue = opt.getOptionId();
					String isSelectedStr = opt.getIsSelect();
					// Any isSelect value other than "true" counts as "must be unselected" here.
					if ("".equals(pipeType) || pipeType.equals(TYPE_ANSWER_TEXT)) {
						if (questionView.getOptionStatus(selectValue) && isSelectedStr.equals("true")
								|| (!isSelectedStr.equals("true") && !questionView.getOptionStatus(selectValue))) {
							this.options.addAll(options);
						}
					} else if (pipeType.equals(TYPE_ANSWER_NUMBER)) {
						// Compares the number of records in the referenced question's result with
						// isSelect read as an integer: "GT" means more, "LT" means fewer, and
						// anything else means equal. For example, 2 records with "GT" and "1" add
						// the options.
						String logicValue = opt.getLogicValue();
						Result r = getResult(opt.getQuestion_id());
						// An unanswered or unshown question counts as no records.
						Records records = r == null || r.getRecords() == null ? new Records() : r.getRecords();
						if (logicValue.equals("GT")) {
							if (records.count() > Integer.parseInt(isSelectedStr)) {
								this.options.addAll(options);
							}
						} else if (logicValue.equals("LT")) {
							if (records.count() < Integer.parseInt(isSelectedStr)) {
								this.options.addAll(options);
							}
						} else {
							if (records.count() == Integer.parseInt(isSelectedStr))
								this.options.addAll(options);
						}
					} else {
						// Answer-group mode: the test is whether any selected option of the
						// referenced question has the answer group named by optionId.
						ArrayList<Option> chosenOptions = questionView.getSelectedOptions();
						boolean isIn = false;
						for (int x = 0; x < chosenOptions.size(); x++) {
							Option option = chosenOptions.get(x);
							String group = option.getAnswerGroup();
							if (group.equals(selectValue)) {
								isIn = true;
								break;
							}
						}
						if (isSelectedStr.equals("true") && isIn
								|| (!isSelectedStr.equals("true") && !isIn)) {// selected
							this.options.addAll(options);
						}
					}
				}
			}
			// The result is rebuilt only after both passes, so it holds config options first and
			// self-options after, in loop order.
			checkResultSet();
			callResultListener();
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Has two modes. With CONDITION set on a non-scored source, it takes "all" options, "checked"
	 * options, or, for any other value, unchecked options. Otherwise an empty QUESTION_ID takes
	 * all options, and a set one makes a test on another question decide whether the source's
	 * options pass. Either way the result is filtered by the enabled attribute ids. It returns an
	 * empty list, never null, when nothing passes.
	 */
	private ArrayList<Option> notScoredType(QuestionView question, ValueObject configExpression, ArrayList<ValueObject> attributes) {
		ArrayList<Option> newOptions = new ArrayList<Option>();
		String condition = configExpression.getStringValue("CONDITION");
		// Captured up front because the grid column mode matches grid rows against these options.
		ArrayList<Option> allQuestionOptions = question.getAllOptions();
		ArrayList<Option> qOptions;
		if (condition != null && !condition.equals("") && !isScoredType(question.getQuestionType())) {
			if (condition.equals("all")) {
				qOptions = question.getAllOptions();
			} else if (condition.equals("checked")) {
				qOptions = question.getSelectedOptions();
			} else {
				qOptions = question.getUnselectedOptions();
			}
		} else {
			String questionID = configExpression.getStringValue("QUESTION_ID");
			if (questionID == null || questionID.equals("")) {
				qOptions = question.getAllOptions();
			} else {
				// This question is only checked for existence; the test itself reads q1.
				QuestionView q = smpSurvey.getQuestionView(questionID);
				if (q == null) {
					configError().show();
					qOptions = null;
				} else {
					qOptions = null;
					String optionID = configExpression.getStringValue("OPTION_ID");
					String isSelectStr = configExpression.getStringValue("ISSELECT");
					String secOptionID = configExpression.getStringValue("SECOPTIONID");

					String columnId = configExpression.getStringValue("COLUMN");
					String pipeType = configExpression.getStringValue(PIPE_TYPE);
					String qID = configExpression.getStringValue("SELECTQUESTIONID");

					// An empty SELECTQUESTIONID falls back to QUESTION_ID as the question to test.
					if (qID.equals(""))
						qID = questionID;

					QuestionView q1 = smpSurvey.getQuestionView(qID);

					// An unknown SELECTQUESTIONID shows a config error and yields no options.
					if (q1 == null) {
						configError().show();
					} else if (q1.getQuestionType() == SurveyValues.TYPE_SCORED) {
						ArrayList<ScoreBox> scoreBoxs = q1.getBoxs();
						String logicValue = configExpression.getStringValue("LOGICVALUE");
						// When true, one box is compared with the integer in ISSELECT; otherwise
						// two boxes are compared with each other.
						boolean isScoredBox = configExpression.getBooleanValue("ISSCOREDNUMBOX");
						if (isScoredBox) {
							int isIntValue = Integer.parseInt(isSelectStr);
							for (int i = 0; i < scoreBoxs.size(); i++) {
								ScoreBox sb = scoreBoxs.get(i);
								if (sb.getValue().equals(optionID) && !sb.isEmpty()) {
									double score = Double.parseDouble(sb.getScoreText());
									if ((logicValue.equals("=") && score == isIntValue)
											|| (logicValue.equals(">") && score > isIntValue)
											|| (logicValue.equals("<") && score < isIntValue)) {
										qOptions = question.getAllOptions();
									}
								}
							}
						} else {
							// Scores default to 0 here when a box is not found or is empty.
							double score1 = 0;
							double score2 = 0;
							for (int i = 0; i < scoreBoxs.size(); i++) {
								ScoreBox sb = scoreBoxs.get(i);
								if (sb.getValue().equals(optionID) && !sb.isEmpty())
									score1 = Double.parseDouble(sb.getScoreText());
								if (sb.getValue().equals(secOptionID) && !sb.isEmpty())
									score2 = Double.parseDouble(sb.getScoreText());
							}

							if ((logicValue.equals("=") && score1 == score2)
									|| (logicValue.equals(">") && score1 > score2)
									|| (logicValue.equals("<") && score1 < score2)) {
								qOptions = question.getAllOptions();
							}
						}

					} else if (q1.getQuestionType() == SurveyValues.TYPE_GRID) {
						// Without COLUMN, a single cell's state decides whether all options pass.
						// With COLUMN, each row whose cell in that column matches contributes the
						// source option with that row's id. For example, column C with ISSELECT
						// "true", where row r1 is checked and r2 is not, yields only option r1.
						ArrayList<ArrayList<GridButton>> bts = q1.getAllBtnList();

						for (int i = 0; i < bts.size(); i++) {
							ArrayList<GridButton> gridBtnList = bts.get(i);
							for (int j = 0; j < gridBtnList.size(); j++) {
								GridButton gb = gridBtnList.get(j);
								if (columnId == null || "".equals(columnId)) {
									if (gb.getOptionId().equals(optionID)
											&& gb.getHeadingId().equals(secOptionID))
										if ((gb.isChecked() && isSelectStr.equals("true"))
												|| (!gb.isChecked() && isSelectStr.equals("false")))
											qOptions = question.getAllOptions();
								} else {
									String headingId = gb.getHeadingId();
									if (headingId.equals(columnId) && ((gb.isChecked() && isSelectStr.equals("true"))
											|| (!gb.isChecked() && isSelectStr.equals("false")))) {
										for (int m = 0; m < allQuestionOptions.size(); m++) {
											Option op = allQuestionOptions.get(m);
											if (gb.getOptionId().equals(op.getId())) {
												if (qOptions == null) {
													qOptions = new ArrayList<Option>();
												}
												qOptions.add(op);
											}
										}
									}
								}
							}
						}
					} else if ("".equals(pipeType) || pipeType.equals(TYPE_ANSWER_TEXT)) {
						if (q1.getOptionStatus(optionID) && isSelectStr.equals("true")
								|| (!q1.getOptionStatus(optionID) && isSelectStr.equals("false"))) {
							qOptions = question.getAllOptions();
						}
					} else if (pipeType.equals(TYPE_ANSWER_NUMBER)) {
						String logicValue = configExpression.getStringValue("LOGICVALUE");
						Result r = getResult(qID);
						// An unanswered or unshown question counts as no records.
						Records records = r == null || r.getRecords() == null ? new Records() : r.getRecords();
						if (logicValue.equals("GT")) {
							if (records.count() > Integer.parseInt(isSelectStr)) {
								qOptions = question.getAllOptions();
							}
						} else if (logicValue.equals("LT")) {
							if (records.count() < Integer.parseInt(isSelectStr)) {
								qOptions = question.getAllOptions();
							}
						} else {
							if (records.count() == Integer.parseInt(isSelectStr))
								qOptions = question.getAllOptions();
						}
					} else {
						ArrayList<Option> chosenOptions = q1.getSelectedOptions();
						boolean isIn = false;
						for (int i = 0; i < chosenOptions.size(); i++) {
							Option option = chosenOptions.get(i);
							String group = option.getAnswerGroup();
							if (group.equals(optionID)) {
								isIn = true;
								break;
							}
						}

						if (isSelectStr.equals("true") && isIn
								|| (!isSelectStr.equals("true") && !isIn)) {// selected
							qOptions = question.getAllOptions();
						}
					}

				}
			}
		}

		// An option whose id appears in two enabled attributes is added twice; the order follows
		// qOptions.
		if (qOptions != null) {
			for (int i = 0; i < qOptions.size(); i++) {
				Option qOption = qOptions.get(i);
				for (int j = 0; j < attributes.size(); j++) {
					ValueObject a = attributes.get(j);
					String qid = a.getStringValue("id");
					if (qid != null && qid.equals(qOption.getId())) {
						newOptions.add(qOption);
					}
				}
			}
		}
		return newOptions;
	}

	/**
	 * Records arrive sorted by score, highest first, so this walks back from the end and returns
	 * the lowest scores, lowest first. For example, scores 9,7,5,3,1 with size 2 give 1 then 3. A
	 * list no longer than size is returned as is.
	 */
	private List<Record> checkBottom(int size, List<Record> records) {
		if (records.size() <= size) {
			return records;
		}
		List<Record> results = new ArrayList<Record>();
		for (int i = records.size() - 1; i > records.size() - 1 - size; i--) {
			Record record = records.get(i);
			results.add(record);
		}
		return results;
	}

	/**
	 * Takes the first size records, which are the highest scores because the list is sorted in
	 * descending order.
	 */
	private List<Record> checkTop(int size, List<Record> records) {
		if (records.size() <= size) {
			return records;
		}
		List<Record> results = new ArrayList<Record>();
		for (int i = 0; i < size; i++) {
			Record record = records.get(i);
			results.add(record);
		}
		return results;
	}

	/**
	 * Flattens every Records group of the result into one list, then sorts it and removes repeated
	 * values.
	 */
	private List<Record> getAllRecords(Result result) {
		List<Record> rs = new ArrayList<Record>();
		int size = result.count();
		for (int i = 0; i < size; i++) {
			Records r = result.get(i);
			for (int j = 0; j < r.count(); j++) {
				Record record = r.get(j);
				rs.add(record);
			}
		}

		sort(rs);
		return rs;
	}

	// sorts by score, highest first, then drops records with repeated values
	private void sort(List<Record> rs) {
		// Bubble sort that swaps only when the score is strictly lower, so records with equal
		// scores keep their order.
		for (int i = 1; i < rs.size(); i++) {
			for (int j = 0; j < rs.size() - 1; j++) {
				if (rs.get(j).getScore() < rs.get(j + 1).getScore()) {
					Record record = rs.get(j);
					rs.set(j, rs.get(j + 1));
					rs.set(j + 1, record);
				}
			}
		}
		removeRepeatRecord(rs);
	}

	/**
	 * Walks back from the end and drops a record when an earlier one has the same value, keeping
	 * the first, highest-scoring copy. For example, A(9), B(7), A(5) becomes A(9), B(7).
	 */
	private void removeRepeatRecord(List<Record> records) {
		for (int i = records.size() - 1; i > 0; i--) {
			Record record = records.get(i);
			for (int j = i - 1; j >= 0; j--) {
				Record record2 = records.get(j);
				if (record.getValue().equals(record2.getValue())) {
					records.remove(i);
					break;
				}
			}
		}

	}

	/**
	 * Keeps only the attributes whose XML_OPTION_VALUE flag reads true.
	 */
	private ArrayList<ValueObject> getEnableAttributes(ArrayList<ValueObject> attributes) {
		ArrayList<ValueObject> enabledAttributes = new ArrayList<ValueObject>();
		for (int i = 0; i < attributes.size(); i++) {
			ValueObject a = attributes.get(i);
			if (a.getBooleanValue(SurveyValues.XML_OPTION_VALUE)) {
				enabledAttributes.add(a);
			}
		}
		return enabledAttributes;
	}

	/**
	 * The random count comes from the config's RANDOM_NUMBER; 0 means no subset.
	 */
	private ArrayList<Option> createRandomOption(ArrayList<Option> options, QuestionConfig config) {
		int number = config.getDataInt(SurveyValues.RANDOM_NUMBER, 0);
		String qId = config.getId();
		return randomOption(options, number, qId);
	}

	private ArrayList<Option> createRandomOption(PipeOption pt) {
		String qId = pt.getQuestion_id();
		ArrayList<Option> options = pt.getOptions();
		int number = pt.getRandomNumber(0);
		return randomOption(options, number, qId);
	}

	/**
	 * When 0 < number < size, random indices are drawn until number options with distinct ids are
	 * gathered, in draw order. For example, 5 options with number 2 yield 2 random distinct
	 * options. Otherwise the given list comes back with each other-write-in option replaced by a
	 * pipe clone.
	 */
	private ArrayList<Option> randomOption(ArrayList<Option> options, int number, String qId) {
		if (number > 0 && number < options.size()) {
			ArrayList<Option> opts = new ArrayList<Option>();
			int arrSize = options.size();
			Random r = new Random();
			while (opts.size() < number) {
				int seed = r.nextInt(arrSize);
				Option anOption = options.get(seed);
				// Stays true unless the drawn id is already in opts, so only new ids are added.
				boolean isHas = true;
				for (int j = 0; j < opts.size(); j++) {
					if (opts.get(j).getId().equals(anOption.getId())) {
						isHas = false;
					}
				}
				if (opts.size() == 0 || isHas) {
					opts.add(anOption);
				}
			}
			return opts;
		} else {
			// Each other-write-in option's clone takes the text of the source question's record
			// for that option id, if there is one.
			if (qId != null) {
				for (int j = 0; j < options.size(); j++) {
					Option option = options.get(j);
					if (option.isOtherWriteIn()) {
						Option o = option.pipeClone();
						if (getResult(qId).getRecords() != null) {
							Record record = getResult(qId).getRecords().get(o.getId());
							if (record != null)
								o.setText(record.getText());
						}
						options.set(j, o);
					}
				}
			}

			return options;
		}
	}

	public List<QuestionConfig> getPipList() {
		return questionConfigs;
	}

	public ArrayList<PipeOption> getPipeOptionWraps() {
		return pipeSelfOptions;
	}

	/**
	 * Export is delegated to CsvPipe, which is handed this view.
	 */
	@Override
	public Csv getCsv() {
		return new CsvPipe(this);
	}

	@Override
	public Spss getSpss() {
		return new SpssPipe(this);
	}

	/**
	 * True only for single- and multi-select questions.
	 */
	private boolean isTextAndImageType(int type) {
		return type == SurveyValues.TYPE_SINGLE_SELECT || type == SurveyValues.TYPE_MULTI_SELECT;
	}

	@Override
	public void showQuestion() {
	}

	@Override
	public void initQuestion() {
	}
}

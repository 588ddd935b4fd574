/*
 * Draws a multiple-choice survey question as either toggle buttons or check boxes, and turns the
 * ticked options into answer records. The button style is read once and decides which one is used.
 * showQuestion resets the query condition and calls initQuestion, which builds fresh widgets
 * through showQuestionSkip and createCheckBox, re-ticks them from the stored records and lays them
 * out in a table. Extra options can come from a database list, filtered by answers to earlier
 * questions that append collects. checkResultSet rebuilds the records from the ticked widgets and
 * enforces write-in text, exclusive options and the minimum and maximum counts, while every tick
 * change re-notifies result listeners.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.csv.CsvMst;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.export.spss.SpssMst;
import com.lanvolia.android.smpv9.listener.ResultListener;
import com.lanvolia.android.smpv9.theme.ThemesElement;
import com.lanvolia.android.smpv9.ui.Check;
import com.lanvolia.android.smpv9.ui.TextInput;
import com.lanvolia.android.smpv9.ui.TogButton;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;

import java.util.ArrayList;

/**
 * Only one of checks or buttons ever receives widgets, chosen by isDropDownList. Every method
 * branches the same way on that flag.
 */
public class MultiSelect extends QuestionView implements ResultListener, CompoundButton.OnCheckedChangeListener {
	/**多選問題最少選幾項*/
	public static final String SELECT_CONTROL_MIN = "SELECT_CONTROL_MIN";
	/**多選問題最多選幾項*/
	public static final String SELECT_CONTROL = "SELECT_CONTROL";
	/**多選問題的排斥選項*/
	public static final String EXCLUSIVE = "EXCLUSIVE";
	
	/**
	 * Unchecked and checked drawables handed to typed option widgets; uncheck is also used to
	 * reset image check boxes that an exclusive tick clears.
	 */
	private Drawable uncheck;
	private Drawable checkDra;
	private ArrayList<Check> checks = new ArrayList<Check>();
	private ArrayList<TogButton> buttons = new ArrayList<TogButton>();
	/**
	 * Holds OPTION and HEADING entries in definition order. When it is larger than options,
	 * headings exist and the widgets are built from it instead.
	 */
	private ArrayList<ValueObject> allOptions = new ArrayList<ValueObject>();
	/**最大選項數*/
	private int selectMax;
	/**最小選項數*/
	private int selectMin;
	
	/**
	 * Read and written only through getRecordText and setRecordText; nothing in this class sets it
	 * otherwise.
	 */
	private String recordText = "";
	/**
	 * Must be set before layout, since initQuestion divides by it; initColumns gives it the COLUMN
	 * setting or 1 when that is zero or less.
	 */
	private int columns;
	private ValueObject obj;
	/**
	 * bindingData and dataBind are passed to surveyDao.searchList to load data-bound options.
	 * bindingQues, when set, names the question whose answer starts the condition chain for that
	 * query.
	 */
	private String dataBind;
	private String optionBind;
	private String columnSort;
	private String bindingQues;
	private String bindingData;
	private SurveyDao surveyDao;
	/**
	 * Accumulates the condition built by append. A null value means no condition has been started
	 * yet.
	 */
	private StringBuffer buffer;
	/**
	 * The answer records for this question. They come from result in initQuestion or start empty,
	 * and checkResultSet clears and refills them.
	 */
	private Records records;
	private ArrayList<ValueObject> options =new ArrayList<ValueObject> ();
	/**
	 * rows is the row count of the option table and residue the count left for a partial last row;
	 * both are recomputed on each layout.
	 */
	private int residue;
	private int rows;//總行数
	private String position;//score是放在左邊還是右邊
	/**
	 * Only the exact value "ToggleButton" selects toggle buttons; any other value selects check
	 * boxes.
	 */
	private String isDropDownList="";//是否为下拉多选按钮

	/**
	 * The View-style constructors are private, so the question can only be built through the
	 * survey constructor below.
	 */
	private MultiSelect(Context context, AttributeSet set) {
		super(context, set);
	}

	private MultiSelect(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	/**
	 * Reads binding, layout and selection limits from the question definition. When a PIPING
	 * question is named and found on the page, it subscribes to that question's results so
	 * response can pass changes on.
	 */
	public MultiSelect(SmpSurvey smpSurvey,PageView pageView, ValueObject obj,
			Drawable uncheck, Drawable checkDra) {
		super(smpSurvey,pageView,obj);
		this.obj = obj;
		this.uncheck = uncheck;
		this.checkDra = checkDra;
		bindingData = getBindingData();
		bindingQues = getBindingQues();
		dataBind = getDataBind();
		optionBind = getoptionBind();
		surveyDao = smpSurvey.getSurveyDao();
		
		String pipingQues = getParameters(obj, "PIPING");
		position = getParameters(obj,"SCORE_BOX_POSITION");//题目的分数存放位置
		columnSort = getParameters(obj, "SORT");//排序topBottom,leftToRight
		isDropDownList=getButton();//获取按钮是否是下拉选项
		selectMax = getConfigInt(SELECT_CONTROL);
		selectMin = getConfigInt(SELECT_CONTROL_MIN);
		QuestionView question = pipingQues == null ? null : pageView.getQuestionView(pipingQues);
		if (question != null) {
			question.addResultListener(this);
		}
	}
	
	/**
	 * Adds no skip rule of its own; the result is exactly the base class decision.
	 */
	@Override
	public boolean isSkipped(boolean isNext){
		if (super.isSkipped(isNext)) {
			return true;
		} 
		return false;
	}
	
	/**
	 * 根據所選填的答案填充回答結果(records)
	 * 問題的排斥選項與Other write in設計
	 */
	@Override
	public boolean checkResultSet() {
		// Answers are rebuilt from scratch on every call, so the records mirror only the widgets
		// ticked now. Both collections are emptied before any validation can return false.
		result.clear();
		records.clear();
		
		int checkSize = 0;//已选答案个数
		boolean checkExclusive = false;//是否有排斥选项被选中
		
		//判断按钮类型
		if(isDropDownList.equals("ToggleButton")){
			
			// Each ticked button gets a record. Its write-in text must be non-blank and at most
			// TEXT_ANSWER_LIMIT characters unless the survey is saving, exiting or going back, in
			// which case the text is stored unchecked.
			for (int index = 0; index < buttons.size(); index++) {
				TogButton togButton = buttons.get(index);
				if(togButton.isChecked()){
					if(togButton.isExclusive()){
						checkExclusive = true;
					}
					
					checkSize ++;
					Record record = checkRecord(togButton);
					if(togButton.isOtherWriteIn()){
						String text = togButton.getOtherWriteText();
						if(!smpSurvey.isSaveExitOrBack()){
							if (text == null || "".equals(text.trim())) {
								setPoint(getResources().getString(R.string.answerNotNull));
								return false;
							}else if(text.length() > SurveyValues.TEXT_ANSWER_LIMIT){
								setPoint(getResources().getString(R.string.wordToMuch));
								return false;
							}
						}
						record.setText(text);
					} else {
						record.setText(null);
					}

				}else{
					// Because records was cleared above, this only drops a record added earlier in
					// this pass under the same value.
					removeOption(togButton, false);
				}
			}

		}else{

			// Same rules as the toggle loop, but check boxes key their records on getValue with
			// the option id as fallback.
			for (int index = 0; index < checks.size(); index++) {
				Check check = checks.get(index);
				if(check.isChecked()){
					if(check.isExclusive()){
						checkExclusive = true;
					}
					
					checkSize ++;
					Record record = checkRecord(check);
					if(check.isOtherWriteIn()){
						String text = check.getOtherWriteText();
						if(!smpSurvey.isSaveExitOrBack()){
							if (text == null || "".equals(text.trim())) {
								setPoint(getResources().getString(R.string.answerNotNull));
								return false;
							}else if(text.length() > SurveyValues.TEXT_ANSWER_LIMIT){
								setPoint(getResources().getString(R.string.wordToMuch));
								return false;
							}
						}
						record.setText(text);
					} else {
						record.setText(null);
					}

				}else{
					removeOption(check, false);
				}
			}

		}
		// An empty answer adds nothing, so result stays empty after the clear above.
		if(records.count()>0){
			result.add(records);
		}
		
		if(checkSize > 0){
			// A ticked exclusive option skips the min and max checks, even if other boxes are
			// ticked too.
			if(checkExclusive){
				//有排斥选项被选中，直接返回真，继续下一题
				return true;
			}else {
				if(!smpSurvey.isSaveExitOrBack()){
					//判断是否超出最大选择项
					if(selectMax > 0 && checkSize > selectMax){
						setPoint(getResources().getString(R.string.lessThan) + (selectMax + 1) + getResources().getString(R.string.Options));
						return false;
					}
					//判断是否少于最小选择项
					if(selectMin > 0 && checkSize < selectMin){
						setPoint(getResources().getString(R.string.moreThan) + (selectMin - 1) + getResources().getString(R.string.Options));
						return false;
					}
				}
			}
		}else{
			// With nothing ticked, only a mandatory question blocks, and never while saving,
			// exiting or going back.
			if(mandatory && !smpSurvey.isSaveExitOrBack()){
				setPoint(getResources().getString(R.string.selectAnswer));
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the record keyed by the box's value, or by its option id when the value is null.
	 * When none matches it creates and appends one carrying the option's answer group, so boxes
	 * sharing a value share a record.
	 */
	private Record checkRecord(Check check) {
		String value = check.getValue();
		if (value == null) {
			value = check.getOptionId();
		}
		int count = records.count();
		for (int index = 0; index < count; index++) {
			Record record = records.get(index);
			if (value.equals(record.getValue())) {
				return record;
			}
		}
		Record record = new Record();
		record.setValue(value);
		record.setAnswerGroup(check.getOption().getAnswerGroup());
		record.setOptionId(value);
		records.add(record);
		return record;
	}
	
	/**
	 * The toggle version keys its record on the option id.
	 */
	private Record checkRecord(TogButton togButton) {
		String value = togButton.getOptionId();
		if (value == null) {
			value = togButton.getOptionId();
		}
		int count = records.count();
		for (int index = 0; index < count; index++) {
			Record record = records.get(index);
			if (value.equals(record.getValue())) {
				return record;
			}
		}
		Record record = new Record();
		record.setValue(value);
		record.setAnswerGroup(togButton.getOption().getAnswerGroup());
		record.setOptionId(value);
		records.add(record);
		return record;
	}

	/**
	 * Removes only the first record whose value matches the box's key, and does nothing when none
	 * matches.
	 */
	private void removeOption(Check check, boolean translate) {
		String value = check.getValue();
		if (value == null) {
			value = check.getOptionId();
		}
		int count = records.count();
		for (int index = 0; index < count; index++) {
			Record record = records.get(index);
			if (value.equals(record.getValue())) {
				records.remove(record);
				return;
			}
		}
	}
	
	/**
	 * Toggle counterpart of the method above, keyed on the option id.
	 */
	private void removeOption(TogButton togButton, boolean translate) {
		String value = togButton.getOptionId();
		int count = records.count();
		for (int index = 0; index < count; index++) {
			Record record = records.get(index);
			if (value.equals(record.getValue())) {
				records.remove(record);
				return;
			}
		}
	}

	// -------------------------显示界面---------------------------

	/**
	 * 1.加載題目
	 * 2.加載題目選項
	 * 3.加載piping選項
	 */
	@Override
	public void initQuestion() {
		
		// 清除所有子视图后重新初始化
		this.removeAllViews();
		// The point view is re-added first, after removeAllViews, so the message sits above the
		// option table.
		super.init();
		// 给这个容器加上这个TextView
		this.addView(pointView);
		//初始狀態時清空此欄記錄
		setPoint("");
		
		// The widget lists are emptied because showQuestionSkip below creates new widgets on every
		// call.
		checks.clear();
		buttons.clear();
		allOptions.clear();
		// When result is null the field keeps any earlier value; only a null field is replaced by
		// an empty Records. The stored list is kept so earlier answers can be re-ticked.
		if (result != null) {
			records = result.getRecords();
		}
		
		ArrayList<Record> record = null;
		if (records == null) {
			records = new Records();
		} else {
			record = records.getRecords();
		}
		
		//加載選項與點
		showQuestionSkip();
		
		TableLayout tableLayout = new TableLayout(smpSurvey);

		//判断最终渲染问题选项区域
		if(isDropDownList.equals("ToggleButton")){

			// rows is the ceiling of widgets over columns. Example: 7 widgets in 3 columns give
			// rows 3 and residue 1.
			if (buttons.size() % columns == 0) {
				rows = buttons.size() / columns;
			} else {
				rows = buttons.size() / columns + 1;
			}
			residue = buttons.size() % columns;

			for (int index = 0; index < buttons.size(); index++) {
				TogButton togButton = buttons.get(index);
				// A widget is ticked when any stored record has its option id; widgets with an
				// empty id are never re-ticked.
				if (record != null && !togButton.getOptionId().equals("")) {
					for (int recordIndex = 0; recordIndex < record.size(); recordIndex++) {
						Record r = record.get(recordIndex);
						if (togButton.getOptionId().equals(r.getOptionId()))
							togButton.setChecked(true);
					}
				}

				// Horizontal order puts each widget in the first row with a free column, so 7
				// widgets in 3 columns fill rows as 3, 3, 1.
				if(!("VERTICAL_SORT".equalsIgnoreCase(columnSort))){// 判断是横向排列.
					for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
						TableRow tableRow;
						if (tableLayout.getChildAt(rowIndex) == null) {
							tableRow = new TableRow(smpSurvey);
							tableLayout.addView(tableRow, rowIndex);
						} else {
							tableRow = (TableRow) tableLayout.getChildAt(rowIndex);
						}

						boolean isBreak = false;
						for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
							if (tableRow.getChildAt(columnIndex) == null) {
								tableRow.addView(togButton, columnIndex);
								isBreak = true;
								break;
							}
						}
						if (isBreak) {
							break;
						}
					}
				}else{// 竖向排列从第一列第一行直接往下排，排满了再排第二列从第一行开始排，依次执行
					// Vertical order fills column by column, and columns at or past residue are
					// one row shorter. Example: 7 widgets in 3 columns put rows 0 to 2 in column 0
					// and rows 0 to 1 in columns 1 and 2. A residue of 0 makes every column full
					// height.
					boolean isBreak = false;
					for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
						if (residue > 0 && columnIndex >= residue) {
							for (int rowIndex = 0; rowIndex < rows - 1; rowIndex++) {
								TableRow tableRow;
								if (tableLayout.getChildAt(rowIndex) == null) {
									tableRow = new TableRow(smpSurvey);
									tableLayout.addView(tableRow, rowIndex);
								} else {
									tableRow = (TableRow) tableLayout.getChildAt(rowIndex);
								}
								if (tableRow.getChildAt(columnIndex) == null) {
									tableRow.addView(togButton, columnIndex);
									isBreak = true;
									break;
								}
							}
							if (isBreak) {
								break;
							}
						} else {
							for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
								TableRow tableRow;
								if (tableLayout.getChildAt(rowIndex) == null) {
									tableRow = new TableRow(smpSurvey);
									tableLayout.addView(tableRow, rowIndex);
								} else {
									tableRow = (TableRow) tableLayout.getChildAt(rowIndex);
								}
								if (tableRow.getChildAt(columnIndex) == null) {
									tableRow.addView(togButton, columnIndex);
									isBreak = true;
									break;
								}
							}
							if (isBreak) {
								break;
							}
						}
					}
				}

			}

		}else{

			// Same row count and placement rules as the toggle branch, applied to check boxes.
			if (checks.size() % columns == 0) {
				rows = checks.size() / columns;
			} else {
				rows = checks.size() / columns + 1;
			}
			residue = checks.size() % columns;

			for (int index = 0; index < checks.size(); index++) {
				Check checkBox = checks.get(index);
				if (record != null && !checkBox.getOptionId().equals("")) {
					for (int recordIndex = 0; recordIndex < record.size(); recordIndex++) {
						Record r = record.get(recordIndex);
						if (checkBox.getOptionId().equals(r.getOptionId()))
							checkBox.setChecked(true);
					}
				}

				if(!("VERTICAL_SORT".equalsIgnoreCase(columnSort))){// 判断是横向排列.
					for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
						TableRow tableRow;
						if (tableLayout.getChildAt(rowIndex) == null) {
							tableRow = new TableRow(smpSurvey);
							tableLayout.addView(tableRow, rowIndex);
						} else {
							tableRow = (TableRow) tableLayout.getChildAt(rowIndex);
						}

						boolean isBreak = false;
						for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
							if (tableRow.getChildAt(columnIndex) == null) {
								// Each placement also pads the occupied slots it scans to 20 left
								// and 20 bottom. This overrides the bottom padding of 15 set in
								// addCheckBox.
								checkBox.setPadding(20, 0, 0, 20);
								tableRow.addView(checkBox, columnIndex);
								isBreak = true;
								break;
							}else{
								tableRow.getChildAt(columnIndex).setPadding(20, 0, 0, 20);
							}
						}
						if (isBreak) {
							break;
						}
					}
				}else{// 竖向排列从第一列第一行直接往下排，排满了再排第二列从第一行开始排，依次执行
					boolean isBreak = false;
					for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
						if (residue > 0 && columnIndex >= residue) {
							for (int rowIndex = 0; rowIndex < rows - 1; rowIndex++) {
								TableRow tableRow;
								if (tableLayout.getChildAt(rowIndex) == null) {
									tableRow = new TableRow(smpSurvey);
									tableLayout.addView(tableRow, rowIndex);
								} else {
									tableRow = (TableRow) tableLayout.getChildAt(rowIndex);
								}
								if (tableRow.getChildAt(columnIndex) == null) {
									checkBox.setPadding(20, 0, 0, 20);
									tableRow.addView(checkBox, columnIndex);
									isBreak = true;
									break;
								}else{
									tableRow.getChildAt(columnIndex).setPadding(20, 0, 0, 20);
								}
							}
							if (isBreak) {
								break;
							}
						} else {
							for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
								TableRow tableRow;
								if (tableLayout.getChildAt(rowIndex) == null) {
									tableRow = new TableRow(smpSurvey);
									tableLayout.addView(tableRow, rowIndex);
								} else {
									tableRow = (TableRow) tableLayout.getChildAt(rowIndex);
								}
								if (tableRow.getChildAt(columnIndex) == null) {
									checkBox.setPadding(20, 0, 0, 20);
									tableRow.addView(checkBox, columnIndex);
									isBreak = true;
									break;
								}else{
									tableRow.getChildAt(columnIndex).setPadding(20, 0, 0, 20);
								}
							}
							if (isBreak) {
								break;
							}
						}
					}
				}

			}
		}

		// The table is added last, below the point view.
		this.addView(tableLayout);
	}

	/**
	 * 重新加載題目，不可繼續作答時禁用所有選項
	 */
	@Override
	public void showQuestion() {
		// buffer must be null before initQuestion, since append starts a fresh condition only
		// then. Otherwise a redraw would join the new conditions to the old ones with "and".
		buffer=null;
		// 先是加载基本的view
		initQuestion();
		//后台限制不可编辑按钮状态
		if(isDropDownList.equals("ToggleButton")){

			// When the survey forbids further answering, widgets are disabled after being built
			// and re-ticked, so stored answers stay visible but cannot change.
			if (!smpSurvey.isCanContinue()) {
				for (int index = 0; index < buttons.size(); index++) {
					TogButton togButton = buttons.get(index);
					togButton.setEnabled(false);
				}
			}

		}else{

			if (!smpSurvey.isCanContinue()) {
				for (int index = 0; index < checks.size(); index++) {
					Check check = checks.get(index);
					check.setEnabled(false);
				}
			}

		}

	}

	/**
	 * 收集本題的選項與標題，並生成選項控件
	 */
	public void showQuestionSkip(){
		//將本身選項存入options
		initOptions(options);
		// Only OPTION entries become choices; HEADING entries go to allOptions alone so they can
		// be drawn between choices.
		ArrayList<ValueObject> vos = obj.getValueObjects();
		for (int i = 0; i < vos.size(); i++) {
			ValueObject vo = vos.get(i);
			if (vo.getKey().equals("OPTION")) {
				options.add(vo);
				allOptions.add(vo);
			} else if (vo.getKey().equals(SurveyValues.HEADING)) {// 当选项中的大标题存在的添加到集合中
				allOptions.add(vo);
			}
		}
		// Shuffling takes precedence when both randomize and rotate are set.
		if (isRandomize) {
			options = createRandomize(options);
		} else if (isRandomRotate) {
			createRotateRandom(options);
		}
		// Columns must be known before initQuestion's layout divides by them.
		initColumns();

		// 動態生成選項
		createCheckBox(options);
	}
	
	private void initColumns() {
		int columnInt=getConfigInt("COLUMN");
		if (columnInt > 0) {
			// 有定义顯示字段
			columns = columnInt;
		} else {
			// 未定义
			columns = 1;
		}
	}
	
	/**
	 * Collects the Option of every ticked widget in display order, from whichever widget list the
	 * button style uses.
	 */
	@Override
	public ArrayList<Option> getSelectedOptions(){
		ArrayList<Option> selectedOptions = new ArrayList<Option>();
		
		//判斷是否為下拉樣式
		if(isDropDownList.equals("ToggleButton")){
			
			for (int index = 0, count = buttons.size(); index < count; index++) {
				TogButton togButton = buttons.get(index);
				if (togButton.isChecked()) {
					selectedOptions.add(togButton.getOption());
				}
			}
			
		}else{
			
			for (int index = 0, count = checks.size(); index < count; index++) {
				Check check = checks.get(index);
				if (check.isChecked()) {
					selectedOptions.add(check.getOption());
				}
			}
			
		}
		
		return selectedOptions;
	} 
	
	/**
	 * Returns the complement of getSelectedOptions over the same widget list.
	 */
	@Override
	public ArrayList<Option> getUnselectedOptions(){
		ArrayList<Option> unselectedOptions = new ArrayList<Option>();
		
		//判斷是否為下拉樣式
		if(isDropDownList.equals("ToggleButton")){
			
			for (int index = 0, count = buttons.size(); index < count; index++) {
				TogButton togButton = buttons.get(index);
				if (!togButton.isChecked()) {
					unselectedOptions.add(togButton.getOption());
				}
			}
		}else{
			
			for (int index = 0, count = checks.size(); index < count; index++) {
				Check check = checks.get(index);
				if (!check.isChecked()) {
					unselectedOptions.add(check.getOption());
				}
			}
			
		}
		
		return unselectedOptions;
		
	}

	/**
	 * When headings exist, widgets are built from allOptions so headings keep their place, and the
	 * shuffled or rotated order of options is not used.
	 */
	private void createCheckBox(ArrayList<ValueObject> options) {
		if (allOptions.size() > options.size()) {// allOptions里存放的是包括HEADING与OPTION
			for (int i = 0; i < allOptions.size(); i++) {
				ValueObject vo = allOptions.get(i);
				addCheckBox(vo);
			}
		} else {
			for (int i = 0; i < options.size(); i++) {
				ValueObject vo = options.get(i);
				addCheckBox(vo);
			}
		}

		// 透過其他問題的某個選項，添加vchecks...............
		if (bindingData != null && !bindingData.equals("")) {
			if (bindingQues != null && !bindingQues.equals("")) {// 判斷這個控件還有沒有條件鏈，如沒有，即不能透過其他題某項添加vchecks
				append(bindingQues);
			} else {
				// 直接透過某題填充選項
				String[] opts = surveyDao.searchList(bindingData, dataBind,
						null);
				addVCheck(opts);
			}
		}
	}

	/**
	 * 以bindingQues為條件，查詢bindingData的值
	 * @param bindingQues
	 */
	public void append(String bindingQues) {
		
		// Walks the condition chain backwards. Each single-select answer adds a condition on its
		// bound column, joined to the earlier ones with "and", and recurses into its own binding
		// question. The early return means only the innermost call runs the query and adds options.
		QuestionView question=smpSurvey.getQuestionView(bindingQues, false);
		String[] opts=new String[]{};
		// A single-select answer adds "column = 'value'". An empty answer adds nothing and ends
		// the walk, so the query runs with whatever conditions were gathered.
		if(question.getQuestionType()==SurveyValues.TYPE_SINGLE_SELECT){
			SingleSelect singleAnswer = (SingleSelect) question;
			String text=singleAnswer.getRecordText();// 如果這條件鏈的上一個答案存在
			if (!text.equals("")) {
				if (buffer == null) {
					buffer = new StringBuffer();
				} else {
					buffer.append(" and ");
				}
				// 加入條件的來源欄位與條件的值
				buffer.append(singleAnswer.getDataBindText()).append(" = '").append(escapeSql(text)).append("'");
				String newBindingQues=singleAnswer.getBindQues();// 繼續找這條件鏈的上一個答案
				if (newBindingQues != null && !newBindingQues.equals("")) {// 如果上一個答案的上一個答案存在
					append(newBindingQues);
					return;
				}
			}
		}else  if(question.getQuestionType()==SurveyValues.TYPE_TEXT_ANSWER){
			TextAnswer textAnswer = (TextAnswer) question;
			TextInput textField = textAnswer.getTextInput(optionBind);
			if (textField != null) {
				String dataBind = textField.getDataBind();
				String datas = textField.getText();
				if (buffer == null) {
					buffer = new StringBuffer();
					if (datas == null || datas.equals("")) {
						// 若Box留空，請搜尋所有。
						buffer.append(" 1=1 ");
					} else { 
						// 若Box輸入資料非留空，則用輸入資料進行搜尋。
						buffer.append(dataBind).append(" = '").append(escapeSql(datas)).append("' ");
					}

				} else if (datas != null) { // a box not edited yet adds no condition
					buffer.append("and ").append(dataBind).append("='").append(escapeSql(datas)).append("' ");
				}
			}

		}
		
		// If the query throws, opts stays the empty array and no options are added.
		try {
			// 以選出的答案為條件，查詢綁定列表的選項
			opts = surveyDao.searchList(bindingData, dataBind, buffer);
		} catch (Exception e) {
			Log.e("Exception", "opts is null!");
		}
		addVCheck(opts);
	}

	/**
	 * 轉義SQL字串常量中的單引號
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so it's becomes it''s inside the quoted literal; null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Each string from the query becomes a new widget plus a TYPE text ValueObject in options, so
	 * getOptions also lists data-bound choices. This method gives these widgets no touch or
	 * checked-change listener.
	 */
	private void addVCheck(String[] opts) {
		
		//判断按钮类型
		if(isDropDownList.equals("ToggleButton")){
			
			for (int index = 0; index < opts.length; index++) {
				TogButton newButton = new TogButton(smpSurvey,this,opts[index],imgWidth,imgHeight,position);
				buttons.add(newButton);
				ValueObject obj = new ValueObject();
				obj.setValue(newButton.getOptionId());
				obj.addValueObject(new ValueObject("TYPE", "text"));
				obj.addValueObject(new ValueObject("TEXT", newButton.getOptionId()));
				options.add(obj);
			}
			
			
		}else {
			
			for (int index = 0; index < opts.length; index++) {
				Check newCheck = new Check(smpSurvey,this, opts[index],imgWidth,imgHeight,position);
				if(newCheck.isImageCheckBox()){
					//需要隐藏
					newCheck.hideCheckBox(false);
				}
				checks.add(newCheck);
				ValueObject obj = new ValueObject();
				obj.setValue(newCheck.getOptionId());
				obj.addValueObject(new ValueObject("TYPE", "text"));
				obj.addValueObject(new ValueObject("TEXT", newCheck.getOptionId()));
				options.add(obj);
			}
			
		}
	}
	
	/**
	 * 处理下拉按钮的选中状态
	 * @param togButton
	 */
	private void setOtherUncheck(TogButton togButton) {
		
		// Unchecks every button whose option id differs from the given button's, leaving buttons
		// that share its id.
		for (int index = 0; index < buttons.size(); index++) {
			//判断id是否与togButton不同,如果是,则set为uncheck.
			 TogButton tempButton=buttons.get(index);
			 if(!togButton.getOptionId().equals(tempButton.getOptionId())){
				 tempButton.setChecked(false);
			 }
			
		}
	}
	
	/**
	 * 处理下拉按钮的选中状态，取消所有排斥选项
	 */
	private void setExclusiveUncheck() {
		
        // Clears every exclusive button; the touch handlers call it only after ticking a
        // non-exclusive one.
        for(int index=0;index<buttons.size();index++){
        	
            TogButton tempButton=buttons.get(index);
            if(tempButton.isExclusive()){
            	tempButton.setChecked(false);
            }
           
        }
	}
		
	

	/**
	 * An option without a TYPE gets a plain widget with no handler. A typed option gets the themed
	 * widget with both drawables, bottom padding 15 and tick handling.
	 */
	private void addCheckBox(final ValueObject option) {
		
		String type = option.getStringValue("TYPE");

		//判断按钮类型并设置点击事件
		if(isDropDownList.equals("ToggleButton")){

			if(type==null||type.equals("")){

				TogButton newButton = new TogButton(smpSurvey,this,option,imgWidth,imgHeight,position);
				buttons.add(newButton);

			}else{
				 final TogButton button = new TogButton(smpSurvey,this,option,imgWidth,imgHeight,txtWidth,txtHeight,isShowImageDesc,uncheck,checkDra,position);
				 if(!type.equals("rich")){

					 // On finger down the button flips its own state. Ticking an exclusive button
					 // clears all others, and ticking a normal one clears the exclusive ones.
					 // Returning false lets the widget handle the touch as well.
					 button.setOnTouchListener(new View.OnTouchListener() {

						 @Override
						 public boolean onTouch(View v, MotionEvent event) {
							 if (event.getAction() == MotionEvent.ACTION_DOWN) {
								 if(button.isChecked()){
									 button.setChecked(false);
								 }else{
									 button.setChecked(true);
									 if(button.isExclusive()){
										 //处理排斥选项
										 setOtherUncheck(button);
									 }else{
										 if(!button.isExclusive()){
											 setExclusiveUncheck();
										 }
									 }
								 }
							 }
							 return false;
						 }
					 });

				 }else{

					 // Rich buttons take touches on their touch view instead of the button itself,
					 // with the same rules.
					 button.getTouchView().setOnTouchListener(new View.OnTouchListener() {

						 @Override
						 public boolean onTouch(View v, MotionEvent event) {
							 if (event.getAction() == MotionEvent.ACTION_DOWN) {
								 if(button.isChecked()){
									 button.setChecked(false);
								 }else{
									 button.setChecked(true);
									 if(button.isExclusive()){
										 //处理排斥选项
										 setOtherUncheck(button);
									 }else{
										 if(!button.isExclusive()){
											 setExclusiveUncheck();
										 }
									 }
								 }
							 }
							 return false;
						 }
					 });

				 }
				 button.setPadding(0, 0, 0, 15);
				 buttons.add(button);
			}

		}else{

			Check check;
			if (type == null || type.equals("")) {
				check = new Check(smpSurvey,this, option,imgWidth,imgHeight,position);
			} else {
				check = new Check(smpSurvey,this, option, imgWidth, imgHeight,txtWidth, txtHeight, isShowImageDesc,uncheck,checkDra,position);
				// Only typed check boxes report to onCheckedChanged, so plain ones get no write-in
				// box or exclusive handling here.
				check.setOnCheckedChangeListener(this);
				check.setPadding(0, 0, 0, 15);
				if(check.isImageCheckBox()){
					//需要隐藏
					check.hideCheckBox(false);
				}
			}

			checks.add(check);

		}
		
	}

	/**
	 * Returns the list itself, so callers also see entries that addVCheck appends later.
	 */
	public ArrayList<ValueObject> getOptions() {
		return options;
	}

	public Records getRecords() {
		return records;
	}

	/**
	 * Passes a change in the piping question on to this question's own listeners.
	 */
	@Override
	public void response(QuestionView popQuestion) {
		super.callResultListener();
	}

	/**
	 * 選中狀態改變時，處理Other輸入框與排斥選項
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// First shows or removes the write-in box of the widget that changed. On a tick, an
		// exclusive choice then clears every other widget, while a normal choice clears only the
		// exclusive ones.
		if(isDropDownList.equals("ToggleButton")){

			boolean exclusive = false;
			for (int index = 0; index < buttons.size(); index++) {
				TogButton togButton = buttons.get(index);
				if (togButton.isThis(buttonView)) {
					if (isChecked) {
						if(togButton.isExclusive()){
							exclusive = true;
						}
						if (togButton.isOtherWriteIn()) {
							togButton.showOtherBox();
						}
					} else {
						togButton.removeOtherBox();
					}
				}
			}
			
			if(isChecked){

				for (int index = 0; index < buttons.size(); index++) {
					TogButton togButton = buttons.get(index);
					//如选中的是排斥选项,则取消其他的选中
					if(exclusive){
						if (!togButton.isThis(buttonView)) {
							// Image buttons are also reset through uncheck before their checked
							// state is cleared.
							if (togButton.isImage()) {
								togButton.uncheck();
							}
							togButton.setChecked(false);
							togButton.removeOtherBox();
						}
					}else{
						if (!togButton.isThis(buttonView) && togButton.isExclusive()) {
							if (togButton.isImage()) {
								togButton.uncheck();
							}
							togButton.setChecked(false);
							togButton.removeOtherBox();
						}
					}


				}
			}
			
		}else{
			// Same rules as the toggle branch, applied to check boxes; image boxes are reset with
			// the unchecked drawable.
			boolean exclusive = false;
			for (int index = 0; index < checks.size(); index++) {
				Check check = checks.get(index);
				if (check.isThis(buttonView)) {
					if (isChecked) {
						if(check.isExclusive()){
							exclusive = true;
						}
						if (check.isOtherWriteIn()) {
							check.showOtherBox();
						}
					} else {
						check.removeOtherBox();
					}
				}
			}
			if(isChecked){

				for (int index = 0; index < checks.size(); index++) {
					Check check = checks.get(index);
					if(exclusive){
						if (!check.isThis(buttonView)) {
							if (check.isImageCheckBox()) {
								check.uncheck(uncheck);
							}
							check.setChecked(false);
							check.removeOtherBox();
						}
					}else{
						if (!check.isThis(buttonView) && check.isExclusive()) {
							if (check.isImageCheckBox()) {
								check.uncheck(uncheck);
							}
							check.setChecked(false);
							check.removeOtherBox();
						}
					}

				}
			}
		}
		// Listeners are notified after every change, ticks and unticks alike.
		callResultListener();
	}

	public String getRecordText() {
		return recordText;
	}

	public void setRecordText(String recordText) {
		this.recordText = recordText;

	}

	/**
	 * Expose the bound column and the question id that starts this question's condition chain.
	 */
	public String getDataBindText() {
		return dataBind;
	}

	public String getBindQues() {
		return bindingQues;
	}
	
	/**
	 * Only check-box mode restyles its options, copying the inherited font settings to each box's
	 * image option.
	 */
	@Override
	public void setAnswerAreaStyle(ThemesElement element) {
		super.setAnswerAreaStyle(element);
		if(!isDropDownList.equals("ToggleButton")){
			if (checks!=null) {
				for (Check check : checks) {
					//透過選項實例，設置狀態
					check.getImageOption().setAnswerAreaStyle(fontWeight, fontFamily, fontSize, fontColor);
				}
			}
		}
	}

	/**
	 * 透過某個問題的某個選項是否selected判斷另一個選項是否顯示
	 * 這個question在q的control設定裡要設定成這樣：xxxxxxx(optionid)＝true(false)
	 */
	@Override
	public boolean getOptionStatus(String optionId) {
		
		// Matches option ids case-insensitively and returns the first match's state. A null or
		// unknown id reads as unticked.
		if (optionId==null) {
			return false;
		}
		
		if(isDropDownList.equals("ToggleButton")){
			for (int index = 0,count=buttons.size(); index < count; index++) {
				TogButton togButton=buttons.get(index);
				if(optionId.equalsIgnoreCase(togButton.getOption().getId())){
					return togButton.isChecked();
				}
			}
		}else{
			for (int index = 0,count=checks.size(); index < count; index++) {
				Check check=checks.get(index);
				if(optionId.equalsIgnoreCase(check.getOption().getId())){
					return check.isChecked();
				}
			}
		}
		return false;
	}

	/**
	 * CSV and SPSS export each wrap this question in a new object on every call.
	 */
	@Override
	public Csv getCsv() {
		return new CsvMst(this);
	}

	@Override
	public Spss getSpss() {
		return new SpssMst(this);
	}

	/**
	 * Clearing export data is left to the shared base routine.
	 */
	@Override
	public void clearCsvAndSpss() {
		clearExportData();
	}
	

}

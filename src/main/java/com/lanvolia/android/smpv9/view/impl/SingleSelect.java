/*
 * A single-choice survey question view that renders its options as a dropdown spinner, as toggle
 * buttons or as radio buttons laid out in a table, and records the one checked option.
 * showQuestion first rebuilds the option widgets through showQuestionSkip and createRadios, then
 * restores the saved answer from result and places the widgets. The radios list holds the widgets
 * that are shown, and every selection, validation and export method reads it. Extra options can
 * come from SurveyDao, filtered by conditions that append gathers from upstream bound questions.
 * ck copies the checked option into records and result and fires any skip target.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.csv.CsvSst;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.export.spss.SpssSst;
import com.lanvolia.android.smpv9.listener.ResultListener;
import com.lanvolia.android.smpv9.theme.ThemesElement;
import com.lanvolia.android.smpv9.ui.ListItem;
import com.lanvolia.android.smpv9.ui.Radio;
import com.lanvolia.android.smpv9.ui.SingleSelectItem;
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
import java.util.List;

/**
 * 单选题
 *
 */
public class SingleSelect extends QuestionView implements CompoundButton.OnCheckedChangeListener, ResultListener {

    /**
     * Adapter for the dropdown mode, backed by mData. It builds ListItem rows on demand and
     * registers each one in radios, so in this mode the answer widgets exist only once the spinner
     * has asked for their views.
     */
    public class SpinnerAdapter extends BaseAdapter {

        private class ViewHolder {
            ListItem item;
        }

        public SpinnerAdapter(Context context) {
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return getSpinnerItem(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its ViewHolder, or else creates a ListItem for this
         * position. It then adds the row to radios and, if that item holds the saved answer,
         * restores its write-in box and text.
         */
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = new ListItem(smpSurvey, SingleSelect.this,
                        mData.get(position), position);
                vh.item = (ListItem) convertView;
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Every write-in row in dropdown mode shares the single EditText that
            // getSpinnerOtherEditView returns.
            if (vh.item.isOtherWriteIn()) {
                vh.item.setOtherWriteInBox(getSpinnerOtherEditView());
            }

            addItem(vh.item);

            String optionId = "";
            String text = "";
            if (result != null && result.getRecords() != null) {
                optionId = result.getRecords().getRecord().getValue();
                text = result.getRecords().getRecord().getText();
            }

            for (int i = 0; i < radios.size(); i++) {
                SingleSelectItem cbi = radios.get(i);
                // A blank option id never counts as a match, so an empty saved value cannot select
                // an item.
                if (!("".equals(cbi.getOptionId())) && cbi.getOptionId().equals(optionId) && vh.item.getOptionId().equals(optionId)) {
                    if (cbi.isOtherWriteIn()) {
                        cbi.showOtherBox();
                    }
                    if(text!=null) {
                        cbi.setInput(text);
                    }
                }
            }

            return convertView;
        }

        /**
         * Inserts the item into radios so that the list stays ordered by adapter position, and
         * skips the item if an entry with the same option id is already there. For example, with
         * positions [1, 3] and item 2 added, the loop stops at index 1 and the list becomes [1, 2,
         * 3].
         */
        private void addItem(ListItem item) {
            boolean isExist = false;
            for (int i = 0; i < radios.size(); i++) {
                ListItem si = (ListItem) radios.get(i);
                // The duplicate check runs before the position check at each index, so a repeated
                // item is found before it could be inserted a second time.
                if (si.getOptionId() != null && si.getOptionId().equals(item.getOptionId())) {
                    isExist = true;
                    break;
                }
                if (item.getPosition() < si.getPosition()) {
                    isExist = true;
                    radios.add(i, item);
                    break;
                }
            }
            if (!isExist) {
                radios.add(item);
            }
        }

        /**
         * Returns the item already built for this position when there is one, instead of the
         * recycled view, so the dropdown list and the closed spinner show the same ListItem and
         * the same checked state.
         */
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            ListItem si = getSpinnerItem(position);
            if (si == null) {
                si = new ListItem(smpSurvey, SingleSelect.this, mData.get(position),
                        position);
                if (si.isOtherWriteIn()) {
                    si.setOtherWriteInBox(getSpinnerOtherEditView());

                }

                addItem(si);
            }

            convertView = si;
            // The spinner's dropdown list needs AbsListView layout params on each row it shows.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            return convertView;
        }
    }

    /**
     * Answer widgets in display order. showQuestion clears this list; in radio and toggle mode
     * createRadios fills it, and in dropdown mode the adapter fills it.
     */
    private ArrayList<SingleSelectItem> radios = new ArrayList<SingleSelectItem>();
    /**
     * Number of table columns, taken from the COLUMN setting and never below 1, so the layout
     * arithmetic never divides by zero.
     */
    private int columns;

    /**
     * Rows of the dropdown. createRadios puts an empty ValueObject at index 0 as the no-answer
     * row.
     */
    private List<ValueObject> mData;

    private SpinnerAdapter spinnerAdapter;

    /**
     * Passed as the first argument of every SurveyDao.searchList call; when it is empty, no extra
     * options are loaded.
     */
    private String bindingData;
    /**
     * Id of the upstream question whose answer filters the options loaded from SurveyDao.
     */
    private String bindingQues;

    private String dataBind;
    private String optionBind;

    private SurveyDao surveyDao;
    /**
     * Condition that append builds from upstream answers. showQuestion resets it to null so that
     * conditions are not stacked across displays.
     */
    private StringBuffer buffer;

    /**
     * The table has rows = ceil(items / columns) rows, and residue is items % columns. A residue
     * above 0 means that only the first residue columns are full height.
     */
    private int rows;
    private int residue;


    /**
     * ck clears records each time and refills it with this one reused record.
     */
    private Records records = new Records();
    private Record record = new Record();

    /**
     * Text of the checked option when it is a text option. Downstream questions bound to this one
     * read it through getRecordText.
     */
    private String recordText = "";

    private Drawable uncheck;

    private Drawable check;

    private Spinner spinner;

    /**
     * Render mode from getButton(): SurveyValues.DROP_DOWN_LIST gives the spinner, "ToggleButton"
     * gives TogButtons, and any other value gives Radio buttons.
     */
    private String isDropDownList = "";

    /**
     * OPTION children only, possibly shuffled or rotated. allOptions also keeps HEADING children,
     * in source order.
     */
    private ArrayList<ValueObject> options = new ArrayList<ValueObject>();

    private ArrayList<ValueObject> allOptions = new ArrayList<ValueObject>();
    private EditText otherEditView;


    /**
     * SCORE_BOX_POSITION parameter, handed unchanged to the constructor of each item.
     */
    private String position;
    private ValueObject obj;
    /**
     * When true, the table is filled column by column instead of row by row.
     */
    private boolean isVerticalSort;

    public SingleSelect(SmpSurvey survey, PageView pageView, ValueObject question,
                        Drawable uncheck, Drawable check) {
        super(survey, pageView, question);

        this.obj = question;

        this.uncheck = uncheck;
        this.check = check;

        bindingData = getBindingData();
        bindingQues = getBindingQues();

        dataBind = getDataBind();
        optionBind = getoptionBind();

        surveyDao = survey.getSurveyDao();

        isDropDownList = getButton();

        // PIPING names another question. This view registers as that question's result listener,
        // so a change there reaches response(), which notifies this question's own listeners.
        String piping = getParameters(question, "PIPING");
        String vertical_sort = getParameters(question, "SORT");

        this.position=getParameters(question, "SCORE_BOX_POSITION");


        // Only the SORT value VERTICAL_SORT, in any letter case, turns on the column-by-column
        // layout.
        if("VERTICAL_SORT".equalsIgnoreCase(vertical_sort)){
            this.isVerticalSort=true;
        }

        QuestionView qv = survey.getQuestionView(piping, false);
        if (qv != null) {
            qv.addResultListener(this);
        }
    }

    /**
     * True as soon as any widget is checked; an empty radios list gives false.
     */
    private boolean isAnswered() {
        for (int i = 0; i < radios.size(); i++) {
            SingleSelectItem cbi = radios.get(i);
            if (cbi.isChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkResultSet() {

        if(mandatory){
            return ck();
        }else{
            if(isAnswered()){
                return ck();
            }else {
                return  true;
            }

        }
    }

    /**
     * Rebuilds records and result from the first checked widget and returns at once, so only one
     * option is ever saved. It returns false and sets a prompt when the write-in text is blank,
     * when it exceeds SurveyValues.TEXT_ANSWER_LIMIT, or when nothing is checked. Save, exit or
     * back skips those checks.
     */
    public boolean ck(){
        records.clear();
        result.clear();


        // The same record object is added each time and filled in below, so values from an earlier
        // answer stay until they are overwritten.
        records.addRecord(record);

        for (int i = 0; i < radios.size(); i++) {
            SingleSelectItem ss = radios.get(i);

            if (ss.isChecked()) {
                String skipTo = ss.skipTo();

                record.setValue(ss.getOptionId());
                if (ss.getOption() != null) {
                    record.setAnswerGroup(ss.getOption().getAnswerGroup());
                }
                if (ss.isText()) {
                    setRecordText(ss.getOptionText());
                }
                if (ss.isOtherWriteIn()) {
                    String input = ss.getOtherWriteText();
                    //背题按钮不对此情况进行提示
                    if (!smpSurvey.isSaveExitOrBack()) {
                        if (input == null || "".equals(input.trim())) {
                            setPoint(this.getResources().getString(R.string.answerNotNull));
                            return false;
                        }
                        if (input.length() > SurveyValues.TEXT_ANSWER_LIMIT) {
                            setPoint(this.getResources().getString(R.string.wordToMuch));
                            return false;
                        }
                    }
                    record.setText(input);
                } else {
                    // The text is cleared for options without a write-in, so write-in text left
                    // from an earlier answer is not saved.
                    record.setText(null);
                }
                if (records.count() > 0) {
                    result.add(records);
                }
                // A skip target made only of spaces is ignored. The skip runs after result has
                // been filled, and only when validation passed.
                if (skipTo != null && !("".equals(skipTo.trim()))) {
                    skipTo(skipTo);
                }
                return true;
            }
        }


        //Let User Go
        if (smpSurvey.isSaveExitOrBack()) {
            return true;
        }

        setPoint(this.getResources().getString(R.string.selectAnswer));
        return false;
    }


    @Override
    public boolean isSkipped(boolean mvFlag) {

        if (super.isSkipped(mvFlag)) return true;
        if (!mvFlag) {
            smpSurvey.unskipFrom(getQuestionId());
        }
        return result != null && !mvFlag && result.getRecords() == null;
    }

    @Override
    public void showQuestion() {
        // Rebuilds the view from scratch. The lists are cleared before showQuestionSkip refills
        // them, because otherwise every display would add the options again.
        buffer = null;

        removeAllViews();
        init();
        addView(pointView);
        setPoint("");

        allOptions.clear();
        radios.clear();

        showQuestionSkip();

        String recordValue = "";
        String recordText = "";

        if (result != null && result.getRecords()!= null) {
            recordValue = result.getRecords().getRecord().getValue();
            recordText = result.getRecords().getRecord().getText();

        }

        // In dropdown mode the spinner, its adapter and the shared write-in EditText are created
        // once and reused on later displays. The write-in box starts INVISIBLE, so it keeps its
        // place in the layout.
        if(isDropDownList.equals(SurveyValues.DROP_DOWN_LIST)){

            Spinner sp = getSpinner();
            addView(sp, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            addView(getSpinnerOtherEditView(), layoutParams);
            getSpinnerOtherEditView().setVisibility(View.INVISIBLE);

            getData();
            SpinnerAdapter spa = getSpinnerAdapter();
            if (sp.getAdapter() != spa) {
                sp.setAdapter(spa);
            }

            // The listener is attached only once because the Spinner itself is reused.
            if (sp.getOnItemSelectedListener() == null) {
                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // Nothing happens until the adapter has built at least one ListItem into
                        // radios.
                        if (radios.size() < 1) return;
                        SingleSelectItem cbi = getSpinnerItem(position);

                        // Row 0 is the empty placeholder row, so choosing it unchecks the item
                        // instead of recording an answer.
                        if (position == 0) {
                            cbi.setChecked(false);
                        } else {
                            cbi.setChecked(true);
                        }

                        for (int i = 0, len = radios.size(); i < len; i++) {
                            ListItem si = (ListItem) radios.get(i);
                            if (si.getPosition() != position) {
                                si.setChecked(false);
                                si.removeOtherBox();
                            }

                        }
                        if (cbi.isOtherWriteIn()) {
                            cbi.showOtherBox();
                        } else {
                            cbi.removeOtherBox();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            // Finds the saved value among the rows. Options loaded from SurveyDao carry only TEXT,
            // so a blank ID falls back to TEXT. With no match the index stays 0, which is the
            // placeholder row.
            List<ValueObject> mdata = getData();
            int size = mdata.size();
            int selectIndex = 0;

            for (int i = 0; i < size; i++) {
                String optionId = mdata.get(i).getStringValue("ID");
                if (optionId.trim().equals("")) {
                    optionId = mdata.get(i).getStringValue("TEXT");
                }
                if (recordValue != null && recordValue.equals(optionId)) {
                    selectIndex = i;
                }
            }
            sp.setSelection(selectIndex);

        }else {

            TableLayout table = new TableLayout(smpSurvey);

            // Ceiling division. For example, 5 items in 2 columns give 3 rows and a residue of 1.
            if (radios.size() % columns == 0) {
                rows = radios.size() / columns;
            } else {
                rows = radios.size() / columns + 1;
            }

            residue = radios.size() % columns;

            for (int i = 0; i < radios.size(); i++) {
                SingleSelectItem cbi = radios.get(i);

                // Restores the saved answer. A blank option id is never matched, so an unanswered
                // question checks nothing.
                if (!("".equals(cbi.getOptionId())) && cbi.getOptionId().equals(recordValue)) {
                    cbi.setChecked(true);
                    if (cbi.isOtherWriteIn()) {
                        cbi.showOtherBox();
                    }
                    if(recordText!=null){
                        cbi.setInput(recordText);
                    }
                }


                int row = 0;
                int column = 0;

                // Row-major fill: each item goes into the first empty cell, scanning rows from the
                // top and columns from left to right. With 5 items in 2 columns they land at
                // (0,0), (0,1), (1,0), (1,1) and (2,0). On each pass the padding of the cells
                // already filled is set again.
                if(!isVerticalSort){

                    rowLoop:
                    for (row = 0; row < rows; row++) {

                        TableRow tr;
                        if (table.getChildAt(row) == null) {
                            tr = new TableRow(smpSurvey);
                            table.addView(tr, row);
                        } else {
                            tr = (TableRow) table.getChildAt(row);
                        }
                        for (column = 0; column < columns; column++) {
                            if (tr.getChildAt(column) == null) {
                                ((View) cbi).setPadding(20, 0, 0, 20);
                                tr.addView((View) cbi, column);
                                break rowLoop;
                            } else {
                                tr.getChildAt(column).setPadding(20, 0, 0, 20);
                            }
                        }
                    }

                }else{
                    // Column-major fill. Columns below residue, or every column when the residue
                    // is 0, hold rows cells, and the rest hold rows-1. With 5 items in 2 columns,
                    // items 0 to 2 fill column 0 and items 3 and 4 fill rows 0 and 1 of column 1.
                    column=0;
                    loop:
                    for(;column<columns;){

                        if(residue<=0||column<residue){

                            //满列,纵轴Y,竖排序
                            for(int k=0;k<rows;k++){
                                TableRow tr;
                                if(table.getChildAt(k)==null){
                                    tr=new TableRow(smpSurvey);
                                    table.addView(tr,k);
                                }else {
                                    tr=(TableRow)table.getChildAt(k);
                                }
                                if(tr.getChildAt(column)==null){
                                    ((View) cbi).setPadding(20, 0, 0, 20);
                                    tr.addView((View) cbi,column);
                                    break loop;
                                }else{
                                    tr.getChildAt(column).setPadding(20, 0, 0, 20);
                                }
                            }
                        }else{
                            //亏列,纵轴Y
                            for(int k=0;k<rows-1;k++){
                                TableRow tr;
                                if(table.getChildAt(k)==null){
                                    tr=new TableRow(smpSurvey);
                                    table.addView(tr,k);
                                }else {
                                    tr=(TableRow)table.getChildAt(k);
                                }
                                if(tr.getChildAt(column)==null){
                                    ((View) cbi).setPadding(20, 0, 0, 20);
                                    tr.addView((View) cbi,column);
                                    break loop;
                                }else{
                                    tr.getChildAt(column).setPadding(20, 0, 0, 20);
                                }
                            }
                        }
                        column++;
                    }
                }

            }
            addView(table);

        }

        // When the survey cannot continue, the answers stay visible but every widget is disabled.
        if (!smpSurvey.isCanContinue()) {
            for (int i = 0; i < radios.size(); i++) {
                SingleSelectItem ss = radios.get(i);
                ss.setEnabled(false);
            }
        }
    }

    private SpinnerAdapter getSpinnerAdapter() {
        if (spinnerAdapter == null) {
            spinnerAdapter = new SpinnerAdapter(smpSurvey);
        }
        return spinnerAdapter;
    }

    private List<ValueObject> getData() {

        if (mData == null){
            mData = new ArrayList<ValueObject>();
        }
        return mData;
    }

    /**
     * Gathers the OPTION and HEADING children, applies randomizing or rotation to options only,
     * and then builds the widgets. When any HEADING is present, createRadios uses allOptions,
     * which keeps source order, so the shuffled order is not used.
     */
    public void showQuestionSkip() {

        initOptions(options);
        ArrayList<ValueObject> o = obj.getValueObjects();
        for (int i = 0; i < o.size(); i++) {
            ValueObject sitem = o.get(i);

            if (sitem.getKey().equals("OPTION")) {
                options.add(sitem);
                allOptions.add(sitem);

            }else if(sitem.getKey().equals(SurveyValues.HEADING)){
                allOptions.add(sitem);
            }

        }

        if (isRandomize) {
            options = createRandomize(options);
        }else if(isRandomRotate){
            createRotateRandom(options);
        }

        initColumns();
        createRadios(options);
    }

    private void initColumns() {
        int cols = getConfigInt("COLUMN");
        if (cols > 0) {
            columns = cols;
        } else {
            columns = 1;
        }
    }

    /**
     * 创建选项
     * @param options
     */
    private void createRadios(ArrayList<ValueObject> options) {

        // In dropdown mode the rows are rebuilt from the blank placeholder, so any answer maps to
        // a spinner position of 1 or more.
        if(isDropDownList.equals(SurveyValues.DROP_DOWN_LIST)){
            getData().clear();
            getData().add(new ValueObject());

        }

        // allOptions is longer than options only when HEADING entries exist, and only then are the
        // headings added with the options.
        if (allOptions.size() > options.size()) {
            // 添加heading
            for (int i = 0; i < allOptions.size(); i++) {
                addVRadio(allOptions.get(i));
            }

        } else {
            // 只录入option
            for (int i = 0; i < options.size(); i++) {
                addVRadio(options.get(i));
            }

        }

        // Options bound to data come after the question's own options. With an upstream question,
        // append builds a filter; without one, the list is read with a null condition.
        if (bindingData != null && !bindingData.equals("")) {
            if (bindingQues != null && !bindingQues.equals("")) {
                append(bindingQues);
            } else {
                String[] opts = surveyDao.searchList(bindingData,
                        dataBind, null);

                addVRadio(opts);
            }
        }
    }

    /**
     * Walks up the chain of bound questions and adds each level's condition to buffer, then loads
     * the options with the finished condition. After recursing, the call returns, so only the
     * innermost call runs the query. A TextAnswer upstream finds its input through optionBind.
     */
    public void append(String ques) {
        QuestionView qv = smpSurvey.getQuestionView(ques, false);
        if (SurveyValues.TYPE_SINGLE_SELECT == qv.getQuestionType()) {

            SingleSelect ss = (SingleSelect) qv;
            String recordText = ss.getRecordText();
            // An empty record text adds no condition for this level. Each level's condition is
            // joined to the conditions of the levels before it with and.
            if (!recordText.equals("")) {
                if (buffer == null) {
                    buffer = new StringBuffer();
                } else {
                    buffer.append(" and ");
                }

                buffer.append(ss.getDataBindText())
                        .append(" = '").append(escapeSql(recordText)).append("'");

                String bindQues = ss.getBindQues();
                if (bindQues != null && !bindQues.equals("")) {
                    append(bindQues);
                    return;
                }
            }

        } else if (SurveyValues.TYPE_TEXT_ANSWER == qv.getQuestionType()) {
            TextAnswer ta = (TextAnswer) qv;
            TextInput textInput = ta.getTextInput(optionBind);

            if (textInput != null) {

                String cDataBind = textInput.getDataBind();
                String cText = textInput.getText();

                if (buffer == null) {
                    buffer = new StringBuffer();
                    if (cText != null && !cText.equals("")) {
                        // The first condition is either the input's column equal to its text or
                        // the always-true 1=1, so later " and ..." parts always follow a valid
                        // expression.
                        buffer.append(cDataBind).append(" = '").append(escapeSql(cText)).append("' ");
                    } else {
                        buffer.append(" 1=1 ");
                    }
                } else if (cText != null) { // an input not edited yet adds no condition
                    buffer.append("and ").append(cDataBind).append("='").append(escapeSql(cText)).append("' ");
                }
            }

        }

        // If the lookup throws, the error is logged and no bound options are added.
        try {
            String[] opts = surveyDao.searchList(bindingData,
                    dataBind, buffer);
            addVRadio(opts);
        } catch (Exception e) {
            Log.e("Exception", "opts is null!");
        }

    }

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so that the value stays inside its quoted literal, for example
        // it's becomes it''s. Null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Unchecks every item whose option id differs from the given button and hides that item's
     * write-in box.
     */
    private void setOtherUncheck(TogButton cbi) {
        for (int i = 0; i < radios.size(); i++) {
            SingleSelectItem item = radios.get(i);
            if (!(cbi.getOptionId().equals(item.getOptionId()))) {
                item.setChecked(false);
                item.removeOtherBox();
            }
        }
    }
    private Spinner getSpinner() {
        if (spinner == null) {
            spinner = new Spinner(smpSurvey);
        }
        return spinner;
    }

    private void addVRadio(ValueObject option) {
        String type = option.getStringValue("TYPE");

        // In dropdown mode only the data row is stored. The adapter creates the ListItem widget
        // later, when the spinner asks for the row.
        if (isDropDownList.equals(SurveyValues.DROP_DOWN_LIST)){


            getData().add(option);
            getSpinnerAdapter().notifyDataSetChanged();


        } else if(isDropDownList.equals("ToggleButton")){

            // Options with a TYPE get the full constructor with sizes, image description and the
            // check drawables, plus a touch handler that switches the button on ACTION_DOWN.
            if (type != null && !type.equals("")) {
                final TogButton cbi = new TogButton(smpSurvey,
                        this, option, imgWidth, imgHeight,
                        txtWidth, txtHeight, isShowImageDesc, uncheck, check,position);

                cbi.setPadding(0, 0, 0, 15);

                OnTouchListener touchListener = new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            if (cbi.isChecked()) {
                                cbi.setChecked(false);
                                cbi.removeOtherBox();
                            } else {
                                cbi.setChecked(true);
                                // 取消其他的选择
                                setOtherUncheck(cbi);
                                if (cbi.isOtherWriteIn()) {
                                    cbi.showOtherBox();
                                }
                            }
                        // Returning false lets the touch event continue to the view's own
                        // handling.
                        return false;
                    }
                };

                cbi.getTouchView().setOnTouchListener(touchListener);

                radios.add(cbi);

            } else {
                // Options without a TYPE get the short constructor, and no listener is attached to
                // them here.
                final TogButton cbi = new TogButton(smpSurvey,
                        this, option, imgWidth, imgHeight,position);

                radios.add(cbi);
            }


        } else {
            Radio cbi;
            if (type != null && !type.equals("")) {

                cbi = new Radio(smpSurvey,
                        this, option, imgWidth, imgHeight,
                        txtWidth, txtHeight, isShowImageDesc, uncheck, check,position);

                cbi.setPadding(0, 0, 0, 15);

                // For image options, hideRadioButton is called on the Radio.
                if (cbi.isImage()) {
                    cbi.hideRadioButton(false);
                }

                // This view listens to each Radio, so that onCheckedChanged can keep only one
                // checked.
                cbi.setOnCheckedChangeListener(this);
            } else {
                cbi = new Radio(smpSurvey, this, option, imgWidth,
                        imgHeight,position);
            }
            radios.add(cbi);


        }
    }

    /**
     * Adds options loaded from SurveyDao, which are plain strings, in the same three modes as the
     * other overload. In dropdown mode each string becomes a ValueObject that has only TEXT.
     */
    private void addVRadio(String[] opts) {

        if(isDropDownList.equals(SurveyValues.DROP_DOWN_LIST)){
            for (int i = 0; i < opts.length; i++) {
                ValueObject item = new ValueObject("option");
                item.putSingleValue("TEXT", opts[i]);
                getData().add(item);
            }
            // set SpinnerAdapter onnotify data changed
            getSpinnerAdapter().notifyDataSetChanged();

        }else if(isDropDownList.equals("ToggleButton")){

            for (int i = 0; i < opts.length; i++) {
                final TogButton cbi = new TogButton(smpSurvey, this, opts[i], imgWidth, imgHeight,position);
                cbi.setOnClickListener(new OnClickListener() {

                    // A click always checks the button and clears the others, so a tap cannot
                    // uncheck it.
                    @Override
                    public void onClick(View v) {
                        cbi.setChecked(true);
                        setOtherUncheck(cbi);
                    }
                });

                radios.add(cbi);
            }

        }else{

            for (int i = 0; i < opts.length; i++) {
                Radio cbi = new Radio(smpSurvey, this, opts[i], imgWidth, imgHeight,position);
                cbi.setOnCheckedChangeListener(this);

                radios.add(cbi);
            }

        }

    }

    /**
     * SCREENOUT ends the survey through onScreenOut with this page's index; any other id is a jump
     * from this question to that target.
     */
    private void skipTo(String skipID) {

        // skip away
        if (skipID.equals(SCREENOUT)) {
            smpSurvey.onScreenOut(page.getPageIndex());
        } else {
            smpSurvey.skipTo(getQuestionId(), skipID);
        }

    }

    /**
     * Only a change to checked matters. Every other item is unchecked, has its input cleared and
     * its write-in box removed, and image items also get uncheck(). Result listeners are then told
     * about the change.
     */
    public void onCheckedChanged(CompoundButton changedCbi, boolean isChecked) {
        if (isChecked) {
            for (int i = 0; i < radios.size(); i++) {
                SingleSelectItem cbi = radios.get(i);
                if (cbi.isThis(changedCbi)) {
                    if (cbi.isOtherWriteIn()) {
                        cbi.showOtherBox();
                    }
                } else {
                    if (cbi.isImage()) {
                        cbi.uncheck();
                    }
                    cbi.setChecked(false);
                    cbi.setInput(null);
                    cbi.removeOtherBox();
                }
            }
            callResultListener();
        }

    }

    public String getRecordText() {
        return recordText;
    }

    public void setRecordText(String recordText) {
        this.recordText = recordText;
    }

    public String getDataBindText() {
        return dataBind;
    }

    public String getBindQues() {
        return bindingQues;
    }

    public String getOptionBind() {
        return optionBind;
    }

    @Override
    public ArrayList<Option> getSelectedOptions() {
        ArrayList<Option> sels = new java.util.ArrayList<Option>();
        int count = radios.size();
        for (int i = 0; i < count; i++) {
            SingleSelectItem cbi = radios.get(i);
            if (cbi.isChecked()) {
                sels.add(cbi.getOption());
            }
        }
        return sels;
    }

    @Override
    public ArrayList<Option> getUnselectedOptions() {
        ArrayList<Option> sels = new java.util.ArrayList<Option>();
        int count = radios.size();
        for (int i = 0; i < count; i++) {
            SingleSelectItem cbi = radios.get(i);
            if (!(cbi.isChecked())) {
                sels.add(cbi.getOption());
            }
        }
        return sels;
    }

    @Override
    public void response(QuestionView qv) {
        callResultListener();
    }

    public ArrayList<ValueObject> getOptions() {
        return options;
    }

    public Records getRecords(){
        return records;
    }

    @Override
    public void setAnswerAreaStyle(ThemesElement themes) {
        super.setAnswerAreaStyle(themes);

        for (SingleSelectItem item : radios) {
            item.setAnswerAreaStyle(fontWeight, fontFamily, fontSize, fontColor);
        }

    }

    /**
     * Option ids are compared without regard to letter case. The first match decides the result,
     * and an unknown or null id gives false.
     */
    @Override
    public boolean getOptionStatus(String optionId) {
        if (optionId == null) return false;
        for (int i = 0, len = radios.size(); i < len; i++) {
            SingleSelectItem cb = radios.get(i);
            if (optionId.equalsIgnoreCase(cb.getOption().getId())) {
                return cb.isChecked();
            }
        }
        return false;
    }

    /**
     * Finds a dropdown item by its adapter position, with a linear scan. It returns null while the
     * adapter has not yet built that row. The cast assumes dropdown mode, where radios holds only
     * ListItems.
     */
    private ListItem getSpinnerItem(int position) {
        for (int i = 0,len=radios.size(); i < len; i++) {
            ListItem item = (ListItem) radios.get(i);
            if (item.getPosition() == position) {
                return item;
            }
        }
        return null;
    }

    /**
     * A single EditText is created once and shared by every write-in row of the dropdown.
     */
    public EditText getSpinnerOtherEditView() {
        if (otherEditView == null) {
            otherEditView = new EditText(smpSurvey);
        }
        return otherEditView;
    }

    @Override
    public Csv getCsv() {
        return new CsvSst(this);
    }

    @Override
    public Spss getSpss() {
        return new SpssSst(this);
    }

    @Override
    public void clearCsvAndSpss() {
        clearExportData();
    }

    @Override
    public void initQuestion() {

    }

    /**
     * View-style constructors that only call the parent, so the question fields set by the main
     * constructor keep their default values.
     */
    private SingleSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SingleSelect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

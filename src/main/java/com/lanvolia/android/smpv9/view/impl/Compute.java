/*
 * A hidden survey step that computes values: isSkipped always returns true, and when the parent
 * class would not skip it, moving forward runs every COMPUTE block and then chooses an answer
 * option, while moving back undoes the computed global values. Each COMPUTE block first stores its
 * global value's current number as the score of a record named after that value, then applies its
 * expressions in configured order; reset puts that stored number back and drops the record. Option
 * selection tests each option's expressions against other questions' results and writes the first
 * matching option's id and text into the shared record. getSelectedOptions and the recode CSV and
 * SPSS exporters then read that record.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.annotation.SuppressLint;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.csv.CsvRecode;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.export.spss.SpssRecode;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.GlobalValue;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;
import com.lanvolia.android.wrap.resultset.Result;
import com.lanvolia.android.wrap.resultset.ResultSet;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class Compute extends QuestionView {

    private static final String COMPUTE = "COMPUTE";
    private static final String VALUE = "VALUE";
    private static final String CONDITION = "CONDITION";
    private static final String QUESTION = "QUESTION";
    private static final String OPTION = "OPTION";
    private static final String EXPRESSION = "EXPRESSION";
    private static final String LEFT = "LEFT";
    private static final String IS = "IS";
    private static final String RIGHT = "RIGHT";
    private static final String COMPARISON = "COMPARISON";
    private static final String ID = "ID";
    /**
     * COMPUTE_TYPE is set on an option and may be overridden per expression: empty or answer text
     * matches answers by value, answer number compares how many answers were given, and any other
     * value, such as answer group, matches by the answer group of the answered option.
     */
    public static final String COMPUTE_TYPE = "COMPUTE_TYPE";
    public static final String TYPE_ANSWER_TEXT = "answer text";
    public static final String TYPE_ANSWER_NUMBER = "answer number";
    public static final String TYPE_ANSWER_GROUP = "answer group";
    private static final String OR = "or";
    private static final String AND = "and";
    /**
     * OPTION value in a COMPUTE expression that takes the sum of every record's score in the
     * question's result.
     */
    private static final String TOTAL = "TOTAL";
    private static final String NUMBER = "NUMBER";
    /**
     * A trimmed RIGHT equal to this makes a scored comparison use the literal NUMBER instead of
     * another answer.
     */
    private static final String Number = "Number";

    /**
     * Option definitions in configured order; the first whose expressions hold is chosen.
     */
    private ArrayList<ValueObject> computeOptions;
    /**
     * Answer group of this question; the constructor makes sure it exists and is linked into
     * result.
     */
    Records records = null;
    /**
     * Record for the chosen option; its value is the option id, or null while none is chosen.
     */
    private Record record = new Record();

    /**
     * A stored result is reused, so a restored answer keeps its records; each missing level
     * (Result, Records, Record) is created and linked to the one above, so later code can write
     * into records and record directly.
     */
    public Compute(SmpSurvey smpSurvey, PageView parent, ValueObject obj) {
        super(smpSurvey, parent, obj);
        computeOptions = obj.getValueObjects(OPTION);

        if (result != null) {
            this.records = result.getRecords();
        } else {
            result = new Result(questionId, questionType);
        }

        if (this.records == null) {
            this.records = new Records();
            result.add(records);
        } else {
            this.record = records.getRecord();
        }

        if (this.record == null) {
            this.record = new Record();
            this.records.add(record);
        }
    }

    /**
     * When the parent does not skip, a forward move computes and saves the result and a backward
     * move only restores the global values, leaving the option record as it is.
     */
    @Override
    public boolean isSkipped(boolean dir) {
        if (!super.isSkipped(dir)) {
            if (dir) {
                doComputes();
                saveResult(result);
            } else {
                reset();
            }
        }
        return true;
    }

    /**
     * Handle multiple choice questions with computed options.
     */
    private void handleComputeOptions() {
        boolean isMatch = false;
        for (ValueObject option : computeOptions) {
            boolean compare = true;

            String id = option.getStringValue(ID);
            String text = option.getStringValue("TEXT");
            ArrayList<ValueObject> expressions = option.getValueObjects(EXPRESSION);
            String computeType = option.getStringValue(COMPUTE_TYPE);
            // A first expression joined with "or" starts from false, so it alone decides.
            if (expressions.size() > 0 && expressions.get(0).getStringValue(COMPARISON).equals(OR)) compare = false;

            for (ValueObject expression : expressions) {
                String comparisonType = expression.getStringValue(COMPARISON);
                String expQuId = expression.getStringValue(ID);
                String left = expression.getStringValue(LEFT);
                String is = expression.getStringValue(IS);
                String right = expression.getStringValue(RIGHT);
                String number = expression.getStringValue(NUMBER);

                String expComputeType = expression.getStringValue(COMPUTE_TYPE);
                // An expression without its own COMPUTE_TYPE inherits the option's.
                if (expComputeType.equals("")) {
                    expComputeType = computeType;
                }

                // The referenced question's type decides how LEFT is found: grid cells by
                // row.column, other types by value or answer group.
                QuestionView question = smpSurvey.getQuestionView(expQuId);
                int questionType = question.getQuestionType();
                Result questionResult = question.getResult();
                Record resultSetRecord = getRecord(questionResult, left,
                        "".equals(expComputeType) || expComputeType.equals(TYPE_ANSWER_TEXT),
                        questionResult.getQuestionId(), questionType);

                // Determine this expression as true or false value.
                boolean temp;
                // Compares the number of records in the referenced result's records with NUMBER,
                // which must parse as an integer: with 3 answers, GT and NUMBER 2 gives true and
                // LT gives false; any IS other than GT or LT tests equality.
                if (expComputeType.equals(TYPE_ANSWER_NUMBER)) {
                    Records answerNumberRecords = getResult(expQuId).getRecords();
                    if (is.equals("GT")) {
                        temp = answerNumberRecords.count() > Integer.parseInt(number);
                    } else if (is.equals("LT")) {
                        temp = answerNumberRecords.count() < Integer.parseInt(number);
                    } else {
                        temp = answerNumberRecords.count() == Integer.parseInt(number);
                    }
                } else if (isScoredType(questionType)) {
                    String leftValue = resultSetRecord == null ? null : resultSetRecord.getText();
                    String rightValue;
                    // The left answer's text is compared either with the literal NUMBER or with
                    // the text of the answer whose value equals RIGHT. A side left unanswered
                    // makes the expression false.
                    if (right.trim().equals(Number)) {
                        rightValue = number;
                    } else {
                        Record rightRecord;
                        // RIGHT is looked up by value among the referenced question's deduplicated
                        // answers.
                        List<Record> records = getAllRecords(questionResult);
                        rightRecord = getRecord(records, right);
                        rightValue = rightRecord == null ? null : rightRecord.getText();
                    }
                    temp = leftValue != null && rightValue != null && computeNumberQue(leftValue, is, rightValue);
                } else {
                    // Other types only test presence: RIGHT "true" needs LEFT answered, while
                    // "false" or any other text that is not "true" (ignoring case) needs it
                    // unanswered.
                    boolean left1 = resultSetRecord != null;
                    boolean right1 = Boolean.parseBoolean(right);
                    temp = computeSelectQue(right1, left1);
                }

                // Expressions fold left to right with no precedence: for [and A, or B, and C] the
                // result is (A or B) and C; any COMPARISON other than and or or discards what came
                // before and keeps only this expression's value.
                if (comparisonType.equals(OR)) {
                    compare = compare || temp;
                } else if (comparisonType.equals(AND)) {
                    compare = compare && temp;
                } else {
                    compare = temp;
                }
            }

            // An option with no expressions always matches, so placed last it acts as a default;
            // options after the first match are never evaluated.
            if ((compare || expressions.size() == 0)) {
                // For a recode question the result and its group are emptied first, so the chosen
                // option's record is added to an empty group.
                if(getQuestionType() == SurveyValues.TYPE_RECODE) {
                    result.clear();
                    if(records != null) {
                        records.clear();
                    } else {
                        records = new Records();
                        result.add(records);
                    }
                }

                record.setValue(id);
                record.setText(text);

                records.add(record);
                result.add(records);
                isMatch = true;
                break;
            }
        }
        // When nothing matched, the option record is dropped and a fresh record is used, so no
        // option stays selected; the records kept for reset stay.
        if(!isMatch) {
            records.remove(record);
            record = new Record();
        }
    }

    /**
     * Get the record from result matching left.
     * If byValue is true, match by the record value,
     * else match by the answer group of the record's option.
     */
    private Record getRecord(Result leftResult, String left, boolean byValue, String leftQuestionId, int questionType) {
        Record resultSetRecord = null;

        // "row.column" key into a matrix result
        if(questionType == SurveyValues.TYPE_GRID && left.indexOf(".") > -1) {
            // For LEFT "2.3" the row value is "2" and the column value "3"; each group's record at
            // index 0 is taken as the row and the one at index 1 as the column, and the column
            // record is returned.
            String rowValue = left.substring(0, left.indexOf("."));
            String colValue = left.substring(left.indexOf(".") + 1, left.length());

            int count = leftResult.count();

            for(int i = 0; i < count; i ++) {
                Records records = leftResult.get(i);
                if (records.count() < 2) continue; // a grid write-in row with no cell checked

                Record rowRecord = records.get(0);
                Record colRecord = records.get(1);

                if (rowRecord.getValue().equals(rowValue) && colRecord.getValue().equals(colValue)) {
                    resultSetRecord = colRecord;
                    break;
                }
            } // for
        } else {
            // Get all records from left result
            List<Record> allRecordsForLeft = getAllRecords(leftResult);
            if (allRecordsForLeft != null) {
                for (int i = 0, size = allRecordsForLeft.size(); i < size; i++) {
                    if (byValue) {
                        if (allRecordsForLeft.get(i).getValue().equals(left)) {
                            resultSetRecord = allRecordsForLeft.get(i);
                            break;
                        }
                    } else {
                        // The option is read from the question that owns the answer, to get its
                        // answer group.
                        QuestionView view = smpSurvey.getQuestionView(leftQuestionId);
                        Option option = view.getOption(allRecordsForLeft.get(i).getValue());
                        String answerGroup = option.getAnswerGroup();
                        if (answerGroup.equals(left)) {
                            resultSetRecord = allRecordsForLeft.get(i);
                            break;
                        }
                    }
                }
            }
        }

        return resultSetRecord;
    }

    /**
     * Both sides are parsed as doubles and IS is applied: ">" and "<" compare, any other value
     * tests equality; "5" ">" "3" gives true. Text that is not a number throws
     * NumberFormatException to the caller.
     */
    private boolean computeNumberQue(String leftValueString, String is, String rightValueString) {
        if (is.equals(">")) {
            if (Double.parseDouble(leftValueString) > Double.parseDouble(rightValueString)) {
                return true;
            }
        } else if (is.equals("<")) {
            if (Double.parseDouble(leftValueString) < Double.parseDouble(rightValueString)) {
                return true;
            }
        } else {
            if (Double.parseDouble(leftValueString) == Double.parseDouble(rightValueString)) {
                return true;
            }
        }
        return false;
    }

    private boolean computeSelectQue(boolean rightValueBoolean, boolean leftValueBoolean) {
        return rightValueBoolean == leftValueBoolean;
    }

    /**
     * Returns the last record in list order whose value equals the given value, or null when the
     * list is null or has no match.
     */
    private Record getRecord(List<Record> allRecord, String value) {
        Record record = null;
        if (allRecord != null) {
            for (int i = 0, size = allRecord.size(); i < size; i++) {
                if (allRecord.get(i).getValue().equals(value)) record = allRecord.get(i);
            }
        }
        return record;
    }

    /**
     * Collect all records, sort them by score in descending order
     * and remove records with repeated values.
     */
    private List<Record> getAllRecords(Result result) {
        List<Record> allRecord = new ArrayList<>();
        int count = result.count();

        for (int i = 0; i < count; i++) {
            Records records = result.get(i);

            for(int j=0; j<records.count(); j ++) {
                allRecord.add(records.get(j));
            }
        }
        // Sorting must come before deduplication: removeRepeatRecord keeps the earliest copy of
        // each value, which after sorting is the highest-scored one.
        sort(allRecord);
        removeRepeatRecord(allRecord);

        return allRecord;
    }

    /**
     * Bubble sort by score, highest first; since records swap only on a strict less-than, equal
     * scores keep their original order. Scores 1, 3, 2 become 3, 2, 1.
     */
    private void sort(List<Record> allRecord) {
        for (int i = 1; i < allRecord.size(); i++) {
            for (int j = 0; j < allRecord.size() - 1; j++) {
                if ((allRecord.get(j).getScore()) < (allRecord.get(j + 1).getScore())) {
                    Record k = allRecord.get(j);
                    allRecord.set(j, allRecord.get(j + 1));
                    allRecord.set(j + 1, k);
                }
            }
        }
    }

    //Remove duplicated records from matching result
    private void removeRepeatRecord(List<Record> allRecord){
        for(int i=allRecord.size()-1;i>0;i--){
            Record resetResultSetRecordLeft=allRecord.get(i);
            for(int j=i-1;j>=0;j--){
                Record resetResultSetRecordRight=allRecord.get(j);
                if(resetResultSetRecordLeft.getValue().equals(resetResultSetRecordRight.getValue())){
                    allRecord.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Called when isSkipped gets dir false; each COMPUTE block restores its global value from the
     * record that doCompute saved.
     */
    private void reset() {
        /*** Reset COMPUTE ***/
        ArrayList<ValueObject> computes = obj.getValueObjects(COMPUTE);
        for (ValueObject compute : computes) {
            resetGlobalValue(compute);
        }
    }

    /**
     * The global value is set back to the score stored before the last calculation and the record
     * is removed, so a second backward move with no forward move between them finds no record and
     * leaves the global value alone.
     */
    private void resetGlobalValue(ValueObject obj) {
        String globalValueName = obj.getStringValue(VALUE);
        ResultSet resultSet = smpSurvey.getResultSet();

        // Get GlobalValue
        GlobalValue gv = resultSet.getGlobalValue(globalValueName);
        // A block that names an unknown global value shows a configuration error, and only that
        // block is skipped.
        if (gv == null) {
            configError().show();
            return;
        }

        Result result = getResult(getQuestionId());
        if (result == null) return;

        // Get the record of GlobalValue last calculated.
        Records records = result.getRecords();
        if (records == null) return;

        Record record = records.get(globalValueName);
        if (record == null) return;

        // Restore the GlobalValue saved before the last calculation
        double defaultValue = record.getDoubleScore(0);
        gv.setValue(defaultValue);

        // Remove this record
        records.remove(record);
    }

    private void doComputes() {
        /*** Do COMPUTE ***/
        ArrayList<ValueObject> computes = obj.getValueObjects(COMPUTE);
        for (ValueObject compute : computes) {
            doCompute(compute);
        }

        handleComputeOptions();
    }

    private void doCompute(ValueObject obj) {
        String globalValueName = obj.getStringValue(VALUE);
        ResultSet resultSet = smpSurvey.getResultSet();

        /*** Initial GlobalValue ***/
        GlobalValue gv = resultSet.getGlobalValue(globalValueName);
        // As in resetGlobalValue, an unknown global value shows a configuration error and stops
        // only this block.
        if (gv == null) {
            configError().show();
            return;
        }

        // Get the record of GlobalValue last calculated.
        Records records = result.getRecords();
        if (records == null) {
            records = new Records();
            result.add(records);
        }

        // The record named after the global value keeps, as its score, the number from before this
        // pass's expressions; it is overwritten on each forward pass, so reset returns to the
        // latest starting point.
        Record record = records.get(globalValueName);
        if (record == null) {
            record = new Record();
            record.setValue(globalValueName);
            records.add(record);
        }
        record.setScore(gv.getValue());

        ArrayList<ValueObject> expressions = obj.getValueObjects(EXPRESSION);

        /*** Calculate by expressions. ***/
        for (ValueObject expression : expressions) {
            handleExpression(gv, expression, resultSet);
        }
    }

    /**
     * CONDITION picks the GlobalValue operation: "+", "-" and "*" each have a branch, and any
     * other non-null text takes the diviValue branch. OPTION picks the amount: TOTAL sums the
     * scores of every record in every group of QUESTION's result, answer number counts the records
     * of its records group, and any other text is read as an option id through getRecordScore.
     */
    private void handleExpression(GlobalValue gv, ValueObject expression, ResultSet resultSet) {
        /*** Get the condition ***/
        String condition = expression.getStringValue(CONDITION);

        /*** Get the value from a Question ***/
        String question = expression.getStringValue(QUESTION);

        String option = expression.getStringValue(OPTION);

        // Get Result of question.
        Result result = getResult(question);

        // A missing CONDITION leaves the global value unchanged.
        if (condition == null) return;

        try {
            if (condition.equals("+")) {
                if (option.equals(TOTAL)) {
                    double sum = 0;

                    // For example, two answers scored 2 and 3, in one group or two, give a sum of
                    // 5.
                    int count = result.count();
                    for (int i=0; i<count; i++) {
                        Records records = result.get(i);
                        for(int j=0; j<records.count(); j++) {
                            Record record = records.get(j);
                            sum += record.getDoubleScore(0);
                        }
                    }
                    gv.addValue(sum);
                } else if (option.equals(TYPE_ANSWER_NUMBER)) {
                    int count = result.getRecords().count();
                    gv.addValue(count);
                } else {
                    double score = result.getRecordScore(option, 0);
                    gv.addValue(score);
                }
            } else if (condition.equals("-")) {
                if (option.equals(TOTAL)) {
                    double sum = 0;

                    int count = result.count();
                    for (int i=0; i<count; i++) {
                        Records records = result.get(i);
                        for(int j=0; j<records.count(); j++) {
                            Record record = records.get(j);
                            sum += record.getDoubleScore(0);
                        }
                    }
                    gv.subValue(sum);
                } else if (option.equals(TYPE_ANSWER_NUMBER)) {
                    int count = result.getRecords().count();
                    gv.subValue(count);
                } else {
                    double score = result.getRecordScore(option, 0);
                    gv.subValue(score);
                }
            } else if (condition.equals("*")) {
                if (option.equals(TOTAL)) {
                    double sum = 0;

                    int count = result.count();
                    for (int i=0; i<count; i++) {
                        Records records = result.get(i);
                        for(int j=0; j<records.count(); j++) {
                            Record record = records.get(j);
                            sum += record.getDoubleScore(0);
                        }
                    }
                    gv.multiValue(sum);
                } else if (option.equals(TYPE_ANSWER_NUMBER)) {
                    int count = result.getRecords().count();
                    gv.multiValue(count);
                } else {
                    double score = result.getRecordScore(option, 0);
                    gv.multiValue(score);
                }
            } else {
                if (option.equals(TOTAL)) {
                    double sum = 0;

                    int count = result.count();
                    for (int i=0; i<count; i++) {
                        Records records = result.get(i);
                        for(int j=0; j<records.count(); j++) {
                            Record record = records.get(j);
                            sum += record.getDoubleScore(0);
                        }
                    }
                    gv.diviValue(sum);
                } else if (option.equals(TYPE_ANSWER_NUMBER)) {
                    int count = result.getRecords().count();
                    gv.diviValue(count);
                } else {
                    double score = result.getRecordScore(option, 0);
                    gv.diviValue(score);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns at most one option, the first whose id equals the chosen record's value, or an empty
     * list when none does.
     */
    @Override
    public ArrayList<Option> getSelectedOptions() {
        ArrayList<Option> selectedOptions = new ArrayList<>();
        // The option record is loaded from the stored result if it has no value yet, for example
        // before any computation has run. The records named after global values stay for reset.
        if (record.getValue() == null && result != null && result.getRecords() != null) {
            records = result.getRecords();
            // If the stored group has records for several option ids, the last such option in
            // configured order wins.
            for (ValueObject option : computeOptions) {
                if (records.get(option.getStringValue(ID)) != null) record = records.get(option.getStringValue(ID));
            }
        }

        for(int i=0, size=computeOptions.size(); i<size; i++) {
            Option option = new Option(computeOptions.get(i));
            if (option.getId().equals(record.getValue())) {
                selectedOptions.add(option);
                break;
            }
        }

        return selectedOptions;
    }

    @Override
    public ArrayList<Option> getUnselectedOptions() {
        ArrayList<Option> unselectedOption = new ArrayList<>();

        for(int i=0, size=computeOptions.size(); i<size; i++) {
            Option option = new Option(computeOptions.get(i));
            if (!option.getId().equals(record.getValue())) {
                unselectedOption.add(option);
            }
        }

        return unselectedOption;
    }

    @Override
    public Csv getCsv() {
        // Both exporters use the recode variants, built around this view.
        return new CsvRecode(this);
    }

    @Override
    public Spss getSpss() {
        return new SpssRecode(this);
    }

    @Override
    public void initQuestion() {

    }

    @Override
    public void clearCsvAndSpss() {
        clearExportData();
    }

    @Override
    public void showQuestion() {

    }

    @Override
    public boolean checkResultSet() {
        return true;
    }
}

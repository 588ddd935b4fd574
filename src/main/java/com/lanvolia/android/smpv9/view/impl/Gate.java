/*
 * Evaluates a logic-jump question that displays nothing: when the survey moves forward it tests
 * conditions on earlier answers or on global values, then jumps from itself to a target question,
 * calls onScreenOut, or skips a loop block. Two configuration layouts are handled: a structured
 * GATE object with THEN, ordered ELSEIF branches and ELSE, evaluated through goGate, and a flat
 * list of EXPRESSION entries with GATE_CONTROL and GATE_ELSE_CONTROL, evaluated through doGate.
 * Both layouts dispatch on the gated question's type (global values, loop, shop, scored, grid,
 * option selection) to matching handlers, and every chosen branch ends in setQueSkipOrTo. In the
 * structured path goGate stores each expression's fields in instance fields before calling
 * handleExpression, so those handlers read shared state and only make sense inside that loop. The
 * gate also listens to gated questions on its own page, so answering one calls response and
 * re-runs the evaluation.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.annotation.SuppressLint;
import android.util.Log;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.listener.ResultListener;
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

/**
 * Description 逻辑跳转题     <br/>
 */
@SuppressLint("ViewConstructor")
public class Gate extends QuestionView implements ResultListener {
    /**
     * Keys and values read from the question configuration; EXPRESSION_LEFT, COMPARISON, FIXED,
     * CONDITION, CHECKED, X_MEMBER and Y_MEMBER sit inside each DATA_SET of the flat layout, while
     * the structured layout reads keys such as QUESTION_ID and LOGICVALUE as literals in goGate.
     */
    public static final String GATE_TYPE = "GATE_TYPE";
    public static final String EXPRESSION_LEFT = "EXPRESSION_LEFT";
    public static final String COMPARISON = "COMPARISON";
    public static final String FIXED = "FIXED";
    public static final String CONDITION = "CONDITION";
    public static final String GATE_GRID_X_MEMBER = "X_MEMBER";
    public static final String GATE_GRID_Y_MEMBER = "Y_MEMBER";
    public static final String GATE_CHECKED = "CHECKED";
    public static final String DATA_SET = "DATA_SET";
    private static final String ELSEIF = "ELSEIF";
    public static final String EXPRESSION = "EXPRESSION";
    public static final String VALUES = "VALUES";
    //逻辑表达式
    public final static String EQUAL = "EQUAL";//等于
    public final static String GREAT = "GREAT";//大于
    public final static String LESS = "LESS";//小于
    /**
     * Branch keys of the structured GATE object: THEN and ELSE each hold a CONTROL target question
     * and a GATE_SET mode.
     */
    private static final String THEN = "THEN";
    private static final String ELSE = "ELSE";
    private static final String CONTROL = "CONTROL";
    /**
     * A GATE_SET equal to this exact, case-sensitive value makes setQueSkipOrTo skip a loop block
     * instead of jumping to CONTROL.
     */
    private static final String Hide = "Hide";
    public static final String GATE_CONTROL = "GATE_CONTROL";
    /**
     * Gate type values: empty or answer text (any case) compares option ids, answer number (exact
     * case) compares how many records were answered, and any other value compares answer groups.
     */
    public static final String TYPE_ANSWER_NUMBER = "answer number";
    public static final String TYPE_ANSWER_TEXT = "answer text";
    public static final String CHECKED = "CHECKED";
    public static final String GATE_ELSE_CONTROL = "GATE_ELSE_CONTROL";
    public static final String GATE_SET = "GATE_SET";
    public static final String GATE_SET_ELSE = "GATE_SET_ELSE";
    public static final String TYPE_ANSWER_GROUP = "answer group";
    /**
     * Target question ids for the else and then branches; a null target means that branch does no
     * jump unless its gate set is Hide.
     */
    private String elseControlQuestion;
    private String controlQuestion;
    /**
     * In the structured layout goGate overwrites this from each expression's ANSWERVALUE, so it
     * reflects the expression being evaluated.
     */
    private String gateQuestionType = "";//当gate设置的都不是答案跳转时，跳过改配置解析。
    /**
     * Structured GATE object; null selects the flat layout both in the constructor and in
     * isSkipped.
     */
    private ValueObject gateObj;
    /**
     * ELSE is read once in the constructor, while THEN is reread on every evaluation.
     */
    private ValueObject elseObj, thenObj;
    /**
     * secOption_id, logicValue, scoreNum, result, type, option_id, gateQuestion, question_id,
     * selected and condition are per-expression values written by goGate and read by
     * handleExpression and its helpers.
     */
    private String secOption_id;
    private String logicValue;
    private String scoreNum;
    private Result result;
    /**
     * Flat layout only: id of the gated question, or VALUES in any case to compare global values.
     */
    private String gateSelected;
    /**
     * GATE_SET values of the then and else branches, passed to setQueSkipOrTo to choose between a
     * jump and the Hide loop skip.
     */
    private String gateSet;
    private String elseGateSet;
    private ArrayList<ValueObject> expressions;
    private int type;
    private String option_id;
    private QuestionView gateQuestion;
    private String question_id;
    private boolean selected;
    private String condition;
    /**
     * Value of getLoopOptionId taken once at construction; the loop handlers compare it with the
     * configured option, and the Hide path uses it to find the loop's last question.
     */
    private String loopOptionId;


    /**
     * Reads the layout once: in the flat layout it records the gated question id and type and,
     * unless the gate compares global values, listens to that question when it is on the same
     * page; in the structured layout it keeps the ELSE branch and leaves listener registration to
     * goGate.
     */
    public Gate(SmpSurvey smpSurvey, PageView pageView, ValueObject config) {
        super(smpSurvey, pageView, config);
        gateObj = config.getValueObject("GATE");
        if (gateObj == null || "".equals(gateObj)) {//非选答案跳转
            gateSelected = getConfigValue("GATE");
            gateQuestionType = getConfigValue(GATE_TYPE);
            if (!isSelectedGlobalValues()) {
                QuestionView questionView = pageView.getQuestionView(gateSelected);
                if (questionView != null)
                    questionView.addResultListener(this);
            }
        } else {//选答案跳转
            elseObj = config.getValueObject("ELSE");
        }
        loopOptionId = getLoopOptionId();


    }

    /**
     * Runs the gate only when the parent does not already skip it and the survey is moving
     * forward; returns true on every path, so the gate itself is always skipped and its only
     * effect is the jump chosen here.
     */
    @Override
    public boolean isSkipped(boolean isNextPage) {
        if (!super.isSkipped(isNextPage)) {
            if (isNextPage) {

                if (gateObj == null || "".equals(gateObj)) {//非选答案跳转
                    doGate();
                } else {
                    // THEN and ELSE targets are reread on each evaluation; without an ELSE object
                    // both else values are null, so a failed gate then applies nothing.
                    thenObj = gateObj.getValueObject(THEN);
                    controlQuestion = thenObj.getStringValue(CONTROL);
                    gateSet = thenObj.getStringValue(GATE_SET);
                    elseControlQuestion = elseObj == null ? null : elseObj.getStringValue(CONTROL);
                    elseGateSet = elseObj == null ? null : elseObj.getStringValue(GATE_SET);
                    // Branches are tried in order, first the main expressions and then each
                    // ELSEIF, and the first that holds wins; with two ELSEIFs where only the
                    // second holds, the loop applies it at i = 1 and returns.
                    ArrayList<ValueObject> elseIfs = gateObj.getValueObjects(ELSEIF);
                    if (goGate(gateObj)) {
                        setQueSkipOrTo(controlQuestion, gateSet);
                    } else {
                        int size = elseIfs.size();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                ValueObject valueObject = elseIfs.get(i);
                                ValueObject then = valueObject.getValueObject(THEN);
                                String set = then.getStringValue(GATE_SET);
                                String control = then.getStringValue(CONTROL);
                                if (goGate(valueObject)) {
                                    setQueSkipOrTo(control, set);
                                    return true;
                                } else if (i == size - 1) {
                                    setQueSkipOrTo(elseControlQuestion, elseGateSet);
                                }
                            }
                        } else {
                            setQueSkipOrTo(elseControlQuestion, elseGateSet);
                        }
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Folds the expressions left to right with no precedence, each expression's own CONDITION
     * joining it to the running value; for A (and), B (or), C (and) the result is ((true && A) ||
     * B) && C.
     */
    private boolean goGate(ValueObject gateObj) {
        boolean isValid = true;
        expressions = gateObj.getValueObjects(EXPRESSION);
        // A first expression joined with "or" starts from false, so it alone decides.
        if (expressions.size() > 0 && "or".equalsIgnoreCase(expressions.get(0).getStringValue("CONDITION"))) isValid = false;
        // An empty EXPRESSION list leaves the result true, so the branch is taken.
        for (int index = 0; index < expressions.size(); index++) {
            ValueObject expression = expressions.get(index);
            // These assignments feed handleExpression and its handlers through the instance
            // fields, so they must all be made before that call.
            question_id = expression.getStringValue("QUESTION_ID");
            option_id = expression.getStringValue("OPTION_ID");
            secOption_id = expression.getStringValue("SECOPTIONID");
            selected = expression.getBooleanValue(GATE_CHECKED);
            logicValue = expression.getStringValue("LOGICVALUE");
            // ANSWERVALUE replaces the gate type, so the text, number or group mode is chosen per
            // expression.
            gateQuestionType = expression.getStringValue("ANSWERVALUE");
            scoreNum = expression.getStringValue("SCOREDNUMBOX");
            condition = expression.getStringValue("CONDITION");

            if (!isSelectedGlobal()) {

                gateQuestion = smpSurvey.getQuestionView(question_id, false);
                // An id that names no question shows a configuration error and leaves the running
                // value unchanged, so that expression is ignored.
                if (gateQuestion == null) {
                    configError().show();
                } else {
                    // type and result are kept for the handlers; when result is null they find no
                    // records, giving false or zero counts.
                    type = gateQuestion.getQuestionType();
                    result = getResult(question_id);
                    Log.d("qid", question_id);
                    isValid = handleExpression(isValid);
                }
            } else if (isSelectedGlobal()) {
                isValid = handleExpression(isValid);
            }
            // Listening to gated questions on the same page lets a later answer re-run the gate
            // through response; questions on other pages are only read.
            if (!isSelectedGlobal()) {
                QuestionView questionView = page.getQuestionView(question_id);
                if (questionView != null)
                    questionView.addResultListener(this);
            }
        }
        return isValid;
    }

    /**
     * The order of checks matters: a global id wins over any question type, and the answer number
     * mode is reached only for questions that are not loop, shop, scored or grid types.
     */
    private boolean handleExpression(boolean isValid) {
        boolean expIsValid;
        if (isSelectedGlobal()) {
            expIsValid = global();
        } else if (type == SurveyValues.TYPE_LOOP) {
            // The cast relies on TYPE_LOOP questions being Loop views.
            expIsValid = handleGateLoop((Loop) gateQuestion);
        } else if (type == SurveyValues.TYPE_SHOP) {
            expIsValid = handleGateShop(result);
        } else if (isScoredType(type)) {
            expIsValid = handleGateScored(result);
        } else if (isGateGridType(type)) {
            expIsValid = handleGateGrid(result);
        } else if (isAnswerNumberGateType()) {//NUMBERTYPE
            expIsValid = handleGateMultiSelect();
        } else {
            expIsValid = notScored(gateQuestion);
        }
        // Example: a running value of false and an or expression that holds gives true; any other
        // condition joins the two with and.
        if (condition.equalsIgnoreCase("or")) {
            isValid = isValid || expIsValid;
        } else {
            isValid = isValid && expIsValid;
        }
        return isValid;
    }

    /**
     * Compares the number of records in the answer with the integer in SCOREDNUMBOX, option_id
     * choosing GT, LT or ET; any other option_id or an unanswered question gives false. With
     * threshold 2, GT and three records the result is true.
     */
    private boolean handleGateMultiSelect() {
        int boxSelected = Integer.parseInt(scoreNum);
        Result result = getResult(question_id);
        if (result != null) {
            Records records = result.getRecords();
            if (option_id.equals("GT") && records.count() > boxSelected || option_id.equals("LT") && records.count() < boxSelected || option_id.equals("ET") && records.count() == boxSelected)
                return true;
        }
        return false;
    }

    /**
     * With no second id, compares the global value named option_id with SCOREDNUMBOX read as a
     * double; otherwise compares two global values. A missing global or an unparsable number gives
     * false, and LOGICVALUE uses the symbols =, > and <.
     */
    private boolean global() {
        ResultSet resultSet = smpSurvey.getResultSet();
        if (secOption_id == null || "".equals(secOption_id)) {
            if (scoreNum != null) {
                try {
                    double right = Double.parseDouble(scoreNum);
                    GlobalValue left = resultSet.getGlobalValue(option_id);
                    if (left != null) {
                        if (ckCondition(left.getValue(), right, logicValue)) {
                            return true;
                        }
                    }
                } catch (Throwable e) {
                }
            }
        } else {
            GlobalValue left = resultSet.getGlobalValue(option_id);
            GlobalValue right = resultSet.getGlobalValue(secOption_id);
            if ((left != null) && (right != null)) {
                if (ckCondition(left.getValue(), right.getValue(), logicValue)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * An expression whose question id is VALUES, in any case, compares survey global values
     * instead of a question's answer.
     */
    private boolean isSelectedGlobal() {
        return VALUES.equalsIgnoreCase(question_id);
    }

    /**
     * With no option selected this returns false whatever the CHECKED flag. In answer text mode
     * CHECKED true requires option_id among the selected ids and false requires it absent; in
     * group mode it holds if any selected option passes checkGroup.
     */
    private boolean notScored(QuestionView questionView) {
        ArrayList<Option> selectedOptions = questionView.getSelectedOptions();
        int size = selectedOptions.size();
        if (size > 0) {
            if (isAnswerTextGateType()) {
                if (selected) {
                    if (isChecked(option_id, selectedOptions))
                        return true;
                } else {
                    if (!isChecked(option_id, selectedOptions))
                        return true;
                }
            } else {
                for (Option option : selectedOptions) {
                    if (checkGroup(option)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds when the option's answer group equals option_id and CHECKED is true, or differs and
     * CHECKED is false; CHECKED false, option_id G1 and group G2 gives true.
     */
    private boolean checkGroup(Option option) {
        return option != null && option_id != null && selected == option_id.equals(option.getAnswerGroup());
    }

    /**
     * Description 处理gate为商店题的处理
     */
    private boolean handleGateShop(Result result) {
        // Single id: counts records whose value equals option_id in the first record group holding
        // that option and compares the count with SCOREDNUMBOX read as an integer; a parse failure
        // gives false.
        if (secOption_id == null || "".equals(secOption_id)) {
            if (scoreNum != null) {
                try {
                    int fixed = Integer.parseInt(scoreNum);
                    Records records1 = getRecords(result, option_id);
                    int left = getRecordCount(records1, option_id);
                    if (ckCondition(left, fixed, logicValue)) {
                        return true;
                    }
                } catch (Throwable e) {
                }
            }
        } else {
            // Two ids: uses the first record group holding both options and compares their counts;
            // if no group holds both, both counts are 0, so an = test holds.
            Records records2 = getRecords(result, option_id, secOption_id);
            int left = getRecordCount(records2, option_id);
            int right = getRecordCount(records2, secOption_id);
            if (ckCondition(left, right, logicValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Description 处理gate为计分（标量，计分）的处理
     */
    private boolean handleGateScored(Result result_set) {
        // Compares the record's double score, 0.0 when it has none, with SCOREDNUMBOX read as a
        // double; a missing record gives false.
        if (secOption_id == null || "".equals(secOption_id)) {
            if (scoreNum != null) {
                Double fixed = Double.valueOf(scoreNum);
                Records records1 = getRecords(result_set, option_id);
                Record record1 = getRecord(records1, option_id);
                if (record1 != null) {
                    double left = record1.getDoubleScore(0.0);
                    if (ckCondition(left, fixed, logicValue)) {
                        return true;
                    }
                }
            }
        } else {
            // Both options must be in the same record group; otherwise the expression is false.
            Records records2 = getRecords(result_set, option_id, secOption_id);
            Record record1 = getRecord(records2, option_id);
            Record record2 = getRecord(records2, secOption_id);
            if ((record1 != null) && (record2 != null)) {
                double left = record1.getDoubleScore(0.0);
                double right = record2.getDoubleScore(0.0);
                if (ckCondition(left, right, logicValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Description 判断其中的表达式的条件
     *
     * @param left  发布的gate题的gate－result
     * @param right 自己题的
     * @return boolean
     */
    private boolean ckCondition(double left, double right, String logicValue) {
        // Only the symbols =, > and < are known; null or any other value gives false. Equality is
        // exact on doubles, so 2.0 equals 2 while 1.9999 does not.
        if (logicValue == null) {
            return false;
        } else if (logicValue.equals("=")) {
            if (left == right) {
                return true;
            }
        } else if (logicValue.equals(">")) {
            if (left > right) {
                return true;
            }
        } else if (logicValue.equals("<")) {
            if (left < right) {
                return true;
            }
        }
        return false;
    }

    /**
     * Description  gate 问题的type为GRID时使用
     *
     * @param result 自己的
     * @return boolean
     */
    private boolean handleGateGrid(Result result) {
        // An unanswered grid has no checked cell, so an expression with CHECKED false holds.
        if (selected) {//表达式中gategrid只设置了，如果其中的被点击了
            if (isGridChecked(result, option_id, secOption_id)) {//被选中了
                return true;
            }
        } else {//如果其中的没被点击
            if (!isGridChecked(result, option_id, secOption_id)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Description 处理gate为循环题
     *
     * @param loop
     */
    private boolean handleGateLoop(Loop loop) {
        // Without a current loop option the expression is false. In answer text mode CHECKED must
        // equal whether that option equals option_id; in group mode the option's answer group goes
        // through checkGroup.
        if (loopOptionId != null) {
            if (isAnswerTextGateType()) {
                if (selected == loopOptionId.equals(option_id)) {
                    return true;
                }
            } else {
                Option option = loop.getOption(loopOptionId);
                if (checkGroup(option)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Flat layout: when GATE_CONTROL is missing or there are no configs, neither branch is
     * applied, not even the else branch.
     */
    private void doGate() {
        controlQuestion = getConfigValue(GATE_CONTROL);
        elseControlQuestion = getConfigValue(GATE_ELSE_CONTROL);
        gateSet = getConfigValue(GATE_SET);
        elseGateSet = getConfigValue(GATE_SET_ELSE);
        if (controlQuestion != null && configs.size() > 0) {
            if (isSelectedGlobalValues()) {

                globalValues();
            } else {
//                取出gate选择题的题目
                QuestionView questionView = smpSurvey.getQuestionView(gateSelected, false);
                // A loop question is judged by the current loop option rather than by its result,
                // so it needs no answer.
                int questionType = questionView.getQuestionType();
                if (questionType == SurveyValues.TYPE_LOOP) {
                    handleLoop((Loop) questionView);
                } else {
//                 取出gate选择题的题目的result
                    Result result = getResult(gateSelected);
                    // An unanswered gated question takes the else branch at once.
                    if (result == null) {
                        setQueSkipOrTo(elseControlQuestion, elseGateSet);
                        return;
                    }
                    if (questionType == SurveyValues.TYPE_SHOP) {
                        handleGateShopType(result, controlQuestion, elseControlQuestion);
                    } else if (isScoredType(questionType)) {
                        handleGateScoredType(result, controlQuestion, elseControlQuestion);
                    } else if (isGateGridType(questionType)) {
                        handleGateGridType(result, controlQuestion, elseControlQuestion);
                    } else {
                        notScoredType(questionView);
                    }
                }
            }
        }
    }


    /**
     * 处理gate为商店题的处理
     */
    private void handleGateShopType(Result result, String
            controlQuestion, String elseControlQuestion) {
        // Expressions are tried in order and the first that holds takes the then branch, so the
        // flat layout acts as an or of its expressions; the else branch is applied only when none
        // holds.
        int size = configs.size();
        for (int index = 0; index < size; index++) {
            ValueObject config = configs.get(index);
            String configName = config.getStringValue("NAME");
            if (configName.equals(EXPRESSION)) {
                ValueObject dataSet = config.getValueObject(DATA_SET);
                String left = dataSet.getStringValue(EXPRESSION_LEFT);
                String condition = dataSet.getStringValue(CONDITION);
                String right = dataSet.getStringValue(COMPARISON);
                // Without COMPARISON the left count is compared with FIXED; a missing FIXED, or
                // one that is not an integer, skips that expression.
                if (right == null || "".equals(right)) {//secOption_id是否为空
                    String fixed = dataSet.getStringValue(FIXED);
                    if (fixed == null) {
                        continue;
                    }
                    try {
                        int fixedRight = Integer.parseInt(fixed);
                        Records records1 = getRecords(result, left);
                        int leftShopCount = getRecordCount(records1, left);

                        if (checkCondition(leftShopCount, fixedRight, condition)) {
                            setQueSkipOrTo(controlQuestion, gateSet);
                            return;//跳转
                        }
                    } catch (Throwable e) {
                    }
                } else {//两选项比较
                    // Counted as in handleGateShop; when no record group holds both options each
                    // count is 0.
                    Records records2 = getRecords(result, left, right);
                    int leftShopCount = getRecordCount(records2, left);
                    int rightShopCount = getRecordCount(records2, right);
                    if (checkCondition(leftShopCount, rightShopCount, condition)) {
                        setQueSkipOrTo(controlQuestion, gateSet);
                        return;//跳转
                    }
                }


            }

        }
        setQueSkipOrTo(elseControlQuestion, elseGateSet);
    }

    private void handleGateGridType(Result result, String
            controlQuestion, String elseControlQuestion) {
        // Same first-match rule as the shop handler, with CHECKED choosing whether the X/Y cell
        // must or must not be checked.
        int size = configs.size();
        for (int index = 0; index < size; index++) {
            ValueObject config = configs.get(index);
            String configName = config.getStringValue("NAME");
            if (configName.equals(EXPRESSION)) {
                ValueObject dataSet = config.getValueObject(DATA_SET);
                String left = dataSet.getStringValue(GATE_GRID_X_MEMBER);
                String right = dataSet.getStringValue(GATE_GRID_Y_MEMBER);
                if (dataSet.getBooleanValue(GATE_CHECKED)) {//CHECKED = true
                    if (isGridChecked(result, left, right)) {
                        setQueSkipOrTo(controlQuestion, gateSet);
                        return;//跳转
                    }
                } else {//CHECKED=FALSE
                    if (!isGridChecked(result, left, right)) {//对应位置没有选中
                        setQueSkipOrTo(controlQuestion, gateSet);
                        return;//跳转
                    }
                }
            }
        }
        setQueSkipOrTo(elseControlQuestion, elseGateSet);
    }

    /**
     * Each record group is a grid row whose first two records hold the two members, matched in
     * either order; records Y1 then X1 match xMember X1 and yMember Y1.
     */
    private boolean isGridChecked(Result result_set, String xMember, String yMember) {
        if (result_set != null) {
            ArrayList<Records> recordsList = result_set.getRecordsList();
            int size = recordsList.size();
            for (int i = 0; i < size; i++) {
                Records records = recordsList.get(i);
                ArrayList<Record> recordsList1 = records.getRecords();
                if (recordsList1.size() < 2) continue; // a grid write-in row with no cell checked
                Record record1 = recordsList1.get(0);
                Record record2 = recordsList1.get(1);
                if (record1.getValue().equals(xMember) && record2.getValue().equals(yMember)) {
                    return true;
                } else if (record2.getValue().equals(xMember) && record1.getValue().equals(yMember)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Description  gate问题的类型为计分（标量，计分）
     *
     * @param result
     * @param controlQuestion
     * @param elseControlQuestion
     */
    private void handleGateScoredType(Result result, String
            controlQuestion, String elseControlQuestion) {

        // FIXED goes through Integer.parseInt here, so a value such as 2.5 throws, is caught and
        // skips that expression, while the score itself is compared as a double.
        int size = configs.size();
        for (int index = 0; index < size; index++) {
            ValueObject config = configs.get(index);
            String configName = config.getStringValue("NAME");
            if (configName.equals(EXPRESSION)) {
                ValueObject dataSet = config.getValueObject(DATA_SET);
                String left = dataSet.getStringValue(EXPRESSION_LEFT);
                String condition = dataSet.getStringValue(CONDITION);
                String right = dataSet.getStringValue(COMPARISON);
                if (right == null || "".equals(right)) {
                    String fixed = dataSet.getStringValue(FIXED);
                    if (fixed == null) {
                        continue;
                    }
                    try {
                        int fixedRight = Integer.parseInt(fixed);
                        Records records2 = getRecords(result, left);
                        Record record1 = getRecord(records2, left);
                        if (record1 != null) {
                            double leftDouble = record1.getDoubleScore(0.0);
                            if (checkCondition(leftDouble, fixedRight, condition)) {
                                setQueSkipOrTo(controlQuestion, gateSet);
                                return;//跳转
                            }
                        }

                    } catch (Throwable e) {
                    }
                } else {//两选项比较
                    // Both options must sit in one record group; otherwise this expression fails
                    // and the next one is tried.
                    Records records3 = getRecords(result, left, right);
                    Record record1 = getRecord(records3, left);
                    Record record2 = getRecord(records3, right);
                    if ((record1 != null) && (record2 != null)) {
                        double leftDouble = record1.getDoubleScore(0.0);
                        double rightDouble = record2.getDoubleScore(0.0);
                        if (checkCondition(leftDouble, rightDouble, condition)) {
                            setQueSkipOrTo(controlQuestion, gateSet);
                            return;//跳转
                        }
                    }

                }
            }
        }
        setQueSkipOrTo(elseControlQuestion, elseGateSet);

    }

    /**
     * Returns the first record group holding records for both option ids, or null when none does.
     */
    private Records getRecords(Result result, String optionId_left, String optionId_right) {
        if (result == null) return null; // the question is not answered yet
        ArrayList<Records> recordsList = result.getRecordsList();
        int size = recordsList.size();
        for (int i = 0; i < size; i++) {
            Records records = recordsList.get(i);
            Record record1 = getRecord(records, optionId_left);
            Record record2 = getRecord(records, optionId_right);
            if (record1 != null && record2 != null) {
                return records;
            }
        }
        return null;
    }

    /**
     * Counts records whose value, not option id, equals configId; a null group counts as 0.
     */
    private int getRecordCount(Records records, String configId) {
        int count = 0;
        ArrayList<Record> recordsList = records == null ? null : records.getRecords();
        if (recordsList != null) {
            int size = recordsList.size();
            for (int index = 0; index < size; index++) {
                Record record = recordsList.get(index);
                if (record.getValue().equals(configId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the first record group holding a record for optionId; a null result or no match
     * gives null.
     */
    private Records getRecords(Result result, String optionId) {
        ArrayList<Records> recordsList = result == null ? null : result.getRecordsList();
        if (recordsList != null) {
            int size = recordsList.size();
            for (int i = 0; i < size; i++) {
                Records records = recordsList.get(i);
                Record record = getRecord(records, optionId);
                if (record != null) {
                    return records;
                }
            }
        }
        return null;
    }


    /**
     * A null group makes getRecords throw; the exception is logged and the empty list stays in
     * place, so the result is null. Records are matched by option id.
     */
    private Record getRecord(Records records, String optionId) {
        ArrayList<Record> recordsList = new ArrayList<>();
        try {
            recordsList = records.getRecords();
        } catch (Exception e) {
            Log.d("SMP", e.getMessage(), e);
        }
        if (recordsList != null) {
            int size = recordsList.size();
            for (int i = 0; i < size; i++) {
                Record record = recordsList.get(i);
                if (record.getOptionId().equals(optionId)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Flat-layout counterpart of isSelectedGlobal, testing the gated question id.
     */
    private boolean isSelectedGlobalValues() {
        return VALUES.equalsIgnoreCase(gateSelected);
    }

    /**
     * Same first-match rule over the flat expressions, both sides read from global values; a
     * missing global shows a configuration error and the search goes on with the next expression.
     */
    private void globalValues() {
        ResultSet resultSet = smpSurvey.getResultSet();

        int size = configs.size();
        for (int i = 0; i < size; i++) {
            ValueObject config = configs.get(i);
            String configName = config.getStringValue("NAME");
            if (configName.equals(EXPRESSION)) {
                ValueObject dataSet = config.getValueObject(DATA_SET);
                String left = dataSet.getStringValue(EXPRESSION_LEFT);
                String condition = dataSet.getStringValue(CONDITION);

                String right = dataSet.getStringValue(COMPARISON);

                if (right != null && !"".equals(right)) {//两选项比较
                    GlobalValue globalValueLeft = resultSet.getGlobalValue(left);
                    GlobalValue globalValueRight = resultSet.getGlobalValue(right);
                    if ((globalValueLeft != null) && (globalValueRight != null)) {
                        if (checkCondition(globalValueLeft.getValue(), globalValueRight.getValue(), condition)) {
                            setQueSkipOrTo(controlQuestion, gateSet);
                            return;
                        }
                    } else {
                        configError().show();
                    }
                } else {
                    String fixed = dataSet.getStringValue(FIXED);
                    if (fixed == null) {
                        continue;
                    }
                    try {
                        double fixedRight = Double.parseDouble(fixed);
                        GlobalValue globalValueLeft = resultSet.getGlobalValue(left);
                        if (globalValueLeft != null) {
                            if (checkCondition(globalValueLeft.getValue(), fixedRight, condition)) {
                                setQueSkipOrTo(controlQuestion, gateSet);
                                return;
                            }
                        } else {
                            configError().show();
                        }
                    } catch (Throwable e) {
                    }
                }


            }

        }
        setQueSkipOrTo(elseControlQuestion, elseGateSet);
    }


    /**
     * Without a current loop option no branch is applied. In answer text mode an expression holds
     * when CHECKED equals whether the loop option equals EXPRESSION_LEFT; otherwise
     * checkAnswerGroup decides and applies the then branch itself.
     */
    private void handleLoop(Loop loop) {
        if (loopOptionId != null) {
            if (isAnswerTextGateType()) {

                int size = configs.size();
                for (int i = 0; i < size; i++) {
                    ValueObject config = configs.get(i);
                    String configName = config.getStringValue("NAME");
                    if (configName.equals(EXPRESSION)) {
                        ValueObject dataSet = config.getValueObject(DATA_SET);
                        String left = dataSet.getStringValue(EXPRESSION_LEFT);

                        if (dataSet.getBooleanValue(GATE_CHECKED) == loopOptionId.equals(left)) {
                            setQueSkipOrTo(controlQuestion, gateSet);
                            return;//跳转
                        }

                    }
                }
            } else {
                Option option = loop.getOption(loopOptionId);
                if (checkAnswerGroup(option)) return;
            }
            // Reached only when no expression held, since a true checkAnswerGroup has already
            // applied the then branch.
            setQueSkipOrTo(elseControlQuestion, elseGateSet);
        }
    }

    /**
     * Applies the then branch itself on the first expression whose CHECKED flag equals whether
     * EXPRESSION_LEFT matches the option's answer group, returning true so the caller skips the
     * else branch; a null option gives false.
     */
    private boolean checkAnswerGroup(Option option) {
        if (option != null) {//遍历gate中的选项
            int size = configs.size();
            for (int i = 0; i < size; i++) {
                ValueObject config = configs.get(i);
                String configName = config.getStringValue("NAME");
                if (configName.equals(EXPRESSION)) {
                    ValueObject dataSet = config.getValueObject(DATA_SET);
                    String expressLeft = dataSet.getStringValue(EXPRESSION_LEFT);
                    if (expressLeft != null) {
                        if (dataSet.getBooleanValue(GATE_CHECKED) == expressLeft.equals(option.getAnswerGroup())) {
                            setQueSkipOrTo(controlQuestion, gateSet);
                            return true;
                        }
                    }
                }

            }
        }
        return false;
    }

    /**
     * A Hide gate set takes precedence over the control target; otherwise a non-null control
     * either screens out or jumps from this gate to that question, and with neither nothing
     * happens.
     */
    private void setQueSkipOrTo(String control, String gateSet) {
        if (gateSet != null && gateSet.equals(Hide)) {
            String ability_id = "";
            // Only a question id containing -- yields a prefix for getLoopQuestionIds; L1--Q5
            // splits into L1 and Q5, giving L1.
            String[] loops = getQuestionId().split("--");
            if (loops.length > 1) {
                ability_id = loops[0];
            }
            ArrayList<String> questionList = smpSurvey.getSurveyDao().getLoopQuestionIds(ability_id, true);
            String startID = getQuestionId();
            String stopID = "";
            boolean flag = false;
            int size = questionList.size();
            // Finds this gate in the list; if another entry follows, the skip stops at the first
            // question of the loop named after the -- in that entry, so a next entry A--L2 stops
            // at the first question of L2.
            for (int index = 0; index < size; index++) {
                if (questionList.get(index).equals(getQuestionId())) {
                    if (index < size - 1) {
                        String nextLoopIDWithQuestionID = questionList.get(index + 1);
                        String nextLoopID = nextLoopIDWithQuestionID.split("--")[1];
                        ArrayList<String> nextQuestionList = smpSurvey.getSurveyDao().getLoopQuestionIds(nextLoopID, false);
                        stopID = nextQuestionList.get(0);
                    } else {
                        // When this gate is the last entry, the stop is the question after the
                        // current loop option's last question by sequence; if none follows, the
                        // skip stops at that last question, which is then hidden too.
                        ArrayList<String> questionList1 = smpSurvey.getSurveyDao().getLoopQuestionIds(loopOptionId, false);
                        String lastID = questionList1.get(questionList1.size() - 1);
                        QuestionView questionView = smpSurvey.getQuestionView(lastID, true);
                        if (questionView != null) {
                            int sequence = questionView.getSequence();
                            stopID = smpSurvey.getSurveyDao().getQuestionId(sequence + 1);
                            if (stopID == null) {
                                flag = true;
                                stopID = lastID;
                            }
                        }
                    }

                }
            }
            if (stopID != null) {
                smpSurvey.skipTo(startID, stopID);
            }
            // Hiding runs after skipTo and only when no question follows the loop.
            if (flag) {
                smpSurvey.hide(stopID);
            }
        } else if (control != null) {
            // The literal "screenOut" ends the survey through onScreenOut with the current page
            // index instead of jumping to a question. Without a control question nothing happens.
            if (control.equals(SCREENOUT)) {
                int sequence = page.getPageIndex();
                smpSurvey.onScreenOut(sequence);
            } else {

                smpSurvey.skipTo(getQuestionId(), control);
            }
        }
    }

    /**
     * With no option selected the flat layout applies neither branch. Otherwise expressions are
     * tried in order as in the other flat handlers, by option id in answer text mode and by answer
     * group through checkAnswerGroup in group mode.
     */
    private void notScoredType(QuestionView questionView) {
        ArrayList<Option> selectedOptions = questionView.getSelectedOptions();
        int size = selectedOptions.size();
        if (size > 0) {

            if (isAnswerTextGateType()) {

                int size1 = configs.size();
                for (int i = 0; i < size1; i++) {
                    ValueObject config = configs.get(i);
                    String configName = config.getStringValue("NAME");
                    if (configName.equals(EXPRESSION)) {
                        ValueObject dataSet = config.getValueObject(DATA_SET);
                        String left = dataSet.getStringValue(EXPRESSION_LEFT);
                        if (dataSet.getBooleanValue(GATE_CHECKED)) {//CHECKED = true
                            if (isChecked(left, selectedOptions)) {
                                setQueSkipOrTo(controlQuestion, gateSet);
                                return;//跳转
                            }
                        } else {//CHECKED = false
                            if (!isChecked(left, selectedOptions)) {
                                setQueSkipOrTo(controlQuestion, gateSet);
                                return;//跳转
                            }

                        }
                    }

                }
            }
            else {
                for (Option option : selectedOptions) {
                    if (checkAnswerGroup(option)) return;
                }
            }
            setQueSkipOrTo(elseControlQuestion, elseGateSet);
        }
    }

    /**
     * True when target equals the id of any given option; a null target never matches.
     */
    private boolean isChecked(String target, ArrayList<Option> options) {
        int size = options.size();
        for (int i = 0; i < size; i++) {
            Option option = options.get(i);
            if (target != null && target.equals(option.getId())) {
                return true;
            }

        }
        return false;
    }

    /**
     * Description 判断其中的表达式的条件
     *
     * @param left  被gate的
     * @param right 自己的
     */
    private boolean checkCondition(double left, double right, String condition) {
        // Flat-layout counterpart of ckCondition, using the words EQUAL, GREAT and LESS instead of
        // symbols; null or an unknown word gives false.
        if (condition == null) {
            return false;
        } else if (condition.equals(EQUAL)) {
            if (left == right) {
                return true;
            }
        } else if (condition.equals(GREAT)) {
            if (left > right) {
                return true;
            }
        } else if (condition.equals(LESS)) {
            if (left < right) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when a listened question's result changes; re-runs the gate as on a forward move, so
     * the jump follows the newest answer.
     */
    @Override
    public void response(QuestionView questionView) {
        isSkipped(true);
    }

    @Override
    public boolean checkResultSet() {
        return false;
    }

    /**
     * The gate has no view to build or show.
     */
    @Override
    public void initQuestion() {

    }

    @Override
    public void showQuestion() {

    }

    /**
     * An empty type counts as answer text, and the comparison ignores case.
     */
    private boolean isAnswerTextGateType() {
        return gateQuestionType.equals("") || gateQuestionType.equalsIgnoreCase(TYPE_ANSWER_TEXT);
    }

    /**
     * Unlike the answer text test, this comparison is case-sensitive.
     */
    private boolean isAnswerNumberGateType() {
        return gateQuestionType.equals(TYPE_ANSWER_NUMBER);
    }
}

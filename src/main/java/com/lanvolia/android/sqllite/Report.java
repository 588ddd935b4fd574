/*
 * Holds one report row in memory: a survey and question id, a question type, a record id and text,
 * a sub id and text, and a complete count. Each field has a plain getter and setter with no
 * validation.
 */
package com.lanvolia.android.sqllite;

public class Report {

    private int _id;
    private String surveyId;
    private String questionId;
    private String record_id;
    private String record_text;
    private String sub_id;
    private String sub_text;
    private int complete;
    private int questionType;

    /**
     * Arguments come in a different order from the field declarations: questionType is the fourth
     * argument, between questionId and record_id. Positional callers must follow this signature
     * rather than the field list.
     */
    public Report(int id, String surveyId, String questionId, int questionType,
                  String record_id, String record_text, String sub_id, String sub_text,
                  int complete) {
        super();
        this._id = id;
        this.surveyId = surveyId;
        this.questionId = questionId;
        this.record_id = record_id;
        this.record_text = record_text;
        this.sub_id = sub_id;
        this.sub_text = sub_text;
        this.complete = complete;
        this.questionType = questionType;

    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }


    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getRecord_text() {
        return record_text;
    }

    public void setRecord_text(String record_text) {
        this.record_text = record_text;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getSub_text() {
        return sub_text;
    }

    public void setSub_text(String sub_text) {
        this.sub_text = sub_text;
    }

    public int getComplete() {
        return complete;
    }

    /**
     * Returns the same complete count widened to double, so 7 becomes 7.0, and dividing it by an
     * int total such as 8 gives 0.875 instead of the integer result 0.
     */
    public double getCompleteDouble() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }
}

/*
 * Pairs a question id with a total complete count; the constructor sets both, setters can replace
 * either afterwards, and neither value is checked.
 */
package com.lanvolia.android.sqllite;

public class ReportToplineHelper {
    private String questionId;
    private int totalComplete;

    public ReportToplineHelper(String questionId, int totalComplete) {
        this.questionId = questionId;
        this.totalComplete = totalComplete;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getTotalComplete() {
        return totalComplete;
    }

    public void setTotalComplete(int totalComplete) {
        this.totalComplete = totalComplete;
    }
}

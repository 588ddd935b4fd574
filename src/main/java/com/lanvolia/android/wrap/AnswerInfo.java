/*
 * Holds one row of the answerinfo table. Each getter returns exactly what its setter last stored,
 * with no checks or conversion, so callers must supply the time format and the upload codes
 * themselves.
 */
package com.lanvolia.android.wrap;

/**
 * One answer as stored in the answerinfo table. answerDate and elapsedTime are the start and end
 * times, "yyyy-MM-dd HH:mm:ss"; uploadstatus is 100 when uploaded and 101 when not.
 */
public class AnswerInfo {
    private String id;
    private String surveyId;
    private String uid;
    private String answerDate;
    private String elapsedTime;
    /**
     * In the tests that read answerinfo, a finished answer stores 0 here and a screened-out one
     * stores 1.
     */
    private int status;
    private int uploadstatus;
    /**
     * Longitude and latitude are kept as text, so parsing them into numbers is left to the caller.
     */
    private String longitude;
    private String latitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(String answerDate) {
        this.answerDate = answerDate;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUploadstatus() {
        return uploadstatus;
    }

    public void setUploadstatus(int uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}

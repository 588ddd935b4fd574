/*
 * Holds one queued job: type, string value (a download code or comma-separated answer ids),
 * status, time, database id and survey id. Schedule fills it and SmpJobsDao stores and lists it.
 */
package com.lanvolia.android.smpv9.schedule;

import com.lanvolia.android.smpv9.DetailRespondentFragment;

public class SmpJob {
	private String time;
	private String type;
	private String value;
	private int id;
	/**
	 * Defaults to 0; Schedule compares it only with STATUS_CONFIRMED.
	 */
	private int status;

    private String surveyId;
    private DetailRespondentFragment callingFrag;

    /**
     * Lets a download replace an existing survey without the redownload prompt.
     */
    public static final int STATUS_CONFIRMED = 100;

	/**
	 * doJob matches these with equals; a job with any other type does nothing and is still
	 * deleted.
	 */
	public static final String TYPE_DOWNLOAD_SURVEY = "DOWNLOAD_SURVEY";
    public static final String TYPE_UPLOAD_RESULT_SET = "UPLOAD_RESULT_SET";

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setJobValue(String value) {
		this.value = value;
	}

	public String getJobValueStr() {
		return value;
	}

	public void setJobType(String type) {
		this.type = type;
	}

	public String getJobType() {
		return type;
	}

	public void setJobTime(String time) {
		this.time = time;
	}

	public String getJobTime() {
		return time;
	}

	@Override
	public String toString() {
		// Used by the worker's log line before each job runs.
		return "id:" + id + "; value:" + value + "; type:" + type + "; time:" + time + "; surveyid:" + surveyId;
	}
}

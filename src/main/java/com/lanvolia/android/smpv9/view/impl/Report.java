/*
 * Acts as a survey step that is never displayed. When reached, it saves a result holding a begin
 * time. On completion it builds a query over smp_topline from the answers of one or two earlier
 * questions and hands it to the survey DAO's updateReportTopline. isSkipped must run before
 * complete, because it sets isRun and complete does nothing while isRun is false. The two question
 * ids come from the QUOTAS_ONE and QUOTAS_TWO parameters.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.util.Log;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.ui.UiTool;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Result;

import java.util.ArrayList;
import java.util.Date;

public class Report extends QuestionView {

	private String quotasOne;//第一个键值对的内容
	private String quotasTwo;

	private boolean isRun = false;
	public static final String QUOTAS_ONE = "QUOTAS_ONE";
	public static final String QUOTAS_TWO = "QUOTAS_TWO";

	@Override
	public void showQuestion() {
	}

	@Override
	public void initQuestion() {
	}

	@Override
	public boolean checkResultSet() {
		return true;
	}


	public Report(SmpSurvey smpSurvey, PageView pageView, ValueObject valueObject) {
		super(smpSurvey, pageView, valueObject);
		quotasOne = getParameters(valueObject, QUOTAS_ONE);
		quotasTwo = getParameters(valueObject, QUOTAS_TWO);
		isRun = false;
	}

	@Override
	public boolean isSkipped(boolean isPageShow) {
		boolean isSkipped = super.isSkipped(isPageShow);
		if (!isSkipped) {
			String nowTime = UiTool.format(new Date());
			Result result = new Result(questionId, questionType);
			result.setBeginTime(nowTime);
			saveResult(result);
			isRun = true;
		}else {
			isRun = false;
		}
		return true;
	}

	@Override
	public void complete() {
		if (!isRun) {
			return;
		}
		Result one = getResult(quotasOne);
		Result two = null;
		if (quotasTwo != null && !quotasTwo.equals("")) {
			two = getResult(quotasTwo);
		}
		if (one != null && one.getRecords() != null && one.getRecords().count() > 0) {
			ArrayList<Record> oneRecords = one.getRecords().getRecords();
			ArrayList<Record> twoRecords = null;
			if (two != null && two.getRecords() != null) {
				twoRecords = two.getRecords().getRecords();
			}

			// Each answer of the first question becomes a record_id match, paired with every
			// answer of the second question when it has any. First answers A,B with second answers
			// X,Y give (A,X) or (A,Y) or (B,X) or (B,Y). With no second answers the result is
			// record_id='A' or record_id='B'.
			StringBuffer reportSql = new StringBuffer();
			reportSql.append("select _id,complete from smp_topline where question_id='" + escapeSql(questionId)
					+ "' and ( ");

			int oneSize = oneRecords.size();
			for (int i = 0; i < oneSize; i++) {
				Record oneRecord = oneRecords.get(i);
				if (twoRecords != null && twoRecords.size() > 0) {
					int twoSize = twoRecords.size();
					for (int j = 0; j < twoSize; j++) {
						Record twoRecord = twoRecords.get(j);
						reportSql.append("(record_id='" + escapeSql(oneRecord.getValue()) + "' ");
						reportSql.append("and ");
						reportSql.append("sub_id='" + escapeSql(twoRecord.getValue()) + "') ");
						if (twoRecords.size() - 1 > j) {//大于1例循环继续加or
							reportSql.append("or ");
						}
					}
				} else {
					reportSql.append("record_id='" + escapeSql(oneRecord.getValue()) + "' ");
				}
				if (oneRecords.size() - 1 > i) {
					reportSql.append("or ");
				}
			}
			reportSql.append(") ");
			reportSql.append("order by complete asc ");
			Log.d("SMP report", "report=" + reportSql.toString());
			smpSurvey.getSurveyDao()
					.updateReportTopline(reportSql.toString());
		} else {
			Log.d("SMP report", "report.one is null,questionId:" + questionId);
		}
	}

	// doubles single quotes so a value cannot break out of its SQL string literal
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
}

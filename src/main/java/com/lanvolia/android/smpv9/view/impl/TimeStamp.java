/*
 * Never displays anything: showQuestion only hides the view, and isSkipped always reports the
 * question as skipped. Whenever the base class would not skip it, isSkipped first stamps and saves
 * a fresh result. checkResultSet stamps only when the result has no Records yet, so a page save
 * still gets a time without overwriting an existing stamp. stamp replaces result with a new Result
 * rather than clearing the old one.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.view.View;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.csv.CsvTsp;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.export.spss.SpssTsp;
import com.lanvolia.android.smpv9.ui.UiTool;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;
import com.lanvolia.android.wrap.resultset.Result;

import java.util.Date;

/**
 * Hidden question that records when it is passed: one Records holding one Record whose text is
 * the time ("yyyy-MM-dd HH:mm:ss"). Like Report, it stamps and saves whenever it is reached.
 */
public class TimeStamp extends QuestionView {

    public TimeStamp(SmpSurvey smpSurvey, PageView page, ValueObject obj) {
        super(smpSurvey, page, obj);
    }

    @Override
    public void initQuestion() {
    }

    @Override
    public void showQuestion() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean isSkipped(boolean isPageShow) {
        // Stamping happens only when the base rules would show the question, so a question skipped
        // by its conditions gets no time.
        if (!super.isSkipped(isPageShow)) {
            stamp();
            saveResult(result);
        }
        // Returning true keeps the page from showing this question even after it was stamped.
        return true;
    }

    /**
     * A result shown without a stamp is stamped now, so the page's save keeps a time.
     */
    @Override
    public boolean checkResultSet() {
        if (result.getRecords() == null) {
            stamp();
        }
        return true;
    }

    private void stamp() {
        result = new Result(questionId, questionType);
        // The begin time and the Record's text both come from the current moment, through two
        // separate UiTool calls.
        result.setBeginTime(UiTool.format(new Date()));
        Record record = new Record();
        record.setText(UiTool.getNowTime());
        Records records = new Records();
        records.add(record);
        result.add(records);
    }

    @Override
    public Csv getCsv() {
        return new CsvTsp(this);
    }

    @Override
    public Spss getSpss() {
        return new SpssTsp(this);
    }

    @Override
    public void clearCsvAndSpss() {
        clearExportData();
    }
}

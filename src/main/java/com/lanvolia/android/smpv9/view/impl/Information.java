package com.lanvolia.android.smpv9.view.impl;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;

/**
 * Information page (types 15 and 36): only the question text and instruction, nothing to answer
 * and nothing to export.
 */
public class Information extends QuestionView {

    public Information(SmpSurvey smpSurvey, PageView page, ValueObject obj) {
        super(smpSurvey, page, obj);
    }

    @Override
    public void initQuestion() {
    }

    @Override
    public void showQuestion() {
        removeAllViews();
        init();
    }

    @Override
    public boolean checkResultSet() {
        return true;
    }
}

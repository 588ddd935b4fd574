package com.lanvolia.android.smpv9.view.impl;

import android.content.Intent;
import android.graphics.Bitmap;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.ui.TextInput;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;

import java.util.ArrayList;

// SKELETON: compile placeholder, replaced by the real view
public class TextAnswer extends QuestionView {

    public TextAnswer(SmpSurvey smpSurvey, PageView page, ValueObject obj) {
        super(smpSurvey, page, obj);
    }

    @Override
    public void initQuestion() {
    }

    @Override
    public void showQuestion() {
    }

    @Override
    public boolean checkResultSet() {
        return true;
    }

    public TextInput getTextInput(String id) {
        return null;
    }

    public boolean isIncludeCheck() {
        return false;
    }
}

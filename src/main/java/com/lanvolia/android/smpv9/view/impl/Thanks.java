package com.lanvolia.android.smpv9.view.impl;

import android.widget.LinearLayout;

import com.lanvolia.android.smpv9.SmpSurvey;

// SKELETON: compile placeholder, replaced by the real view
public class Thanks extends LinearLayout {

    public Thanks(SmpSurvey smpSurvey, int overType) {
        super(smpSurvey);
    }

    public void setOverType(int overType) {
    }
}

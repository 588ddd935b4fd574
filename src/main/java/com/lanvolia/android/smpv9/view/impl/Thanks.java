/*
 * A vertical, centered layout built in the constructor holds a message line and a button that
 * calls smpSurvey.gotoSurveyDetail. setOverType can be called again later to switch the message on
 * the existing page.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.wrap.SurveyValues;

/**
 * The last page of the survey pager: says the survey is finished (over type 4, finished or saved)
 * or screened out (3), with a button back to the survey detail, since the navigation buttons are
 * hidden here.
 */
public class Thanks extends LinearLayout {

    private TextView textView;

    public Thanks(final SmpSurvey smpSurvey, int overType) {
        super(smpSurvey);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(smpSurvey);
        textView.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);
        textView.setGravity(Gravity.CENTER);
        Button back = new Button(smpSurvey);
        back.setText(R.string.backToSurvey);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smpSurvey.gotoSurveyDetail();
            }
        });
        addView(textView);
        addView(back);
        // This must come after textView is created, because setOverType writes into it.
        setOverType(overType);
    }

    public void setOverType(int overType) {
        // Only 3 selects the screened-out text; any other value, including 4, shows the finished
        // text.
        textView.setText(overType == 3 ? R.string.surveyScreenedOut : R.string.surveyFinished);
    }
}

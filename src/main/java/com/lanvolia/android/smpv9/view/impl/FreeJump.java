/*
 * A question with no content of its own: whenever the parent does not skip it, in either
 * direction, it calls skipTo with its own question id and the FREE_JUMP config value, and
 * isSkipped always returns true.
 */
package com.lanvolia.android.smpv9.view.impl;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;

public class FreeJump extends QuestionView {

    public static final String FREE_JUMP = "FREE_JUMP";

    private String freeJump;

    public FreeJump(SmpSurvey smpSurvey, PageView parent, ValueObject questionVo) {
        super(smpSurvey, parent, questionVo);

        // Read once at construction and never reassigned.
        freeJump = getConfigValue(FREE_JUMP);
    }

    @Override
    public void initQuestion() {

    }

    @Override
    public boolean checkResultSet() {
        return true;
    }

    @Override
    public boolean isSkipped(boolean dir) {
        if (!super.isSkipped(dir)) {
            doJump();
        }

        return true;
    }

    private void doJump() {
        /*** Do jump ***/
        smpSurvey.skipTo(getQuestionId(), freeJump);
    }

    @Override
    public void showQuestion() {

    }
}

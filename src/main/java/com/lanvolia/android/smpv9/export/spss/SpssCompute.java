/*
 * A Spss subclass that takes its whole behaviour from SpssSst.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.smpv9.view.QuestionView;

public class SpssCompute extends SpssSst {
    public SpssCompute(QuestionView question) {
        super(question);
    }
}

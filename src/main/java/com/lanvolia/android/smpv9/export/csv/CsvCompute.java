/*
 * Exports a compute question exactly as CsvSst does, adding only a constructor.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.smpv9.view.QuestionView;

@SuppressWarnings("all")
public class CsvCompute extends CsvSst {

    public CsvCompute(QuestionView questionWrap) {
        super(questionWrap);
    }
}

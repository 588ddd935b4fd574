/*
 * Exports a question entirely through SpssSst, adding only a constructor that passes the question
 * on.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.smpv9.view.QuestionView;

public class SpssRecode extends SpssSst {
	public SpssRecode(QuestionView question) {
		super(question);
	}
}

/*
 * Exports a recode question exactly as CsvSst does, adding no behaviour of its own.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.smpv9.view.QuestionView;

public class CsvRecode extends CsvSst {

	/**
	 * 构造方法
	 *
	 * @param questionView 题目对象
	 */
	public CsvRecode(QuestionView questionView) {
		super(questionView);
	}

}

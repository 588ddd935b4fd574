/*
 * Pairs an Option with the QuestionView it belongs to so both can be passed together; it only
 * stores and returns them.
 */
package com.lanvolia.android.wrap;

import com.lanvolia.android.smpv9.view.QuestionView;

public class QuestionOption {
	private QuestionView panel;
	private Option option;
	
	public QuestionOption(QuestionView panel,Option option){
		this.panel = panel;
		this.option = option;
	}
	
	public QuestionView getQuestionPanel(){
		return panel;
	}
	
	public Option getOption(){
		return option;
	}
}

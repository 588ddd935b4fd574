/*
 * Common contract for one choice in a single-select question, so callers can check, query and
 * style items and their write-in boxes alike.
 */
package com.lanvolia.android.smpv9.ui;

import android.widget.CompoundButton;

import com.lanvolia.android.wrap.Option;

public interface SingleSelectItem {
	public void setEnabled(boolean enable);
	public boolean isChecked();
	public void setChecked(boolean isChecked);
	public String getOptionId();
	public Option getOption();
	public String getOptionText();
	public String skipTo();
	public boolean isText();
	public boolean isImage();
	public boolean isOtherWriteIn();
	public String getOtherWriteText();
	public void setInput(String input);
	/**
	 * Matches a changed CompoundButton to the item that owns it.
	 */
	public boolean isThis(CompoundButton btn);
	public void showOtherBox();
	public void removeOtherBox();
	public void uncheck();
	public void setAnswerAreaStyle(String fontStyle,
			String fontFamily, String fontSize, String fontColor);
}

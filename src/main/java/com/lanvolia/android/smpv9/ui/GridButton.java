package com.lanvolia.android.smpv9.ui;

/**
 * The grid button (image radio button, image checkbox button)
 */
public interface GridButton {

	public boolean isChecked();

	public boolean isExclusive();

	public String getHeadingId();

	public String getOptionId();

	/**
	 * Checks the button only when the pair matches, and never unchecks it.
	 */
	public void setChecked(String headingId, String optionId);

}

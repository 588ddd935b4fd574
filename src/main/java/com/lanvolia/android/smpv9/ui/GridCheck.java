package com.lanvolia.android.smpv9.ui;

import android.widget.CheckBox;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;

/**
 * Grid cell shown as a checkbox. The heading id comes from the row, the option id from the column.
 */
public class GridCheck extends CheckBox implements GridButton {

	private String headingId;
	private String optionId;

	private boolean exclusive;

	/**
	 * Create grid button as checkbox
	 * 
	 * @param context
	 * @param row
	 * @param col
	 */
	public GridCheck(SmpSurvey context, ValueObject row, ValueObject col) {
		super(context);
		// check / radio
		this.headingId = row.getStringValue("ID");
		// The exclusive flag is taken from the row, not the column.
		this.exclusive = row.getBooleanValue("EXCLUSIVE");
		this.optionId = col.getStringValue("ID");
	}

	@Override
	public String getHeadingId() {
		return headingId;
	}

	@Override
	public String getOptionId() {
		return optionId;
	}

	@Override
	public void setChecked(String headingId, String optionId) {
		// A null stored id throws here, and a pair that does not match leaves the state unchanged.
		if (this.headingId.equals(headingId) && this.optionId.equals(optionId)) {
			setChecked(true);
		}
	}

	@Override
	public boolean isExclusive() {
		return exclusive;
	}
	
}

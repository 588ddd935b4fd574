package com.lanvolia.android.smpv9.ui;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;

/**
 * checkbox or radio button
 */
public class Check extends LinearLayout {

	/**
	 * True when the option's EXCLUSIVE flag is set. The button is then a RadioButton instead of a
	 * CheckBox.
	 */
	private boolean exclusive;

	private Drawable uncheck;
	private Drawable check;

	private String type;

	private String optionId;
	private boolean other = false;
	// values
	private ValueObject checkObj;

	// widgets
	private CompoundButton checkBtn;
	private ImageOption imageOption;
	private EditText textView;

	/**
	 * @param context
	 * @param check
	 * @param hasInnerText
	 * @param w
	 * @param h
	 * @param pos
	 */
	public Check(SmpSurvey context, QuestionView view, ValueObject check, int w, int h, int textWidth, int textHeight, boolean hasInnerText, Drawable uncheck, Drawable chk, String pos) {
		super(context);

		// create values
		checkObj = check;

		this.uncheck = uncheck;
		this.check = chk;

		// text, rich, image
		type = check.getStringValue("TYPE");
		exclusive = check.getBooleanValue("EXCLUSIVE");

		// The button must exist before setPosition runs, because setPosition adds it to the
		// layout.
		if (exclusive) {
			checkBtn = new RadioButton(context);
		} // end if
		else {
			checkBtn = new CheckBox(context);
		} // end else

		setOptionId(check.getStringValue("ID"));

		// create
		imageOption = new ImageOption(context, view, checkObj, w, h, textWidth, textHeight, hasInnerText, uncheck);

		LinearLayout checkLayout = new LinearLayout(context);
		// imageOption must already be created here, because setPosition adds it next to the
		// button.
		setPosition(pos, checkLayout);
		checkLayout.setGravity(Gravity.CENTER);

		addView(checkLayout);
		setOrientation(VERTICAL);

		// check type and replace
		if (imageOption.getType().equals("rich")) {
			// For rich options a touch on the web view only checks the button and never unchecks
			// it. Returning false leaves the touch to the web view as well.
			imageOption.getWebView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					checkBtn.setChecked(true);

					return false;
				}
			});
		} // end if
		else {
			// add click for checkbox option
			imageOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Other option types toggle on tap. Image options also swap their background
					// to the unchecked or checked drawable.
					if (isChecked()) {
						checkBtn.setChecked(false);

						if (imageOption.getType().equals("image")) {
							uncheck(uncheck);
						} // end if
					} // end if
					else {
						checkBtn.setChecked(true);

						if (imageOption.getType().equals("image")) {
							uncheck(chk);
						} // end if
					} // end else
				}
			});
		} // end else

		// The write-in box is created here but is only added to the layout by showOtherBox.
		other = checkObj.getBooleanValue(SurveyValues.OTHER_WRITE_IN);
		checkOtherWriteIn(context);
	}

	/**
	 * A note has no button and no type. isChecked returns false, but methods that use the button
	 * or the type must not be called on it.
	 */
	public Check(SmpSurvey context, QuestionView view, ValueObject note, int w, int h, String pos) {
		super(context);

		setOptionId("");

		// create
		imageOption = new ImageOption(context, view, note, w, h);

		addView(imageOption);
		setOrientation(VERTICAL);
	}

	/**
	 * Text-only option: the option id is the question text itself, and a tap only ever checks.
	 */
	public Check(SmpSurvey context, QuestionView view, String question, int w, int h, String pos) {

		super(context);
		checkBtn = new CheckBox(context);

		type = "text";

		// create
		imageOption = new ImageOption(context, view, question, w, h);

		setOptionId(imageOption.getTextViewText());

		LinearLayout checkLayout = new LinearLayout(context);
		setPosition(pos, checkLayout);
		checkLayout.setGravity(Gravity.CENTER);

		addView(checkLayout);
		setOrientation(VERTICAL);

		imageOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBtn.setChecked(true);
			}
		});
	}

	/**
	 * @param pos
	 * @param checkLayout
	 */
	private void setPosition(String pos, LinearLayout checkLayout) {
		// pos is compared ignoring case. Any other value, including null, places the button on the
		// left.
		if ("bottom".equalsIgnoreCase(pos)) {

			checkLayout.setOrientation(VERTICAL);
			// image ground top, checkbox button bottom
			checkLayout.addView(imageOption);
			checkLayout.addView(checkBtn);
		} // end if
		// valign top
		else if ("top".equalsIgnoreCase(pos)) {

			checkLayout.setOrientation(VERTICAL);
			// checkbox button top, image ground bottom
			checkLayout.addView(checkBtn);
			checkLayout.addView(imageOption);
		} // end else
		// align right
		else if ("right".equalsIgnoreCase(pos)) {

			checkLayout.setOrientation(HORIZONTAL);
			// image ground left, checkbox button right
			checkLayout.addView(imageOption);
			checkLayout.addView(checkBtn);

			imageOption.setPositionRight();
		} // end else
		else {
			checkLayout.setOrientation(HORIZONTAL);
			// checkbox button - left, image ground right
			checkLayout.addView(checkBtn);
			checkLayout.addView(imageOption);
		} // end else
	}

	private void checkOtherWriteIn(SmpSurvey context) {
		// details if set check text
		if (isOtherWriteIn()) {
			textView = new EditText(context);
			textView.setSingleLine(true);
			// The width is in pixels.
			textView.setWidth(300);
		} // end if
	}

	/**
	 * Set the check box or image to checked or unchecked
	 * 
	 * @param val
	 */
	public void setChecked(boolean val) {
		checkBtn.setChecked(val);
		// Backgrounds change only for image options, and the button state is set in every case.
		if (isImageCheckBox()) {
			if (val) {
				imageOption.setPanelBackground(check);
			} else {
				imageOption.setPanelBackground(uncheck);
			}
		}
	}

	/**
	 * @return
	 */
	public boolean isExclusive() {
		return exclusive;
	}

	/**
	 * @return
	 */
	public boolean isImageCheckBox() {
		// type is null for a note, so this must not be called on one.
		if (type.equals("image")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set the image ground.
	 * 
	 * @param image
	 */
	public void uncheck(Drawable image) {
		imageOption.setPanelBackground(image);
	}

	/**
	 * @param pos
	 */
	public void hideCheckBox(boolean pos) {
		// pos is ignored, and the button is always removed from the layout.
		checkBtn.setVisibility(GONE);
	}

	/**
	 * @return
	 */
	public boolean isChecked() {
		if (checkBtn != null) {
			return checkBtn.isChecked();
		} // end if
		else {
			// if only text
			return false;
		} // end else
	}

	/**
	 * @return
	 */
	public boolean isOtherWriteIn() {
		return other;
	}

	/**
	 * Get the id of the option
	 * 
	 * @return
	 */
	public String getOptionId() {
		return optionId;
	}

	/**
	 * Set the id of the option
	 * 
	 * @param id
	 */
	public void setOptionId(String id) {
		this.optionId = id;
	}

	/**
	 * @return
	 */
	public String getValue() {
		// Returns the image option's id, which can differ from optionId.
		if (imageOption.getOptionId() == null) {
			return null;
		} else {
			return imageOption.getOptionId();
		}
	}

	/**
	 * Return the text of the option
	 */
	public String getOptionText() {
		return imageOption.getTextViewText();
	}

	/**
	 * @return
	 */
	public Option getOption() {
		return new Option(checkObj);
	}

	/**
	 * Method that change on listener for value save
	 * 
	 * @param listener
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBtn.setOnCheckedChangeListener(listener);
	}

	/**
	 * @param thisBox
	 * @return
	 */
	public boolean isThis(CompoundButton thisBox) {
		return checkBtn == thisBox;
	}

	public void showOtherBox() {
		if (textView != null) {
			// Call only while the box is not shown, because adding a view that already has a
			// parent throws.
			addView(textView);

			// focus on the text box
			textView.setFocusable(true);
			textView.setFocusableInTouchMode(true);
			textView.requestFocus();
		}
	}

	public void removeOtherBox() {
		if (textView != null) {
			removeView(textView);
		}
	}

	/**
	 * @return
	 */
	public String getOtherWriteText() {
		if (textView != null) {
			return textView.getText().toString();
		} else {
			// Empty string, not null, when there is no write-in box.
			return "";
		}
	}

	/**
	 * @param text
	 */
	public void setOtherWriteText(String text) {
		// Null or blank text keeps the existing text.
		if (textView != null && text != null && !("").equals(text.trim())) {
			textView.setText(text);
		}
	}

	/**
	 * @return
	 */
	public ImageOption getImageOption() {
		return imageOption;
	}

	/**
	 * Set the check box as enable
	 * 
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only the button changes. super.setEnabled is not called, so the layout and image option
		// keep their state.
		checkBtn.setEnabled(enabled);
	}
}

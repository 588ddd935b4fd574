/*
 * Implements a single-select option item that shows an image panel, a text label or rich HTML, and
 * keeps its checked state only in the background of that visible child. setChecked swaps the
 * background between a checked and an unchecked drawable, and isChecked compares the current
 * background with the checked one, so both must use the same drawable instances. Image forms use
 * the check and uncheck drawables passed in, while text and rich forms use the down and up
 * resources loaded by each instance. An option marked as other write-in gets an EditText that
 * showOtherBox adds and removeOtherBox takes away.
 */
package com.lanvolia.android.smpv9.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;

/**
 * ToggleButton 的自定义实现
 */
public class TogButton extends LinearLayout implements SingleSelectItem {

	private ImageOption imageOption;

	/**
	 * Backgrounds for the image panel in checked and unchecked state, supplied by the caller.
	 */
	private Drawable check, uncheck;

	private QuestionView questionView;

	private int imgWidth;

	private boolean other = false;

	public static final String EXCLUSIVE = "EXCLUSIVE";

	private ValueObject option;

	private String optionId;

	/**
	 * Backgrounds for the text and rich forms: up when unchecked, down when checked.
	 */
	private Drawable unCheckDrawable;

	private Drawable checkDrawable;

	/**
	 * Option TYPE of image, text or rich; it is null in the image-only constructor, which makes
	 * isChecked return false and setChecked do nothing.
	 */
	private String type;

	private boolean exclusive;

	private String text;

	/**
	 * Other write-in box; it is created only for other write-in options and attached on demand.
	 */
	private EditText textView;

	private WebView webView;

	private TextView view;

	private TogButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private TogButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getImgWidth() {
		return this.imgWidth;
	}

	public TogButton(final SmpSurvey app, QuestionView qView,
			ValueObject option, int width, int height, int optionWidth, int optionHeight,
			boolean inner, Drawable uncheck, Drawable check, String position) {
		super(app);
		this.option = option;
		this.uncheck = uncheck;
		this.check = check;
		this.questionView = qView;
		this.imgWidth = width;

        //设置勾选后显示的图标
		checkDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.down, null);
        unCheckDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.up, null);

		type = option.getStringValue("TYPE");
		exclusive = option.getBooleanValue(EXCLUSIVE);
		setOptionId(this.option.getStringValue("ID"));

        if(type.equals("image")) {
            setOrientation(LinearLayout.VERTICAL);
			imageOption = new ImageOption(app, qView, this.option, width, height, optionWidth,optionHeight, inner, uncheck);
			addView(imageOption);
			// Tapping the panel flips its background directly, reading the current state through
			// isChecked.
			imageOption.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(imageOption.getType().equals("image")) {
						if(isChecked()) {
							imageOption.setPanelBackground(uncheck);
						} else {
							imageOption.setPanelBackground(check);
						}
					}
				}
			});
        } else if(type.equals("text")) {
			setOrientation(LinearLayout.VERTICAL);
			text = this.option.getStringValue("TEXT");
            view = new TextView(app);
            view.setText(text);
			view.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);
			view.setTextColor(Color.BLACK);
			view.setLayoutParams(new LinearLayout.LayoutParams(imgWidth , LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setBackground(unCheckDrawable);
			view.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams textLayout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			// addView with textLayout replaces the params set on the label above, so the label
			// spans the row width.
			addView(view, textLayout);
        } else if(type.equals("rich")) {
			setOrientation(LinearLayout.VERTICAL);
			webView = new WebView(app);
			webView.setBackgroundColor(Color.TRANSPARENT);
			text = this.option.getStringValue("HTML");
			// The HTML goes through checkEmbed first and is loaded against the survey base URL, so
			// relative resources resolve from there.
			text = questionView.checkEmbed(text);
			Log.d("text", text);
			webView.loadDataWithBaseURL(app.getSurveyBaseUrl(), text,
					"text/html", "utf-8", null);
			Log.d("url", app.getSurveyBaseUrl());
			addView(webView, width, LayoutParams.WRAP_CONTENT);
			webView.setBackground(unCheckDrawable);
		}

		// When requested, the option's INNER_TEXT HTML is shown in its own WebView below the
		// option.
		if (inner) {
			WebView web = new WebView(app);
			String innerText = this.option.getStringValue("INNER_TEXT");
			web.loadDataWithBaseURL(app.getSurveyBaseUrl(), innerText,
					"text/html", "utf-8", null);
			addView(web);
		}
		// Must run before checkOtherWriteIn, which reads this flag to decide whether to create the
		// EditText.
		other = this.option.getBooleanValue(SurveyValues.OTHER_WRITE_IN);
		checkOtherWriteIn(app);
	}
	/**
	 * Returns the WebView for rich options and the label otherwise; an image option from the first
	 * constructor never sets view, so it returns null.
	 */
	public View getTouchView() {
		if(type.equals("rich")) {
			return webView;
		}
		return view;
	}

	/**
	 * Image-only form with no TYPE, no option value and an empty option id, so skipTo and
	 * getOption return null and the checked state is not tracked.
	 */
	public TogButton(SmpSurvey app, QuestionView qView, ValueObject option,
			int width, int height, String position) {
		super(app);
		imageOption = new ImageOption(app, qView, option, width, height);
		setOptionId("");
		addView(imageOption);
		setPadding(20, 0, 0, 0);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Plain text form with no option value; the text itself serves as the option id.
	 */
	public TogButton(SmpSurvey app, QuestionView qView, String text,
			int width, int height, String position) {
		super(app);
		type = "text";
		checkDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.down, null);
		unCheckDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.up, null);
		setOrientation(LinearLayout.VERTICAL);
		this.text = text;
		view = new TextView(app);
		view.setText(text);
		setOptionId(text);
		view.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);
		view.setTextColor(Color.BLACK);
		view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setBackground(unCheckDrawable);
		view.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams textLayout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		addView(view,textLayout);
	}

	public QuestionView getQuestionView() {
		return this.questionView;
	}

	private void checkOtherWriteIn(SmpSurvey app) {
		if (isOtherWriteIn()) {
			textView = new EditText(app);
		}
	}

	public void setOptionId(String option) {
		optionId = option;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	/**
	 * Checked means the background is the checked drawable: check for images, checkDrawable
	 * otherwise. The image-only form, with no type, is never checked.
	 */
	@Override
	public boolean isChecked() {
		if (type == null) {
			return false;
		} else if (isImage()) {
			// Drawable does not override equals, so this is an identity check against the exact
			// instance stored by setChecked.
			if (imageOption.getPanel().getBackground().equals(check)) {
				return true;
			}
			return false;
		} else if(type.equals("rich")) {
			if(webView.getBackground().equals(checkDrawable)) {
				return true;
			}
			return false;
		} else {
			if(view.getBackground().equals(checkDrawable)) {
				return true;
			}
			return false;
		}
	}

	@Override
	public void setChecked(boolean status) {
		if (type == null) {
			return;
		} else if (isImage()) {
			imageOption.setPanelBackground(status ? check : uncheck);
		} else if(type.equals("rich")) {
            if(status) {
                webView.setBackground(checkDrawable);
            } else {
                webView.setBackground(unCheckDrawable);
            }
		} else {
            if(status) {
                view.setBackground(checkDrawable);
            } else {
                view.setBackground(unCheckDrawable);
            }
        }
	}

	@Override
	public boolean isThis(CompoundButton view) {
		return false;
	}

	@Override
	public String getOptionId() {
		return optionId;
	}

	@Override
	public Option getOption() {
		// A new wrapper is built on each call; the text-only form has no option.
		return option != null ? new Option(option) : null;
	}

	@Override
	public String skipTo() {
		if (option != null) {
			return option.getStringValue("SKIP_TO");
		}
		return null;
	}

	@Override
	public void setEnabled(boolean enable) {

	}

	@Override
	public boolean isText() {
		if("text".equals(type)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isImage() {
		// True only when type is image; null gives false.
		return type != null && !type.equals("") && type.equals("image");
	}

	@Override
	public String getOptionText() {
		return text;
	}

	@Override
	public boolean isOtherWriteIn() {
		return other;
	}

	@Override
	public String getOtherWriteText() {
		if (textView != null) {
			return textView.getText().toString();
		}
		return "";
	}

    @Override
    public void setInput(String s) {
        // Null or blank input leaves the box's current text unchanged.
        if (textView != null && s != null && !"".equals(s.trim())) {
            textView.setText(s);
        }
    }

    @Override
	public void showOtherBox() {
		if (textView != null) {
			// The box is added only once; a second call just gives it focus again.
			if (textView.getParent() == null) {
				this.addView(textView);
			}
			textView.setFocusable(true);
			textView.setFocusableInTouchMode(true);
			textView.requestFocus();
        }
	}

	@Override
	public void removeOtherBox() {
		if (textView != null) {
			this.removeView(textView);
		}
	}

	@Override
	public void uncheck() {
		// Sets the image panel to the uncheck drawable, which isChecked then reads as unchecked
		// for image options.
		imageOption.setPanelBackground(uncheck);
	}

	@Override
	public void setAnswerAreaStyle(String fontStyle, String fontFamily, String fontSize, String fontColor) {

	}
}

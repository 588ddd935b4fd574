/*
 * Builds one choice of a single-select question as a vertical layout that holds a RadioButton and
 * an ImageOption, arranged by the option position string. It can also hold a write-in EditText,
 * which is created up front but attached only by showOtherBox. Clicking or touching the option
 * content checks the button, and image options swap the panel between the check and uncheck
 * drawables. Three constructors build a full option from an option record, a heading row with no
 * button or record, and a text option from a plain string. The SingleSelectItem methods guard
 * against the pieces the last two forms leave null.
 */
package com.lanvolia.android.smpv9.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;

public class Radio extends LinearLayout implements SingleSelectItem{
	private ImageOption imageOption;
	private RadioButton radiobtn;
	private String optionId;
	/**
	 * Option record from the first constructor. It is null for the heading and plain-text forms,
	 * so getOption and skipTo return null for them.
	 */
	private ValueObject radioObj;
	private boolean other = false;
	private EditText textView;
	private String type;//图片type是image,文字是text
	/**
	 * Drawables kept for image options; setChecked and uncheck apply them to the ImageOption
	 * panel.
	 */
	private Drawable check,uncheck;
	private SmpSurvey smpSurvey;
	
	private Radio(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Radio(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Radio(final SmpSurvey mysmpsurvey, 
			QuestionView questionView,
			ValueObject optionObj, 
			int imgWidth,int imgHeight,int textWidth,
			int textHeight,
			boolean  hasInnerText,Drawable uncheck,Drawable check ,String optionposition){
		super(mysmpsurvey);
		this.smpSurvey = mysmpsurvey;
		this.radioObj = optionObj;
		this.uncheck = uncheck;
		this.check = check;
		radiobtn = new RadioButton(mysmpsurvey);
		this.type = optionObj.getStringValue("TYPE");
		setOptionId(radioObj.getStringValue("ID"));
		//判断单选的图片、问题及选项是图片还是文字，再决定size的大小。
		imageOption = new ImageOption(mysmpsurvey, questionView, radioObj,imgWidth,imgHeight,textWidth,textHeight,hasInnerText,uncheck);
		LinearLayout optLayout = new LinearLayout(mysmpsurvey);
		// Must come after both radiobtn and imageOption are created, since it adds each of them to
		// optLayout in the order the position calls for.
		setPosition(optionposition, optLayout);//选项区域位置

		optLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		addView(optLayout);
		
		this.setOrientation(VERTICAL);
		if(imageOption.getType().equals("rich")){//说明是文字类型
			// Touching the rich content's web view checks the button; returning false lets the web
			// view still receive and handle the same event.
			imageOption.getWebView().setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							radiobtn.setChecked(true);
							return false;
						}
					});
			WindowManager wm = (WindowManager) mysmpsurvey.getSystemService(mysmpsurvey.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			// Fixes the rich content width at 80% of the display width, rounded; for example, a
			// 1080-pixel-wide display gives 864.
			int size = Math.round(point.x*0.8f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,LinearLayout.LayoutParams.WRAP_CONTENT);
			imageOption.getWebView().setLayoutParams(lp);
		}
		else{
			imageOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radiobtn.setChecked(true);
					if(imageOption.getType().equals("image"))
						imageOption.setPanelBackground(Radio.this.check);

				}
			});
		}

		// Only the flag is read here; checkOtherWriteIn makes the EditText, which stays detached
		// until showOtherBox.
		other = radioObj.getBooleanValue(SurveyValues.OTHER_WRITE_IN);
		checkOtherWriteIn(mysmpsurvey);
	}
	public Radio(SmpSurvey mysmpsurvey,QuestionView questionView, ValueObject optionObj, int imgWidth,
			int imgHeight, String optionposition){
		// Heading row: radiobtn, radioObj and type stay null and the option id is empty, so
		// setEnabled, isChecked and setChecked rely on their null checks.
		super(mysmpsurvey);
		this.smpSurvey = mysmpsurvey;
		imageOption = new ImageOption(mysmpsurvey, questionView, optionObj, imgWidth,imgHeight);
		setOptionId("");
		addView(imageOption);
		setPadding(20, 0, 0, 0);
		this.setOrientation(VERTICAL);
	}

	public Radio(final SmpSurvey mysmpsurvey, 
			QuestionView questionView,
			String optionContent, 
			int imgWidth,int imgHeight,
			String optionposition){
		super(mysmpsurvey);
		this.smpSurvey = mysmpsurvey;
		radiobtn = new RadioButton(mysmpsurvey);
		this.type = "text";
		imageOption = new ImageOption(mysmpsurvey, questionView, optionContent,imgWidth,imgHeight);
		// A string-built option uses its displayed text as its option id.
		setOptionId(imageOption.getTextViewText());
		LinearLayout optLayout = new LinearLayout(mysmpsurvey);
		setPosition(optionposition, optLayout);//选项区域位置
		optLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		addView(optLayout);
		
		this.setOrientation(VERTICAL);
			imageOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radiobtn.setChecked(true);
				}
			});
	}
	/*隐藏单选按钮*/
	public void hideRadioButton(boolean show){
		radiobtn.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces any listener set earlier on the inner RadioButton; it reports only that button's
	 * changes.
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener){
		radiobtn.setOnCheckedChangeListener(checkChangeListener);
	}
	/**
	 * Runs after other is set. An option without write-in keeps textView null, which
	 * getOtherWriteText, setInput, showOtherBox and removeOtherBox all check for.
	 */
	private void checkOtherWriteIn(SmpSurvey mysmpsurvey){
		if(isOtherWriteIn()){
			textView = new EditText(mysmpsurvey);
		}
	}
	//按选项位置排列单选按钮和选项内容
	private void setPosition(String optionposition,LinearLayout optLayout){
		// Any position other than bottom, top or right, null included, falls to the last branch,
		// which puts the button left of the content.
		if("bottom".equalsIgnoreCase(optionposition)){
			optLayout.setOrientation(VERTICAL);
			optLayout.addView(imageOption);
			optLayout.addView(radiobtn);
		}else if("top".equalsIgnoreCase(optionposition)){
			optLayout.setOrientation(VERTICAL);
			optLayout.addView(radiobtn);
			optLayout.addView(imageOption);
		}else if("right".equalsIgnoreCase(optionposition)){
			optLayout.setOrientation(HORIZONTAL);
			optLayout.addView(imageOption);
			optLayout.addView(radiobtn);
			imageOption.setPositionRight();
		}else{
			optLayout.setOrientation(HORIZONTAL);
			optLayout.addView(radiobtn);
			optLayout.addView(imageOption);
		}
	}
	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}
	@Override
	public void setEnabled(boolean enable) {
		if(radiobtn!=null)
			radiobtn.setEnabled(enable);
	}
	@Override
	public boolean isChecked() {
		if(radiobtn!=null)
			return radiobtn.isChecked();
		else
			return false;
	}
	@Override
	public void setChecked(boolean isChecked) {
		// With no RadioButton (the heading form) the call does nothing, background included.
		if(radiobtn!=null){
			radiobtn.setChecked(isChecked);
			// Only image options swap the panel drawable; text and rich options show the state
			// through the button alone.
			if(isImage())
				imageOption.setPanelBackground(isChecked?check:uncheck);
		}
	}
	@Override
	public String getOptionId() {
		return optionId;
	}
	@Override
	public Option getOption() {
		return (radioObj!=null)?new Option(radioObj):null;
	}
	@Override
	public String getOptionText() {
		return imageOption.getTextViewText();
	}
	@Override
	public String skipTo() {
		return (radioObj!=null)?radioObj.getStringValue("SKIP_TO"):null;  
	}
	@Override
	public boolean isText() {
		if("text".equals(type)){
			return true;
		}
		return false;
	}
	@Override
	public boolean isImage() {
		// Same as comparing type with "image": null and empty type give false.
		return type!=null&&!type.equals("")&&type.equals("image")?true:false;
	}
	@Override
	public boolean isOtherWriteIn() {
		return other;
	}
	@Override
	public String getOtherWriteText() {
		return (textView!=null?textView.getText().toString():"");
	}
	@Override
	public void setInput(String input) {
		// Null or blank input leaves the current write-in text unchanged.
		if(textView!=null&&input!=null&&!"".equals(input.trim()))
			textView.setText(input);
	}
	@Override
	public boolean isThis(CompoundButton btn) {
		// Compares references, so a listener shared by several items can match the CompoundButton
		// it receives to one Radio.
		return this.radiobtn==btn;
	}
	@Override
	public void showOtherBox() {
		if(textView!=null){
			// Adding a view that already has a parent throws IllegalStateException, so the box is
			// attached once and later calls only move focus to it. In the vertical layout it sits
			// under the option.
			if(textView.getParent()==null)
				addView(textView);
			textView.setFocusable(true);
			textView.setFocusableInTouchMode(true);
			textView.requestFocus();
		}
	}
	@Override
	public void uncheck() {
		// Resets only the panel drawable; the button's checked state is not changed.
		imageOption.setPanelBackground(uncheck);
	}
	@Override
	public void removeOtherBox() {
		if(textView!=null)
			removeView(textView);
	}
	@Override
	public void setAnswerAreaStyle(String fontStyle,
			String fontFamily, String fontSize,String fontColor) {
		imageOption.setAnswerAreaStyle(fontStyle, fontFamily,fontSize, fontColor);
	}
	
}

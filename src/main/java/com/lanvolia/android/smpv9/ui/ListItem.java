/*
 * A TextView that acts as one single-select option, storing the option's ID, text, position and
 * checked state. For write-in options it also controls a caller-supplied EditText that is cleared
 * when the item is unchecked. Items are built either from an option ValueObject, which also
 * supplies the ID, skip target and write-in flag, or from plain text alone.
 */
package com.lanvolia.android.smpv9.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;

/**
 * ListItem, a text view used as a single-select option in a list.
 * 
 */
public class ListItem extends TextView implements SingleSelectItem{
	/**
	 * Checked state is kept in this field and changed only through setChecked.
	 */
	private boolean checked;
	
	
	//option ID of this list item
	private String optionId;
	
	//the original option object
	private ValueObject radioObj;
	
	private int position;
	
	private String text;
	
	/**
	 * True when the option data flags it as a write-in (OTHER_WRITE_IN).
	 */
	private boolean other;
	
	/**
	 * Write-in box supplied through setOtherWriteInBox; it is null until then, and every write-in
	 * method checks for that.
	 */
	private EditText otherEditView;

	private ListItem(Context context, AttributeSet set){
		super(context, set);
	}

	private ListItem(Context context, AttributeSet set, int defStyle){
		super(context, set, defStyle);
	}
	
	/**
	 * Text comes from TEXT; the ID comes from ID, with TEXT as the fallback when ID is null or
	 * blank.
	 */
	public ListItem(SmpSurvey smpSurvey, QuestionView qView, ValueObject radioObj, int pos){
		this(smpSurvey, qView, radioObj.getStringValue("TEXT"), pos);
		
		
		this.radioObj = radioObj;
		optionId = this.radioObj.getStringValue("ID");
		
		if(optionId == null || optionId.trim().equals("")){
			optionId = radioObj.getStringValue("TEXT");
		}
		other = this.radioObj.getBooleanValue(SurveyValues.OTHER_WRITE_IN);
	}

    public ListItem(SmpSurvey smpSurvey,QuestionView questionView, String option, int position){
        super(smpSurvey);

		// The raw value is kept for getOptionText even when the display shows a blank.
		this.text = option;
		
		this.position = position;

        //Setting the Text, a blank is shown for an empty option.
        if(option != null && !"".equals(option)){
            this.setText(option);
        }else{
            this.setText(" ");
        }

        this.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);

        this.setTextColor(Color.BLACK);


		this.setPadding(0, 0, 5, 0);
    }
    
    public int getPosition(){
    	return position;
    }
    
    public void setOptionId(String optionId){
    	this.optionId = optionId;
    }
    
    public void setOtherWriteInBox(EditText otherEditView){
    	this.otherEditView = otherEditView;
    }

	//true when this item is checked
	@Override
	public boolean isChecked() {
		return checked;
	}

	//unchecking clears the write-in text
	@Override
	public void setChecked(boolean isChecked) {
		checked =  isChecked;
		// Checking leaves the box's text unchanged.
		if(checked == false) setInput("");
	}
	
	@Override
	public void uncheck(){
	}

	@Override
	public void setAnswerAreaStyle(String fontStyle, String fontFamily,
			String fontSize, String fontColor) {
		
	}

	@Override
	public String getOptionId() {
		return optionId;
	}
	
	@Override
	public Option getOption(){
		// radioObj is null for items built from plain text.
		return new Option(radioObj);
	}

	@Override
	public String getOptionText() {
		return text;
	}

	@Override
	public boolean isImage() {
		return false;
	}

	@Override
	public boolean isText(){
		return true;
	}

	/**
	 * Does nothing, so the TextView's enabled state never changes through this call.
	 */
	@Override
	public void setEnabled(boolean enabled) {
			
	}

	@Override
	public String skipTo() {
		String skipTo = null;
		// Items without option data have no skip target and return null.
		if(radioObj != null)
			skipTo = radioObj.getStringValue("SKIP_TO");
		return skipTo;
	}

	@Override
	public boolean isThis(CompoundButton buttonView) {
		return false;
	}

	@Override
	public boolean isOtherWriteIn() {
		return other;
	}

	@Override
	public String getOtherWriteText() {
		if(otherEditView == null) return null;
		return otherEditView.getText().toString();
	}

	@Override
	public void setInput(String input) {
		// A null input leaves the box unchanged.
		if(otherEditView != null && input != null) otherEditView.setText(input);
	}
	
	@Override
	public void showOtherBox(){
		if(otherEditView != null){
			// Makes the box visible and focusable, then moves focus to it, including in touch
			// mode.
			otherEditView.setVisibility(VISIBLE);
			otherEditView.setFocusable(true);    
			otherEditView.setFocusableInTouchMode(true);    
			otherEditView.requestFocus();  
			otherEditView.requestFocusFromTouch();
		}
	}

	@Override
	public void removeOtherBox(){
		if(otherEditView != null){
			// INVISIBLE hides the box but keeps its space in the layout.
			otherEditView.setVisibility(INVISIBLE);
		}
	}
}

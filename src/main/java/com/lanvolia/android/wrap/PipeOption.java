/*
 * Holds the piping settings of one question entry (number-box text and scoring, option ids,
 * selection, question id, logic value, random number and pipe type) together with the Options it
 * carries. The ValueObject constructor reads those attributes and wraps each OPTION child as an
 * Option; toValueObject writes them back into a PIPEOPTION object and appends each option's own
 * toValueObject in list order. The string getters replace a null field with an empty string and
 * store it, so once a getter has run, toValueObject writes "" where it would have written null.
 */
package com.lanvolia.android.wrap;

import com.lanvolia.android.procexecute.data.ValueObject;

import java.util.ArrayList;
import java.util.List;

public class PipeOption {
	/** Attribute for PipeOption object */
	public static final String PIPEOPTION = "PIPEOPTION";
	public static final String NUMBOXTEXT = "NUMBOXTEXT";
	public static final String ISSCOREDNUMBOX = "ISSCOREDNUMBOX";
	public static final String OPTION_ID = "OPTION_ID";
	public static final String ISSELECT = "ISSELECT";
	public static final String SECOPTIONID	= "SECOPTIONID";
	public static final String QUESTION_ID	= "QUESTION_ID";
	public static final String LOGICVALUE	= "LOGICVALUE";
	public static final String RANDOM_NUMBER = "RANDOM_NUMBER";
	public static final String PIPE_TYPE = "PIPE_TYPE";
	
	private String numBoxText;
	private boolean isScoredNumBox;
	private String option_id;
	private String isSelect;
	private String secOptionId;
	private String question_id;
	private String logicValue;
	private String randomNumber;
	private String pipeType;
	
	/**
	 * Kept in insertion order with duplicates allowed; getOptions returns this same list, so a
	 * caller's changes to it affect what toValueObject writes.
	 */
	private ArrayList<Option> options = new ArrayList<Option>();
	
	public PipeOption(){
	}
	
	public PipeOption(ValueObject valueObject){
		this();
		this.numBoxText = valueObject.getStringValue(NUMBOXTEXT);
		this.isScoredNumBox = valueObject.getBooleanValue(ISSCOREDNUMBOX);
		this.option_id = valueObject.getStringValue(OPTION_ID);
		this.isSelect = valueObject.getStringValue(ISSELECT);
		this.secOptionId = valueObject.getStringValue(SECOPTIONID);
		this.question_id = valueObject.getStringValue(QUESTION_ID);
		this.logicValue = valueObject.getStringValue(LOGICVALUE);
		this.randomNumber = valueObject.getStringValue(RANDOM_NUMBER);
		this.pipeType = valueObject.getStringValue(PIPE_TYPE);
		// Each OPTION child becomes a new Option that keeps a reference to that child object,
		// taken in the child order.
		ArrayList<ValueObject> options = valueObject.getValueObjects(SurveyValues.OPTION);
		for(int i = 0 ; i < options.size(); i ++){
			this.addOption(new Option(options.get(i)));
		}
	}
	
	public void addOption(Option option){
		this.options.add(option);
	}
	
	/**
	 * Appends in the given order after the options already held; nothing is replaced.
	 */
	public void addOptions(List<Option> options){
		for(int i = 0; i < options.size() ; i ++){
			addOption(options.get(i));
		}
	}
	
	public ValueObject toValueObject(){
		ValueObject options = new ValueObject(PIPEOPTION);
		options.putValue(NUMBOXTEXT, numBoxText);
		options.putValue(ISSCOREDNUMBOX, isScoredNumBox);
		options.putValue(OPTION_ID, this.option_id);
		options.putValue(ISSELECT, isSelect);
		options.putValue(SECOPTIONID, secOptionId);
		options.putValue(QUESTION_ID, question_id);
		options.putValue(LOGICVALUE, logicValue);
		options.putValue(RANDOM_NUMBER, randomNumber);
		options.putValue(PIPE_TYPE, pipeType);
		// Option.toValueObject returns the object an option was read from, so options that came
		// from the constructor are written back as their original child objects.
		for(int i = 0 ; i < this.options.size(); i ++){
			options.addValueObject(this.options.get(i).toValueObject());
		}
		return options;
	}
	
	public ArrayList<Option> getOptions(){
		return options;
	}

	public void setScoredNumBox(boolean isScoredNumBox) {
		this.isScoredNumBox = isScoredNumBox;
	}
	
	public boolean isScoredNumBox() {
		return this.isScoredNumBox;
	}
	
	public void setNumBoxText(String text) {
		this.numBoxText = text;
	}
	
	public String getNumBoxText() {
		// The empty string is stored in the field, not only returned; the other string getters
		// below do the same.
		if(this.numBoxText == null){
			this.numBoxText = "";
		}
		return this.numBoxText;
	}
	
	public void setOptionId(String optionId){
		this.option_id = optionId;
	}
	
	public String getOptionId(){
		if(this.option_id == null){
			this.option_id = "";
		}
		return this.option_id;
	}
	
	public void setIsSelect(String isSelect){
		this.isSelect = isSelect;
	}
	
	public String getIsSelect(){
		if(this.isSelect == null){
			this.isSelect = "";
		}
		return this.isSelect;
	}
	
	public void setSecOptionId(String secOptionId){
		this.secOptionId = secOptionId;
	}
	
	public String getSecOptionId(){
		if(this.secOptionId == null){
			this.secOptionId = "";
		}
		return this.secOptionId;
	}

	public void setQuestion_id(String question_id){
		this.question_id = question_id;
	}
	
	public String getQuestion_id(){
		if(this.question_id == null){
			this.question_id = "";
		}
		return this.question_id;
	}
	
	public void setLogicValue(String logicValue){
		this.logicValue = logicValue;
	}
	
	public String getLogicValue(){
		if(this.logicValue == null){
			this.logicValue = "";
		}
		return this.logicValue;
	}
	
	public void setRandomNumber(String randomNumber){
		this.randomNumber = randomNumber;
	}
	
	public String getRandomNumber(){
		if(this.randomNumber == null){
			this.randomNumber = "";
		}
		return this.randomNumber;
	}
	
	/**
	 * Parses the stored random number and keeps defaultNum when it is empty or not an integer: ""
	 * or "abc" give defaultNum, "7" gives 7. Throwable is caught, so no parse error leaves this
	 * method.
	 */
	public int getRandomNumber(int defaultNum){
		try{
			defaultNum = Integer.parseInt(getRandomNumber());
		}catch(Throwable e){
			
		}
		return defaultNum;
	}
	
	/**
	 * Empties the list in place, so a list obtained earlier from getOptions is emptied too.
	 */
	public void clearOptions(){
		this.options.clear();
	}

	public String getPipeType() {
		if(this.pipeType == null){
			this.pipeType = "";
		}
		return this.pipeType;
	}
	
	public void setPipeType(String pipeType) {
		this.pipeType = pipeType;
	}
}

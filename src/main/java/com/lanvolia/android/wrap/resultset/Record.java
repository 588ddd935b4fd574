/*
 * Holds one answer entry: a text that also serves as the score, an option id kept in the value
 * field, free input and an answer group. It is built from, and written to, a RECORD ValueObject
 * with one key per field, and Records groups several of these.
 */
package com.lanvolia.android.wrap.resultset;

import com.lanvolia.android.procexecute.data.ValueObject;

public class Record {

	private String text;
	private String value;
	private String input;
	private String answerGroup;

	public static final String DATA_RECORD = "RECORD";
	public static final String DATA_TEXT = "TEXT";
	public static final String DATA_VALUE = "VALUE";
	public static final String DATA_INPUT = "INPUT";
	public static final String DATA_ANSWERGROUP = "ANSWERGROUP";

	public Record(){}
	
	/**
	 * Empty strings read from the object count as missing keys, so the field stays null. This
	 * matters for isNull, which decides whether Records writes the entry out.
	 */
	public Record(ValueObject vo){
		String text = vo.getStringValue(DATA_TEXT);
		String value = vo.getStringValue(DATA_VALUE);
		String input = vo.getStringValue(DATA_INPUT);
		String answerGroup = vo.getStringValue(DATA_ANSWERGROUP);
		
		if(text != null && !text.equals("")){
			setText(text);
		}
		if(value != null && !value.equals("")){
			setValue(value);
		}
		if(input != null && !input.equals("")){
			setInput(input);
		}
		if(answerGroup != null && !answerGroup.equals("")){
			setAnswerGroup(answerGroup);
		}
	}
	
	public void setText( String text){
		this.text = text;
	}

	/**
	 * getOptionId and setOptionId use the same field as getValue and setValue, so a record's
	 * option id is its value.
	 */
	public String getOptionId(){
		return value;
	}
	
	public void setOptionId( String value){
		this.value = value;
	}

	public void setValue( String value){
		this.value = value;
	}

	public String getValue(){
		return this.value;
	}

	public void setInput( String input){
		this.input = input;
	}

	public String getInput(){
		return this.input;
	}

	/**
	 * The answer group is not checked here, so a record with only a group set counts as null and
	 * Records.toValueObject leaves it out.
	 */
	public boolean isNull(){
		return text == null && value == null && input == null;
	}

	/**
	 * Returns 0 when text is null or not an integer. For example, after setScore(2) the text is
	 * "2.0", which parseInt rejects, so this gives 0 while getDoubleScore gives 2.0.
	 */
	public int getScore(){
		int s = 0;
		try{ 
			s = Integer.parseInt( text);
		} catch( Throwable e){}
		return s;   
	}

	/**
	 * Falls back to defaultScore when text is null or not a number.
	 */
	public double getDoubleScore(double defaultScore){
		double s = defaultScore;
		try{ 
			s = Double.parseDouble( text);
		} catch( Throwable e){}
		return s;
	}
	
	public void setScore(double score){
		text = "" + score;
	}
	
	public String getText(){
		return text;
	}
	
	public void setAnswerGroup(String groupName){
		this.answerGroup = groupName;
	}
	
	public String getAnswerGroup(){
		return this.answerGroup;
	}
	
	public ValueObject toValueObject() {
		ValueObject vo = new ValueObject( Record.DATA_RECORD);
		vo.putValue( Record.DATA_VALUE, getValue());
		vo.putValue( Record.DATA_TEXT, getText());
		vo.putValue( Record.DATA_INPUT, getInput());
		vo.putValue( Record.DATA_ANSWERGROUP, getAnswerGroup());
		return vo;
	}
}

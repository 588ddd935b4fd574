/*
 * Holds the answer to one question: its id and type, a begin time, a passed flag and a list of
 * Records groups. It is built from, and written to, a RESULT ValueObject, with each group as a
 * RECORDS child. Lookups by option id search every group in order and return the first match. A
 * separate ValueObject collects extra values through putSingleValue and putValues, and its child
 * objects are appended after the groups when the result is written.
 */
package com.lanvolia.android.wrap.resultset;

import com.lanvolia.android.procexecute.data.ValueObject;

import java.util.ArrayList;

public class Result {
	
	private String questionId;
	private int questionType;
	private ArrayList<Records> set = new ArrayList<Records>();
	/**
	 * Extra values are kept apart from the record groups and are read only in toValueObject.
	 */
	private ValueObject obj = new ValueObject();
	private boolean passed;
	private String beginTime; /* 填报开始时间 */

	public static final String DATA_QUESTION_ID = "QUESTION_ID";
	public static final String DATA_QUESTION_TYPE = "QUESTION_TYPE";
	public static final String DATA_BEGIN_TIME = "BEGIN_TIME";
	public static final String DATA_RESULT = "RESULT";
	public static final String PASSED = "PASSED";
	
	/**
	 * Each RECORDS child becomes a Records group through add, in file order.
	 */
	public Result( ValueObject vo) {
		questionId = vo.getStringValue( DATA_QUESTION_ID);
		questionType = vo.getIntValue( DATA_QUESTION_TYPE);
		beginTime = vo.getStringValue( DATA_BEGIN_TIME);
		ArrayList<ValueObject> records = vo.getValueObjects( Records.DATA_RECORDS);
		for( ValueObject record : records) {
			add( new Records( record));
		}
		passed=vo.getBooleanValue(PASSED);
	}
	
	public Result( String id, int type) {
		questionId = id;
		questionType = type;
	}

	public String getQuestionId() {
		return questionId;
	}
	
	public void setQuestionId( String qid){
		this.questionId = qid;
	}
	
	public int getQuestionType() {
		return questionType;
	}
	
	public ArrayList<Records> getRecordsList(){
		return set;
	}
	
	public Records getRecords(){
		if (set.size() > 0){
			return set.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns an empty string, not null, when no record has the option id, though a record that is
	 * found may still return a null input.
	 */
	public String getRecordInput(String optionId){
		for (Records rs : set){
			for (Record r : rs.getRecords()){
				if (r.getOptionId().equals(optionId)){
					return r.getInput();
				}
			}
		}
		
		return "";
	}

	public Record getRecord(String optionId){
		for (Records rs : set){
			for (Record r : rs.getRecords()){
				if (r.getOptionId()!=null && r.getOptionId().equals(optionId)){
					return r;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A matching record whose text is missing or not numeric yields defaultScore, the same as no
	 * match.
	 */
	public double getRecordScore(String optionId, double defaultScore){
		for (Records rs : set){
			for (Record r : rs.getRecords()){
				if (r.getOptionId().equals(optionId)){
					return r.getDoubleScore(defaultScore);
				}
			}
		}
		
		return defaultScore;
	}
	
	/**
	 * contains compares with equals, which Records does not override here, so only the same
	 * instance is refused; a group that merely looks equal is added again.
	 */
	public void add( Records records) {
		if( !set.contains( records)) {
			set.add( records);
		}
	}
	
	public void clear(){
		if( set.size() > 0){
			set.clear();
		}
	}
	
	public void setBeginTime( String time) {
		beginTime = time;
	}
	
	public String getBeginTime() {
		return beginTime;
	}
	
	public int count(){
		return set.size();
	}
	
	public Records get( int index){
		return set.get( index);
	}
	
	/**
	 * The boolean is stored as the text "true" or "false".
	 */
	public void putSingleValue(String s, boolean b){
		obj.putSingleValue(s, b+"");
	}
	
	public void putValues(String s, ArrayList<String> l){
		obj.putValues(s, l);
	}
	
	public boolean isPassed(){
		return passed;
	}
	
	public void setPassed(boolean b){
		passed = b;
	}
	
	public ValueObject toValueObject(){
		ValueObject bean = new ValueObject(Result.DATA_RESULT);
		bean.putValue( Result.DATA_QUESTION_ID, getQuestionId());
		bean.putValue( Result.DATA_QUESTION_TYPE, getQuestionType());
		bean.putValue( Result.DATA_BEGIN_TIME, getBeginTime());
		bean.putValue( Result.PASSED, passed);
		int cnt = count();
		for( int i=0; i<cnt; i++) {
			bean.addValueObject( get(i).toValueObject());
		}
		
		// Children of obj follow the record groups, so a reader meets the groups first.
		ArrayList<ValueObject> voList = obj.getValueObjects();
		if(voList != null){
			for(ValueObject vo : voList){
				bean.addValueObject(vo);
			}
		}
		
		return bean;
	}
}

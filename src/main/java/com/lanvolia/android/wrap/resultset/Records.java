/*
 * An ordered list of Record entries with an optional sub id, read from and written to a RECORDS
 * ValueObject whose children are RECORD objects. Result holds several of these for each question.
 * add and addRecord both append, and lookups go by index, by first entry or by option id.
 */
package com.lanvolia.android.wrap.resultset;

import com.lanvolia.android.procexecute.data.ValueObject;

import java.util.ArrayList;

public class Records {
	private ArrayList<Record> set;
	private String subId;
	
	public static final String DATA_RECORDS = "RECORDS";
	public static final String SUB_ID = "SUB_ID";
	
	public Records() {
		set = new ArrayList<Record>();
	}
	
	/**
	 * Each RECORD child is converted in order, and SUB_ID is taken as given, so it may be null.
	 */
	public Records(ValueObject vo){
		set = new ArrayList<Record>();
		ArrayList<ValueObject> records = vo.getValueObjects( Record.DATA_RECORD);
		subId = vo.getStringValue(SUB_ID);
		for( ValueObject record : records) {
			add( new Record( record));
		}
	}
	
	public void addRecord( Record rec) {
		set.add( rec);
	}

	public void clear(){
		set.clear();
	}

	public void remove( Record r){
		set.remove( r);
	}

	public int count(){
		return set.size();
	}

	public Record get( int index){
		return set.get( index);
	}
	
	/**
	 * A linear scan that returns the first record whose option id equals value; records with a
	 * null option id never match.
	 */
	public Record get(String value){
		if (value == null)
			return null;
		
		for (int i=0, j=count(); i<j; i++){
			Record r = get(i);
			if (value.equals(r.getOptionId()))
				return r;
		}
		
		return null;
	}

	public void add( Record r){
		set.add( r);
	}
	
	public Record getRecord(){
		if (set.size() > 0){
			return set.get(0);
		}else{
			return null;
		}
	}

	/**
	 * Returns the backing list itself, so changes made through it change this object.
	 */
	public ArrayList<Record> getRecords(){
		return set;
	}

	public ValueObject toValueObject(){
		ValueObject vo = new ValueObject( Records.DATA_RECORDS);
		// SUB_ID is written only when it is set, and records for which isNull is true are skipped.
		if(subId!=null){
			vo.putSingleValue( Records.SUB_ID, subId);
		}
		int size = count();
		for( int i=0; i<size; i++){
			Record record = get(i);
			if( !record.isNull()){
				vo.addValueObject( record.toValueObject());
			}
		}
		return vo;
	}
}

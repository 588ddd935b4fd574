/*
 * Represents one named question setting: a key with a string value or a list of answer groups,
 * plus an optional long value, an ATTRIBUTE child of nested ValueObjects and a DATA_SET of string
 * pairs. It is read from a CONFIG ValueObject or built from a key with a string, int, boolean or
 * list value, and toValueObject writes it back in the same shape. Typed getters parse the stored
 * string on demand and fall back to a default when parsing fails, while addAttribute and setData
 * create their containers on first use.
 */
package com.lanvolia.android.wrap;

import com.lanvolia.android.procexecute.data.ValueObject;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionConfig {
	public static String DATA_CONFIG = "CONFIG";
	private static String DATA_SET = "DATA_SET";
	private static String DATA_CONFIG_ID = "ID";
	private static String DATA_CONFIG_NAME = "NAME";
	private static String DATA_CONFIG_VALUE = "VALUE";
	public static String ANS_GROUP = "ANS_GROUP";
	private static String DATA_CONFIG_ATTRIBUTE = "ATTRIBUTE";
	private static String DATA_CONFIG_LONG_VALUE = "LONG_VALUE";

	private String id;
	private String key;
	private String value;
	private ArrayList<String> ansGroups;
	private String longValue;

	private ValueObject attribute;
	private HashMap<String, String> datas;

	/**
	 * The DATA_SET child is read into a map only when it exists and has children; a repeated key
	 * keeps the last value, and without a data set datas stays null, so getData returns null.
	 */
	public QuestionConfig(ValueObject obj) {
		id = obj.getStringValue(DATA_CONFIG_ID);
		key = obj.getStringValue(DATA_CONFIG_NAME);
		value = obj.getStringValue(DATA_CONFIG_VALUE);
		ansGroups = obj.getStringValues(ANS_GROUP);
		longValue = obj.getStringValue(DATA_CONFIG_LONG_VALUE);
		attribute = obj.getValueObject(DATA_CONFIG_ATTRIBUTE);
		ValueObject dataSetObj = obj.getValueObject(DATA_SET);
		if (dataSetObj != null && dataSetObj.getValueObjects() != null) {
			datas = new HashMap<String, String>();
			ArrayList<ValueObject> list = dataSetObj.getValueObjects();
			int length = list.size();
			for (int i = 0; i < length; i++) {
				ValueObject temp = list.get(i);
				datas.put(temp.getKey(), temp.getValue());
			}
		}
	}

	public QuestionConfig(String key) {
		this.key = key;
		value = null;
	}

	public QuestionConfig(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public QuestionConfig(String key, ArrayList<String> value) {
		this.key = key;
		this.ansGroups = value;
	}

	/**
	 * Stores the number as decimal text, so 5 becomes "5" and getInt later parses it back.
	 */
	public QuestionConfig(String key, int value) {
		this(key, "" + value);
	}

	public QuestionConfig(String key, boolean value) {
		this(key, "" + value);
	}

	public void setId(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	
	public String getKey() {
		return key;
	}

	public void setLongValue(String value){
		this.longValue = value;
	}
	
	public String getLongValue(){
		return this.longValue;
	}
	
	public String getValue() {
		return value;
	}

	public ArrayList<String> getAnsGroups() {
		return ansGroups;
	}

	/**
	 * Returns -1 when the value is null or not an integer, so a stored "-1" cannot be told apart
	 * from a missing value.
	 */
	public int getInt() {
		try {
			return Integer.parseInt(value);
		} catch (Throwable e) {
		}
		return -1;
	}

	public double getDouble() {
		try {
			return Double.parseDouble(value);
		} catch (Throwable e) {
		}
		return -1;
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any letter case; null and any other text give
	 * false.
	 */
	public boolean getBoolean() {
		try {
			return Boolean.valueOf(value).booleanValue();
		} catch (Throwable e) {
		}
		return false;
	}

	public boolean getBoolean(boolean def) {
		try {
			return Boolean.valueOf(value).booleanValue();
		} catch (Throwable e) {
		}
		return def;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAnsGroups(ArrayList<String> ansGroups) {
		this.ansGroups = ansGroups;
	}

	public void setValue(int value) {
		this.value = "" + value;
	}

	public void setValue(boolean value) {
		this.value = "" + value;
	}

	/**
	 * Case-sensitive exact match; a null argument never matches, even when this config's key is
	 * null.
	 */
	public boolean checkKey(String key) {
		if (key != null && key.equals(this.key)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps the attribute object itself, so toValueObject still writes an ATTRIBUTE child after
	 * clearing.
	 */
	public void clearAttribute() {
		if (attribute != null) {
			attribute.clear();
		}
	}

	/**
	 * Creates the ATTRIBUTE container on first use, then appends obj to it.
	 */
	public void addAttribute(ValueObject obj) {
		if (attribute == null) {
			attribute = new ValueObject(DATA_CONFIG_ATTRIBUTE);
		}
		attribute.addValueObject(obj);
	}

	public ValueObject getAttribute(String name) {
		if(attribute == null){
			return null;
		}else{
			return attribute.getValueObject(name);
		}
	}
	
	public ArrayList<ValueObject> getAttributes(String name){
		if(attribute == null){
			return null;
		}else{
			return attribute.getValueObjects(name);
		}
	}
	
	public String getData(String key){
		if(datas == null){
			return null;
		}else{
			return datas.get(key);
		}
	}
	
	public boolean getDataBoolean(String key){
		try{
			return Boolean.valueOf(getData(key));
		}catch(Throwable e){}
		return false;
	}
	
	/**
	 * Returns def when there is no data set, the key is missing or the value is not an integer;
	 * with "3" stored it returns 3.
	 */
	public int getDataInt(String key,int def){
		try{
			return Integer.parseInt(getData(key));
		}catch(Throwable e){}
		return def;
	}
	
	public void setData(String key, String value){
		if(datas == null){
			datas = new HashMap<String, String>();
		}
		datas.put(key, value);
	}
	
	public void setData(String key,boolean value){
		setData(key,"" + value);
	}
	
	/**
	 * Optional parts are written only when present; DATA_SET entries follow HashMap iteration
	 * order, not the order they were added or read.
	 */
	public ValueObject toValueObject() {
		ValueObject obj = new ValueObject(DATA_CONFIG);
		obj.putValue(DATA_CONFIG_ID, this.id);
		obj.putValue(DATA_CONFIG_NAME, key);
		obj.putValue(DATA_CONFIG_VALUE, value);
		obj.putValue(DATA_CONFIG_LONG_VALUE, this.getLongValue());
		if (ansGroups != null) {
			obj.putValues(ANS_GROUP, ansGroups);
		}
		if(attribute != null){
			obj.addValueObject(attribute);
		}
		if(datas != null){
			ValueObject data = new ValueObject(DATA_SET);
			for(String key : datas.keySet()){
				data.putValue(key, datas.get(key));
			}
			obj.addValueObject(data);
		}
		return obj;
	}
	
	/**
	 * The OPTION entries of the attribute. Throws NullPointerException when no attribute has been
	 * read or added.
	 */
	public ArrayList<ValueObject> getOptions(){
		return this.attribute.getValueObjects(SurveyValues.OPTION);
	}
}

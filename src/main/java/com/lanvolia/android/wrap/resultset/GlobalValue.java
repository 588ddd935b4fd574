/*
 * A named double total that is changed in place by adding, subtracting, multiplying or dividing,
 * and each step logs the new total under the "SMP" tag. ResultSet keeps a list of these. It writes
 * each one as a GLOBAL child holding NAME and VALUE, and reads them back when a saved result set
 * is loaded.
 */
package com.lanvolia.android.wrap.resultset;

import android.util.Log;

import com.lanvolia.android.procexecute.data.ValueObject;

public class GlobalValue {
	public static final String GLOBAL = "GLOBAL";
	public static final String NAME = "NAME";
	public static final String VALUE = "VALUE";
	private String name;
	private double value;

	public GlobalValue(String name,double value){
		this.name = name;
		this.value = value;
	}

	public String getName(){
		return this.name;
	}

	public double getValue(){
		return value;
	}

	public void setValue(double value){
		this.value = value;
	}

	public void addValue(double v){
		this.value += v;
		Log.d("SMP", "Global.addValue name: "+name+"; value="+this.value+"; v="+v);
	}
	
	public void subValue(double v){
		this.value -= v;
		Log.d("SMP", "Global.subValue name: "+name+"; value="+this.value+"; v="+v);
	}
	
	public void multiValue(double v){
		this.value *= v;
		Log.d("SMP", "Global.multiValue name: "+name+"; value="+this.value+"; v="+v);
	}
	
	/**
	 * This is plain double division, so a v of 0 gives infinity, or NaN when the value is also 0,
	 * and no exception is thrown.
	 */
	public void diviValue(double v){
		this.value /= v;
		Log.d("SMP", "Global.diviValue name: "+name+"; value="+this.value+"; v="+v);
	}
	
	public ValueObject toValueObject() {
		ValueObject vo = new ValueObject(GLOBAL);
		vo.putValue(NAME, name);
		vo.putValue(VALUE, value);
		return vo;
	}
}

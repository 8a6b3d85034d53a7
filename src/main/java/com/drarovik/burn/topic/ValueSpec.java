/*
 * Pairs a fixed label, set once through the constructor or of, with three integers that can be
 * changed at any time, either directly or through their setters.
 */
package com.drarovik.burn.topic;

/**
 * 简单的值描述对象。
 * 
 */
public class ValueSpec {

	/**
	 * 标签。
	 * 
	 * */
	public final String label;

	public ValueSpec(String label) {
		this.label = label;
	}

	public static ValueSpec of(String label) {
		return new ValueSpec(label);
	}

	public int first;
	public int second;
	public int third;
	public void setFirst(int first){
		this.first = first;
	}
	public void setSecond(int second){
		this.second = second;
	}
	public void setThird(int third){
		this.third = third;
	}
}

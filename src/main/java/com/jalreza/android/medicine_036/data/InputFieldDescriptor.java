/*
 * Plain holder for one input field: inputType takes one of the four kinds below, alongside the
 * prompt, the current value and an optional day array.
 */
package com.jalreza.android.medicine_036.data;

public class InputFieldDescriptor {
	
	public final static int TEXT = 0;
	public final static int WHEEL = 1;
	public final static int NUMBER = 2;
	public final static int DAYS_OF_WEEK = 3;
	
	public int inputType;
	
	public String prompt;
	public String value;
	//can be used to provide values to spinner or wheel
	public String wheelValues;
	
	public int[] days;
	
	public InputFieldDescriptor(int inputType, String prompt, String value) {
		// days stays null here, and neither constructor sets wheelValues.
		this(inputType, prompt, value, null);
	}
	
	public InputFieldDescriptor(int inputType, String prompt, String value, int[] days) {
		this.inputType = inputType;
		this.prompt = prompt;
		this.value = value;
		this.days = days;
	}

}

/*
 * Holds one biological input field read from a cursor row: its allowed range, starting value,
 * label text and whether it is entered as text.
 */
package com.jalreza.android.medicine_036.views.test;

import android.database.Cursor;

/**
 * Entitaet fuer die Erfassung biologischer Parameter
 */
public class BioParameter {	
	/**
	 * Index constants for the parameter rows, from age at 0 to BMI at 6.
	 */
	public final static int BIOPARAMETER_MY_AGE = 0;
	public final static int BIOPARAMETER_MY_WEIGHT = 1;
	public final static int BIOPARAMETER_MY_HEIGHT = 2;
	public final static int MY_WAIST = 3;
	public final static int MY_HIP = 4;
	public final static int SEX = 5;
	public final static int BIOPARAMETER_BMI = 6;
	

	public int min_value;
    public int max_value;
    public int value;
    
    public int pos;
    public boolean is_text;
    
    public  int id;
    public String text; 

	/**
	 * Konstructor
	 * @param data
	 */
	public BioParameter(Cursor data) {
	    super();

	    // pos keeps the row's position in the cursor. is_text is true only when the column holds
	    // 1.
	    this.pos = data.getPosition();
	    min_value = data.getInt(data.getColumnIndex("min_value"));
	    max_value = data.getInt(data.getColumnIndex("max_value"));
	    value = data.getInt(data.getColumnIndex("value"));
	    is_text = data.getInt(data.getColumnIndex("is_text"))==1;
	    id = data.getInt(data.getColumnIndex("id"));
	    text = data.getString(data.getColumnIndex("text"));
	}
}

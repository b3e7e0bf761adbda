/*
 * Represents one answer option of a test question, either empty by default or filled from the
 * current row of a database cursor.
 */
package com.jalreza.android.medicine_036.views.test;

import android.database.Cursor;

/**
 * Antwort-Entity, die die einzelne antwort repräsentiert
 */
public class Answer {
	
	public int id = 0;
	public int question_id = 0;
	public int number = 0;
	public int score = 0;
	public boolean checked = false;
	public String text = "";
	public String result_description = "";
	
	/**
	 * Standard Kostruktor
	 */
	public Answer() {
		super();
	}
	
	/**
	 * 
	 * @param data
	 */
	public Answer(Cursor data) {
        // Reads columns by name from the cursor's current row, so the caller must position the
        // cursor first. checked is not read here and stays false.
        super();
        
        this.id = data.getInt(data.getColumnIndex("id"));
        this.question_id = data.getInt(data.getColumnIndex("question_id"));
        this.number = data.getInt(data.getColumnIndex("number"));
        this.score = data.getInt(data.getColumnIndex("score"));
        this.text = data.getString(data.getColumnIndex("text"));
        this.result_description = data.getString(data.getColumnIndex("result_description"));;

    }
}

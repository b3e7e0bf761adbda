/*
 * Builds one clickable row for a single-choice answer, with the answer text on the left and a bold
 * letter marker on the right. The row is tagged with its Answer for click handling. It picks its
 * background from screen size and row position.
 */
package com.jalreza.android.medicine_036.views.test;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;

/**
 * Antwort-Item mit Buchstaben in Test
 *
 */
public class AnswerRadioViewItem extends LinearLayout {
	
	MedicineActivity context;
	
	Answer answer;
	TextView textViewAnsver;
	TextView textViewLetter;
	
	/**
	 * Standard Konstruktor
	 * @param context
	 * @param answer
	 * @param isFirst
	 * @param isLast
	 */
	public AnswerRadioViewItem(MedicineActivity context, Answer answer, boolean isFirst, boolean isLast) {
		super(context);
		this.context = context;
		this.answer = answer;
		
        LinearLayout.LayoutParams marker_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        marker_params.setMargins(0, 10, 0, 10);
        
		textViewAnsver = new TextView(context);
		textViewAnsver.setTextColor(Color.BLACK);
		textViewAnsver.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDip(16));
		textViewAnsver.setText(answer.text);
        
		textViewLetter = new TextView(context);
		textViewLetter.setTextColor(Color.WHITE);
		// Both text sizes are dp values that getDip converts to pixels, so they scale with screen
		// density.
		textViewLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDip(24));
		textViewLetter.setTypeface(null,Typeface.BOLD);
		// The letter counts up from 'A' by answer.number: 0 gives A and 2 gives C. Numbers past 25
		// go beyond Z.
		textViewLetter.setText(Character.toString((char)('A' + answer.number)));
		textViewLetter.setGravity(Gravity.CENTER);
		
		textViewLetter.setBackgroundResource(R.drawable.marker_letter);
		
		
		this.setClickable(true);
		this.setTag(answer);
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// Large screens get a top, bottom or middle background by position, and first wins when a
		// row is both first and last. Otherwise the middle background is used, which replaces the
		// white color set above.
		if (MedicineActivity.is_large_screen){
            if (isFirst) {
                this.setBackgroundResource(R.drawable.answer_top_background);
            } else if (isLast) {
                this.setBackgroundResource(R.drawable.answer_bottom_background);
            } else {
                this.setBackgroundResource(R.drawable.answer_mid_background);
            }
		}
		else{
		    this.setBackgroundResource(R.drawable.answer_mid_background);
		}
		
		// The text takes the remaining width through weight 1.0, while the letter keeps its
		// wrapped size.
		LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT, 1.0f);
		text_params.setMargins(10, 10, 10, 10);
		addView(textViewAnsver, text_params);
		addView(textViewLetter, marker_params);
	}
	
	/**
	 * Umrechnen des Wertes von Pixels in Dpis um gleiche Groesse zu erhalten um verschiedene
	 * Pixel-Dichten
	 * 
	 * @param pixel
	 * @return
	 */
	private float getDip(int pixel){
        // Example: 24 dp at a density of 1.5 gives 36 px.
        float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, context.getResources().getDisplayMetrics());        
        return dip;
	}	
}

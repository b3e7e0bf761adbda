/*
 * Builds one clickable row for a multiple-choice answer, with the answer text on the left and a
 * checkbox image on the right. The Answer is stored as the view's tag so a click handler can find
 * it. onClick only swaps the checkbox image and leaves answer.checked for the caller to update.
 */
package com.jalreza.android.medicine_036.views.test;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;

/**
 * Anchekbox-Artikel Item in Test
 *
 */
public class AnswerCheckViewItem extends LinearLayout {
	
	MedicineActivity context;
	
	Answer answer;
	TextView textViewAnsver;
	ImageView imageViewCheckBox;
	
	/**
	 * Standard Konstruktor
	 * @param context
	 * @param answer
	 * @param isFirst
	 * @param isLast
	 */
	public AnswerCheckViewItem(MedicineActivity context, Answer answer, boolean isFirst, boolean isLast) {
		super(context);
		this.context = context;
		this.answer = answer;
		
        LinearLayout.LayoutParams marker_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        marker_params.setMargins(0, 10, 0, 10);
        
		textViewAnsver = new TextView(context);
		textViewAnsver.setTextColor(Color.BLACK);
		// getDip turns 16 dp into pixels, which are then set with COMPLEX_UNIT_PX; at a density of
		// 2.0 the text is 32 px tall.
		textViewAnsver.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDip(16));
		textViewAnsver.setText(answer.text);
		
		imageViewCheckBox = new ImageView(context);
		imageViewCheckBox.setBackgroundResource(answer.checked ? R.drawable.checkbox_plain_on : R.drawable.checkbox_plain_off);
		
		this.setClickable(true);
		this.setTag(answer);
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// On large screens the first and last rows get top and bottom backgrounds, and a row that
		// is both first and last takes the top one. Other screens always use the middle
		// background. Either way the resource replaces the white color set above.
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
		
		// A width of 1 with weight 1.0 makes the text take all the space the checkbox does not
		// need.
		LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT, 1.0f);
		text_params.setMargins(10, 10, 10, 10);
		addView(textViewAnsver, text_params);
		addView(imageViewCheckBox, marker_params);
	}
	
	/**
	 * Umrechnen des Wertes von Pixels in Dpis um gleiche Groesse zu erhalten um verschiedene
	 * Pixel-Dichten
	 * 
	 * @param pixel
	 * @return
	 */
	private float getDip(int pixel){
        float dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, context.getResources().getDisplayMetrics());        
        return dip;
	}
	
	/**
	 * Ereignis wenn das Item _checked wird
	 * @param checked
	 */
	public void onClick(boolean checked){
    	imageViewCheckBox.setBackgroundResource( checked ? R.drawable.checkbox_plain_on : R.drawable.checkbox_plain_off);
    }	
}

/*
 * Sums the scores of every checked answer in every group and fetches the stored result row for
 * that total. It then shows the row's text and image, with a title formatted with the total.
 */
package com.jalreza.android.medicine_036.views.test.results;

import android.database.Cursor;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

public class SchlafstorungenResults extends Results {

	public SchlafstorungenResults(int test_id,
                                  ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
		super(test_id, answersArray, mActivity);
	}

	@Override
	public void showResults() {
		int result=0;
		for(Answer[] answers: answersArray){
			
			for(Answer answer: answers){
				if(answer.checked)
					result+=answer.score;					
			}
		}
		
		String _resultTitle = null;
		String _resultText = null;
		String _image = null;
		DbWork dbWork = mActivity.getDB();
		// When no row matches the total, the title, text and image all stay null and are passed on
		// as null.
		Cursor data = dbWork.getResults(test_id,result);
		if(data!=null && data.moveToFirst()) {
			// The title column holds a format pattern; e.g. a total of 12 is inserted wherever the
			// pattern places the number.
			_resultTitle = 
				String.format(
					data.getString(data.getColumnIndex("title")), result
				);
			_resultText = data.getString(data.getColumnIndex("text"));
			_image = data.getString(data.getColumnIndex("image"));
		}
		if(data!=null)
			data.close();
		
		if(result > 15)
			_resultTitle = String.format("%s", _resultTitle);
		
		initwithResults(_resultText,_resultTitle,_image);
		
	}

}

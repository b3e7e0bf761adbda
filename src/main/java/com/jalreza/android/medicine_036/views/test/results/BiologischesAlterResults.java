/*
 * Turns a finished test into a biological-age result. It sums the scores of the checked answers,
 * adds that sum to the stored age bioparameter, and fetches the result row for the sum through
 * DbWork. The row's title, text and image then go to initwithResults.
 */
package com.jalreza.android.medicine_036.views.test.results;

import android.database.Cursor;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.BioParameter;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

/**
 * Biological age: the age entered in the test, older by the sum of the chosen answers' scores
 * (younger where scores are negative). The score picks the result row, whose title receives the
 * biological age.
 */
public class BiologischesAlterResults extends Results {

	public BiologischesAlterResults(int test_id, ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
		super(test_id, answersArray, mActivity);
	}

	@Override
	public void showResults() {
		int result = 0;
		for (Answer[] answers : answersArray) {
			for (Answer answer : answers) {
				if (answer.checked)
					result += answer.score;
			}
		}

		DbWork dbWork = mActivity.getDB();
		// The stored age is shifted by the score. For example, a stored 40 with checked scores 3
		// and -1 gives 42.
		int age = dbWork.getBioparameterValue(BioParameter.BIOPARAMETER_MY_AGE) + result;
		String _resultTitle = null;
		String _resultText = null;
		String _image = null;
		// The row is chosen by the score alone. The age only fills the title.
		Cursor data = dbWork.getResults(test_id, result);
		if (data != null && data.moveToFirst()) {
			// String.format puts the computed age into the title's placeholder.
			_resultTitle = String.format(data.getString(data.getColumnIndex("title")), age);
			_resultText = data.getString(data.getColumnIndex("text"));
			_image = data.getString(data.getColumnIndex("image"));
		}
		// The cursor is closed whether or not it had a row. With no row, all three strings stay
		// null and initwithResults receives nulls.
		if (data != null)
			data.close();

		initwithResults(_resultText, _resultTitle, _image);
	}
}

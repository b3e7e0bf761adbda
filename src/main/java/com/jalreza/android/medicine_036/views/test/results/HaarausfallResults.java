/*
 * Gives the hair loss test's results a type of their own while taking all of their behaviour from
 * SchlafstorungenResults.
 */
package com.jalreza.android.medicine_036.views.test.results;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.views.test.Answer;

import java.util.ArrayList;

/**
 * Hair loss test: the sum of the chosen answers' scores picks the result row, as for the sleep test.
 */
public class HaarausfallResults extends SchlafstorungenResults {

	/**
	 * Passes test_id, the answer groups and the activity to the parent unchanged. Nothing is added
	 * or overridden, so scoring and lookup are the parent's.
	 */
	public HaarausfallResults(int test_id, ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
		super(test_id, answersArray, mActivity);
	}
}

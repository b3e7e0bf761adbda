/*
 * Picks one of eleven result strings from two scores. The first is the score of the first answer
 * in the first group; the second is the score of the first answer in a second group, read only
 * when exactly two groups exist. No title or image is set; only the text is passed to
 * initwithResults.
 */
package com.jalreza.android.medicine_036.views.test.results;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

public class SonnenschutzResults extends Results {
	
	public SonnenschutzResults(int test_id,
                               ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
		super(test_id, answersArray, mActivity);
	}

	@Override
	public void showResults() {
		Answer[] answers;
		Answer answer;
		
		int result=0;
		int resultValueSonnenschutz=0;
		// An unchecked answer leaves its score at 0, and the first group must hold at least one
		// answer.
		answers = answersArray.get(0);
		
		answer = answers[0];
		if(answer.checked)
			result = answer.score;
		
		if(answersArray.size() == 2) {
			Answer[] answersSonnenschutz = answersArray.get(1);
			
			Answer answerSonnenschutz = answersSonnenschutz[0];
			if(answerSonnenschutz.checked)
				resultValueSonnenschutz = answerSonnenschutz.score;
		}
		
		String _resultText = null;
		String _resultTitle = null;
		String _image = null;
		
		// First scores 0 to 5 select strings 1 to 4 when the second score is 0, and strings 5 to 8
		// when it is 1; e.g. 3 with 1 gives string 7. Any other second score, or a first score
		// outside 0 to 8, leaves the text null.
		if(resultValueSonnenschutz == 0) {
			if(result == 0 || result == 1)
				_resultText = mActivity.getString(R.string.sonnenschutz_results1);
			else if(result == 2)
				_resultText = mActivity.getString(R.string.sonnenschutz_results2);
			else if(result == 3 || result == 4)
				_resultText = mActivity.getString(R.string.sonnenschutz_results3);
			else if(result == 5)
				_resultText = mActivity.getString(R.string.sonnenschutz_results4);
		}
		else if(resultValueSonnenschutz == 1) {
			if(result == 0 || result == 1)
				_resultText = mActivity.getString(R.string.sonnenschutz_results5);
			else if(result == 2)
				_resultText = mActivity.getString(R.string.sonnenschutz_results6);
			else if(result == 3 || result == 4)
				_resultText = mActivity.getString(R.string.sonnenschutz_results7);
			else if(result == 5)
				_resultText = mActivity.getString(R.string.sonnenschutz_results8);
		}
		
		//extra results
		if(result == 6)
			_resultText = mActivity.getString(R.string.sonnenschutz_results9);
		else if(result == 7)
			_resultText = mActivity.getString(R.string.sonnenschutz_results10);
		else if(result == 8)
			_resultText = mActivity.getString(R.string.sonnenschutz_results11);
		
 		initwithResults(_resultText,_resultTitle,_image);
	}
	
	
}

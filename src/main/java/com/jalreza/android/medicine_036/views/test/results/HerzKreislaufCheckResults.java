/*
 * Scores a test from stored body values and the checked answers, then shows the matching stored
 * result. showResults adds BMI points to the scores of the checked answers and collects one
 * description block for each checked answer. It uses the total to fetch a result row through
 * getResults, then hands that row's text, title and image to initwithResults.
 */
package com.jalreza.android.medicine_036.views.test.results;

import android.database.Cursor;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.views.profile.BMICalculator;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

public class HerzKreislaufCheckResults extends Results {

	public HerzKreislaufCheckResults(int test_id,
                                     ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
		super(test_id, answersArray, mActivity);
	}

	@Override
	public void showResults() {
		int result=0;
		StringBuilder descAnswersStr = new StringBuilder(
				"<div style=\"margin-bottom:20px;\"></div>");
		
		DbWork dbWork = mActivity.getDB();
		int age = dbWork.getBioparameterValue(0); 
		int my_height = dbWork.getBioparameterValue(2);
		int weight = dbWork.getBioparameterValue(1); 
		float bmi = BMICalculator.calcBmiForWeight(weight, my_height); 
		
		// BMI below 25 adds nothing, 25 to below 30 adds 2 points, 30 and more adds 4, before the
		// answer scores are added.
		if(bmi < 25.0f)
			result=0;
		else if(bmi < 30.0f)
			result+=2;
		else 
			result+=4;
		
		// The group number selects the first question's description: it is the row numbered grp-1
		// for that question in the answers table, so group 1 reads number 0.
		int grp = BMICalculator.bmiGroupForAge(age, my_height, weight);
		// Only the first Answer of each group is examined, and empty groups are skipped; e.g. a
		// BMI of 27 gives 2 points, and checked answers scoring 3 and 1 raise the total to 6.
		for(int i=0; i<answersArray.size();i++){
			Answer[] answers = answersArray.get(i);
			if(answers.length==0) continue;
			Answer answer = answers[0];
			
			if(answer.checked) {
				result+=answer.score;
				
				//first question - special answers for different groups
				if(i==0){
					String queryFirst = 
						String.format(
							"SELECT result_description FROM %s WHERE question_id=%d AND number=%d AND %s ORDER BY number",
							"answers", answer.question_id, grp-1, MedicineActivity.getWhereLocaleQ()
						);
					Cursor ans_data = dbWork.executeQuery(queryFirst);
					// If no row matches, no block is added for the first question, though its
					// score has already been counted.
					if(ans_data!=null && ans_data.moveToFirst())
						descAnswersStr.append(
								String.format("<div style=\"margin-bottom:20px;\">%s</div>", ans_data.getString(0))
						);
					if(ans_data!=null)
						ans_data.close();
				}
				else {
					descAnswersStr.append(
							String.format("<div style=\"margin-bottom:20px;\">%s</div>", answer.result_description)
					);
				}
			}
		}
		
		String _image = null;
		String _resultTitle = null;
		String _resultText = null;
		Cursor data = dbWork.getResults(test_id,result);
			
		if(data!=null && data.moveToFirst()) {
			// The stored title is a format string that receives the total score as its argument.
			_resultTitle = 
				String.format(
					data.getString(data.getColumnIndex("title")), result
				);
			_resultText = data.getString(data.getColumnIndex("text"));
			_image = data.getString(data.getColumnIndex("image"));
		}
		if(data!=null)
			data.close();
		
		_resultText = _resultText + String.format("<br />%s",descAnswersStr);
		
		initwithResults(_resultText,_resultTitle,_image);
		
	}
	
}

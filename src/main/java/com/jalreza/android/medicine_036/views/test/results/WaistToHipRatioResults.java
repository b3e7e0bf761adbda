/*
 * Rates the waist-to-hip ratio from stored body values and ignores the answers. The ratio and the
 * sex pick a result id of 0, 1 or 2, and the title shows the ratio. The id then selects an icon
 * file and a color. initwithResults shows the text, title and icon, and colorResults then applies
 * the color to a separate rating label.
 */
package com.jalreza.android.medicine_036.views.test.results;

import android.graphics.Color;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

public class WaistToHipRatioResults extends Results {

	public WaistToHipRatioResults(int test_id,
                                  ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
		super(test_id, answersArray, mActivity);
	}

	@Override
	public void showResults() {
		int waist, hip, resultId;
		boolean gender; //man is true
		float k;
		String result_title, result, result_wth;
		
		DbWork dbWork = mActivity.getDB();
		waist = dbWork.getBioparameterValue(3); 
		hip = dbWork.getBioparameterValue(4);
		gender = dbWork.getBioparameterValue(5) == 0;
		// The integer inputs are cast to float so the ratio keeps its fraction; a hip value of 0
		// with a positive waist gives infinity, which lands in the first branch below.
		k =  (float)waist / hip;
		
		resultId = 1;
		
		//initialize by average
		result_wth = mActivity.getString(R.string.waisttohip_results1);
		result_title = String.format(
				mActivity.getString(R.string.waisttohip_results4)+": %5.1f",k
		);
		result = mActivity.getString(R.string.waisttohip_results5);
		
		// The ratio limits are checked first, and waist size decides only between them; e.g. a
		// woman with waist 90 and hip 110 has a ratio of 0.818. That is neither at least 0.85 nor
		// below 0.7, so the waist over 88 gives id 2.
		if((gender && k >= 1.0) || (!gender && k >= 0.85) ) {
			resultId = 2;
			result_wth = mActivity.getString(R.string.waisttohip_results2);
			result = mActivity.getString(R.string.waisttohip_results6);
		}
		else if((gender && k < 0.8) || (!gender && k < 0.7)) {
			resultId = 0;
			result_wth = mActivity.getString(R.string.waisttohip_results3);
			result = mActivity.getString(R.string.waisttohip_results7);
		}
		else if(gender && waist > 102) {
			resultId = 2;
			result_wth = mActivity.getString(R.string.waisttohip_results2);
			result = mActivity.getString(R.string.waisttohip_results8);			
		}
		else if(!gender && waist > 88) {
			resultId = 2;
			result_wth = mActivity.getString(R.string.waisttohip_results2);
			result = mActivity.getString(R.string.waisttohip_results9);
		}
		
		String _image = "";
		int setColor = Color.BLACK;
	 	
		switch (resultId){
		case 0:
			_image = "WaistToHip_2_icon.png";
			setColor = 0xffd75410;
			break;
		case 1:
			_image = "WaistToHip_3_icon.png";
			setColor = 0xff191c3b;
			break;
		case 2:
			_image = "WaistToHip_1_icon.png";
			setColor = 0xff9c0013;
			break;
		}

 		initwithResults(result,result_title,_image);
		colorResults(setColor,result_wth);
	}

}

/*
 * Chooses the Results subclass for a test id and builds it with the id, the collected answers and
 * the activity. Each handled id constant maps to one case in getResults, which returns the new
 * object for the caller to run showResults on. Any id without a case gives null, so callers must
 * check the result before using it.
 */
package com.jalreza.android.medicine_036.views.test;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.views.test.results.AlkoholRisikotestResults;
import com.jalreza.android.medicine_036.views.test.results.AllergieRisikotestResults;
import com.jalreza.android.medicine_036.views.test.results.AlzheimerTestResults;
import com.jalreza.android.medicine_036.views.test.results.BiologischesAlterResults;
import com.jalreza.android.medicine_036.views.test.results.BluthochdruckRisikotestResults;
import com.jalreza.android.medicine_036.views.test.results.BurnoutTestResults;
import com.jalreza.android.medicine_036.views.test.results.DiabetesRisikotestResults;
import com.jalreza.android.medicine_036.views.test.results.FitnesstestResults;
import com.jalreza.android.medicine_036.views.test.results.GeistigeFitnessResults;
import com.jalreza.android.medicine_036.views.test.results.HaarausfallResults;
import com.jalreza.android.medicine_036.views.test.results.HauttypentestResults;
import com.jalreza.android.medicine_036.views.test.results.HerzKreislaufCheckResults;
import com.jalreza.android.medicine_036.views.test.results.SchlafstorungenResults;
import com.jalreza.android.medicine_036.views.test.results.SonnenschutzResults;
import com.jalreza.android.medicine_036.views.test.results.WaistToHipRatioResults;

import java.util.ArrayList;

/**
 * Factory's Klasse, um richtige Ergebnisklasse zu finden
 */
public class ResultsFactory {
	/**
	 * Test ids run from 0 to 16 without gaps. getResults switches on these values, so changing one
	 * changes which class a stored id picks.
	 */
	public final static int ALKOHOL_RISIKOTEST = 0;
	public final static int ALLERGIE_RISIKOTEST = 1;
	public final static int ALZHEIMER_TEST = 2;
	public final static int BIOLOGISCHES_ALTER = 3;
	public final static int BLUTHOCHDRUCK_RISIKOTEST = 4;
	public final static int BMI_RECHNER = 5;
	public final static int BURNOUT_TEST = 6;
	public final static int DIABETES_RISIKOTEST = 7;
	public final static int FITNESSTEST = 8;
	public final static int GEISTIGE_FITNESS = 9;
	public final static int HAARAUSFALL = 10;
	public final static int HAUTTYPENTEST = 11;
	public final static int HERZ_KREISLAUF_CHECK = 12;
	public final static int KALORIENVERBRAUCHS_CHECK = 13;
	public final static int SCHLAFSTORUNGEN = 14;
	public final static int SONNENSCHUTZ = 15;
	public final static int WAIST_TO_HIP_RATIO_RECHNER = 16;
	
	/**
	 * Die Klasse finden, die das ergebnis der Test berechnen sollte
	 * 
	 * @param test_id
	 * @param ansverList
	 * @param mActivity
	 * @return
	 */
	public static Results getResults(int test_id, ArrayList<Answer[]> ansverList, MedicineActivity mActivity) {
		Results res = null;

		// Every subclass gets the same three arguments. A new test needs both a new constant and a
		// new case here; otherwise its id falls to default.
		switch (test_id) {
		case ALKOHOL_RISIKOTEST:
			res = new AlkoholRisikotestResults(test_id, ansverList, mActivity);
			break;
			
		case ALLERGIE_RISIKOTEST:
			res = new AllergieRisikotestResults(test_id, ansverList, mActivity);
			break;
			
		case ALZHEIMER_TEST:
			res = new AlzheimerTestResults(test_id, ansverList, mActivity);
			break;
		
		case BIOLOGISCHES_ALTER:
			res = new BiologischesAlterResults(test_id, ansverList, mActivity);
			break;
			
		case BLUTHOCHDRUCK_RISIKOTEST:
			res = new BluthochdruckRisikotestResults(test_id, ansverList, mActivity);
			break;
	
		case BURNOUT_TEST:
			res = new BurnoutTestResults(test_id, ansverList, mActivity);
			break;
			
		case DIABETES_RISIKOTEST:
			res = new DiabetesRisikotestResults(test_id, ansverList, mActivity);
			break;
			
			
		case FITNESSTEST:			
			res = new FitnesstestResults(test_id, ansverList, mActivity);
			break;
			
		case GEISTIGE_FITNESS:
			res = new GeistigeFitnessResults(test_id, ansverList, mActivity);
			break;
			
		case HAARAUSFALL:
			res = new HaarausfallResults(test_id, ansverList, mActivity);
			break;
			
		case HAUTTYPENTEST:
			res = new HauttypentestResults(test_id, ansverList, mActivity);
			break;
		
		case HERZ_KREISLAUF_CHECK:
			res = new HerzKreislaufCheckResults(test_id, ansverList, mActivity);
			break;
			
		case SCHLAFSTORUNGEN:
			res = new SchlafstorungenResults(test_id, ansverList, mActivity);
			break;

		case SONNENSCHUTZ:			
			res = new SonnenschutzResults(test_id, ansverList, mActivity);
			break;
		case WAIST_TO_HIP_RATIO_RECHNER:
			res = new WaistToHipRatioResults(test_id, ansverList, mActivity);
			break;
		// Unmatched ids leave res null, for example 5 for BMI_RECHNER or 13 for
		// KALORIENVERBRAUCHS_CHECK, and null is returned.
		default:
			break;
		}
		
		// The object is only built here, not shown; nothing in this method calls showResults.
		return res;
	}
}

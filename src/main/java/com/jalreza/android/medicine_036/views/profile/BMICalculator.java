/*
 * Computes body mass index from kilograms and centimetres and classifies it against age-dependent
 * tables. An age selects a row of minBMI and maxBMI (19–24, 25–34, 35–44, 45–54, 55–64, and every
 * other age, including under 19, in the last row). The second index is the BMI group.
 * bmiGroupForAge compares a BMI against the group upper bounds in order, and the normal weight
 * range is the group 1 bounds multiplied by the square of the height in metres.
 */
package com.jalreza.android.medicine_036.views.profile;

public class BMICalculator 
{
	// Rows: age groups; columns: upper/lower bounds of the BMI groups.
	private static float[][] minBMI = 
		{{10f, 18.5f, 24.1f, 30f}, 
			{12f, 20f, 25.1f, 30f},
			{13f, 21f, 26.1f, 30f}, 
			{14f, 22f, 27.1f, 30f},
			{15f, 23f, 28.1f, 30f}, 
			{14f, 22f, 27f, 30f}};
	
	private static float[][] maxBMI = 
		{{18.5f, 24f, 29.9f, 39f}, 
			{20f, 25f, 29.9f, 39f},
			{20f, 26f, 29.9f, 39f}, 
			{20f, 27f, 29.9f, 39f},
			{20f, 28f, 29.9f, 39f}, 
			{20f, 26.9f, 29.9f, 39f}};
	
	public static float normalMinWeightForAge(int age, int height)
	{
		// Example: age 30 and 180 cm give row 1, so 20 × 1.8² = 64.8 kg; the matching maximum is
		// 25 × 3.24 = 81 kg.
		return (float) (normalMinBMIForAge(age) * Math.pow(height / 100.0, 2));
	}
	
	public static float normalMaxWeightForAge(int age, int height)
	{
		return (float) (normalMaxBMIForAge(age) * Math.pow(height / 100.0, 2));
	}
	
	/**
	 * 
	 * @param kg weight in kgs.
	 * @param cm height in cm.
	 */
	
	public static float calcBmiForWeight(int kg, int cm)
	{
		// Returns 1 when either input is zero, so there is no division by zero. Example: 70 kg and
		// 175 cm give 70 / 3.0625 ≈ 22.86.
		float ret = 1;
		if (kg != 0 && cm != 0)
		{
			float height = (float) ((float)cm / 100.0); // in m.
			ret = (float) ((float) kg / Math.pow(height, 2));
		}
		return ret;
	}
	
	public static float minBMIforAge(int age, int result)
	{
		int col;
		// col selects the table row; ages below 19 or above 64 fall through to the last row.
		if (age >= 19 && age <=24)
			col = 0;
		else if (age > 24 && age <=34)
			col = 1;
		else if (age > 34 && age <=44)
			col = 2;
		else if (age > 44 && age <=54)
			col = 3;
		else if (age > 54 && age <=64)
			col = 4;
		else
			col = 5;
		
		// result must be 0 to 3, or the array access throws.
		return minBMI[col][result];
	}
	
	public static float maxBMIforAge(int age, int result)
	{
		int col;
		if (age >= 19 && age <=24)
			col = 0;
		else if (age > 24 && age <=34)
			col = 1;
		else if (age > 34 && age <=44)
			col = 2;
		else if (age > 44 && age <=54)
			col = 3;
		else if (age > 54 && age <=64)
			col = 4;
		else
			col = 5;
		
		return maxBMI[col][result];
	}
	
	public static int bmiGroupForAge(int age, int cm, int kg)
	{
		float bmi = calcBmiForWeight(kg, cm);
		// Only the first three upper bounds are checked, and the returned group is 1-based.
		// Example: age 30 and BMI 22.86 is not below 20 but is below 25, so the result is 2. Any
		// BMI of 29.9 or more returns 4.
		for (int i = 0; i < 3; i++)
		{
			float maxSysOfGroup = maxBMIforAge(age, i);
			if (bmi < maxSysOfGroup)
				return i+1;
		}
		return 4;
	}
	
	/**
	 * Group 1 is the normal range used for the weight limits.
	 */
	private static float normalMinBMIForAge(int age)
	{
		return minBMIforAge(age, 1);
	}
	
	private static float normalMaxBMIForAge(int age)
	{
		return maxBMIforAge(age, 1);
	}
}

/*
 * Compound control that inflates a wheel picker with a header text, two step buttons and an accept
 * button. The step buttons share one listener that moves the wheel one position with animation
 * while staying inside the adapter's range. The owner sets the accept action and the header text,
 * and reads the chosen value through getWheelView.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;

import kankan.wheel.widget.WheelView;

public class BMIWheelCtrl extends LinearLayout {

	private Context mContext;
	private LayoutInflater mInflater;
	private WheelView wheelView;
	private Button btOneUp;
	private Button btOneDown;
	private Button btAccept;
	private TextView bmiText;

	public BMIWheelCtrl(Context context, AttributeSet attrs) {

		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is resolved by name through MedicineActivity.getLayoutId, and the views
		// looked up below must exist in it.
		mInflater.inflate(MedicineActivity.getLayoutId("bmi_wheel_view_ctrl"), this);
		wheelView = (WheelView) findViewById(R.id.bmiWheelView);
		btOneUp = (Button)findViewById(R.id.bmiLeft);
		btOneUp.setOnClickListener(controlClickListener);
		btOneDown = (Button)findViewById(R.id.bmiRight);
		btOneDown.setOnClickListener(controlClickListener);
		btAccept = (Button)findViewById(R.id.bmiAccept);
		bmiText = (TextView)findViewById(R.id.bmiText);
	}

	private OnClickListener controlClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The left button steps back one position; at position 0 nothing happens.
			if(v.getId() == R.id.bmiLeft){
				int curPosition = wheelView.getCurrentItem();
				if (curPosition >= 1)
					wheelView.setCurrentItem(curPosition - 1, true);
			}
			else if(v.getId() == R.id.bmiRight){
				int curPosition = wheelView.getCurrentItem();
				// Steps forward only below the last index: with 10 items the check allows
				// positions up to 8, which move to 9.
				if (curPosition <= wheelView.getViewAdapter().getItemsCount()-2)
					wheelView.setCurrentItem(curPosition + 1, true);
			}
		}
	};

	/**
	 * Accept has no listener until the owner sets one here.
	 */
	public void setAcceptListener(OnClickListener listener){
		btAccept.setOnClickListener(listener);		
	}

	public void setNameBmiHeader(String headerName){
		bmiText.setText(headerName);
	}
	
	public WheelView getWheelView(){
		return wheelView;
	}
}

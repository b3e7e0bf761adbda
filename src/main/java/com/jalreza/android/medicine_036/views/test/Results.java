/*
 * Base for test result screens. A subclass works out a result from the collected answers in
 * showResults, then calls initwithResults to replace the test view's first tab with the results
 * layout, and may call colorResults afterwards. The constructor casts the current middle view to
 * TestView, so that view must be a TestView when results are created. The layout's next button
 * logs a repeat event and restarts the test.
 */
package com.jalreza.android.medicine_036.views.test;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class Results {
	protected MedicineActivity mActivity;
	protected int test_id = -1;
	protected ArrayList<Answer[]> answersArray;
	
	private TestView testView;
	private LayoutInflater inflater;
	
	public abstract void showResults();
	
	public Results(int test_id, ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
		this.test_id = test_id;
		this.answersArray = answersArray;
		this.mActivity = mActivity;
		testView = (TestView) mActivity.getMiddleView();
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Clears the tab before inflating, so earlier content is gone. A null or empty image or title
	 * hides that view. A failed image load only prints the trace, which leaves the image view
	 * visible but empty.
	 */
	protected void initwithResults(String _resultText, String _resultTitle, String _image){	
		LinearLayout tab1 = testView.getTab1();
		tab1.removeAllViews();
		tab1.addView(inflater.inflate(MedicineActivity.getLayoutId("test_results_layout"), null), 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		TextView textViewResultTitle = (TextView)tab1.findViewById(R.id.textViewResultTitle);
		ImageView imageViewResult = (ImageView)tab1.findViewById(R.id.imageViewResult);
		WebView webViewResult = (WebView)tab1.findViewById(R.id.webViewResult);
		Button buttonNext = (Button)tab1.findViewById(R.id.buttonNext);
		
		if(_image == null || _image.length()==0){
			imageViewResult.setVisibility(View.GONE);
		}else{
			try {
				// Image names are relative to the assets' test folder, so "x.png" loads
				// "test/x.png".
				imageViewResult.setImageBitmap(getBitmapFromAsset("test/"+_image));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(_resultTitle == null || _resultTitle.length()==0){
			textViewResultTitle.setVisibility(View.GONE);
		}else{
			textViewResultTitle.setText(_resultTitle);
		}
		
		webViewResult.setBackgroundColor(Color.TRANSPARENT);
		// A null text (no result for the score) shows an empty page. The two characters backslash
		// and n become an HTML break, so "a\nb" written that way shows as two lines.
		String res = _resultText == null ? "" : _resultText.replace("\\n", "<br />");
		webViewResult.loadDataWithBaseURL("fake://not/needed", res, "text/html", "utf-8", "");
		
        buttonNext.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View button) {                    
                EasyTracker.getTracker().trackEvent("TestRepeat", testView.trackingName, null, -1);
                testView.restartTest();
            }
        });
	}

	/**
	 * Must run after initwithResults, because it looks up views inside the inflated results
	 * layout. It shows the second title line and gives both titles the same color.
	 */
	protected void colorResults(int color, String result_wth){
		LinearLayout tab1 = testView.getTab1();
		TextView textViewResultTitle = (TextView)tab1.findViewById(R.id.textViewResultTitle);
		textViewResultTitle.setTextColor(color);
		TextView textViewResultTitleWth = (TextView)tab1.findViewById(R.id.textViewResultTitleWth);
		textViewResultTitleWth.setVisibility(View.VISIBLE);
		textViewResultTitleWth.setTextColor(color);
		textViewResultTitleWth.setText(result_wth);
	}
	
	/**
	 * Opens the asset, decodes it into a bitmap and closes the stream. An IOException from open
	 * reaches the caller.
	 */
	private Bitmap getBitmapFromAsset (String strName) throws IOException	{
		   AssetManager assetManager = mActivity.getAssets();

		   InputStream istr = assetManager.open(strName);
		   Bitmap bitmap = BitmapFactory.decodeStream(istr);
		   istr.close();

		   return bitmap;
		}
}

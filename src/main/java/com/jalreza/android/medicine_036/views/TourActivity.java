/*
 * Shows a swipeable tour of fixed images inside the shared content area. The constructor swaps in
 * the tour layout, records a page view, picks the image list by screen size and then wires the
 * gallery, whose adapter reads that list, so the list must be set before initLayout runs. Both the
 * on-screen back button and the device back button return to the start screen.
 */
package com.jalreza.android.medicine_036.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class TourActivity extends MiddleViewTemplate {

	private MedicineActivity mActivity;
	/**
	 * Drawable ids in display order: six large images on large screens, seven otherwise; getCount
	 * returns its length, so the gallery shows that many items.
	 */
	private Integer[] mImageIds;
	/**
	 * Kept as a field so setCurrent can move the selection after construction.
	 */
	Gallery g;
	
	public TourActivity( MedicineActivity activity, HashMap<String, Object> data )
	{		
		super(activity, R.string.topPanelLabelTour, false, -1, -1);
		mActivity = activity;
		final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("tour_view"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		EasyTracker.getTracker().trackPageView("/Start/Tour");

		if (MedicineActivity.is_large_screen){
			mImageIds = new Integer[] { R.drawable.tour_01_large, R.drawable.tour_02_large, R.drawable.tour_03_large,
				R.drawable.tour_04_large, R.drawable.tour_05_large, R.drawable.tour_06_large };
		}else{
			mImageIds = new Integer[] { R.drawable.tour_01, R.drawable.tour_02, R.drawable.tour_03,
					R.drawable.tour_04, R.drawable.tour_05, R.drawable.tour_06, R.drawable.tour_07 };
		}
		// Runs after mImageIds is assigned because the adapter created there reads the array for
		// its count and images.
		initLayout();
	}	
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_TOUR;
	}
	
	private void initLayout(){
		// Tour Gallery
        g = (Gallery)mActivity.findViewById(R.id.gallery);
        g.setAdapter(new ImageAdapter(mActivity));

        // Clicks on gallery items do nothing
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			public void onItemClick(AdapterView parent, View v, int position, long id) {
			}
		});
        
		Button button = (Button)mActivity.findViewById(R.id.TourViewBackButton);
		button.setOnClickListener(backClickListener);
		
		// Disable progress bar views
        LinearLayout pr = (LinearLayout)mActivity.findViewById(R.id.ProgressLayout);
        // The tour loads nothing, so its progress section is hidden right away.
        pr.setVisibility(View.GONE);        
	}
	
	/**
	 * pos should lie in 0..getCount()-1 for the current image set: on a small screen 6 selects the
	 * seventh image, while a large screen has only indices 0 to 5.
	 */
	public void setCurrent(int pos) {
		g.setSelection(pos);
    }

	private class ImageAdapter extends BaseAdapter
    {
    	    int mGalleryItemBackground;
    	    
    	    private Context mContext;
    	    private LayoutInflater factory;

    	    public ImageAdapter(Context c) 
    	    {
    	            mContext = c;
    	    }

    	    public int getCount() {
    	            return mImageIds.length;
    	    }

    	    public Object getItem(int position) {
    	            // Items carry no data beyond their index, so position serves as both item and
    	            // id.
    	            return position;
    	    }

    	    public long getItemId(int position) {
    	            return position;
    	    }

    	    public View getView(int position, View convertView, ViewGroup parent) 
    	    {
    	            // Builds a new ImageView on every call, stretched with FIT_XY to fill the
    	            // gallery cell.
    	            ImageView prodView = new ImageView(mContext);
    	            prodView.setScaleType(ImageView.ScaleType.FIT_XY);
    	            prodView.setLayoutParams(new Gallery.LayoutParams(
    	                            ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
    	            
    	            prodView.setAdjustViewBounds(true);
    	            prodView.setImageResource(mImageIds[position]);            

    	            return prodView;
    	    }
    }
		
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			startMedicineActivity();
		}
	};
		
	/**
	 * Leave the tour
	 */
	private void startMedicineActivity(){
		// Returns to the start screen; handleBackBtn does the same, so both back paths agree.
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_START);
	}
	
	@Override
	public void handleBackBtn(){
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_START);
	}
}

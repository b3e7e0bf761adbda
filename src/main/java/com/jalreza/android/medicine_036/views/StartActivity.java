/*
 * Runs the start screen: it swaps the content area for the splash/start layout, wires its buttons
 * and fills the tip-of-the-day text from the database. When the incoming data carries the
 * EXTRA_START_SPLASH key, the splash stays up while a low-priority thread opens the database,
 * warms the collator and starts the tip load, then posts hideSplash back through mHandler after at
 * least two seconds. Without that key the splash is hidden at once and only the tip load runs.
 * Worker threads never touch views directly; they post results or an error dialog through
 * mHandler, and a failure in either thread ends the activity once the dialog is confirmed.
 */
package com.jalreza.android.medicine_036.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.MedDBUpdater;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;
import com.jalreza.android.medicine_036.helpers.EllipsizingTextView;

import java.util.HashMap;

/**
 * Cares about all operations at the Start Screen
 */
public class StartActivity extends MiddleViewTemplate {
	
	/**
	 * Created without an explicit Looper, so it delivers to the looper of the thread that
	 * initialises this class; the worker threads here use it to run view updates and dialogs.
	 */
	public static final Handler mHandler = new Handler();
	private MedicineActivity mActivity;
	
	private EllipsizingTextView textViewTips;
	private Button buttonTip;
	/**
	 * True only when the constructor saw the EXTRA_START_SPLASH key; hideSplash reads it to decide
	 * whether panels hidden for the splash must be restored.
	 */
	private boolean splash=false;
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_START;
	}
	
	public StartActivity( MedicineActivity activity, HashMap<String, Object> data )
	{		
		super(activity, R.string.topPanelLabelStart, false, -1, -1);
		mActivity = activity;
		
		// Hidden here and shown again by the tip, symptom and main-menu handlers, so the start
		// screen itself has no bottom panel.
		mActivity.hideBottomPanel();
		
		final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// Clears whatever screen was shown before, so the start layout becomes the only child of
		// the content area.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("splash_start_screen_view"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		if (data!=null && data.containsKey("EXTRA_START_SPLASH"))
			splash= true;
		
		// On small screens the top panel is always hidden on the start screen; on large screens
		// only while the splash is up.
		if (!MedicineActivity.is_large_screen || splash)
			mActivity.getLinearLayoutTop().setVisibility(View.GONE);
		
		if (splash){
			if (MedicineActivity.is_large_screen)
				((LinearLayout)mActivity.findViewById(R.id.linearLayoutLargeScreenPanel)).setVisibility(View.GONE);
			loadDBInThread();
		}
		
		// Must run before hideSplash and the tip thread, since those look up views from the layout
		// inflated above and setTextViewTips uses the fields set here.
		initLayout();
		
		if (!splash) {
			hideSplash();
			setDayTipInThread();
		}
				
	}	
	
	private void loadDBInThread()
	{
		Thread updaterThread = new Thread() 
		{
	        public void run() 
	        {	        	
	            try {
	            
	    			long lstartTime = System.currentTimeMillis();
	    			// A DbWork is built and closed straight away with nothing queried, so this
	    			// step is there for its construction, and an exception from it leads to the
	    			// dialog below.
	    			DbWork dbWork = new DbWork(mActivity );
	    			dbWork.closeDB();
	            
	    			System.out.println("Time: " + (System.currentTimeMillis() - lstartTime));
	    			
	    			// Called only for its side effect; the returned collator is discarded.
	    			CustomTableView.getCollator();
	    			
	    			// Starts a separate thread for the tip, so this thread does not wait for the
	    			// tip query or the daily update before the splash timer.
	    			setDayTipInThread();
	    			
	    			// Keep the splash screen up for at least two seconds
	    			while ((System.currentTimeMillis()-lstartTime) < 2000l)
	    			{
	    				try
	    				{
	    					// Polls in 100 ms steps; if loading took 500 ms the loop sleeps about
	    					// 15 times before falling through. Interrupts are swallowed, so the
	    					// wait cannot be cut short.
	    					sleep(100);
	    				}
	    				catch (InterruptedException e) {
	    					
	    				}
	    			}
	    			
	    			// hideSplash changes views, so it is posted to mHandler instead of being
	    			// called from this thread.
	    			mHandler.post( new Runnable() {
	    				
	    				public void run()
	    				{
	    					hideSplash();
	    		    	}	    				
	    			});
	    			
	    		}
	            catch (Exception e) {
	        		e.printStackTrace();
	        		mHandler.post( new Runnable() {
	        			
	        			public void run()
	        			{
	        				final AlertDialog customDialog = new AlertDialog.Builder(mActivity).create();
	        				customDialog.setMessage(mActivity.getString(R.string.sd_card_msg));
	        				// Not cancelable, so the only way out is OK, which finishes the
	        				// activity.
	        				customDialog.setCancelable(false);
	        				customDialog.setButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener()
	        				{
	        					public void onClick(DialogInterface dialog, int which)
	        					{
	        						mActivity.finish();
	        					}
	        				});
	        				customDialog.show();
	        	    	}	    				
	        		});
	        	}
            }
	    };
        // Lowest priority so the loading competes as little as possible with the UI thread.
        updaterThread.setPriority(Thread.MIN_PRIORITY);
        updaterThread.start();	        
	}
	
	public void hideSplash()
	{
	    mActivity.findViewById(R.id.linearLayoutSplash).setVisibility(View.GONE);
		// Restores the panels the constructor hid for the splash; outside splash mode only the
		// small-screen top panel was hidden, and it stays hidden.
		if (splash && MedicineActivity.is_large_screen){
			((LinearLayout)mActivity.findViewById(R.id.linearLayoutLargeScreenPanel)).setVisibility(View.VISIBLE);
			mActivity.getLinearLayoutTop().setVisibility(View.VISIBLE);
		}
	}
	
	private void initLayout()
	{
		buttonTip = (Button)mActivity.findViewById(R.id.buttonTips);
		buttonTip.setOnClickListener(buttonTipListener);
		
		Button buttonSymptome = (Button)mActivity.findViewById(R.id.buttonSymptome);
		buttonSymptome.setOnClickListener(buttonSymptomeListener);
		
        Button buttonSymptome2 = (Button)mActivity.findViewById(R.id.buttonSymptome2);
        buttonSymptome2.setOnClickListener(buttonSymptomeListener);
	
		Button buttonMainMenu = (Button)mActivity.findViewById(R.id.buttonMainMenu);
		buttonMainMenu.setOnClickListener(buttonMainMenuListener);
		
		Button buttonTour = (Button)mActivity.findViewById(R.id.buttonTour);
		buttonTour.setOnClickListener(buttonTourListener);
		
        Button buttonImpressum = (Button)mActivity.findViewById(R.id.buttonImpressum);
        buttonImpressum.setOnClickListener(buttonImpressumListener);
		
		// Both tip views stay invisible until setTextViewTips reveals them after a non-empty tip
		// is found; if none is found they remain hidden.
		textViewTips = (EllipsizingTextView)mActivity.findViewById(R.id.textViewTip);		
		
		// Hide the "Tip of the day" views
		buttonTip.setVisibility(View.INVISIBLE);
		textViewTips.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Load today's tip, running the daily tip update if it is missing
	 */
	private void setDayTipInThread()
	{
		new Thread() 
		{
	        public void run() 
	        {
				try 
				{
					DbWork db = new DbWork(mActivity);
					Cursor cursor = db.getTodayTip();				
					MedDBUpdater dbUpdater = null;
					
					// No row for today: run the daily tip update, then re-query today's tip if it
					// succeeded, or fall back to getLastTodayTip if it did not.
					if (cursor == null || !cursor.moveToFirst())
					{
						// The empty cursor is closed before the variable is replaced by the next
						// query.
						if (cursor != null)
							cursor.close();
						
						dbUpdater = new MedDBUpdater(mActivity);
						
						if (dbUpdater.doDailyTipUpdate(db))
							cursor = db.getTodayTip();
						else
							cursor = db.getLastTodayTip();
					}
					
					if (cursor != null && cursor.moveToFirst()) 
					{						
						int desInd = cursor.getColumnIndex("description");
						final String result = cursor.getString(desInd);
						// Null or empty descriptions are skipped, leaving the tip views hidden.
						if (result != null && result.length() > 0)
						{
					        mHandler.post(new Runnable() {
			        			
			        			public void run()
			        			{
			        				setTextViewTips(result);
			        		    }	    				
			        		});
						}
						
					}
					
					if (cursor!=null)
						cursor.close();
					
					// dbUpdater is only created when today's tip was missing, so the video update
					// runs only in that case, after the tip has been posted.
					if (dbUpdater!=null)
					{
						long time = System.currentTimeMillis();
					    dbUpdater.doVideoUpdate(db);
					    Log.i("MedDBUpdater", "doVideoUpdate: " + (System.currentTimeMillis() - time));
					}
					
					db.closeDB();
				}
				catch (Exception e) {
	        		// Any failure in the query or the updates shows the same blocking dialog as
	        		// the splash loader.
	        		mHandler.post( new Runnable() {
		        			
		        			public void run()
		        			{
		        				final AlertDialog customDialog = new AlertDialog.Builder(mActivity).create();
		        				customDialog.setMessage(mActivity.getString(R.string.sd_card_msg));
		        				customDialog.setCancelable(false);
		        				customDialog.setButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener()
		        				{
		        					public void onClick(DialogInterface dialog, int which)
		        					{
		        						mActivity.finish();
		        					}
		        				});
		        				customDialog.show();
		        	    	}	    				
		        		});
	        	}
			}
		}.start();
	}	

	private void setTextViewTips(String tips){

		try{
			
			// The null check lets the layout omit the progress bar.
			ProgressBar pBar = (ProgressBar)mActivity.findViewById(R.id.progressBarTip);
			if (pBar!=null)
				pBar.setVisibility(View.GONE);
			
			buttonTip.setEnabled(true);
			buttonTip.setVisibility(View.VISIBLE);
			textViewTips.setVisibility(View.VISIBLE);
			
			// Strips markup: the lazy match removes each tag on its own, and the \n alternative
			// lets a tag span lines because . does not match newlines. Example: "<b>Drink</b>\n
			// water" becomes "Drink\n  water", then "Drink water" once whitespace runs are
			// collapsed; the third step turns each doubled quote into one.
			tips = tips.replaceAll("<(.|\n)*?>", "");
			tips = tips.replaceAll("\\s+", " ");
			tips = tips.replaceAll("\"\"", "\"");
			
			textViewTips.setText(tips);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private View.OnClickListener buttonTipListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("TippDesTagesClicked", "/Start" , null, -1);
			
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_DAY_TIP, null);
			// The constructor hid the top panel on small screens, so leaving the start screen
			// shows it again; the symptom and main-menu handlers do the same.
			if (!MedicineActivity.is_large_screen)
				mActivity.getLinearLayoutTop().setVisibility(View.VISIBLE);
			mActivity.showBottomPanel();
		}
	};
	
    private View.OnClickListener buttonSymptomeListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("BeschwerdenClicked", "/Start" , null, -1);
			
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SYMPTOME, null);
			if (!MedicineActivity.is_large_screen)
				mActivity.getLinearLayoutTop().setVisibility(View.VISIBLE);
			mActivity.showBottomPanel();
		}
	};
	

	private View.OnClickListener buttonMainMenuListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			startMedicineActivity(-1, null);
		}
	};
	
    private View.OnClickListener buttonTourListener = new View.OnClickListener() {
    	
    	public void onClick(View v) {
    		// The tour leaves both panels as the start screen set them.
    		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOUR, null);
    	}
    };	
	
	private View.OnClickListener buttonImpressumListener = new View.OnClickListener() {
		public void onClick(View v) {
		    // Shown on every screen size, unlike the other handlers, and before switching screens.
		    mActivity.getLinearLayoutTop().setVisibility(View.VISIBLE);
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_IMPRESSUM, null);
		}
	};
			
	@Override	
	public void handleBackBtn(){
		
		// Back on the start screen closes the whole activity rather than navigating to another
		// view.
		mActivity.finish();
		
	}
	
	/**
	 * Open the main menu
	 */
	public void startMedicineActivity(int forceID, HashMap<String, Object> data) {
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_MENU, null);
		if (!MedicineActivity.is_large_screen)
			mActivity.getLinearLayoutTop().setVisibility(View.VISIBLE);
		
		mActivity.showBottomPanel();
	}
}

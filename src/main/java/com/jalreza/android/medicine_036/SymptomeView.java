/*
 * Builds the symptom screen: a tappable anatomy image plus three tabs that show a CustomTableView
 * filtered by article type. setupForState switches tabs, and the active state index selects the
 * tab button, tracking name, ad page and table type. On the anatomy tab, each touch is turned into
 * percentage coordinates and tested against the rectangle table for the current sex and side, and
 * lifting a finger over a part opens the overview after one second. The rotate button runs a frame
 * loop through mAnimationHandler, and currAnimationFrame stays -1 except while that loop runs, so
 * touches and rotate clicks are ignored mid-rotation. saveState and the constructor's bundle
 * parsing round-trip the tab, sex and side.
 */
package com.jalreza.android.medicine_036;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;

import java.util.HashMap;

public class SymptomeView extends MiddleViewTemplate 
{
	/**
	 * body parts with percentage positions of top left corner and width and height 
	 */
	private static final PartOfBody[] fm_front_bodyParts = 
	{
		new PartOfBody(0, 4, 1.22f, 33.6f, 17.57f, 27.66f),
		new PartOfBody(0, 4, 61.71f, 34.22f, 17.7f, 27.11f),
		new PartOfBody(7, 6, 34.42f, 27.09f, 41.08f, 9.96f),
		new PartOfBody(4, 7, 40.33f, 15.68f, 1.94f, 14.94f),
		new PartOfBody(2, 8, 26.07f, 43.38f, 51.18f, 42.32f),
		new PartOfBody(3, 5, 35.85f, 25.25f, 17.29f, 12.45f),
		new PartOfBody(1, 9, 37.68f, 21.79f, 30.29f, 10.79f)
	};
	/**
	 * Back-facing female table, returned by getCurrentPartsBody when isFemale is true and
	 * isForward is false. The touch loop stops at the first entry that matches, so where
	 * rectangles overlap the earlier entry wins.
	 */
	private static final PartOfBody[] fm_back_bodyParts = 
	{
		new PartOfBody(0, 10, 7.33f, 28.11f, 16.87f, 28.91f),
		new PartOfBody(0, 10, 61.51f, 30.55f, 16.46f, 29.46f),
		new PartOfBody(7, 12, 34.62f, 27.29f, 37.48f, 14.38f),
		new PartOfBody(4, 13, 38.7f, 18.53f, 0.83f, 13.97f),
		new PartOfBody(2, 14, 27.7f, 42.77f, 51.59f, 41.77f),
		new PartOfBody(5, 11, 35.85f, 24.44f, 14.66f, 24.2f)
	};
	private static final PartOfBody[] ml_front_bodyParts = 
	{
		new PartOfBody(0, 4, 4.68f, 31.36f, 18.4f, 28.91f),
		new PartOfBody(0, 4, 63.14f, 31.98f, 18.4f, 28.08f),
		new PartOfBody(6, 6, 37.88f, 22.81f, 40.8f, 9.27f),
		new PartOfBody(4, 7, 42.16f, 14.26f, 3.18f, 14.11f),
		new PartOfBody(2, 8, 24.24f, 50.51f, 49.93f, 43.57f),
		new PartOfBody(3, 5, 35.64f, 27.7f, 16.87f, 11.48f),
		new PartOfBody(1, 9, 36.66f, 25.46f, 27.66f, 13.83f)
	};
	private static final PartOfBody[] ml_back_bodyParts = 
	{
		new PartOfBody(0, 10, 8.76f, 26.88f, 17.84f, 28.91f),
		new PartOfBody(0, 10, 62.73f, 28.51f, 17.7f, 29.46f),
		new PartOfBody(6, 12, 36.05f, 26.68f, 38.04f, 12.03f),
		new PartOfBody(4, 13, 42.36f, 13.85f, 3.87f, 11.48f),
		new PartOfBody(2, 14, 25.25f, 48.07f, 50.48f, 42.6f),
		new PartOfBody(5, 11, 35.44f, 27.49f, 15.49f, 23.24f)
	};
	
	
	/**
	 * Indices shared by trackNames, articleTypes and buttonIDs, so all four arrays must keep the
	 * same order and length.
	 */
	final int STATE_ANATOMICUS = 0;
	final int STATE_AZ = 1;
	final int STATE_ALLGEMEIN = 2;
	final int STATE_HAUT = 3;

	final int MSG_ANIMATION_START = 1;
	final int MSG_ANIMATION_NEXT_FRAME = 2;
	/**
	 * With 10 frames at 50 ms each, a full turn takes about half a second. Frames run from image
	 * 00 (front) through 10 (back) to 19, and the back-to-front turn plays 11..19 and then ends on
	 * 00.
	 */
	final int ANIMATION_FRAME_TIME = 50; // ms;
	final int ANIMATION_NUM_FRAMES = 10;
	final String trackNames[] = {"/Symptome/Anatomicus", "/Symptome/AZ", "/Symptome/Allgemein", "/Symptome/Haut"};
	
	final int []articleTypes = {-1, 9, 10, 11};
	final int []buttonIDs = {R.id.btnSympt0, R.id.btnSympt1, R.id.btnSympt2, R.id.btnSympt3};
	final String BUNDLE_KEY_CURR_STATE = "SYMPT_CURR_STATE";
	final String BUNDLE_KEY_IS_FEMALE = "SYMPT_IS_FEMALE";
	final String BUNDLE_KEY_IS_FORWARD = "SYMPT_IS_FORWARD";

	
	/**
	 * Shared by all four tab buttons. The tag must parse as a state index 0..3, and
	 * Integer.parseInt throws on a non-numeric tag.
	 */
	View.OnClickListener btnStateListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Object o = v.getTag();
			if(o != null)
			{
				int tag = Integer.parseInt(o.toString());
				setupForState(tag, null);
			}
		}
	};
	View.OnClickListener btnSwitchListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The flag must flip before seekToBeginning, because the frame name is built from
			// isFemale.
			isFemale = !isFemale;
			seekToBeginning();
			btnSwitch.setImageResource(isFemale ? R.drawable.anatomy_btn_female : R.drawable.anatomy_btn_male);
			String s = (isFemale ? "Anatomicus Female selected." : "Anatomicus Male selected.");
			// Send the event.
			EasyTracker.getTracker().trackEvent("AnatomicusSexSwitched", trackingName, s, -1);

		}
	};
	View.OnClickListener btnRotateListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// do nothing if animation is running
			if(currAnimationFrame == -1)
			{
				// isForward still holds the side before the turn here, because the handler flips
				// it only on the last frame.
				String s = (!isForward ? "Front-turned Anatomicus selected." : "Back-turned Anatomicus selected.");
				// Send the event.
				EasyTracker.getTracker().trackEvent("AnatomicusRotated", trackingName, s, -1);
				mAnimationHandler.sendEmptyMessage(MSG_ANIMATION_START);
			}
		}
	};
	int collectorCounter = 1;

	private View vgAllTableView;
	private CustomTableView mTableView;
	
	private boolean isFemale;
	private boolean isForward;
	private int mCurState;
	private Resources res;
	private BitmapFactory.Options mOptions;
	long sleepedTime = 0;
	int currAnimationFrame = -1;
	private ImageView imageViewVideoSplash;
	private ImageButton btnRotate;
	private ImageButton btnSwitch;

	/**
	 * Replaces the activity's content area with the anatomy layout, wires the buttons, then picks
	 * the starting tab from the bundle. The order matters: the views must exist before
	 * setupForState and seekToBeginning touch them.
	 */
	public SymptomeView(MedicineActivity activity, HashMap<String, Object> bundle)
	{
		super(activity, R.string.topPanelLabelSymptome, true, R.string.topPanelButtonMenu, -1);
		
		trackingName = "/Symptome";
		EasyTracker.getTracker().trackPageView(trackingName);
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(MedicineActivity.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		View v = inflater.inflate(MedicineActivity.getLayoutId("content_symptome_anatomicus"), null);
		mActivity.getLinearLayoutContent().addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		vgAllTableView = mActivity.findViewById(R.id.include1);
		mTableView = new CustomTableView(mActivity);
		
		isFemale = false;
		isForward = true;
		// -1 makes the first setupForState call pass its mCurState != state check and skip
		// resetting a previous tab button.
		mCurState = -1;
		res = mActivity.getResources();
		mOptions = new BitmapFactory.Options();
		mOptions.inPurgeable = true;
		
		// 1. parse menu params (from home "link")
		if(bundle != null)
		{
			if(bundle.containsKey(BUNDLE_KEY_CURR_STATE))
			{
				// saveState writes the sex and side keys only for state 0, so they are read back
				// only in that case.
				int savedState = (Integer)bundle.get(BUNDLE_KEY_CURR_STATE);
				// restore only AnatomyView state !
				if(savedState == 0)
				{
					isFemale = (Boolean) bundle.get(BUNDLE_KEY_IS_FEMALE);
					isForward = (Boolean) bundle.get(BUNDLE_KEY_IS_FORWARD);					
				}
			}
		}

		// 2. set splash and listener
		imageViewVideoSplash = (ImageView) mActivity.findViewById(R.id.imageViewVideoSplash);
		imageViewVideoSplash.setOnTouchListener(videoOnTouchListener);
		imageViewVideoSplash.setVisibility(View.VISIBLE);

		// 3. panel listeners
		btnRotate = (ImageButton) mActivity.findViewById(R.id.anatomy_btn_rotate);
		btnSwitch = (ImageButton) mActivity.findViewById(R.id.anatomy_btn_switch);
		btnSwitch.setImageResource(isFemale ? R.drawable.anatomy_btn_female : R.drawable.anatomy_btn_male);
		btnSwitch.setOnClickListener(btnSwitchListener);
		btnRotate.setOnClickListener(btnRotateListener);

		// 4. set proper highlighting on navi panel
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SYMPTOME);

		// 5. find buttons in splash panel
		for(int i = buttonIDs.length-1; i >= 0; i--)
		{
			mActivity.findViewById(buttonIDs[i]).setOnClickListener(btnStateListener);
		}
		
		// 6. init corresponding state
		if(bundle != null && bundle.containsKey("GLOBAL_KEY_AD_PARAM_CHILD"))
		{
			setupForState((Integer) bundle.get("GLOBAL_KEY_AD_PARAM_CHILD"), null); 
		}
		else
		{
			setupForState(0, bundle);
		}
		
		// 7. show as starting screen
		seekToBeginning();
	}
	
	@Override
	public int getSmartAdPageID()
	{
		// Anatomy and the unset state -1 both fall to PAGE_ID_NONE.
		switch(mCurState)
		{
		case STATE_AZ:
			return SmartAdServerHelper.PAGE_ID_SYMPTOME_A_BIS_Z;
		case STATE_ALLGEMEIN:
			return SmartAdServerHelper.PAGE_ID_SYMPTOME_ALLGEMEIN;
		case STATE_HAUT:
			return SmartAdServerHelper.PAGE_ID_SYMPTOME_HAUT;
		default:
			return SmartAdServerHelper.PAGE_ID_NONE;
		}
	}
	
	/**
	 * A null bundle means a user tab change. Example: going from anatomy (0) to Haut (3) shows the
	 * table with type articleTypes[3] = 11, and going from 2 back to 0 hides it. A non-null bundle
	 * restores: the state comes from the bundle and the argument is ignored.
	 */
	private void setupForState(int state, HashMap<String, Object> bundle)
	{
		if(mCurState != state)
		{
			if(bundle == null)
			{
				if(mCurState == STATE_ANATOMICUS)
				{
					vgAllTableView.setVisibility(View.VISIBLE);
					mTableView.setArticleType(articleTypes[state]);
				}
				else if(state == 0)
				{
					vgAllTableView.setVisibility(View.GONE);
				}
				else
				{
					mTableView.setArticleType(articleTypes[state]);
				}
				
				// Guards the first call, where mCurState is -1 and would be an invalid index into
				// buttonIDs.
				if(mCurState >= 0)
				{
					mActivity.findViewById(buttonIDs[mCurState]).setBackgroundResource(R.drawable.tab_view_background);
					mActivity.mSmartAdServerHelper.refreshOrSetBanner(this);
				}
				mCurState = state;
			}
			else
			{
				// In restore mode, table tabs reload their own content from the same map that
				// saveState filled.
				mCurState = (Integer)bundle.get(BUNDLE_KEY_CURR_STATE);
				if(mCurState == STATE_ANATOMICUS)
				{
					vgAllTableView.setVisibility(View.GONE);
				}
				else
				{
					mTableView.restoreState(bundle);	
				}
			}
			// hide mKeyboard if it's visible
			mTableView.hideSoftKeyboard();
			mActivity.findViewById(buttonIDs[mCurState]).setBackgroundResource(R.drawable.tab_view_active_background);
			mActivity.mSmartAdServerHelper.refreshOrSetBanner(this);
			// trackNames is indexed by the new state, so every tab change is logged as its own
			// page view.
			trackingName = trackNames[mCurState];
			EasyTracker.getTracker().trackPageView(trackingName);
		}
	}

	@Override
	public void onGone()
	{
		// hide mKeyboard if it's visible
		mTableView.hideSoftKeyboard();
	}
	
	@Override
	public void saveState()
	{
		// A fresh map on every call. GLOBAL_KEY_VIEW_ID lets the activity rebuild this view, and
		// the constructor reads the remaining keys.
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_SYMPTOME);
		savedState.put(BUNDLE_KEY_CURR_STATE, mCurState);
		if(mCurState == STATE_ANATOMICUS)
		{
			savedState.put(BUNDLE_KEY_IS_FEMALE, isFemale);
			savedState.put(BUNDLE_KEY_IS_FORWARD, isForward);
		}
		else
		{
			mTableView.saveState(savedState);
		}
	}

	private void setImageBitmap(String name)
	{
		// Looks up the drawable by name at run time, so a frame name built elsewhere must match a
		// packaged drawable.
		int drawable_res = res.getIdentifier(name, "drawable", mActivity.getPackageName());
		imageViewVideoSplash.setImageResource(drawable_res);
		// Counter goes 1 → 2 → 3, and on the third image load it resets to 1 and requests a
		// garbage collection, so collection is asked for on every third image change.
		if(collectorCounter % 3 == 0)
		{
			collectorCounter = 1;
			System.gc();
		}
		else
		{
			collectorCounter ++;			
		}
	}
	
	private void seekToBeginning()
	{
		play(isForward ? 0 : ANIMATION_NUM_FRAMES);
	}

	private void play(int to)
	{
		// Single-digit frames are zero-padded: a female frame 7 gives "symptome_fm_07", and a male
		// frame 12 gives "symptome_ml_12".
		String name = "symptome_" + (isFemale ? "fm" : "ml") + (to > 9 ? "_" : "_0") + to;
		setImageBitmap(name);
	}

	private void playBody(int to)
	{
		// Highlight images use "m", not "ml", for male and are not padded, e.g.
		// "symptome_anatomy_m_4".
		String name = "symptome_anatomy_" + (isFemale ? "fm" : "m") + "_" + to;
		setImageBitmap(name);
	}


	/**
	 * Percent coordinates make the rectangle tables independent of view size: a touch at x=270 in
	 * a 540-px-wide view gives 50. Down highlights a hit part, move highlights a hit or reverts to
	 * the start frame on a miss, and up on a hit starts navigation. Returning true consumes the
	 * whole gesture so move and up events keep arriving.
	 */
	View.OnTouchListener videoOnTouchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// do nothing if animation or another bodypart activity is running
			if(currAnimationFrame == -1)
			{
				PartOfBody result = null;
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					Log.d("onTouch", event.toString());
					float xPercPos = (event.getX()/imageViewVideoSplash.getWidth())*100;
					float yPercPos = (event.getY()/imageViewVideoSplash.getHeight())*100;
					PartOfBody []arr = getCurrentPartsBody();
					for(PartOfBody p : arr)
					{
						if(p.isInBorder(xPercPos, yPercPos))
						{
							result = p;
							break;
						}
					}
					if(result != null)
					{
						Log.d("onTouch","ID" + result.id);
						playBody(result.pos);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d("onTouch", event.toString());
					xPercPos = (event.getX()/imageViewVideoSplash.getWidth())*100;
					yPercPos = (event.getY()/imageViewVideoSplash.getHeight())*100;
					arr = getCurrentPartsBody();
					for(PartOfBody p : arr)
					{
						if(p.isInBorder(xPercPos, yPercPos))
						{
							result = p;
							break;
						}
					}
					if(result != null)
					{
						Log.d("onTouch","ID" + result.id);
						playBody(result.pos);
					}
					else
					{
						seekToBeginning();
					}
					break;
				case MotionEvent.ACTION_UP:
					Log.d("onTouch", event.toString());
					xPercPos = (event.getX()/imageViewVideoSplash.getWidth())*100;
					yPercPos = (event.getY()/imageViewVideoSplash.getHeight())*100;
					arr = getCurrentPartsBody();
					for(PartOfBody p : arr)
					{
						if(p.isInBorder(xPercPos, yPercPos))
						{
							result = p;
							break;
						}
					}
					// Final copy so the delayed Runnable can read the chosen part.
					final PartOfBody fresult = result;
					if(result != null)
					{
						Log.d("onTouch","ID" + result.id);
						// A disabled view no longer calls its OnTouchListener, so no second
						// selection can start during the one-second delay.
						imageViewVideoSplash.setEnabled(false);
						// The part id indexes the body_part_names_array string array, so every id
						// in the tables must be within that array.
						String bodyPartName = res.getStringArray(R.array.body_part_names_array)[fresult.id];
						// Send the event.
						EasyTracker.getTracker().trackEvent("AnatomicusBodyPartSelected", trackingName, bodyPartName, -1);
						Handler h = new Handler();
						h.postDelayed(new Runnable()
						{
							
							@Override
							public void run()
							{
								// Saving first lets the activity restore sex and side when the
								// user returns from the overview.
								saveState();
								mActivity.symptomeOverviewType = fresult.id;
								mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SYMPTOME_OVERVIEW);
							}
						}, 1000);
					}
					else
					{
						seekToBeginning();
					}
					break;
					
				}
			}
			return true;
		}
	};
	
	private PartOfBody[] getCurrentPartsBody()
	{
		if(isFemale)
			return isForward ? fm_front_bodyParts : fm_back_bodyParts;
		else 
			return isForward ? ml_front_bodyParts : ml_back_bodyParts;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view. It is
	 * the same thread that runs the touch and click listeners, so currAnimationFrame is read and
	 * written without locking.
	 */
	private Handler mAnimationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_ANIMATION_START:
				// start animation
				currAnimationFrame = 0;
				sleepedTime = System.currentTimeMillis();
				sendEmptyMessageDelayed(MSG_ANIMATION_NEXT_FRAME, ANIMATION_FRAME_TIME);
				break;
			case MSG_ANIMATION_NEXT_FRAME:
				currAnimationFrame++;
				int nextFrameResID = currAnimationFrame + (isForward ? 0 : ANIMATION_NUM_FRAMES);
				boolean bShowNextFrame = false;
				// Frames 1..9 schedule another message, while frame 10 is the last one drawn,
				// after which the loop stops and resets to -1.
				if(currAnimationFrame < ANIMATION_NUM_FRAMES)
				{
					bShowNextFrame = true;
				}
				
				if(currAnimationFrame == ANIMATION_NUM_FRAMES)
				{
					nextFrameResID = isForward ? ANIMATION_NUM_FRAMES : 0;
					// Orientation flips only after the last frame, so getCurrentPartsBody keeps
					// the old side during the animation.
					isForward = !isForward;
				}
				play(nextFrameResID);
				if(bShowNextFrame)
				{
					// Subtracts the time spent drawing from the frame budget. If a frame took 20
					// ms, the next is scheduled in 30 ms, and at 5 ms or less it is posted at
					// once.
					sleepedTime = ANIMATION_FRAME_TIME - (System.currentTimeMillis() - sleepedTime);
					if(sleepedTime > 5)
					{
						sendEmptyMessageDelayed(MSG_ANIMATION_NEXT_FRAME, sleepedTime);	
					}
					else
					{
						sendEmptyMessage(MSG_ANIMATION_NEXT_FRAME);
					}
					sleepedTime = System.currentTimeMillis();
				}
				else
				{
					currAnimationFrame = -1;
				}
				break;
			}
		}
	};

}

/*
 * Shows the user's bookmarked articles as a list and lets them be opened or deleted. loadBookmarks
 * runs two queries, one for bookmarks joined to both a topic and a glossary entry and one for
 * topic-only bookmarks with gid -1. It passes the combined list to BookmarksAdapter, which pads
 * the list with empty rows up to eight. The top button toggles bEditMode, which swaps each row's
 * icon for a delete icon. Tapping that icon rotates it and slides in a button whose click deletes
 * the bookmark by id and reloads the list. Outside edit mode, tapping a row saves state and opens
 * the article.
 */
package com.jalreza.android.medicine_036.views.profile;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.AbsoluteLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritenView extends MiddleViewTemplate
{
	/**
	 * Overlay layout that starts hidden and undoes a rotated row when it is clicked.
	 */
	private AbsoluteLayout allContent;
	private View btnConfirm;
	 /**
	  * The overlay click restores this view's rotation only while it is non-null.
	  */
	 private View rotatedView;
	
	private LayoutInflater inflater;
	private ListView lvResults;
	BookmarksAdapter adapter;
	DbWork db;
	
	/**
	 * True while delete icons are shown; row taps are ignored in this mode.
	 */
	private boolean bEditMode;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if (!bEditMode)
				useBookmark(position);
		}
	};
	
	View.OnClickListener mDeleteBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			System.out.println("Delete clicked!!!!");
			// The tag is the bookmark id set in getView. The list is reloaded so the removed row and
			// the filler count update.
			Integer bookmarkID = (Integer) v.getTag();
			deleteBookmark(bookmarkID);
			loadBookmarks();
			
		}
	};
	
	View.OnClickListener mWholeViewClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			System.out.println("whole view is clicked");
			
			// Rotates the stored view back, hides the confirm button and the overlay, and
			// invalidates the adapter so the rows are rebuilt.
			if (rotatedView != null)
			{
				rotatedView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_right));
				btnConfirm.setVisibility(View.GONE);
				allContent.setVisibility(View.GONE);
				rotatedView = null;
				adapter.notifyDataSetInvalidated();
			}
		}
	};
	
	View.OnClickListener mConfirmButtonClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Only logs; deletion happens through mDeleteBtnListener.
			System.out.println("confirm button is clicked");
			
		}
	};
	
	public FavoritenView(MedicineActivity activity, HashMap<String, Object> params)
	{
		super(activity, R.string.profilFavoriten, false, R.string.topPanelLabelMenuBack, R.string.topPanelBtnStartEdit);
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The content area is cleared first so that only the favourites layout sits at index 0.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_favoriten"), null),
					0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		bEditMode = false;
		
		// db must be set before loadBookmarks, because Bookmark's constructor also queries it to
		// format dates.
		db = mActivity.getDB();
		
		// setupView creates the adapter, which loadBookmarks then fills, so the order of these two
		// calls matters.
		setupView();
		loadBookmarks();
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_MEINPROFIL);
	}

	@Override
	public int getSmartAdPageID()
	{
		return SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_FAVORITEN;
	}	
	
	private void setupView()
	{
		allContent = (AbsoluteLayout)mActivity.findViewById(R.id.confirmButtonLayout);
		allContent.setOnClickListener(mWholeViewClickListener);
		allContent.setVisibility(View.GONE);
		
		btnConfirm = mActivity.findViewById(R.id.btnDeleteConfirm);
		btnConfirm.setOnClickListener(mConfirmButtonClickListener);
		btnConfirm.setVisibility(View.GONE);
		
		lvResults = (ListView)mActivity.findViewById(R.id.listViewTests);
		// A transparent cache colour hint lets the list background show while scrolling.
		lvResults.setCacheColorHint(0);
		adapter = new BookmarksAdapter();
		lvResults.setAdapter(adapter);
		lvResults.setOnItemClickListener(onItemClickListener);
	}
	
	private void loadBookmarks()
	{
		ArrayList<Bookmark> results = new ArrayList<Bookmark>();
		
		// Inner joins leave out bookmarks without a matching topic or glossary row, and both
		// tables are filtered by the current locale.
		String query = "select b.id, b.tid, b.gid, b.date_creation, t.title as topicTitle, g.title as glossaryTitle "+
				"FROM bookmarks as b "+
				"inner join topics as t on b.tid=t.id "+
				"inner join glossary as g on b.gid=g.id "+
				"WHERE g."+MedicineActivity.getWhereLocaleQ()+" AND t."+MedicineActivity.getWhereLocaleQ()+";";
		
		Cursor c = db.executeQuery(query);
		if (c != null)
		{
			while (c.moveToNext())
			{
				Bookmark item = new Bookmark(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5));
				results.add(item);
			}
			c.close();
		}
		
		// Topic-only bookmarks carry gid -1; the R.string.quellen text is used as their
		// second-line title.
		query = "select b.id, b.tid, b.gid, b.date_creation, t.title as topicTitle "+
				"FROM bookmarks as b "+
				"inner join topics as t on b.tid=t.id "+
				"where b.gid == -1 AND t."+MedicineActivity.getWhereLocaleQ()+";";
		
		c = db.executeQuery(query);
		if (c != null)
		{
			while (c.moveToNext())
			{
				Bookmark item = new Bookmark(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), mActivity.getString(R.string.quellen));
				results.add(item);
			}
			c.close();
		}
		
		// setItems recomputes the filler count before the list redraws.
		adapter.setItems(results);
		adapter.notifyDataSetChanged();
	}
	
	private void deleteBookmark(int bookmarkID)
	{
		db.executeDDL("DELETE FROM bookmarks WHERE id=?", new Object[] { bookmarkID });
	}
	
	private void useBookmark(int pos)
	{
		// State is saved before leaving so that this view can be restored.
		saveState();
		// Filler positions return null, so tapping them does nothing.
		Bookmark bkm = (Bookmark)adapter.getItem(pos);
		if (bkm != null)
			mActivity.showArticleView(bkm.topicID, false, bkm.glossaryID);
	}
	
	private void switchEditMode()
	{
		// Flips the mode, relabels the top button, and redraws the rows so the delete and
		// disclosure icons swap.
		bEditMode = !bEditMode;
		mActivity.updateTopBtnLabel(bEditMode ? R.string.topPanelBtnStopEdit : R.string.topPanelBtnStartEdit);
		adapter.notifyDataSetChanged();
	}
	
	private class Bookmark
	{
		public int id, topicID, glossaryID;
		public String date, topicTitle, glossaryTitle;
		
		public Bookmark(int id, int topicID, int glossaryID, String date, String topicTitle, String glossaryTitle)
		{
			this.id = id;
			this.topicID = topicID;
			this.glossaryID = glossaryID;
			this.topicTitle = topicTitle;
			this.glossaryTitle = glossaryTitle;
			
			// The raw timestamp is replaced by its display form, which needs a database query.
			this.date = formatString(date);
		}
		
		private String formatString(String datetime)
		{
			String ret = "";
			// SQLite strftime splits the timestamp into year, month and day. If the cursor is null
			// or empty, the date stays an empty string.
			String query = "SELECT strftime('%Y', '"+datetime+"'), strftime('%m', '"+datetime+"'), strftime('%d', '"+datetime+"')";
			Cursor c = db.executeQuery(query);
			if (c != null && c.moveToFirst())
			{
				String year = c.getString(0);
				int monthNum = c.getInt(1);
				// A month of 1 to 12 maps to index 0 to 11 of the short month names.
				String month = mActivity.getResources().getStringArray(R.array.months_short)[monthNum-1];
				String day = c.getString(2);
				c.close();
				
				// The trailing comma and space separate the date from the glossary title that
				// follows it on the second line.
				ret = String.format("%s. %s %s, ", day, month, year);
			}
			
			return ret;
		}
	}
	
	private class BookmarksAdapter extends BaseAdapter
	{
		final int MIN_NUM_ITEMS = 8; // Minimum number of rows shown; missing ones are filled with empty rows.
		
		private ArrayList<Bookmark> elems;
		/**
		 * numItems counts real bookmarks and numFakeItems counts the empty padding rows. Example:
		 * 3 bookmarks give 5 fillers and a count of 8, while 10 bookmarks give 0 fillers and a
		 * count of 10.
		 */
		int numItems, numFakeItems;
		 /**
		  * The delete icon whose confirm button is currently open, or null.
		  */
		 View lastV=null;
		
		public BookmarksAdapter() 
		{
			elems = new ArrayList<Bookmark>(1);
			numItems = 0;
			numFakeItems = MIN_NUM_ITEMS;
		}
		
		public void setItems(ArrayList<Bookmark> items)
		{
			elems = items;
			numItems = elems.size();
			numFakeItems = Math.max(MIN_NUM_ITEMS - numItems, 0);
		}
		
		public int getCount() 
		{
			return numItems + numFakeItems;
		}

		public Object getItem(int position) 
		{
			return (position < numItems) ? elems.get(position) : null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}

		public boolean areAllItemsEnabled()
		{
			return false;
		}

		public boolean isEnabled(int position) 
		{
			boolean ret = true;
			return ret;
		}
		
		class ViewHolder
		{
			TextView tvTopic;
			TextView tvModules;
			ImageView imgDisclousure;
			ImageView imgDelete;
			Button btnRealDelete;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v;
			
			// A new row is inflated on every call and convertView is not reused. A filler row
			// keeps the row layout with all its children removed.
			if (position >= numItems)
			{
				v = inflater.inflate(MedicineActivity.getLayoutId("favoriten_list_item"), parent, false);
				((ViewGroup)v).removeAllViews();
			}
			else
			{
				v = inflater.inflate(MedicineActivity.getLayoutId("favoriten_list_item"), parent, false);
				
				Bookmark item = (Bookmark)getItem(position);
				((TextView)v.findViewById(R.id.firstLine)).setText(item.topicTitle);
				((TextView)v.findViewById(R.id.secondLine)).setText(item.date+item.glossaryTitle);
				
				v.findViewById(R.id.deleteIcon).setVisibility(bEditMode ? View.VISIBLE : View.GONE);
				v.findViewById(R.id.deleteIcon).setTag(Integer.valueOf(item.topicID));
				v.findViewById(R.id.icon).setVisibility(bEditMode ? View.GONE : View.VISIBLE);
				
				final Button btnRealDel = (Button)v.findViewById(R.id.buttonRealDelete);
				// mDeleteBtnListener reads this tag as the bookmark id to delete.
				btnRealDel.setTag(Integer.valueOf(item.id));
				
				v.findViewById(R.id.deleteIcon).setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Collapse the delete button of the previously opened row first.
						if(lastV!=null && lastV!=v)
						{
							View temp= lastV;
							
							lastV= null;
							// Clicking the previous icon runs this handler for that row. Because
							// lastV was cleared first, that call skips this block and closes the
							// old row's button.
							temp.performClick();
						}
						lastV= v;
						
						
						// GONE means closed. The button slides in from its own width to zero over
						// 500 ms while the icon turns to -90 degrees, and fillAfter keeps both end
						// positions.
						if(btnRealDel.getVisibility() == View.GONE)
						{
							btnRealDel.setVisibility(View.VISIBLE);
							btnRealDel.setOnClickListener(mDeleteBtnListener);
							
							TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
							tanim.setDuration(500);
							tanim.setFillAfter(true);
							btnRealDel.startAnimation(tanim);
							
							RotateAnimation ranim = new RotateAnimation(0, -90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
							ranim.setDuration(500);
							ranim.setFillAfter(true);
							v.startAnimation(ranim);
						}
						else
						{
							// a closed row is no longer the open one
							lastV = null;
							// Closing slides the button back out over 700 ms.
							TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
							tanim.setDuration(700);
							
							btnRealDel.startAnimation(tanim);
							tanim.setAnimationListener(new Animation.AnimationListener()
							{
								@Override
								public void onAnimationStart(Animation animation)
								{
								}
								
								@Override
								public void onAnimationRepeat(Animation animation)
								{
								}
								
								@Override
								public void onAnimationEnd(Animation animation)
								{
									// The listener is removed and the button hidden only when the
									// slide ends, so it stays visible while it moves.
									btnRealDel.setOnClickListener(null);
									btnRealDel.setVisibility(View.GONE);
									
								}
							});
							
							// Turns the icon back from -90 to 0 degrees.
							RotateAnimation ranim = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
							ranim.setDuration(700);
							
							ranim.setFillAfter(true);
							v.startAnimation(ranim);
						}							
					}
				});
			}
			
			return v;
		}
	}

	@Override
	public void saveState() 
	{
		// Only the view id is stored, which is enough to return to this list.
		savedState = new HashMap<String, Object>(4);
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_FAVORITEN);
		
	}

	@Override
	public void handleBackBtn()
	{
		// Back returns to the profile menu.
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_MEINPROFIL);		
	}

	@Override
	public void handleTopBtn()
	{
		switchEditMode();
	}
	
	
}

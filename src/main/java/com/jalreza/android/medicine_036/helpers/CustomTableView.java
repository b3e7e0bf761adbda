/*
 * Shows a filterable list of article titles grouped under first-character headers, and opens the
 * tapped article through MedicineActivity. Each filter text change runs an AsyncTask that queries
 * DbWork for titles and IDs, reorders or sorts them, then on the UI thread hands the titles to
 * TableListAdapter and the title-to-ID map to the view. The adapter interleaves header rows with
 * title rows, and the click handler maps a row back to its title, then to an ID. saveState and
 * restoreState carry everything through a HashMap, and setErsteHilfe or setArticleType clear the
 * filter, which reloads the list.
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CustomTableView
{
	private static Collator collator = null;
	public static Collator getCollator()
	{
		// Created on first call and kept in a static field, so every instance and every filter
		// task share one collator.
		if (collator == null) {
			try {
				collator = new RuleBasedCollator(
						// German ordering with each umlaut placed right after its base letter.
						"< a,A< ä,Ä< b,B< c,C< d,D< e,E< f,F< g,G< h,H< i,I< j,J< k,K< l,L< m,M< n,N< o,O< ö,Ö< p,P< q,Q< r,R< s,S< ß,\u1e9e< t,T< u,U< ü,Ü< v,V< w,W< x,X< y,Y< z,Z");
			}
			catch (ParseException e) {
				e.printStackTrace();
				collator = Collator.getInstance(Locale.GERMAN);
			}
		
			// PRIMARY strength ignores the differences the rules mark with commas, so "arm" and
			// "Arm" sort as equal while ä still counts as its own letter.
			collator.setStrength(Collator.PRIMARY);
		}
		return collator;
	}
	
	/**
	 * Switches queries to the erstehilfe_topics table and clicks to showErsteHilfeArticle instead
	 * of the topics table and showArticleView.
	 */
	private boolean			bErsteHilfe;
	private MedicineActivity		mActivity;
	private AbsoluteLayout			mWholeTable;
	private EditText				edtFilter;
	private ListView 				listView;
	private LayoutInflater 			inflater;
	private TableListAdapter		listAdapter;
	/**
	 * When set, the filter field is hidden and the adapter shows no header rows.
	 */
	private boolean bSimpleList;
	/**
	 * When set, results keep topic_id order, lose the "Fit im Büro – " title prefix, and large
	 * screens get the bordered style.
	 */
	private boolean bFitInBuro;
	private boolean bOpenInGallery;
	private boolean bPerformingSearch;
	/**
	 * Keyed by title, so two rows with the same title both open the ID stored last for that title.
	 */
	private HashMap<String, Integer> articleIDs;
	/**
	 * Matched against article_categories.type_id in the topics query.
	 */
	private int articleType;
	
	/**
	 * Enter in the filter field only closes the keyboard; returning true consumes the key.
	 */
	View.OnKeyListener filterOnKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey (View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyboard();
					return true;
				}
			}
			
			return false;
		}
	};
	
	/**
	 * The search action is treated like Enter, since the list already refilters on every
	 * keystroke.
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {		
		@Override
		public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {			
			boolean isConsumed = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideSoftKeyboard();
				isConsumed = true;
			}
			
			return isConsumed;
		}
	};
	
	/**
	 * Set by restoreState just before it puts back the saved filter text, so the next
	 * onTextChanged is skipped and the restored list and scroll position stay.
	 */
	private boolean bFromRestore;
	
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			if (bFromRestore)  {
				bFromRestore = false;
				return;
			}
			
			// Each change starts its own task; earlier tasks are not cancelled, and each result
			// replaces the list when its onPostExecute runs.
			performFilter(s.toString());
		}		
	};
	
	private void performFilter(String filter)
	{
		// Blocks item clicks until onPostExecute, which hands over the new list and its ID map.
		bPerformingSearch = true;
		
		new AsyncTask<String, Void, Boolean>() 
		{
			private ArrayList<String> articleTitles;			
			// This task's own ID map, handed to the view with its titles in onPostExecute, so a
			// task still running leaves the shown list's map alone.
			private HashMap<String, Integer> articleIDs;

			@Override
			protected void onPreExecute() 
			{				
			}	

			@Override
			protected Boolean doInBackground(String... params) 
			{
				long lStart = System.currentTimeMillis();
				DbWork db = mActivity.getDB();
				// A null or empty filter leaves out the LIKE clause, so every topic for the type
				// and locale is listed.
				boolean bFilterEmpty = params[0] == null || params[0].length() == 0;
				// Quotes are doubled so the filter text stays inside the SQL string literal.
				String filterEscaped = bFilterEmpty ? "" : params[0].replace("'", "''");
				String query = null;
				// Both queries put the ID in column 0 and the title in column 1, which the loop
				// below relies on; for filter "Kopf" the topics query gains AND topic.title like
				// '%Kopf%', ordered by lower-case title or by topic_id when bFitInBuro is set.
				if (!bErsteHilfe) {
					query = "SELECT cat.topic_id, topic.title FROM topics AS topic " +
						"INNER JOIN  article_categories AS cat ON topic.id == cat.topic_id " +
						"WHERE cat.type_id ==" + articleType +
						" AND topic." + MedicineActivity.getWhereLocaleQ() + " " + 
						(bFilterEmpty ? "" : "AND topic.title like '%" + filterEscaped + "%' ") + 
														(!bFitInBuro ? "ORDER BY LOWER(topic.title)" : "ORDER by cat.topic_id");
				}
				else {  // Erste hilfe section
					query = "SELECT id, title from erstehilfe_topics" + 
					(bFilterEmpty ? " WHERE " + MedicineActivity.getWhereLocaleQ() : 
									" WHERE title like '%" + filterEscaped + "%' AND " + MedicineActivity.getWhereLocaleQ());
				}
				
				// A null cursor leaves both collections empty, so the list is shown empty.
				Cursor c = db.executeQuery(query);
				articleIDs = new HashMap<String, Integer>();
				articleTitles = new ArrayList<String>();
				
				if (c != null) {
					while (c.moveToNext()) {
						// A repeated title keeps the ID of its last row in the map but appears
						// once per row in the list.
						articleIDs.put(c.getString(1), c.getInt(0));
						articleTitles.add(c.getString(1));
					}
					c.close();
				}
				
				// Strips the prefix and moves each map entry to the shortened key while keeping
				// the query's topic_id order; "Fit im Büro – Nacken" becomes "Nacken" with the
				// same ID.
				if (bFitInBuro) {
					int numArticles = articleTitles.size();
					ArrayList<String> tmp = new ArrayList<String>(numArticles);
					for (int i = 0; i < numArticles; ++i) {
						// a repeated title was re-keyed at its first row already
						Integer old = articleIDs.remove(articleTitles.get(i));
						String newTitle = articleTitles.get(i).replace("Fit im Büro – ", "");
						if (old != null) articleIDs.put(newTitle, old);
						
						tmp.add(newTitle);
					}
					articleTitles = tmp;
				}
				System.out.println("TIME: " + (System.currentTimeMillis() - lStart) + "\t\tNum suitable: " + articleTitles.size());
				
				// Sort with the German collator unless the list keeps its ID order
				if (articleTitles.size() > 0 && !bFitInBuro) {
					lStart = System.currentTimeMillis();
					// The collator's order replaces the query's LOWER(topic.title) order, and also
					// orders the erstehilfe titles, whose query has no ORDER BY.
					Collections.sort(articleTitles, CustomTableView.getCollator());
					System.out.println("TIME SORTING: " + (System.currentTimeMillis() - lStart));
				}
				
				return Boolean.TRUE;
			}

			protected void onPostExecute(Boolean result) 
			{
					// Runs on the UI thread; the list jumps back to the top for every new result.
					listAdapter.setItems(articleTitles, bSimpleList);
					CustomTableView.this.articleIDs = articleIDs;
					listAdapter.notifyDataSetChanged();
					listView.setSelection(0);
				bPerformingSearch = false;
				// Re-applied because bFitInBuro or bOpenInGallery may have changed since the last
				// result.
				largeScreenAdjustment();
			}
		}.execute(filter);
	}
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() 
	{	
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			if (bPerformingSearch) return;
			
			mActivity.getMiddleView().saveState();
			
			hideSoftKeyboard();
			// A row under header k has k+1 headers above it. With rows 0 A, 1 Apfel, 2 Arm, 3 B, 4
			// Bauch, row 4 gives section 1 and index 4-1-1 = 2; in a simple list the section is
			// -1, so the index equals the row.
			int sectionNum = listAdapter.getSectionIndex(position);
			String item = listAdapter.elems.get((position - sectionNum - 1));
			if (!bErsteHilfe) {
				mActivity.showArticleView(articleIDs.get(item), bOpenInGallery);
			}
			else {
				mActivity.showErsteHilfeArticle(articleIDs.get(item));
			}
		}		
	};
	
	/**
	 * Needs the activity's layout to contain the table views with the IDs below; all flags start
	 * off, articleIDs starts empty, and no query runs until the filter text changes.
	 */
	public CustomTableView(MedicineActivity activity) 
	{
		mActivity = activity;	
		bSimpleList = false;
		bFitInBuro = false;
		bOpenInGallery = false;
		bPerformingSearch = false;
		articleIDs = new HashMap<String, Integer>();
		bFromRestore = false;
		
		mWholeTable = (AbsoluteLayout)mActivity.findViewById(R.id.TableViewMainContent);	
		LinearLayout llFilter = (LinearLayout)mActivity.findViewById(R.id.TableViewLLFilter);
		edtFilter = (EditText)llFilter.findViewById(R.id.TableViewEditFilter);		
		
		edtFilter.setOnEditorActionListener(onEditorActionListener);
		edtFilter.addTextChangedListener(textWatcher);
		edtFilter.setOnKeyListener(filterOnKeyListener);
		
		inflater = mActivity.getLayoutInflater();
		listAdapter = new TableListAdapter();
		listView = (ListView) mWholeTable.findViewById(R.id.TableViewListResults);
		
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFastScrollEnabled(true);
		listView.setCacheColorHint(0x00000000);
		listView.setAdapter(listAdapter);	
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}
	
	/**
	 * The adapter picks the flag up at the next setItems, that is with the next query result.
	 */
	public void setIsSimpleList(boolean bSimpleList) 
	{
		this.bSimpleList = bSimpleList;
		if (bSimpleList) edtFilter.setVisibility(View.GONE);
		else edtFilter.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Takes effect with the next query, so set it before setArticleType, whose filter reset starts
	 * one.
	 */
	public void setFitInBuro(boolean bFitInBuro)
	{
		this.bFitInBuro = bFitInBuro;
	}
	
	/**
	 * Passed to showArticleView on click and used for the large-screen styling.
	 */
	public void setOpenInGallery(boolean bOpenInGallery)
	{
		this.bOpenInGallery = bOpenInGallery;
	}
	
	public void setErsteHilfe(boolean bErsteHilfe) 
	{
		this.bErsteHilfe = bErsteHilfe;
		// Clearing the filter reaches onTextChanged, which reloads the list from the table the
		// flag selects.
		edtFilter.setText("");
	}
	
	public void setArticleType(int articleType)
	{
		this.articleType = articleType;		
		// Clearing the filter reloads the list for the new type.
		edtFilter.setText("");		
	}
	
	/**
	 * Stores references to the live objects, not copies, under the keys restoreState reads back;
	 * setItems replaces the adapter's lists rather than changing them, so a saved state keeps its
	 * own.
	 */
	public void saveState(HashMap<String, Object> bundle) 
	{
		bundle.put("TABLE_FILTER", edtFilter.getText().toString());		
		bundle.put("TABLE_ADAPTER", listAdapter.saveState());
		bundle.put("TABLE_ARTICLE_IDS", articleIDs);
		bundle.put("TABLE_ARTICLE_TYPE", new Integer(articleType));
		bundle.put("TABLE_FIRST_VISIBLE", listView.getFirstVisiblePosition());	
		bundle.put("TABLE_SIMPLE_LIST", new Boolean(bSimpleList));
		bundle.put("TABLE_SORT_BY_ID", new Boolean(bFitInBuro));
		bundle.put("TABLE_OPEN_IN_GALLERY", new Boolean(bOpenInGallery));
		bundle.put("TABLE_IS_ERSTE_HILFE", new Boolean(bErsteHilfe));
	}
	
	/**
	 * Expects a bundle filled by saveState: every key must be present, because the Integer and
	 * Boolean values are unboxed directly.
	 */
	@SuppressWarnings("unchecked")
	public void restoreState(HashMap<String, Object> bundle) 
	{
		bFromRestore = true;
		edtFilter.setText((String)bundle.get("TABLE_FILTER"));
		listAdapter.restoreState((HashMap<String, Object>)bundle.get("TABLE_ADAPTER"));
		articleIDs = (HashMap<String, Integer>)bundle.get("TABLE_ARTICLE_IDS");
		articleType = (Integer)bundle.get("TABLE_ARTICLE_TYPE");	
		bErsteHilfe = (Boolean)bundle.get("TABLE_IS_ERSTE_HILFE");
		// The adapter already holds the restored lists, so a notify is enough to redraw them
		// without a query.
		listAdapter.notifyDataSetChanged();
		
		int firstVisible = (Integer)bundle.get("TABLE_FIRST_VISIBLE");
		if (firstVisible >= 0) listView.setSelection(firstVisible);
		
		bSimpleList = (Boolean)bundle.get("TABLE_SIMPLE_LIST");
		edtFilter.setVisibility(bSimpleList ? View.GONE : View.VISIBLE);
		bFitInBuro = (Boolean)bundle.get("TABLE_SORT_BY_ID");
		bOpenInGallery = (Boolean)bundle.get("TABLE_OPEN_IN_GALLERY");
		largeScreenAdjustment();		
	}
	
	public void hideSoftKeyboard() 
	{
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtFilter.getWindowToken(), 0);
	}
	
	/**
	 * Only on large screens: the plain list gets a white unpadded frame, while Fit im Büro or
	 * gallery lists get the bordered background with 30 by 20 padding.
	 */
	private void largeScreenAdjustment()
	{
		if (MedicineActivity.is_large_screen) {
			if (!bFitInBuro && !bOpenInGallery) {
				listView.setBackgroundColor(Color.TRANSPARENT);
				mWholeTable.setBackgroundColor(Color.WHITE);
				mWholeTable.setPadding(0, 0, 0, 0);
			}
			else {
				listView.setBackgroundResource(R.drawable.article_gallery_item_border);
				mWholeTable.setBackgroundColor(0xffc0dde1);
				mWholeTable.setPadding(30, 20, 30, 20);
			}
		}		
	}
	
	/**
	 * Lists titles with a header row before the first title of each starting character; headers
	 * count in getCount and are disabled, so positions must be converted back to elems indexes.
	 */
	private class TableListAdapter extends BaseAdapter
	{
		final int TYPE_SECTION 	= 0;
		final int TYPE_ITEM 	= 1;	
		final int NUM_TYPES		= 2;		
		
		
		//Vector to store section positions
		private Integer[] sectionsPosition;
		private String[] sectionLetters; //Vector to store section name bounded to it's position
				
		public ArrayList<String> elems = new ArrayList<String>(1);				
		private int numSections = 0;
		/**
		 * List rows of the headers: header k sits at sectionsPosition[k] + k, because k earlier
		 * headers push it down.
		 */
		private ArrayList<Integer> sectionIndexes = new ArrayList<Integer>();
		
		private boolean simpleList;
		
		public HashMap<String, Object> saveState()
		{
			HashMap<String, Object> ret = new HashMap<String, Object>(5);
			ret.put("elems", elems);
			ret.put("sectionLetters", sectionLetters);
			ret.put("sectionsPosition", sectionsPosition);
			ret.put("sectionIndexes", sectionIndexes);
			ret.put("numSections", Integer.valueOf(numSections));
			ret.put("simpleList", Boolean.valueOf(simpleList));
			
			return ret;
		}
		
		@SuppressWarnings("unchecked")
		public void restoreState(HashMap<String, Object> savedState)
		{
			elems = (ArrayList<String>)savedState.get("elems");
			sectionLetters = (String[])savedState.get("sectionLetters");
			sectionsPosition = (Integer[])savedState.get("sectionsPosition");
			sectionIndexes = (ArrayList<Integer>)savedState.get("sectionIndexes");
			numSections = ((Integer)savedState.get("numSections")).intValue();
			simpleList = ((Boolean)savedState.get("simpleList")).booleanValue();
		}
		
		public void setItems(ArrayList<String> items, boolean bSimpleList)
		{
			// a new list, so that a saved state keeps its own
			sectionIndexes = new ArrayList<Integer>();
	        this.elems = items;
	        simpleList = bSimpleList;
	        
	        HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	        int size = this.elems.size();
	        // Going from last to first, each put overwrites the key, so each first character keeps
	        // the lowest index starting with it; characters are compared as they are, so "a" and
	        // "A" make separate sections.
	        for (int i=(size-1); i >= 0; i--) {	        	
	            alphaIndexer.put(this.elems.get(i).substring(0, 1), i);	            
	        }
	        
	        Set<Map.Entry<String, Integer>> set = alphaIndexer.entrySet();	                    
	        Iterator<Map.Entry<String, Integer>> it = set.iterator();
	        
	        // Inverts the map to index to letter, so letters can be read back in position order
	        // after sorting.
	        HashMap<Integer, String> sortedMap = new HashMap<Integer, String>();	            
	        ArrayList<Integer> newLettersPositions = new ArrayList<Integer>(set.size());
	        while (it.hasNext()) {
	            Map.Entry<String, Integer> entry = it.next();	            	          
	            sortedMap.put(entry.getValue(), entry.getKey());
	            newLettersPositions.add(entry.getValue());
	        }
	        
	        // For Apfel, Arm, Bauch this gives positions [0, 2] and letters [A, B].
	        Collections.sort(newLettersPositions);
	        numSections = newLettersPositions.size();
	        
	        sectionsPosition = new Integer[numSections];
	        newLettersPositions.toArray(sectionsPosition);   
	        
	        sectionLetters = new String[numSections];     
	        
	        for (int i=0; i < numSections; ++i) {
	        	sectionLetters[i] = sortedMap.get(sectionsPosition[i]);
	        	// In that example the header rows are 0 and 3, with titles at rows 1, 2 and 4.
	        	sectionIndexes.add(Integer.valueOf(sectionsPosition[i].intValue() + i));
	        }
	        
	        // A simple list keeps the computed arrays but reports no headers, so every row is a
	        // title.
	        if (simpleList) 
	        {
	        	numSections = 0;
	        	sectionIndexes.clear();
	        }
		}

		/**
		 * Walks down from the last header until one starts at or before the row; row 2 fails
		 * header 1 at row 3 and passes header 0 at row 0, so it gives 0.
		 */
		public int getSectionIndex(int position)
		{
			if (simpleList) return -1;
			
			int ret = numSections - 1;
			while (position < sectionsPosition[ret].intValue() + ret) ret--;
			
			return ret;
		}
		
		@Override
		public int getCount()
		{
			// Titles plus one header row per section.
			return elems.size() + numSections;
		}

		@Override
		public Object getItem(int position)
		{
			// The click listener works from the position, so no item object or ID is needed.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
	    public int getViewTypeCount()
		{
	        // Two view types let the ListView recycle header and title views separately, so
	        // convertView always matches the row's type.
	        return NUM_TYPES;
	    }
		
		@Override
	    public int getItemViewType(int position)
		{
	        return sectionIndexes.contains(Integer.valueOf(position)) ? TYPE_SECTION : TYPE_ITEM;	        
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			int type = getItemViewType(position);
			
			// Used by both types: for the header's letter and for the title's elems index.
			int chapterIndex = getSectionIndex(position);
			
			switch (type)
			{
			case TYPE_SECTION:
				ViewHolder1 holder1;
				if (v == null) {
					v = inflater.inflate(MedicineActivity.getLayoutId("article_view_list_caption_item"), null);
					holder1 = new ViewHolder1();
					// The inflated layout is itself the TextView, kept in the tag so recycled
					// views skip the cast lookup.
					holder1.tvTopic = (TextView)v;
					v.setTag(holder1);
				}
				else holder1 = (ViewHolder1)v.getTag();
					
				holder1.tvTopic.setText(sectionLetters[chapterIndex]);
				break;
				
			case TYPE_ITEM:
				ViewHolder2 holder2;
				if (v == null) {
					v = inflater.inflate(MedicineActivity.getLayoutId("generic_table_item"), null);
					holder2 = new ViewHolder2();
					holder2.tvTopic = (TextView)v;
					v.setTag(holder2);
				}
				else holder2 = (ViewHolder2)v.getTag();
					
				holder2.tvTopic.setText(elems.get(position - chapterIndex - 1));
				break;

			default:
				v = null;
				break;
			}
			
			return v;
		}
		
	    @Override
	    public boolean areAllItemsEnabled()
	    {
	        // False so the ListView asks isEnabled, which turns header rows off for clicks and
	        // selection.
	        return false;
	    }

	    @Override
	    public boolean isEnabled(int position)
	    {
	        return !sectionIndexes.contains(position);
	    }
	    
	    class ViewHolder1 {
			TextView tvTopic;
		}
		
		class ViewHolder2 {
			TextView tvTopic;
		}		
	}
}

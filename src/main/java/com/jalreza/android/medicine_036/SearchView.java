/*
 * Runs the search screen. The Enter key, the keyboard's search action or the search button starts
 * a background database query, and a list shows the matching topics with the glossary titles found
 * under each. performSearch skips text equal, ignoring case, to the last completed search. It maps
 * the listed accented letters to plain ones in both the input and the SQL columns, and merges
 * consecutive rows with the same topic id into one item. Once setItems has run, SearchListAdapter
 * adds a row that opens a web search for the same text. Tapping a result saves the text, results
 * and scroll position before opening the article, and the constructor restores them when given a
 * previous state.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchView extends MiddleViewTemplate 
{
	private EditText edtFilter;
	
	SearchListAdapter listAdapter;
	private LayoutInflater inflater;
	private ListView lvResults;
	
	/**
	 * Filter text of the last completed search. It is null until a search finishes, so the first
	 * search always runs.
	 */
	private String mLastSearchString;
	
	public SearchView(MedicineActivity iActivity, HashMap<String, Object> prevState)
	{
		super(iActivity, R.string.topPanelLabelSearch, false, R.string.topPanelButtonMenu, -1); 
		 
		trackingName = "/Suche";
		//path to ad: smartadpageID:2
		
		final LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clears the shared content area and inflates this screen into it. setupView looks up
		// views through mActivity.findViewById, so the layout must already be attached at that
		// point.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_search"), null), 0, 
																		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		mLastSearchString = null;
		
		setupView();
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SUCHEN);	
		
		// Restoring happens after setupView because restoreFromBundle writes into edtFilter,
		// listAdapter and lvResults, which are created there.
		if (prevState != null)
			restoreFromBundle(prevState);	
	
		EasyTracker.getTracker().trackPageView(trackingName);
		
	}
	
	@Override
	public int getSmartAdPageID()
	{
		return SmartAdServerHelper.PAGE_ID_SUCHEN;
	}
	
	
	@Override
	public void handleBackBtn() 
	{		
		clearSavedState();
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_MENU);		
			
	}

	
	private void setupView()
	{	
		edtFilter = (EditText) mActivity.findViewById(R.id.editTextSearchFilter);
		edtFilter.setOnEditorActionListener(onEditorActionListener);
		edtFilter.setOnKeyListener(filterOnKeyListener);
		edtFilter.requestFocus();
			
		// Initialize the list adapter
		listAdapter = new SearchListAdapter();
		inflater = mActivity.getLayoutInflater();
		
		// Bind to our new adapter.
		lvResults = (ListView)mActivity.findViewById(R.id.listViewSearchResults);
		// A cache color hint of 0 (transparent) keeps the list from drawing an opaque background
		// behind rows while it scrolls.
		lvResults.setCacheColorHint(0);
		lvResults.setAdapter(listAdapter);
		lvResults.setOnItemClickListener(onItemClickListener);
		
		mActivity.findViewById(R.id.editBtnSearch).setOnClickListener(btnSearchClicked);
	
	}
	
	
	private void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtFilter.getWindowToken(), 0);
	}
	
	
	private void performSearch(final String filter)
	{
		// A query runs only when the text differs from the last completed search, ignoring case.
		// For example, after "Fiebre" has finished, searching "fiebre" does nothing and the
		// current list stays.
		if ((mLastSearchString == null) || !(mLastSearchString.equalsIgnoreCase(filter)) )
		{
			AsyncTask<String, Void, ArrayList<SearchItemsData> > backgroundSearchTask =
				new AsyncTask<String, Void, ArrayList<SearchItemsData> >() 
				{			
	
					@Override
					protected void onPreExecute()
					{	
						clearSavedState();
						// Runs on the UI thread before doInBackground, so the progress bar appears
						// before the query starts.
						mActivity.showGlobalProgressBar();
					}
					
					@Override
					protected ArrayList<SearchItemsData> doInBackground(String... params) 
					{				
						DbWork db = mActivity.getDB();
						
						// Applies the same letter mapping as the replace chain in the SQL below,
						// so accented and plain spellings match each other. Only these lowercase
						// forms are mapped here.
						String criteria = params[0].replace("á", "a");
						criteria = criteria.replace("ã","a");
						criteria = criteria.replace("â", "a");
						criteria = criteria.replace("é","e");
						criteria = criteria.replace("ê","e");
						criteria = criteria.replace("í","i");
						criteria = criteria.replace("ó","o");
						criteria = criteria.replace("õ","o");
						criteria = criteria.replace("ô","o");
						criteria = criteria.replace("ú","u");
						criteria = criteria.replace("ñ","n");
						// escape quotes for the SQL string literal
						criteria = criteria.replace("'", "''");
						
						ArrayList<SearchItemsData> results = new ArrayList<SearchItemsData>();		
						// A topic matches when its own title or any joined glossary title contains
						// the criteria, and both tables are limited by the locale clause. Ordering
						// by title and then id keeps all rows of one topic next to each other,
						// which the grouping loop relies on.
						String query = "select distinct t.id, t.title, g.title as gtitle from topics t inner join glossary g on "+
									   "t.id = g.topic where (replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(t.title), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ñ','n') LIKE '%"+
									   criteria +"%' or replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(g.title), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ñ','n') LIKE '%"+
									   criteria +"%') AND g." + MedicineActivity.getWhereLocaleQ() +" AND t." + MedicineActivity.getWhereLocaleQ() + "order by t.title, t.id;";
						Cursor c = db.executeQuery(query);
						int curArticleID = -1;
						SearchItemsData item = null;
						if (c != null)
						{
							while (c.moveToNext())
							{
								// A new topic id flushes the previous item and starts a new one,
								// while a repeated id only appends its glossary title. For
								// example, rows (5,A,X), (5,A,Y), (7,B,Z) give two items: topic 5
								// with modules "X, Y" and topic 7 with "Z".
								if (c.getInt(0) != curArticleID)
								{
									if(item != null)
									{
										results.add(item);										
									}
									
									item = new SearchItemsData(c.getInt(0), c.getString(1),c.getString(2));
									curArticleID = c.getInt(0);
								}
								else
								{
									item.addModule(c.getString(2));
								}
							}
							// Adds the last item, because the loop only adds an item when the next
							// topic id begins.
							if(item != null)
							{
								results.add(item);
							}
														
							c.close();
						}
						
						// The list is empty when the cursor is null or has no rows, and the
						// adapter then shows its no-results row.
						return results;			
					}
					
					protected void onPostExecute(final ArrayList<SearchItemsData> result)	
					{	
						// The text is recorded only when results arrive, so the same text can
						// start another query while one is still running.
						mLastSearchString = filter;
						mActivity.hideGlobalProgressBar();
						listAdapter.setItems(result); 
						listAdapter.notifyDataSetChanged();						
					}
	
				};
				
				backgroundSearchTask.execute(new String[]{filter});
				
		}
	}
	
	
	View.OnKeyListener filterOnKeyListener = new View.OnKeyListener()
	{
		public boolean onKey(View view, int keyCode, KeyEvent event)
		{
			// Consumes an Enter key-down only when the field has text. Otherwise it returns false
			// and the EditText handles the key as usual.
			boolean bEvHandled = false;
			
			if ( (event.getAction() == KeyEvent.ACTION_DOWN)  && 
				 (keyCode == KeyEvent.KEYCODE_ENTER) )
			{
				if (edtFilter.getText().length() > 0)
				{
					bEvHandled = true;
					
					hideSoftKeyboard();			
					performSearch(edtFilter.getText().toString());
				}
			}
			
			return bEvHandled;
			
		}
	};
	
	View.OnClickListener btnSearchClicked = new View.OnClickListener() 
	{
		public void onClick(View v)
		{ 
			if (edtFilter.getText().length() > 0)
			{				
				hideSoftKeyboard();
				performSearch(edtFilter.getText().toString());
			}
			
		}
	};
	
	
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        {
        	boolean bRetVal = false;
        	
            // Handles the keyboard's search action the same way as Enter and the search button.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
            	if (edtFilter.getText().length() > 0)
				{
					bRetVal = true;
				
					hideSoftKeyboard();
					performSearch(edtFilter.getText().toString());
				}
            	
            }
            
            return bRetVal;
        }
    };
    
    /**
     * Attached to the text view inside the web-search row by getView.
     */
    private View.OnClickListener webSearchListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
        	performWebSearch();
        }
    };	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> adapterView,	View v, int position, long id) 
		{		
			hideSoftKeyboard();
			
			// Row positions follow SearchListAdapter. With no results, row 0 is the no-results
			// message and row 1 is the web search. Otherwise the last row is the web search and
			// every earlier row is a topic.
			if (listAdapter.bNoResultsAfterSearch)
			{
				if (position == 1)
					performWebSearch();
			}
			else if (position == listAdapter.numItems - 1)	
			{
				performWebSearch();						
			}
			else
			{
				SearchItemsData item = (SearchItemsData)listAdapter.getItem(position);
				if (item != null)
				{
					// Stores the first visible row rather than the tapped one, so coming back
					// restores the scroll position.
					selectedPos = ((ListView)adapterView).getFirstVisiblePosition();
					saveState();
					mActivity.showArticleView(item.topicID);									
				}		
			}
		}
	};
	
	private void performWebSearch()
	{
    	// Encodes the typed text but leaves ':', '/', '?' and '=' as they are. This keeps the
    	// address structure intact while spaces and other characters in the query are escaped.
    	String request = Uri.encode("http://www.health-portal.example/busqueda/?q=" + edtFilter.getText().toString(), ":/?=");
 		
 		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(request));
 		mActivity.startActivity(browserIntent);
	}
	
	
	/**
	 * One result row: a topic id and title, plus a comma-separated list of the glossary titles
	 * that matched it.
	 */
	private class SearchItemsData
	{
		public int topicID;
		public String topicTitle;
		public String modules;		
		
		public SearchItemsData(int tid, String tt, String mod)
		{
			topicID = tid;
			topicTitle = tt;
			modules = mod;
		}
		
		public void addModule(String mod)
		{
			// Appends ", " and the new title. For example, modules "X" followed by addModule("Y")
			// gives "X, Y".
			modules = modules.concat(new StringBuilder().append(String.format(", %s",mod)).toString());
		}		
	}
	
	private class SearchListAdapter extends BaseAdapter
	{
		private ArrayList<SearchItemsData> elems = new ArrayList<SearchItemsData>(1);
		/**
		 * Number of rows shown, including the extra web-search row. It is 0 until setItems runs,
		 * so the list starts empty.
		 */
		int numItems = 0;
		private boolean bNoResultsAfterSearch = false;
		
		public SearchListAdapter()
		{
		}
		
		public void setItems(ArrayList<SearchItemsData> items)
		{
			elems = items;
			// Adds one row for the web search. With an empty list the count becomes 2: a
			// no-results row and the web row.
			numItems = elems.size() + 1;
			
			if (numItems == 1)
			{
				numItems = 2;
				bNoResultsAfterSearch = true;
			}
			else
			{
				bNoResultsAfterSearch = false;
			}
		}		
		
		public ArrayList<SearchItemsData> getItems()
		{
			return elems;
		}
		
		public int getCount() 
		{
			return numItems;
		}
	
		public Object getItem(int position)
		{
			if (bNoResultsAfterSearch)
			{
				// Rows that are not results return an empty string rather than a topic. The click
				// handler casts the item only for positions outside those rows.
				return "";
			}
			else
			{
				return (position < numItems - 1) ? elems.get(position) : ""; 
			}
		}
	
		public long getItemId(int position) 
		{
			return 0;
		}
		
		@Override
		public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Disables the web-search row, which is position 1 when there are no results and the
            // last position otherwise. ListView does not deliver item clicks for disabled rows, so
            // that row's tap goes through its own text view listener. The no-results row at
            // position 0 stays enabled.
            return !(bNoResultsAfterSearch  && ( position == 1 ) || (!bNoResultsAfterSearch && (position == numItems - 1))) ? super.isEnabled(position) : false;
        }
	
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = null;
			
			// Both extra rows are inflated fresh each time and never reuse convertView.
			if (bNoResultsAfterSearch || position >= numItems - 1)
			{
				if (bNoResultsAfterSearch && (position == 0) )
					v = inflater.inflate(MedicineActivity.getLayoutId("search_result_item_no_results"), parent, false);
				else
				{
					v = inflater.inflate(MedicineActivity.getLayoutId("search_result_item_web_button"), parent, false);
					v.findViewById(R.id.textView1).setOnClickListener(webSearchListener);
				}
			}
			else
			{
				ViewHolder holder = null; 
				
				if (convertView == null)
				{					
					convertView =  inflater.inflate(MedicineActivity.getLayoutId("search_result_item"), parent, false);
					
					holder  = new ViewHolder();
		            holder.tvTopic = (TextView)convertView.findViewById(R.id.firstLineTopic);
		            holder.tvModules = (TextView)convertView.findViewById(R.id.secondLineModules);
					
					convertView.setTag(holder);					
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
					
					// Only result rows set a tag, so a recycled view without a holder came from an
					// extra row. A result layout is inflated instead of reusing it.
					if (holder == null)
					{						
						convertView =  inflater.inflate(MedicineActivity.getLayoutId("search_result_item"), parent, false);	
						
						holder  = new ViewHolder();
			            holder.tvTopic = (TextView)convertView.findViewById(R.id.firstLineTopic);
			            holder.tvModules = (TextView)convertView.findViewById(R.id.secondLineModules);
						
						convertView.setTag(holder);						
					}
				}
					
				SearchItemsData item = (SearchItemsData)getItem(position);
				holder.tvTopic.setText(item.topicTitle);
				holder.tvModules.setText(item.modules);
				
				v = convertView;
			}		
			
			return v;
		}
		
		class ViewHolder {
	        TextView tvTopic;
	        TextView tvModules;
	    } 
	}
	
	/************************************************ *************************  ********************************************/
	/**  saving State **/
	
	private int selectedPos = -1;
	
	/*all states*/
	public void saveState()
	{	
		// Capacity 4 matches the four keys stored below.
		savedState = new HashMap<String, Object>(4);
		
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_SUCHEN);
		savedState.put("EDIT_TEXT", edtFilter.getText().toString());	
        savedState.put("SELECTED_ITEM", selectedPos);
        
        // Stores the adapter's list object, which restoreFromBundle passes back to setItems.
        savedState.put("VALUES", listAdapter.getItems());        
	}
	
	private void restoreFromBundle(HashMap<String, Object> prevState)
	{
		edtFilter.setText((String)prevState.get("EDIT_TEXT"));
		listAdapter.setItems((ArrayList<SearchItemsData>)prevState.get("VALUES"));
		// Scrolls back to the first visible row recorded in selectedPos.
		lvResults.setSelection((Integer)prevState.get("SELECTED_ITEM"));
	} 
	
	
	@Override
	public void onGone()
	{
		// Closes the keyboard when this screen is taken down.
		hideSoftKeyboard();
	}
}

/*
 * Drives a searchable list of ICD10 categories and subcategories on the activity's table screen. A
 * search from the keyboard's search action or the big search button runs performFilter. Its
 * background task queries both tables and passes the rows to TableListAdapter, which puts one
 * header row before each group of entries sharing a leading code character. A scroll listener
 * keeps the header text above the list set to the section of the first visible row, and tapping an
 * entry passes its category id to the ICD10View. saveState and restoreState carry the filter,
 * adapter data, scroll position and flags through a HashMap.
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.views.tools.ICD10View;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CustomTableViewICD10{
	/**
	 * Shared by all instances; stays null until the first getCollator call builds it.
	 */
	private static Collator collator = null;
    
    /**
     * Builds the collator on first use from rules that put each umlaut right after its base letter
     * and the sharp s right after s, with upper and lower case tied. If the rules fail to parse,
     * it uses the German locale collator instead. PRIMARY strength then ignores case differences,
     * while an umlaut still sorts as a letter of its own.
     */
    public static Collator getCollator(){
    	if (collator == null) {
    		try
            {
                collator = new RuleBasedCollator(
                "< a,A< \u00e4,\u00c4< b,B< c,C< d,D< e,E< f,F< g,G< h,H< i,I< j,J< k,K< l,L< m,M< n,N< o,O< \u00f6,\u00d6< p,P< q,Q< r,R< s,S< \u00df,\u1e9e< t,T< u,U< \u00fc,\u00DC< v,V< w,W< x,X< y,Y< z,Z");
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                collator = Collator.getInstance(Locale.GERMAN);
            }
            collator.setStrength(Collator.PRIMARY);
    	}
        return collator;
	}
	
	private MedicineActivity mActivity;
	/**
	 * bFitInBuro is stored under the key TABLE_SORT_BY_ID. bPerformingSearch is true from the
	 * start of performFilter until its results are shown. bFromRestore is set to true by
	 * restoreState.
	 */
	private boolean bSimpleList, bFitInBuro, bOpenInGallery, bPerformingSearch, bFromRestore;
	
	private TextView tvHeader;
	private EditText edtFilter;
	private LayoutInflater inflater;
	private ListView listView;
	
	private TableListAdapter listAdapter;
	
	private ICD10View mICD10View;
	
	/**
	 * Finds its views by id in the activity's current layout, so that layout must already be
	 * shown. The adapter starts empty, so this first updateHeader finds no sections and leaves the
	 * header text unchanged.
	 */
	public CustomTableViewICD10(MedicineActivity activity, ICD10View oICD10View){
		mActivity = activity;
		mICD10View = oICD10View;
		bSimpleList = false;
		bFitInBuro = false;
		bOpenInGallery = false;
		bPerformingSearch = false;
		bFromRestore = false;
		
		tvHeader = (TextView) mActivity.findViewById(R.id.textViewHeader);
		
		AbsoluteLayout mWholeTable = (AbsoluteLayout)mActivity.findViewById(R.id.TableViewMainContent);
		
		edtFilter = (EditText) ((LinearLayout)mActivity.findViewById(R.id.TableViewLLFilter)).findViewById(R.id.TableViewEditFilter);
		edtFilter.setOnEditorActionListener(onEditorActionListener);
		edtFilter.setOnKeyListener(filterOnKeyListener);
		
		inflater = mActivity.getLayoutInflater();
		
		listAdapter = new TableListAdapter();
		
		listView = (ListView) mWholeTable.findViewById(R.id.TableViewListResults);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFastScrollEnabled(true);
		listView.setCacheColorHint(0);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
		
		listAdapter.updateHeader();
		
		// Big search button
		mActivity.findViewById(R.id.editBtnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the same path as the keyboard search action. The listener reads neither
				// its view nor its event argument, so the nulls passed here are never used.
				onEditorActionListener.onEditorAction(null, EditorInfo.IME_ACTION_SEARCH, null);
			}
		});
	}
	
	/**
	 * Only shows or hides the filter field. The current rows stay as they are until the next
	 * search passes the flag to setItems.
	 */
	public void setIsSimpleList(boolean bSimpleList) {
		this.bSimpleList = bSimpleList;
		
		if (bSimpleList)
			edtFilter.setVisibility(View.GONE);
		else
			edtFilter.setVisibility(View.VISIBLE);
	}
	
	public void setFitInBuro(boolean fitInBuro) {
		this.bFitInBuro = fitInBuro;
	}
	
	public void setOpenInGallery(boolean openInGallery) {
		this.bOpenInGallery = openInGallery;
	}

	/**
	 * Each value goes under a fixed key that restoreState reads back with a cast. The adapter
	 * entry holds references to the adapter's current lists, not copies of them.
	 */
	public void saveState(HashMap<String, Object> bundle) {
		bundle.put("TABLE_FILTER", edtFilter.getText().toString());
		bundle.put("TABLE_ADAPTER", listAdapter.saveState());
		bundle.put("TABLE_FIRST_VISIBLE", new Integer(listView.getFirstVisiblePosition()));
		bundle.put("TABLE_SIMPLE_LIST", new Boolean(bSimpleList));
		bundle.put("TABLE_SORT_BY_ID", new Boolean(bFitInBuro));
		bundle.put("TABLE_OPEN_IN_GALLERY", new Boolean(bOpenInGallery));
	}
	
	@SuppressWarnings("unchecked")
	public void restoreState(HashMap<String, Object> bundle) {
		bFromRestore = true;
		
		edtFilter.setText((String)bundle.get("TABLE_FILTER"));
		
		listAdapter.restoreState((HashMap<String, Object>)bundle.get("TABLE_ADAPTER"));
		listAdapter.notifyDataSetChanged();
		int firstVisible = ((Integer)bundle.get("TABLE_FIRST_VISIBLE")).intValue();
		if (firstVisible >= 0)
			listView.setSelection(firstVisible);
		
		bSimpleList = ((Boolean)bundle.get("TABLE_SIMPLE_LIST")).booleanValue();
		edtFilter.setVisibility(bSimpleList ? View.GONE : View.VISIBLE);
		
		bFitInBuro = ((Boolean)bundle.get("TABLE_SORT_BY_ID")).booleanValue();
		
		bOpenInGallery = ((Boolean)bundle.get("TABLE_OPEN_IN_GALLERY")).booleanValue();
	}

	public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtFilter.getWindowToken(), 0);
	}
	
	/**
	 * On key-down, Enter only hides the keyboard and consumes the key; the search itself runs
	 * through onEditorActionListener. Every other key event returns false, so the field handles it
	 * normally.
	 */
	OnKeyListener filterOnKeyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
        	boolean bRes = false;

            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                hideSoftKeyboard();
                bRes = true;
            }

            return bRes;
        }
    };
    
    /**
     * Handles only the search action: it hides the keyboard and filters by the field's current
     * text. Other actions return false and get default handling.
     */
    OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        	boolean bRes = false;

        	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            	hideSoftKeyboard();
                performFilter(edtFilter.getText().toString());
                bRes = true;
            }

            return bRes;
        }		
	};
	
	/**
	 * Sets the field text first so the field shows what was searched for, then starts the same
	 * asynchronous filter as a user search.
	 */
	public void performFilterNow(String sValue) {
		edtFilter.setText(sValue);
		performFilter(sValue);
	}
	
	public String getFilter() {
		return edtFilter.getText().toString();
	}
	
	/**
	 * One result row. Subcategory rows carry the parent id from icd10_category_id_fk, so tapping
	 * one opens its category.
	 */
	private class ICDDescriptor {
		public ICDDescriptor(int icd10_category_id, String name, String code) {
			this.code = code;
			this.name = name;
			this.icd10_category_id = icd10_category_id;
		}
		public String code;
		public String name;
		public int icd10_category_id;
	}
	
	/**
	 * Only a non-empty filter is tracked as an event. The query and cursor reading run in the
	 * background, while the progress bar is shown and hidden, and the adapter updated, on the UI
	 * thread around them.
	 */
	private void performFilter(final String sValue) {
		if (sValue.length() > 0)
    		EasyTracker.getTracker().trackEvent("Search", mICD10View.trackingName, sValue, -1);
		
		bPerformingSearch = true;
		
		new AsyncTask<String, Void, Boolean>() {
			private ArrayList<ICDDescriptor> articleTitles;
			
			@Override
			protected void onPreExecute() {
				mActivity.showGlobalProgressBar();
			}
			
			@Override
			protected Boolean doInBackground(String... sValue) {
				long lStart = System.currentTimeMillis();
				DbWork db = mActivity.getDB();
				
				// A null or empty filter selects every row of both tables for the current locale.
				// sFilter is used only in the non-empty branch, so a null value is never read.
				boolean bFilterEmpty = (sValue[0] == null || sValue[0].length() == 0);

				// Double single quotes so the filter stays inside the SQL string literal
				String sFilter = bFilterEmpty ? sValue[0] : sValue[0].replace("'", "''");
				
				// Matches rows whose code or name contains the filter anywhere: filter J45 becomes
				// like '%J45%'. UNION merges categories and subcategories and drops rows equal in
				// all three columns. ORDER BY code groups rows by leading character, which
				// setItems needs so that each section is contiguous.
				String query = "SELECT icd10_category.icd10_category_id, " +
								" icd10_category.name, icd10_category.code from icd10_category ";
								if (bFilterEmpty){
									query += " WHERE icd10_category."+MedicineActivity.getWhereLocaleQ();
								} else {
									query +=" where (icd10_category.code like '%"+ sFilter+"%' " +
											"OR icd10_category.name like '%"+ sFilter+"%' ) AND icd10_category."+MedicineActivity.getWhereLocaleQ();
							}
								
							query += " UNION " + 
											"SELECT icd10_subcategory.icd10_category_id_fk, " +
											" icd10_subcategory.name, icd10_subcategory.code from icd10_subcategory ";
											if (bFilterEmpty){
												query +=" WHERE icd10_subcategory."+MedicineActivity.getWhereLocaleQ();
											} else {
										query +=" where ( icd10_subcategory.code like '%"+ sFilter+"%' " +
												"OR icd10_subcategory.name like '%"+ sFilter+"%' ) AND icd10_subcategory."+MedicineActivity.getWhereLocaleQ();
									}
											
											
										        
									query += " ORDER BY code ;";
							        
					Cursor c = db.executeQuery(query);
					
		       articleTitles = new ArrayList<ICDDescriptor>();
		       
		       // A null cursor gives an empty list instead of an error. Columns 0 to 2 follow the
		       // select order: id, name, code.
		       if (c!=null) {
				while (c.moveToNext()) {
			        ICDDescriptor category =
			        		new ICDDescriptor(c.getInt(0), c.getString(1), c.getString(2));

			        articleTitles.add(category);
				}
				c.close();
	       }
				// The elapsed query time and the result count go to both standard output and the
				// debug log.
				System.out.println("TIME: " + (System.currentTimeMillis() - lStart) + "\t\tNum suitable: " + articleTitles.size());
				Log.d("ICD10 performFilter", "TIME: " + (System.currentTimeMillis() - lStart) + "\t\tNum suitable: " + articleTitles.size());

				return Boolean.TRUE;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Update data set
				if (articleTitles.size() > 0){
					// The header text above the list is shown only when there are results to take
					// a section letter from.
					tvHeader.setVisibility(View.VISIBLE);
				} else {
					tvHeader.setVisibility(View.INVISIBLE);
				}

				listAdapter.setItems(articleTitles, bSimpleList);
				listAdapter.notifyDataSetChanged();
				
				// Returns to the top so the new results start at their first row.
				listView.setSelection(0);
				
				bPerformingSearch = false;
				
				mActivity.hideGlobalProgressBar();
			}
			
		}.execute(sValue);
	}
	//
	// Table adapter
	//
	private class TableListAdapter extends BaseAdapter {
	    /**
	     * Type ids must lie between 0 and NUM_TYPES minus 1, because getViewTypeCount reports
	     * NUM_TYPES and the list recycles views per type.
	     */
	    final int TYPE_SECTION = 0;
	    final int TYPE_ITEM = 1;
	    final int NUM_TYPES = 2;
	    
	    /**
	     * The list shows elems with a header row inserted before each section. sectionsPosition
	     * holds each section's first index in elems and sectionLetters its character.
	     * sectionIndexes holds the header rows' positions in the combined list. numSections is 0
	     * in simple mode.
	     */
	    public ArrayList<ICDDescriptor> elems;
	    private String[] sectionLetters;
	    private Integer[] sectionsPosition;
	    private int numSections = 0;
	    private ArrayList<Integer> sectionIndexes;
	    private boolean simpleList;
		
	    public TableListAdapter() {
	    	super();
	        elems = new ArrayList<ICDDescriptor>(1);
	        this.numSections = 0;
	        this.sectionIndexes = new ArrayList<Integer>();
	    }

	    //
	    // Saving/restoring state
	    //
	    @SuppressWarnings("unchecked")
	    public HashMap<String, Object> saveState() {
	    	HashMap<String, Object> ret = new HashMap<String, Object>(5);
	    	
	    	ret.put("elems", elems);
	    	ret.put("sectionLetters", sectionLetters);
	    	ret.put("sectionsPosition", sectionsPosition);
	    	ret.put("sectionIndexes", sectionIndexes);
	    	ret.put("numSections", numSections);
	    	ret.put("simpleList", new Boolean(simpleList));
	    	
	    	return ret;
	    }
	    @SuppressWarnings("unchecked")
		public void restoreState(HashMap<String, Object> savedState) {
	    	elems = (ArrayList<ICDDescriptor>)savedState.get("elems");
	    	sectionLetters = (String[])savedState.get("sectionLetters");
	    	sectionsPosition = (Integer[])savedState.get("sectionsPosition");
	    	sectionIndexes = (ArrayList<Integer>)savedState.get("sectionIndexes");
	    	numSections = ((Integer)savedState.get("numSections")).intValue();
	    	simpleList = ((Boolean)savedState.get("simpleList")).booleanValue();
	    }
	    
	    /**
	     * Expects items sorted by code and every code non-empty, because substring(0, 1) throws on
	     * an empty code.
	     */
	    public void setItems(ArrayList<ICDDescriptor> items, boolean bSimpleList) {
	    	// a new list, so that a saved state keeps its own
	    	sectionIndexes = new ArrayList<Integer>();

	    	elems = items;
	    	simpleList = bSimpleList;
	    	
	    	HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		    int size = elems.size();

		    int i;
		    // Walking backwards leaves each character mapped to its smallest index, which is the
		    // first entry of its section.
		    for (i = size - 1; i >= 0; i--) {
		      ICDDescriptor element = elems.get(i);
		      alphaIndexer.put(element.code.substring(0, 1), i);
		    }

		    // retrieve the keys and sort 'em
		    Set<Entry<String, Integer>> set = alphaIndexer.entrySet();
		    Iterator<Entry<String, Integer>> it = set.iterator();
		    // Inverts the map so each first index can be turned back into its character once the
		    // indexes are sorted.
		    HashMap<Integer, String> sortedMap = new HashMap<Integer, String>();
		    ArrayList<Integer> newLettersPositions = new ArrayList<Integer>(set.size());
		    while(it.hasNext()) {
		      Map.Entry<String, Integer> entry = it.next();
		      sortedMap.put(entry.getValue(), entry.getKey());
		      newLettersPositions.add(entry.getValue());
		    }
		    Collections.sort(newLettersPositions);

		    numSections = newLettersPositions.size();
		    
		    sectionsPosition = new Integer[numSections]; 
		    newLettersPositions.toArray(sectionsPosition);

		    sectionLetters = new String[numSections];
		    for (i = 0; i < numSections; i++) { 
		      sectionLetters[i] = sortedMap.get(sectionsPosition[i]);
		      // Each earlier header pushes a section down one row, so its header sits at its first
		      // index plus its section number. For example, codes A00, A01 and B00 give first
		      // indexes 0 and 2 and header rows 0 and 3. The rows are then: header A, A00, A01,
		      // header B, B00.
		      sectionIndexes.add(sectionsPosition[i] + i);
		    }
		    
		    // Simple mode removes the headers from the count and from the type checks, but keeps
		    // sectionLetters and sectionsPosition filled.
		    if (simpleList) {
		    	numSections = 0;
		    	sectionIndexes.clear();
		    }
	    }
	    
	    /**
	     * Shows the letter of the section at the first visible row. Any exception,
	     * such as no sections before the first search, leaves the old text in place.
	     */
	    public void updateHeader() {
	    	try {
				int pos = getMagicPos();
				int ch = getSectionIndex(pos);
				
				tvHeader.setText(sectionLetters[ch]);
	    	} catch (Exception e) {
			}
	    }
	    
	    /**
	     * Returns the section that owns a row of the combined list, or -1 in simple mode. It steps
	     * down from the last section until that section's header row (pos plus
	     * sectionsPosition[pos]) is at or before the row. In the setItems example, row 4 stops at
	     * section 1 (header row 3), and row 2 steps past it to section 0.
	     */
	    public int getSectionIndex(int position) {
	    	int pos = -1;
	    	
	    	if (!simpleList) {
		    	for (pos = numSections - 1; position < (pos + sectionsPosition[pos]); pos--);
	    	}
	    	
	    	return pos;
	    }
	 
	    /**
	     * Adds one row per section header.
	     */
	    public int getCount() {
	        return elems.size() + numSections;
	    }
	 
	    /**
	     * Takes an index into elems, not a list row. Callers convert a row by subtracting its
	     * section index and one more.
	     */
	    public Object getItem(int position) {
	        return elems.get(position);
	    }
	 
	    /**
	     * Always 0; rows are looked up by position, not by id.
	     */
	    public long getItemId(int position) {
	        return 0;
	    }
	 
	    @Override
		public int getViewTypeCount() {
	        return NUM_TYPES;
	    }
	 
	    @Override
		public int getItemViewType(int position) {
	        // Searches the header rows in order. The list is empty in simple mode, so every row
	        // counts as an entry there.
	        return sectionIndexes.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	    }
	 
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        int type = getItemViewType(position);
	        int chapterIndex = getSectionIndex(position);
	 
	        View v = convertView;
	        switch (type) {
	        case TYPE_SECTION: {
	            ViewHolder1 holder;
	            // Inflates only when no recycled view is given. Recycling is per view type, so a
	            // recycled view in this branch carries a ViewHolder1.
	            if(v == null) {
	                v = inflater.inflate(MedicineActivity.getLayoutId("article_view_list_caption_item"), null);
	     
	                holder = new ViewHolder1();
	                
	                holder.tvTopic = (TextView)v;
	                v.setTag(holder);
	            }
	            else {
	                holder = (ViewHolder1)v.getTag();
	            }
	            
	            // The first header is made invisible rather than gone, so its row keeps its height
	            // while the header text above the list names that letter.
	            holder.tvTopic.setText(sectionLetters[chapterIndex]);
	            
	            // Hide first section header
	            v.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);
	            
	            break;
	        }
	        case TYPE_ITEM: {
	            ViewHolder2 holder;
	            if (v == null) {
	                v = inflater.inflate(MedicineActivity.getLayoutId("generic_icd10_table_item"), null);
	     
	                holder = new ViewHolder2();
	                
	                holder.tvCode = (TextView)v.findViewById(R.id.TextViewCode);
	                holder.tvName = (TextView)v.findViewById(R.id.TextViewName);
	                
	                v.setTag(holder);
	            }
	            else {
	                holder = (ViewHolder2)v.getTag();
	            } 
	                 
	            // Removes the headers up to and including this row's own. In the example, row 2
	            // maps to 2 - 0 - 1 = 1 (A01) and row 4 to 4 - 1 - 1 = 2 (B00). In simple mode the
	            // section index is -1, so the index equals the row.
	            ICDDescriptor elem = elems.get(position - chapterIndex - 1);
	            
	            holder.tvCode.setText(elem.code);
	            holder.tvName.setText(elem.name);
	            
	            break;
	        }
	        // getItemViewType returns only the two types above, so this branch is not reached.
	        default:
	        	v = null;
	        }
	 
	        return v;
	    }
	 
	    /**
	     * Holders cache child views per recycled row, so each bind skips a lookup by id.
	     */
	    class ViewHolder1 {
	        TextView tvTopic;
	    }
	    class ViewHolder2 {
	    	TextView tvCode;
	    	TextView tvName;
	    }
	    @Override
		public boolean areAllItemsEnabled() {
	      // Returning false makes the list ask isEnabled for each row, which keeps header rows
	      // from being tapped or selected.
	      return false;
	    }
	    @Override
		public boolean isEnabled(int position) {
	      return sectionIndexes.contains(position) == false;
	    }
	}
	
	/**
	 * Rows of the header type are ignored. An entry row is turned into its elems index the same
	 * way getView does it, and its category id goes to showDetails.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int type = listAdapter.getItemViewType(position);
				int chapterIndex = listAdapter.getSectionIndex(position);
			
				if (type == listAdapter.TYPE_ITEM) {
					ICDDescriptor elem = (ICDDescriptor)listAdapter.getItem(position - chapterIndex - 1);
					
					mICD10View.showDetails(elem.icd10_category_id);
				}
			}
		};
	
	private OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Runs on every scroll callback, so the header text always names the section of the
			// first visible row.
			listAdapter.updateHeader();
		}
	};
	
	/**
	 * The first visible list row, which updateHeader maps to a section letter.
	 */
	private int getMagicPos() {
		return listView.getFirstVisiblePosition();
	}
}

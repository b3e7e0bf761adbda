/*
 * Shows a filterable list of videos, or of video categories, read from the app database, with a
 * letter header row before each run of titles that share a first character. Each edit of the
 * filter box starts a background query. Its results are sorted with a German-aware collator and
 * handed to the adapter on the UI thread. At that point the title-to-id and title-to-VideoItem
 * maps are replaced together. A click maps the adapter row back to a title, then to an id, and
 * passes it to the VideoModuleView. saveState and restoreState move all of this through a plain
 * map, and restoreState suppresses the re-query its own filter text would trigger.
 */
package com.jalreza.android.medicine_036.views.video;

import android.content.Context;
import android.database.Cursor;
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
import com.jalreza.android.medicine_036.VideoModuleView;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.helpers.AbsoluteLayout;

import java.io.Serializable;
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

public class VideoTableView {

	private MedicineActivity mActivity;

	private LayoutInflater inflater;

	private TableListAdapter listAdapter;

	/**
	 * When true, the filter box is hidden and the adapter shows no letter headers; setArticleType
	 * sets it for the category list.
	 */
	private boolean bSimpleList;

	/**
	 * Saved under "TABLE_SORT_BY_ID". It keeps results in database order instead of collator order
	 * and strips the "Fit im Büro – " title prefix. It also selects the framed large-screen look.
	 */
	private boolean bFitInBuro;

	private boolean bOpenInGallery;

	/**
	 * True from the start of a query until onPostExecute has shown its results; item clicks are
	 * dropped while it is set.
	 */
	private boolean bPerformingSearch;

	private AbsoluteLayout mWholeTable;

	/**
	 * Built lazily by getCollator and shared by every instance.
	 */
	private static Collator collator = null;

	/**
	 * Maps each displayed title to its database id; when a title repeats, the id of the last row
	 * read wins.
	 */
	private HashMap<String, Integer> articleIDs;

	private ListView listView;

	/**
	 * Set by restoreState so that the text change caused by restoring the filter does not start a
	 * query that would replace the restored list.
	 */
	private boolean bFromRestore;

	private EditText edtFilter;

	/**
	 * One of the VideoModuleView TYPE_ values; it chooses the SQL, whether VideoItems are built
	 * and which row layout is inflated.
	 */
	private int articleType;

	/**
	 * Category id used in the join of the per-category video query.
	 */
	private int videoCategory;
	
	/**
	 * Video details keyed by title; filled only for the A–Z and open-category types.
	 */
	private HashMap<String, VideoItem> videoItems;

	private VideoModuleView videoModuleView;

	/**
	 * Each umlaut is its own letter right after its base letter, and ß comes between s and t. For
	 * example, every word starting with "a" sorts before "Ärzte". If the rule string cannot be
	 * parsed, the German locale collator is used instead.
	 */
	public static Collator getCollator() {
		if (collator == null) {
			try {
				collator = new RuleBasedCollator(
						"< a,A< \u00e4,\u00c4< b,B< c,C< d,D< e,E< f,F< g,G< h,H< i,I< j,J< k,K< l,L< m,M< n,N< o,O< \u00f6,\u00d6< p,P< q,Q< r,R< s,S< \u00df,\u1e9e< t,T< u,U< \u00fc,\u00dc< v,V< w,W< x,X< y,Y< z,Z");
			} catch (ParseException e) {
				e.printStackTrace();
				collator = Collator.getInstance(Locale.GERMAN);
			}
			// PRIMARY strength ignores the tertiary a,A distinction, so "arm" and "Arm" compare
			// equal.
			collator.setStrength(Collator.PRIMARY);
		}
		return collator;
	}

	/**
	 * Every view is looked up by id in the activity, so its content view must already contain the
	 * table layout. The listeners attached here stay for the object's life.
	 */
	public VideoTableView(MedicineActivity activity, VideoModuleView videoModuleView) {
		mActivity = activity;

		this.videoModuleView = videoModuleView;
		bSimpleList = false;
		bFitInBuro = false;
		bOpenInGallery = false;
		bPerformingSearch = false;
		articleIDs = new HashMap<String, Integer>();
		bFromRestore = false;
		mWholeTable = (AbsoluteLayout) mActivity.findViewById(R.id.TableViewMainContent);
		edtFilter = (EditText) ((LinearLayout) mActivity.findViewById(R.id.TableViewLLFilter)).findViewById(R.id.TableViewEditFilter);
		edtFilter.setOnEditorActionListener(onEditorActionListener);
		edtFilter.addTextChangedListener(textWatcher);
		edtFilter.setOnKeyListener(filterOnKeyListener);
		inflater = mActivity.getLayoutInflater();
		listAdapter = new TableListAdapter();
		
		listView = (ListView) mWholeTable.findViewById(R.id.TableViewListResults);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFastScrollEnabled(true);
		// A fully transparent hint stops the list from painting a solid colour behind rows while
		// scrolling.
		listView.setCacheColorHint(0x00000000);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}

	public void setIsSimpleList(boolean bSimpleList) {
		this.bSimpleList = bSimpleList;
		if (bSimpleList) {
			edtFilter.setVisibility(View.GONE);
		} else {
			edtFilter.setVisibility(View.VISIBLE);
		}
	}

	public void setFitInBuro(boolean fitInBuro) {
		bFitInBuro = fitInBuro;
	}

	public void setOpenInGallery(boolean openInGallery) {
		bOpenInGallery = openInGallery;
	}

	/**
	 * Clearing the filter fires the text watcher, which runs a fresh query for the new type. The
	 * category type also switches to the plain list without a filter box.
	 */
	public void setArticleType(int type) {
		articleType = type;
		setIsSimpleList(articleType == VideoModuleView.TYPE_KATEGORIEN);
		edtFilter.setText("");
	}
	
	public void setVideoCategory(int videoCat) {
		videoCategory = videoCat;
	}

	/**
	 * The map receives references to the current lists and maps. Each query builds new ones
	 * instead of changing them, so later queries leave saved values intact.
	 */
	public void saveState(HashMap<String, Object> bundle) {
		bundle.put("TABLE_FILTER", edtFilter.getText().toString());
		bundle.put("TABLE_ADAPTER", listAdapter.saveState());
		bundle.put("TABLE_ARTICLE_IDS", articleIDs);
		bundle.put("TABLE_ARTICLE_TYPE", new Integer(articleType));
		// restoreState ignores a negative value here.
		bundle.put("TABLE_FIRST_VISIBLE", listView.getFirstVisiblePosition());
		bundle.put("TABLE_SIMPLE_LIST", new Boolean(bSimpleList));
		bundle.put("TABLE_SORT_BY_ID", new Boolean(bFitInBuro));
		bundle.put("TABLE_OPEN_IN_GALLERY", new Boolean(bOpenInGallery));
		bundle.put("TABLE_VIDEO_CATEGORY", videoCategory);
	}

	@SuppressWarnings("unchecked")
	public void restoreState(HashMap<String, Object> bundle) {
		// Must come before setText so the watcher's next onTextChanged returns early instead of
		// re-querying over the adapter restored below.
		bFromRestore = true;
		edtFilter.setText((String) bundle.get("TABLE_FILTER"));
		listAdapter.restoreState((HashMap) bundle.get("TABLE_ADAPTER"));
		articleIDs = (HashMap) bundle.get("TABLE_ARTICLE_IDS");
		articleType = (Integer) bundle.get("TABLE_ARTICLE_TYPE");
		// The saved list is shown directly, without touching the database.
		listAdapter.notifyDataSetChanged();

		int firstVisible = (Integer) bundle.get("TABLE_FIRST_VISIBLE");
		if(firstVisible >= 0) {
			listView.setSelection((Integer) bundle.get("TABLE_FIRST_VISIBLE"));
		}
		// The simple-list flag is restored after the adapter, and only the filter box visibility
		// follows it here; the adapter keeps its own saved simpleList.
		bSimpleList = (Boolean) bundle.get("TABLE_SIMPLE_LIST");
		edtFilter.setVisibility(bSimpleList ? View.GONE : View.VISIBLE);
		bFitInBuro = (Boolean) bundle.get("TABLE_SORT_BY_ID");
		bOpenInGallery = (Boolean) bundle.get("TABLE_OPEN_IN_GALLERY");
		videoCategory = (Integer) bundle.get("TABLE_VIDEO_CATEGORY");
		largeScreenAdjustment();
	}

	View.OnKeyListener filterOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			// Only the key-down of Enter is consumed, and it only closes the keyboard, because
			// filtering already happens on every text change.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				hideSoftKeyboard();
				handled = true;
			}
			return handled;
		}
	};

	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// The IME search action likewise only hides the keyboard.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				hideSoftKeyboard();
				handled = true;
			}
			return handled;
		}
	};

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtFilter.getWindowToken(), 0);
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (bFromRestore) {
				bFromRestore = false;
				return;
			}
			// Each change re-queries with the whole current text, so typing "Arm" starts three
			// tasks: "A", "Ar" and "Arm".
			performFilter(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Each call starts its own AsyncTask. doInBackground reads the database off the UI thread, and
	 * onPostExecute swaps the results in on the UI thread.
	 */
	private void performFilter(String s) {

		bPerformingSearch = true;
		new AsyncTask<String, Void, Boolean>() {
			private ArrayList<String> articleTitles;
			// This task's own maps, handed to the view with its titles in onPostExecute, so a task
			// still running leaves the shown list's maps alone.
			private HashMap<String, Integer> articleIDs;
			private HashMap<String, VideoItem> videoItems;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(String... params) {
				long lStart = System.currentTimeMillis();
				DbWork db = mActivity.getDB();
				// A null or empty filter drops the WHERE clause, so every row of the chosen query
				// is returned.
				boolean bFilterEmpty = (params[0] == null || params[0].length() == 0);
				// single quotes are doubled so the filter stays inside the LIKE literal
				String filter = bFilterEmpty ? "" : params[0].replace("'", "''");
				String query;
				// A–Z searches all videos by title. The category type lists every category and
				// ignores the filter. Any other type lists the videos linked to videoCategory,
				// filtered by title. For example, "Knie" adds WHERE title like '%Knie%'.
				if(articleType == VideoModuleView.TYPE_AZ) {
					query = "SELECT id, title, video_url, image_path, description, shrt_teaser from video" + (bFilterEmpty ? " " : " WHERE title like '%" + filter + "%' ");
				} else if(articleType == VideoModuleView.TYPE_KATEGORIEN) {
					query = "SELECT id, name from vcategory";
				} else {
					query = "SELECT v.id, v.title, v.video_url, v.image_path, v.description, v.shrt_teaser from video as v inner join " +
							"video_to_vcategory as vc ON v.id=vc.video_id AND vc.vcategory_id=" + videoCategory + (bFilterEmpty ? " " : 
								" WHERE v.title like '%" + filter + "%' ");
				}
				// A null cursor leaves all three collections empty, and the list then shows no
				// rows.
				Cursor c = db.executeQuery(query);
				
				videoItems = new HashMap<String, VideoItem>();
				articleIDs = new HashMap<String, Integer>();
				articleTitles = new ArrayList<String>();
				if (c != null) {
					while (c.moveToNext()) {
						// Column 0 is the id and column 1 the title or name in every query
						// variant, so categories and videos are read by the same code.
						articleIDs.put(c.getString(1), c.getInt(0));
						articleTitles.add(c.getString(1));
						
						// Only the video queries have columns 2 to 5; the category query returns
						// two columns.
						if(articleType == VideoModuleView.TYPE_AZ || articleType == VideoModuleView.TYPE_OPEN_KATEGORIEN) {
							VideoItem videoItem = new VideoItem();
							videoItem.id = c.getInt(0);
							videoItem.title = c.getString(1);
							videoItem.video_url = c.getString(2);
							videoItem.image_path = c.getString(3);
							videoItem.description = c.getString(4);
							videoItem.shrt_teaser = c.getString(5);
							videoItems.put(c.getString(1), videoItem);
						}
					}
					c.close();
				}

				if (bFitInBuro) {
					// strip the "Fit im B\u00fcro \u2013 " prefix from the titles
					int numArticles = articleTitles.size();
					ArrayList<String> tmp = new ArrayList<String>(numArticles);
					for (int i = 0; i < numArticles; ++i) {
						// a repeated title was re-keyed at its first row already
						Integer old = articleIDs.remove(articleTitles.get(i));
						String newTitle = articleTitles.get(i).replace("Fit im B\u00fcro \u2013 ", "");
						if (old != null) articleIDs.put(newTitle, old);
						tmp.add(newTitle);
					}
					articleTitles = tmp;
				}
				System.out.println("TIME: " + (System.currentTimeMillis() - lStart) + "\t\tNum suitable: " + articleTitles.size());
				// Sorting is skipped for an empty result and for bFitInBuro, which keeps the
				// database order.
				if (articleTitles.size() > 0 && !bFitInBuro) {
					lStart = System.currentTimeMillis();
					Collections.sort(articleTitles, getCollator());
					System.out.println("TIME SORTING: " + (System.currentTimeMillis() - lStart));
				}
				return Boolean.TRUE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Titles, ids and details are published together, so a click afterwards finds each
				// shown title in articleIDs.
				listAdapter.setItems(articleTitles, videoItems, bSimpleList);
				VideoTableView.this.articleIDs = articleIDs;
				VideoTableView.this.videoItems = videoItems;
				listAdapter.notifyDataSetChanged();
				// A new result always starts at its first row.
				listView.setSelection(0);
				bPerformingSearch = false;
				largeScreenAdjustment();
			}
		}.execute(new String[] { s });
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks are ignored while a query runs; its task hands over the new list and
			// articleIDs together.
			if (!bPerformingSearch) {
				mActivity.getMiddleView().saveState();
				hideSoftKeyboard();
				// For example, with rows A, Arm, Auge, B, Bein, a click on row 4 gives section 1
				// and element 4 - 1 - 1 = 2, "Bein".
				int sectionNum = listAdapter.getSectionIndex(position);
				// In a simple list the section index is -1, so the element index equals the row
				// position.
				String item = listAdapter.elems.get(position - sectionNum - 1);
				int itemId = articleIDs.get(item);
				// Only the video types carry a VideoItem; a category click passes null and relies
				// on the id alone.
				if(articleType == VideoModuleView.TYPE_AZ || articleType == VideoModuleView.TYPE_OPEN_KATEGORIEN) {
					VideoItem videoItem = listAdapter.videoElems.get(item);
					videoModuleView.onListItemClick(articleType, itemId, videoItem);
				} else {
					videoModuleView.onListItemClick(articleType, itemId, null);
				}
			}

		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Adapter rows are the titles in elems plus one header row per distinct first character, with
	 * each header placed before the first title carrying that character.
	 */
	private class TableListAdapter extends BaseAdapter {

		private HashMap<String, VideoItem> videoElems;

		// --------Beg chapters implement

		final int TYPE_SECTION = 0;

		final int TYPE_ITEM = 1;

		final int NUM_TYPES = 2;

		/**
		 * Titles only, without header rows, in display order.
		 */
		public ArrayList<String> elems;

		/**
		 * Header text of each section, in section order.
		 */
		private String[] sectionLetters;

		private int numSections;

		/**
		 * Index in elems of the first title of each section, ascending.
		 */
		private Integer[] sectionsPosition;

		/**
		 * Adapter row of each header; empty in simple-list mode.
		 */
		private ArrayList<Integer> sectionIndexes;

		private boolean simpleList;

		public TableListAdapter() {
			elems = new ArrayList<String>(1);
			numSections = 0;
			sectionIndexes = new ArrayList<Integer>();
		}

		public HashMap<String, Object> saveState() {
			HashMap<String, Object> ret = new HashMap<String, Object>(5);
			ret.put("elems", elems);
			ret.put("sectionLetters", sectionLetters);
			ret.put("sectionsPosition", sectionsPosition);
			ret.put("sectionIndexes", sectionIndexes);
			ret.put("numSections", numSections);
			ret.put("simpleList", new Boolean(simpleList));
			ret.put("videoElems", videoElems);
			return ret;
		}

		@SuppressWarnings("unchecked")
		public void restoreState(HashMap<String, Object> savedState) {
			elems = (ArrayList<String>) savedState.get("elems");
			sectionLetters = (String[]) savedState.get("sectionLetters");
			sectionsPosition = (Integer[]) savedState.get("sectionsPosition");
			sectionIndexes = (ArrayList<Integer>) savedState.get("sectionIndexes");
			numSections = ((Integer) savedState.get("numSections")).intValue();
			simpleList = ((Boolean) savedState.get("simpleList")).booleanValue();
			videoElems = (HashMap<String, VideoItem>) savedState.get("videoElems");
		}

		/**
		 * Rebuilds all section data from the new titles. Every title needs at least one character
		 * because its first character is taken with substring(0, 1).
		 */
		public void setItems(ArrayList<String> items, HashMap<String, VideoItem> videoElems, boolean bSimpleList) {
			// a new list, so that a saved state keeps its own
			sectionIndexes = new ArrayList<Integer>();
			this.videoElems = videoElems;
			elems = items;
			simpleList = bSimpleList;
			HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
			// Walking backwards lets earlier indexes overwrite later ones, so each first character
			// ends up mapped to its first title.
			int i = elems.size() - 1;
			for (; i >= 0; --i) {
				alphaIndexer.put(elems.get(i).substring(0, 1), i);
			}

			Set<Map.Entry<String, Integer>> set = alphaIndexer.entrySet();
			Iterator<Map.Entry<String, Integer>> it = set.iterator();
			HashMap<Integer, String> sortedMap = new HashMap<Integer, String>();
			ArrayList<Integer> newLettersPositions = new ArrayList<Integer>(set.size());
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = it.next();
				sortedMap.put(entry.getValue(), entry.getKey());
				newLettersPositions.add(entry.getValue());
			}

			// HashMap iteration order is arbitrary, so the first-title positions are sorted to put
			// the sections in list order.
			Collections.sort(newLettersPositions);
			numSections = newLettersPositions.size();
			sectionsPosition = new Integer[numSections];
			newLettersPositions.toArray(sectionsPosition);

			sectionLetters = new String[numSections];
			for (i = 0; i < numSections; ++i) {
				sectionLetters[i] = sortedMap.get(sectionsPosition[i]);
				// A header's row is its first title's index plus the number of earlier headers.
				// For example, ["Arm","Auge","Bein"] gives positions [0,2] and header rows [0,3].
				sectionIndexes.add(Integer.valueOf(sectionsPosition[i].intValue() + i));
			}
			// Sections are still computed but then dropped, so the counts and row types ignore
			// them in a simple list.
			if (simpleList) {
				numSections = 0;
				sectionIndexes.clear();
			}
		}

		/**
		 * Returns the number of the section that contains the row. Subtracting it plus one from
		 * the row gives the index in elems.
		 */
		public int getSectionIndex(int position) {
			if (simpleList) {
				return -1;
			}
			// last section whose header row lies at or before the given position
			int pos;
			// For row 2 of the example, pos 1 fails since 2 < 2 + 1, and pos 0 stops since 2 >= 0
			// + 0, so section 0 and elems index 1, "Auge", are returned.
			for (pos = numSections - 1; position < sectionsPosition[pos].intValue() + pos; --pos) {
			}
			return pos;
		}

		public int getCount() {
			// For the three-title example, this gives 3 + 2 = 5 rows.
			return elems.size() + numSections;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return NUM_TYPES;
		}

		@Override
		public int getItemViewType(int position) {
			// contains is a linear scan over the header rows, done on each call.
			return (sectionIndexes.contains(Integer.valueOf(position))) ? TYPE_SECTION : TYPE_ITEM;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			int chapterIndex = getSectionIndex(position);

			View v = null;
			switch (type) {
			// The list recycles views per view type, so a non-null convertView here is a header
			// view carrying a ViewHolder1.
			case TYPE_SECTION: {
				v = convertView;
			if (v == null) {
				v = inflater.inflate(MedicineActivity.getLayoutId("article_view_list_caption_item"), null);
				ViewHolder1 holder1 = new ViewHolder1();
				holder1.tvTopic = (TextView) v;
				v.setTag(holder1);
			}
			ViewHolder1 holder1 = (ViewHolder1) v.getTag();
			holder1.tvTopic.setText(sectionLetters[chapterIndex]);
			break;
			}
			case TYPE_ITEM: {
				if(articleType == VideoModuleView.TYPE_AZ || articleType == VideoModuleView.TYPE_OPEN_KATEGORIEN) {
					v = convertView;
					ViewHolder3 holder3;
					// Both item layouts share TYPE_ITEM, so a recycled row may have the other
					// layout. The holder class check inflates a new view in that case.
					if(v == null || !(v.getTag() instanceof ViewHolder3)) {
						v = inflater.inflate(MedicineActivity.getLayoutId("video_table_item"), null);
						holder3 = new ViewHolder3();
						holder3.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
						holder3.tvShrtTeaser= (TextView) v.findViewById(R.id.tvShrtTeaser);
						holder3.tvDescription = (TextView) v.findViewById(R.id.tvDescription);
						v.setTag(holder3);
					}
					holder3 = (ViewHolder3) v.getTag();
					// videoItem is null when no VideoItem is stored under the shown title; the row
					// then shows the bare title and an empty description.
					VideoItem videoItem = videoElems.get(elems.get(position - chapterIndex - 1));
					
					if(videoItem == null) {
						holder3.tvTitle.setText(elems.get(position - chapterIndex - 1));
						holder3.tvDescription.setText("");
					} else {
						holder3.tvTitle.setText(videoItem.title);
						holder3.tvDescription.setText(videoItem.shrt_teaser);
					}
				} else {
					v = convertView;
					ViewHolder2 holderX;
					if(v == null || !(v.getTag() instanceof ViewHolder2)) {
						v = inflater.inflate(MedicineActivity.getLayoutId("generic_table_item"), null);
						holderX = new ViewHolder2();
						holderX.tvTopic = (TextView) v;
						v.setTag(holderX);
					}
					holderX = (ViewHolder2) v.getTag();
					holderX.tvTopic.setText(elems.get(position - chapterIndex - 1));
				}
			}
			}

			return v;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked or selected.
			return !sectionIndexes.contains(position);
		}

		/**
		 * Holders cache each row's TextViews in the view's tag so that getView avoids repeated
		 * findViewById calls.
		 */
		class ViewHolder1 {
			TextView tvTopic;
		}

		class ViewHolder2 {
			TextView tvTopic;
		}
		
		class ViewHolder3 {
			TextView tvTitle;
			TextView tvShrtTeaser;
			TextView tvDescription;
		}

		// --------End chapters implement
	}
	
	/**
	 * A serializable record of one gallery, with its preview texts and its list of images.
	 */
	public static class GalleryItem implements Serializable {
		
		public int id;
		public String title;
		public String preview_headline;
		public String preview_descr;
		public String preview_img;
		public ArrayList<GalleryImageItem> galleryImageItems;
		
	}
	
	/**
	 * One image of a gallery, linked to the gallery by gallery_id.
	 */
	public static class GalleryImageItem implements Serializable {
		
		public int gallery_id;
		public String img_path;
		public String img_descr;
		
	}
	
	/**
	 * One row of the video table, with a field for each selected column; it is Serializable so the
	 * maps that hold it can travel through saveState.
	 */
	public static class VideoItem implements Serializable {
		
		public int id;
		public String title;
		public String video_url;
		public String image_path;
		public String description;
		public String shrt_teaser;
		
	}

	/**
	 * On other screens this does nothing. On large screens, bFitInBuro or gallery mode frames the
	 * list on a tinted padded background, and any other mode resets it to plain white without
	 * padding.
	 */
	private void largeScreenAdjustment() {
		if ((MedicineActivity.is_large_screen)) {
			if (bFitInBuro || bOpenInGallery) {
				listView.setBackgroundResource(R.drawable.article_gallery_item_border);
				mWholeTable.setBackgroundColor(0xffc0dde1);
				mWholeTable.setPadding(30, 20, 30, 20);
			} else {
				listView.setBackgroundColor(0);
				mWholeTable.setBackgroundColor(0xffffffff);
				mWholeTable.setPadding(0, 0, 0, 0);
			}
		}
	}
}

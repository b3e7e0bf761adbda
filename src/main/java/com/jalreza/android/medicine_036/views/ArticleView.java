/*
 * Shows one article as a scrolling stack of sections, each a caption label followed by a WebView
 * holding that section's HTML, with a floating caption pinned over the top edge. setArticle clears
 * the content area and rebuilds it: setupView wires the controls, addViews creates and loads the
 * WebViews, and onPageFinished waits for every page before scrolling to a requested section or a
 * saved offset and hiding the progress bar. Links inside the pages are intercepted to open another
 * article, a video or a gallery. Articles pushed with addArticle form a stack that the back button
 * pops before it returns to the previous screen. A font-size slider writes the size to Settings
 * and reloads the sections.
 */
package com.jalreza.android.medicine_036.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.GalleryViewer;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.VideoViewer;
import com.jalreza.android.medicine_036.data.Article;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.Glossary;
import com.jalreza.android.medicine_036.data.GlossaryGetter;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.AbsoluteLayout;
import com.jalreza.android.medicine_036.helpers.ExtScrollView;
import com.jalreza.android.medicine_036.helpers.ScrollListener;
import com.jalreza.android.medicine_036.views.sdk.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleView extends MiddleViewTemplate implements ScrollListener, AdapterView.OnItemClickListener
{
	/**
	 * One WebView per glossary, in mArticle.glossaries order; its length is the number of page
	 * loads onPageFinished waits for.
	 */
	private WebView[] webViews;
	/**
	 * Page-finished counter, reset to 0 in setArticle before the new WebViews start loading.
	 */
	private int numLoadedViews;
	
	/**
	 * Inline caption placed above each WebView, with the same index as webViews; its getTop() is
	 * the scroll target for jumping to a section.
	 */
	private TextView[] captionMarkers;
	/**
	 * Floating caption inserted into frameLayout; it copies the text of the section under the top
	 * edge and slides with it.
	 */
	private TextView tvMarker;
	
	private AbsoluteLayout frameLayout;
	private SlidingDrawer sdContent;
	private LinearLayout llContent;
	private ListView lvContent;
	/**
	 * Caption height, read again on every scroll from captionMarkers[0].
	 */
	private int PANEL_H;
	private View sdHandler;
	private ExtScrollView scrollView;
	/**
	 * Saved state of the screen shown before this one, used by the back button; null when that
	 * view was not saved.
	 */
	private HashMap<String, Object> prevScreen;
	private Article mArticle;
	/**
	 * Articles left through addArticle, each holding its scroll offset; showPreviousArticle pops
	 * them last-in first-out.
	 */
	private Vector<Article> articlesStack;
	private ImageView imgViewBookMark;
	/**
	 * Index into mArticle.glossaries of the first section overlapping the viewport, kept by
	 * updateMarkersVisibility; a new bookmark points at this section.
	 */
	private int currentTopGlossaryIndex;
	
	/**
	 * Scroll offset to restore once all pages load; -1 means none.
	 */
	private int desiredScrollPosition;
	/**
	 * Glossary id of the section to jump to, -100 for none; it only matters while addViews runs.
	 */
	private int glossaryToOpen;
	/**
	 * Caption index to scroll to after loading; any negative value means none (-1 initially, -100
	 * once used).
	 */
	private int topMarkerAtStart;
	
	/**
	 * Maps a row of the contents drawer list to an index in mArticle.glossaries, because child
	 * sections are left out of the list.
	 */
	private Integer[] contentIds;
	
	private LinearLayout llFontHeightSelect;
	private SeekBar seekBarFontHeight;
	private ViewGroup vgFontHeightSelect;
	
	public ArticleView(MedicineActivity activity, MiddleViewTemplate prevView)
	{
		super(activity, -1, true, R.string.topPanelLabelMenuBack, -1);
		trackingName = "/Article";
		if(prevView != null && prevView.isSaved())
		{
			prevScreen = prevView.savedState;
		}
		else
		{
			prevScreen = null;
		}
		
		mArticle = null;
		articlesStack = new Vector<Article>();
		currentTopGlossaryIndex = 0;
		desiredScrollPosition = -1;
		glossaryToOpen = -100;
		topMarkerAtStart = -1;
	}
	
	@Override
	public void handleBackBtn()
	{
		if(llFontHeightSelect.getVisibility() == View.VISIBLE)
		{
			llFontHeightSelect.setVisibility(View.GONE);
		}
		else if(!showPreviousArticle())
		{
			if(prevScreen != null)
			{
				// prevScreen must hold an Integer under this key; unboxing a missing value throws.
				int screenID = (Integer)prevScreen.get("GLOBAL_KEY_VIEW_ID");
				if(screenID == Constants.MENU_ITEM_TYPE_GALLERY_VIEW)
				{
					mActivity.restoreGalleryArticle(prevScreen);
				}
				else
				{
					mActivity.handleMenuItemSelection(screenID, prevScreen);
				}
			}
			else
			{
				mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_MENU);
			}
		}
	}
	
	public void setArticle(Article article)
	{
		// -100 means no section to jump to.
		setArticle(article, -100);
	}
	
	/**
	 * Rebuilds the whole view. setupView must run before addViews, because addViews adds to
	 * frameLayout and llContent, which setupView looks up in the freshly inflated layout. The
	 * progress bar is shown only when bookmarksVisible is false, and onPageFinished calls
	 * hideGlobalProgressBar once the last page loads.
	 */
	public void setArticle(Article article, int glossaryToStart)
	{
		EasyTracker.getTracker().trackEvent("ArticleOpened", trackingName, article.title, -1);
		if(!article.bookmarksVisible)
		{
			mActivity.showGlobalProgressBar();
		}
		mArticle = article;
		// Must be set before addViews, which compares each glossary id with it; it is reset to
		// -100 afterwards so a later font refresh does not reuse it.
		glossaryToOpen = glossaryToStart;
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
    	mActivity.getLinearLayoutContent().addView(inflater.inflate(
    							MedicineActivity.getLayoutId("content_article_view"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	// Reset before the new WebViews exist so that onPageFinished counts only this article's
    	// pages.
    	numLoadedViews = 0;
		setupView();
		addViews();
		mActivity.updateTopPanelLabelsAndVisibility(this);
		mActivity.setTopLabel(mArticle.title);
		// Bookmarking before any scroll therefore marks the first section.
		currentTopGlossaryIndex = 0;
		glossaryToOpen = -100;
        updateSmartAdAndBottomPanel();
	}
	
    /**
     * Chooses the ad banner page and the highlighted navigation item from the article's category
     * flags. The else-if chain means the first matching group wins: symptoms, diseases, treatment,
     * fit-active, then first aid. For example, flags matching both a symptom category and
     * treatment give the symptom banner. If nothing matches, only topic -1 (the main screen) sets
     * a banner; any other article leaves the banner and highlight unchanged.
     */
    private void updateSmartAdAndBottomPanel()
    {
        DbWork db = mActivity.getDB();
        int topicID = mArticle.id;
        SmartAdServerHelper smartHelper = mActivity.mSmartAdServerHelper;
        
        int flags = db.getArticleTypeFlags(topicID);
        
        if(db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_SYMPTOME_AZ) ||
                db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_SYMPTOME_ALLGEMEIN) ||
                db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_SYMPTOME_HAUT))
        {
        	smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_SYMPTOME_A_BIS_Z);
        	mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SYMPTOME);
        }
        else if(db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_KRANKHEITEN_AZ) ||
                db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_KRANKHEITEN_HAUFIGSTE) ||
                db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_KRANKHEITEN_KINDER))
        {
        	smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_KRANKHEITEN_A_BIS_Z);

        	mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_KRANKHEITEN);
        }
        else if(db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_BEHANDLUNG))
        {
        	smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_BEHANDLUNG);
        	mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_BEHANDLUNG);
        }
        
        else if(db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_FITAKTIV_FIT_IM_BURE) ||
                db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_FITAKTIV_RUCKENSCHULE) ||
                db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_FITAKTIV_SPORTARTEN) ||
                db.checkArticleType(flags, DbWork.ARTICLE_CATEGORY_FITAKTIV_VORBEUGEN))
        {
        	smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_FIT_AKTIV_FIT_IM_BURO);
        	mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_FITACTIVE);
        }
        
        else if(db.bIsErsteHilfe(topicID))
        {
        	smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_ERSTE_MABNAHMEN);
        	mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_ERSTEHILFE);
        }
        
        else
        {
        	if(topicID == -1) //main screen - the only one where we could be
        	{
        		smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_TIPP_DES_TAGES);
            	mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_START);
        	}
        }
    }
	
	public void addArticle(Article newArticle)
	{
		// The first call finds mArticle null and pushes nothing. Later calls store the current
		// scroll offset in the outgoing article so showPreviousArticle can restore it.
		if(mArticle != null)
		{
			mArticle.scrollPos = scrollView.getScrollY();
			articlesStack.add(mArticle);
		}
		
		setArticle(newArticle);
	}
	
	/**
	 * Returns false on an empty stack so handleBackBtn falls through to the previous screen.
	 * Otherwise it sets desiredScrollPosition before setArticle, so onPageFinished scrolls back to
	 * where the reader was.
	 */
	private boolean showPreviousArticle()
	{
		if(articlesStack.size() == 0)
		{
			return false;
		}
		
		Article prevArticle = articlesStack.lastElement();
		articlesStack.remove(prevArticle);
		desiredScrollPosition = prevArticle.scrollPos;
		setArticle(prevArticle);
		
		return true;
	}
	
	private void setupView()
	{		
		ViewGroup mainContent = mActivity.getLinearLayoutContent();
		
        frameLayout = (AbsoluteLayout)mainContent.findViewById(R.id.ArticleViewFrameLayout1);
        llContent = (LinearLayout)mainContent.findViewById(R.id.ArticleViewLlContent);

        scrollView = (ExtScrollView)mainContent.findViewById(R.id.ArticleViewMainScroller);
        scrollView.setOnScrollChangedListener(this);
        scrollView.setVerticalFadingEdgeEnabled(false);
        
        
        // Builds the contents list. In a real article (id != -1), sections with a parent are
        // skipped; the main screen (id -1) lists all of them. Example: glossaries [A, B(child), C]
        // in article 5 give contentIds [0, 2] and names [A, C].
        ArrayList<Integer> ids = new ArrayList<Integer>(mArticle.glossaries.size());
        for(Glossary g : mArticle.glossaries)
        {
        	if(g.bHasParent && mArticle.id != -1)
        	{
        		continue;
        	}
        	ids.add(mArticle.glossaries.indexOf(g));
        }
 	
        contentIds = new Integer[ids.size()];
        ids.toArray(contentIds);
        String[] names = new String[contentIds.length];
        for(int i=contentIds.length-1; i>=0; i--)
        {
        	names[i] = mArticle.glossaries.get(contentIds[i]).title;
        }
        
        sdContent = (SlidingDrawer)mainContent.findViewById(R.id.slidingDrawer1);
        lvContent = (ListView)mainContent.findViewById(R.id.listViewArticlesContent);
    	lvContent.setOnItemClickListener(this);
    	lvContent.setAdapter(new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("article_view_content_list_item"), names));
		lvContent.setCacheColorHint(0);
        sdHandler = sdContent.findViewById(R.id.ArticleViewHandle);
        
        sdContent.setOnDrawerOpenListener(onDrawerOpenListener);
        sdContent.setOnDrawerCloseListener(onDrawerCloseListener);
        
        imgViewBookMark = (ImageView)mainContent.findViewById(R.id.ArticleViewImageViewBookmarks);        
        // The bookmark icon is only usable for a real article whose bookmarksVisible flag is set;
        // otherwise it is removed from the layout.
        if(mArticle.id != -1 && mArticle.bookmarksVisible)
        {
        	imgViewBookMark.setOnClickListener(bookmarksClickListener);
        	updateBookmarksIcon();
        }
        else
        {
        	imgViewBookMark.setVisibility(View.GONE);
        }
        
        // A contents drawer with fewer than two entries is hidden.
        sdContent.setVisibility((names.length < 2) ? View.GONE : View.VISIBLE);
        
        vgFontHeightSelect = (ViewGroup)mainContent.findViewById(R.id.relativeLayout1);
        llFontHeightSelect = (LinearLayout)mainContent.findViewById(R.id.ArticleViewFontAdjustLayout);
        llFontHeightSelect.setVisibility(View.GONE);
        seekBarFontHeight = (SeekBar)llFontHeightSelect.findViewById(R.id.seekBar1);
        // Progress 0..12 maps to font height 13..25 through the offset of 13; font height 16 shows
        // as progress 3.
        seekBarFontHeight.setMax(12);
        seekBarFontHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				Settings sets = Settings.getInstance(mActivity);
				// Applied only when the finger lifts, and the sections reload only if the value
				// differs from the stored height.
				int progressSaved = sets.getFontHeight() - 13;
				int progress = seekBarFontHeight.getProgress();
				if(progress != progressSaved)
				{
					sets.setFontHeight(progress + 13);
					refreshArticle();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				
			}
		});
        // The main screen (id -1) gets no font-size button.
        if(mArticle.id == -1)
        {
        	mainContent.findViewById(R.id.ArticleViewImageViewFontAdjust).setVisibility(View.GONE);
        }
        else
        {
	        mainContent.findViewById(R.id.ArticleViewImageViewFontAdjust).setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					if(llFontHeightSelect.getVisibility() == View.GONE)
					{
						Settings sets = Settings.getInstance(mActivity);
						int progress = sets.getFontHeight() - 13;
						llFontHeightSelect.setVisibility(View.VISIBLE);
						seekBarFontHeight.setProgress(progress);
					}
					else
					{
						llFontHeightSelect.setVisibility(View.GONE);
					}
				}
			});
        }
	}
	
	/**
	 * Requires at least one glossary, because the floating caption is created from get(0). For
	 * each section it adds the caption, then a WebView loaded with the settings-dependent header
	 * plus the section HTML, and records which index matches glossaryToOpen.
	 */
	private void addViews()
	{
		int numGlossaries = mArticle.glossaries.size();
		webViews = new WebView[numGlossaries];
		captionMarkers = new TextView[numGlossaries];
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
        tvMarker = createMarkerView(mArticle.glossaries.get(0).title, View.GONE);
		// Placed at index 1 of frameLayout, at y 0; updateMarkersVisibility later moves it by
		// changing params.y.
		frameLayout.addView(tvMarker, 1, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));

		Settings sets = Settings.getInstance(mActivity);
		String header = GlossaryGetter.getHeader(sets);
		
		for(int i=0; i<numGlossaries; i++)
		{
			TextView captionMarker = createMarkerView(mArticle.glossaries.get(i).title, View.VISIBLE);
			llContent.addView(captionMarker, webViewParams);
			captionMarkers[i] = captionMarker;
			
			WebView wv = new WebView(mActivity);
			wv.setBackgroundColor(Color.TRANSPARENT);
			wv.setWebViewClient(webViewClient);
			wv.setWebChromeClient(null);
			wv.setFocusable(false);
			wv.setFocusableInTouchMode(false);
			llContent.addView(wv, webViewParams);
			// A null base URL and inline data mean links are handled only by webViewClient below.
			wv.loadDataWithBaseURL(null, header + mArticle.glossaries.get(i).content, "text/html", "utf-8", null);
			webViews[i] = wv;
			
			
			if(mArticle.glossaries.get(i).id == glossaryToOpen && glossaryToOpen != -100)
			{
				topMarkerAtStart = i;
			}
		}
		
		// The trailing spacer is INVISIBLE rather than GONE, so it still takes up its height after
		// the last section.
		View dummy = createMarkerView("  ", View.INVISIBLE);
		
		llContent.addView(dummy, webViewParams);
	}
	
	/**
	 * Recreates the captions and WebViews with the new font header after a font-size change,
	 * reusing the existing arrays; the floating caption, drawer and stack are left as they are.
	 */
	private void refreshArticle()
	{
		llContent.removeAllViews();
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		int numGlossaries = mArticle.glossaries.size();
		
		Settings sets = Settings.getInstance(mActivity);
		String header = GlossaryGetter.getHeader(sets);
		for(int i=0; i<numGlossaries; i++)
		{
			TextView captionMarker = createMarkerView(mArticle.glossaries.get(i).title, View.VISIBLE);
			llContent.addView(captionMarker, webViewParams);
			captionMarkers[i] = captionMarker;
			
			WebView wv = new WebView(mActivity);
			wv.setBackgroundColor(Color.TRANSPARENT);
			wv.setWebViewClient(webViewClient);
			wv.setWebChromeClient(null);
			wv.setFocusable(false);
			wv.setFocusableInTouchMode(false);
			llContent.addView(wv, webViewParams);
			wv.loadDataWithBaseURL(null, header + mArticle.glossaries.get(i).content, "text/html", "utf-8", null);
			webViews[i] = wv;			
		}
		
		View dummy = createMarkerView("  ", View.INVISIBLE);
		
		llContent.addView(dummy, webViewParams);
	}
	
    private void updateBookmarksIcon()
    {
    	// Any id at or above -1 counts as bookmarked; switchBookmarks uses -100 for none.
    	imgViewBookMark.setImageResource(mArticle.bookmarkedGlossaryID >= -1 ? 
    										R.drawable.bookmark_active : R.drawable.bookmark_passive);
    }
    
	/**
	 * Toggles the bookmark: it clears all stored bookmarks of the article, or bookmarks the
	 * section currently at the top.
	 */
	private void switchBookmarks()
	{
		if(mArticle.bookmarkedGlossaryID >= -1)
		{
			mArticle.bookmarkedGlossaryID = -100;
			mActivity.getDB().clearBookmarks(mArticle.id);
		}
		else
		{
			int glossaryID = mArticle.glossaries.get(currentTopGlossaryIndex).id;
			mActivity.getDB().addBookmark(mArticle.id, glossaryID);
			mArticle.bookmarkedGlossaryID = glossaryID;
		}
		updateBookmarksIcon();
	}
	
    public WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	boolean result = true;
        	Pattern p = Pattern.compile("http://([0-9]+)");
        	Matcher m = p.matcher(url);
        	if(m.find())
        	{
        		int articleID = Integer.parseInt(m.group(1));
        		System.out.println("Show article: " + articleID);
        		mActivity.showArticleView(articleID);
        	}
        	else
        	{
        		m = Pattern.compile("video://(.*)").matcher(url);
        		if(m.find())
        		{
        			String link = "http://" + m.group(1);
        			VideoViewer.showVideo(mActivity, link);
        			System.out.println("Show Video: " + link);
        		}
        		else
        		{
        			m = Pattern.compile("gallery://([0-9]+)").matcher(url);
        			if(m.find())
        			{
        				int galleryID = Integer.parseInt(m.group(1));
        				GalleryViewer.showGallery(mActivity, galleryID);        				
        			}
        			else
        			{
        				result = super.shouldOverrideUrlLoading(view, url);
        			}
        		}
        	}
        	
        	return result;
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
        	// Acts only when the count reaches the number of sections. A section jump takes
        	// priority over a saved scroll offset, and each is posted after a delay (500 ms and
        	// 200 ms) instead of running at once.
        	numLoadedViews ++;
        	if(numLoadedViews == webViews.length)
        	{
	        	if(topMarkerAtStart >= 0)
	        	{
	        		new Handler().postDelayed(new Runnable()
	        		{
						@Override
						public void run()
						{
							scrollView.scrollTo(0, captionMarkers[topMarkerAtStart].getTop());
			        		// Set negative after use so later page loads do not jump again.
			        		topMarkerAtStart = -100;
			        		mActivity.hideGlobalProgressBar();
						}
					}, 500);
	        	}
	        	else if(desiredScrollPosition != -1)
	        	{
	        		new Handler().postDelayed(new Runnable()
	        		{
						@Override
						public void run()
						{
							scrollView.scrollTo(0, desiredScrollPosition);
			        		desiredScrollPosition = -1;
			        		mActivity.hideGlobalProgressBar();
						}
					}, 200);        		
	        	}
	        	else
	        	{
	        		mActivity.hideGlobalProgressBar();
	        	}
        	}
        }
    };
    
    private SlidingDrawer.OnDrawerOpenListener onDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener()
    {
		@Override
		public void onDrawerOpened()
		{
			// The drawer handle background changes between the open and closed states.
			sdHandler.setBackgroundResource(R.drawable.glossary_title_background);
		}
	};
    
	private SlidingDrawer.OnDrawerCloseListener onDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener()
	{
		@Override
		public void onDrawerClosed()
		{
			sdHandler.setBackgroundResource(R.drawable.kapitel_small);
		}
	};
	
	private View.OnClickListener bookmarksClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switchBookmarks();
		}
	};
	
	@Override
	public void scrollChanged(int scrollX, int scrollY)
	{
		// getHeight() is 0 until layout has run, so the height is read again on each scroll rather
		// than once during setup.
		PANEL_H = captionMarkers[0].getHeight();
		updateMarkersVisibility(scrollY);
	}
    
	private TextView createMarkerView(String title, int visibility)
    {
		TextView marker = (TextView)mActivity.getLayoutInflater().inflate(MedicineActivity.getLayoutId("article_view_list_caption_item"), null);
		marker.setVisibility(visibility);
		marker.setText(title);
		return marker;
    }
	
	private void ensureVisibility(View v, int desiredVisibility)
	{
		// Each ensure helper writes only on a real change, so unchanged values cause no layout or
		// redraw calls while scrolling.
		if(v.getVisibility() != desiredVisibility)
		{
			v.setVisibility(desiredVisibility);
		}
	}
	
	private void ensureViewPosition(View v, int desiredPosition)
	{
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
		if(params.y != desiredPosition)
		{
			params.y = desiredPosition;
			v.setLayoutParams(params);
		}
	}
	
	private void ensureViewLabel(TextView v, CharSequence charSequence)
	{
		if(!charSequence.equals(v.getText()))
		{
			v.setText(charSequence);
		}
	}
	
	/**
	 * A section counts as visible when its WebView overlaps the viewport [scrollY, scrollY +
	 * height); the first visible one becomes currentTopGlossaryIndex. The loop stops at the first
	 * visible section whose top lies above the caption band's lower edge (scrollY + PANEL_H). If
	 * that section still reaches below the edge, the floating caption sits at y 0. Otherwise it is
	 * pushed up by the shortfall. Example: PANEL_H 40, scrollY 1000, section from 600 to 1020
	 * gives customY = 1020 - 1040 = -20, so the caption slides 20 px off the top.
	 */
	private void updateMarkersVisibility(int scrollY)
    {	
    	int numArticles = webViews.length;
    	int customY = 0;
    	
    	int customPos = -1;
    	boolean bCurrentTopHasBeenChanged = false;
    	for(int i=0; i<numArticles; i++)
    	{	 
            boolean bVisible = false;

            WebView wv = webViews[i];
            int top = wv.getTop();
            int bottom = wv.getBottom();
            int scrollH = scrollView.getHeight();
            if(bottom > scrollY && top < scrollY + scrollH)
            {
            	bVisible = true;
            }
            
            if(bVisible)
            {
            	if(!bCurrentTopHasBeenChanged)
            	{
            		currentTopGlossaryIndex = i;
            		bCurrentTopHasBeenChanged = true;
            	}
            	if(top < PANEL_H + scrollY)
            	{
            		if(bottom >= PANEL_H + scrollY)
            		{
            			customPos = i;
            			customY = 0;
            			break;
            		}
            		else
            		{
            			customPos = i;
            			customY = bottom - (PANEL_H + scrollY);
            			break;
            		}
            	}
            }
    	}
    	
    	// The matched section's inline caption is hidden so it does not show twice under the
    	// floating copy; with no match, every inline caption is shown and the floating caption is
    	// hidden.
    	if(customPos >= 0)
    	{
    		ensureViewLabel(tvMarker, captionMarkers[customPos].getText());
    		ensureViewPosition(tvMarker, customY);
    		ensureVisibility(tvMarker, View.VISIBLE);
    		
    		for(int i=0; i<numArticles; i++)
    		{
    			ensureVisibility(captionMarkers[i], (i == customPos) ? View.INVISIBLE : View.VISIBLE);
    		}
    	}
    	else
    	{
    		for(int i=0; i<numArticles; i++)
    		{
    			ensureVisibility(captionMarkers[i], View.VISIBLE);
    		}
    		ensureVisibility(tvMarker, View.INVISIBLE);
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Translates the list row to the glossary index through contentIds, since the list omits
		// child sections, then jumps to that caption and closes the drawer.
		int pos = contentIds[position];
		View marker = captionMarkers[pos];
		scrollView.scrollTo(0, marker.getTop());
		sdContent.close();
	}
}

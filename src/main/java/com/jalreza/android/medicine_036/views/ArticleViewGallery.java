package com.jalreza.android.medicine_036.views;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.Article;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.GlossaryGetter;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.views.sdk.Settings;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleViewGallery extends MiddleViewTemplate
{
	private Gallery gallery;
	/**
	 * imgIndicators, llViews and webViews are parallel arrays filled by addViews, where index i
	 * belongs to glossary i of mArticle.
	 */
	private ImageView[] imgIndicators;
	private LinearLayout[] llViews;
	private WebView[] webViews;
	private LinearLayout llIndicators;
	/**
	 * Fires whenever the gallery selection changes, including swipes, so the dot row stays in step
	 * with the visible page.
	 */
	private AdapterView.OnItemSelectedListener mOniItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(
				final AdapterView<?> parent,
				final View view,
				final int position,
				final long index) {
			updateIndicators();
		}

		public void onNothingSelected(
				final AdapterView<?> parent) {
		}};
		
		/**
		 * Shared by every page's WebView; it intercepts article links and applies a pending scroll
		 * offset.
		 */
		private WebViewClient webViewClient = new WebViewClient() {

			@Override
			public	boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bReturn = true;
				String pat = "http://([0-9]+)";
				Pattern p = Pattern.compile(pat);
				Matcher m = p.matcher(url);


				if(m.find()){
					// State is saved before switching so that the next view can take this screen's
					// savedState as its previous screen and return to the same page and scroll
					// position.
					saveState();
					int articleID = Integer.parseInt(m.group(1));
					mActivity.showArticleView(articleID);
				}else{
					bReturn = super.shouldOverrideUrlLoading(view, url);
				}
				return bReturn;
			}

			@Override
			public void onPageFinished(WebView view, String url){
				// restore the saved scroll position of the selected page after a short delay
				if(desiredScrollPosition >= 0){
					// Other pages finishing their load are ignored, so only the page that was
					// selected when saving receives the scroll.
					if(view == webViews[desiredSelectedItem]){
					new Handler().postDelayed(new Runnable(){
						public void run(){
							webViews[desiredSelectedItem].scrollTo(0, desiredScrollPosition);
							// Resetting to -1 makes the restore happen once; later page loads do
							// not scroll again.
							desiredScrollPosition = -1;
						}}, 200);
					}
				}
			}
		};
		
		private Article mArticle;

		/**
		 * State of the screen shown before this one, used by the back button; it stays null when
		 * there is no previous view or it was not saved.
		 */
		private HashMap<String, Object> prevScreen;

		/**
		 * Scroll offset still to be applied after a restore, where -1 means none is pending;
		 * desiredSelectedItem holds the page index it belongs to.
		 */
		private int desiredScrollPosition;
		private int desiredSelectedItem;
	
	/**
	 * The pending fields are reset before the restore because restoreFromSavedState overwrites
	 * them and then rebuilds the views through setArticle.
	 */
	public ArticleViewGallery(	final MedicineActivity activity,
			MiddleViewTemplate mvPrev, final HashMap<String, Object> bundle) {
		super(activity, -1, true, R.string.topPanelLabelMenuBack, -1);
		if(mvPrev!=null){
			if(mvPrev.isSaved()){
				prevScreen = mvPrev.savedState;
			}else{
				prevScreen = null;
			}
		}
		mArticle = null;
		desiredScrollPosition = -1;
		desiredSelectedItem = -1;
		prevSelectedIndicator = -1;
		
		if(bundle != null){
			restoreFromSavedState(bundle);
		}
	}

	@Override
	public void handleBackBtn() {
		// The saved map carries the ID of the screen to rebuild under GLOBAL_KEY_VIEW_ID and is
		// passed back so that screen can restore itself; without it, back goes to the main menu.
		if(prevScreen != null){
			int screenID = (Integer) prevScreen.get("GLOBAL_KEY_VIEW_ID");
			mActivity.handleMenuItemSelection(screenID, prevScreen);
		}else{
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_MENU);
		}
	}
	
	/**
	 * Each call replaces the whole content area and rebuilds every page, so any earlier pages,
	 * dots and selection are dropped.
	 */
	public void setArticle(Article article) {
		mArticle = article;
		//load/inflate resource
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must be added to the content area before addViews, because addViews finds the
		// gallery and the indicator row through the activity.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_article_view_gallery"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		//other settings
		addViews(inflater);
		mActivity.updateTopPanelLabelsAndVisibility(this);
		mActivity.setTopLabel(mArticle.title);
		updateSmartAdAndBottomPanel();
	}

	/**
	 * The first matching group of type flags wins; if no group matches and the article is not a
	 * first aid topic, the banner and highlight are left unchanged.
	 */
	private void updateSmartAdAndBottomPanel(){
		DbWork db = mActivity.getDB();
		int topicID = mArticle.id;
		SmartAdServerHelper smartHelper = mActivity.mSmartAdServerHelper;
		int tmpFlags = db.getArticleTypeFlags(topicID);
		// the article type flags choose the ad page and the highlighted navigation item
		if(db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_SYMPTOME_AZ) ||
				db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_SYMPTOME_ALLGEMEIN) ||
				(db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_SYMPTOME_HAUT))){
			smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_SYMPTOME_A_BIS_Z);
			mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SYMPTOME);
		} else if (db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_KRANKHEITEN_AZ) ||
				db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_KRANKHEITEN_HAUFIGSTE) ||
				(db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_KRANKHEITEN_KINDER))) {
			smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_KRANKHEITEN_A_BIS_Z);
			mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_KRANKHEITEN);
		} else if (db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_BEHANDLUNG)) {
			smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_BEHANDLUNG);
			mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_BEHANDLUNG);
		} else if (db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_FITAKTIV_FIT_IM_BURE) ||
				db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_FITAKTIV_RUCKENSCHULE) ||
				(db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_FITAKTIV_SPORTARTEN)) ||
				(db.checkArticleType(tmpFlags, DbWork.ARTICLE_CATEGORY_FITAKTIV_VORBEUGEN))) {
			smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_FIT_AKTIV_FIT_IM_BURO);
			mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_FITACTIVE);
		}else if (db.bIsErsteHilfe(topicID)){
			smartHelper.refreshOrSetBanner(getActivity(), SmartAdServerHelper.PAGE_ID_ERSTE_MABNAHMEN);
			mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_ERSTEHILFE);
		}
	}
	
	public void addArticle(Article newArticle) {
		setArticle(newArticle);
	}
	
	/**
	 * With zero glossaries the arrays are empty, the gallery has no items and updateIndicators
	 * finds no selection, so no dot is highlighted.
	 */
	private void addViews(LayoutInflater inflater){
		final int numGlossaries = mArticle.glossaries.size();
		llViews = new LinearLayout[numGlossaries];
		webViews = new WebView[numGlossaries];
			
			Gallery.LayoutParams glParams = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
			//create pages
	        int i;
			Settings sets = Settings.getInstance(mActivity);
			String header = GlossaryGetter.getHeader(sets);
	        for(i = 0; i<numGlossaries; i++){
	        	LinearLayout ll = 
	        		(LinearLayout) inflater.inflate(MedicineActivity.getLayoutId("article_gallery_item"), null);
	        	WebView wv = (WebView) ll.findViewById(R.id.webView1);
	        	wv.setWebViewClient(this.webViewClient);
	        	wv.setWebChromeClient(null);
	        	wv.setFocusable(false);
	        	wv.setFocusableInTouchMode(false);
	        	wv.setHorizontalFadingEdgeEnabled(false);
	        	wv.setHorizontalScrollBarEnabled(false);
	        	ll.setLayoutParams(glParams);
	        	// The same settings-based header is put before every chapter's HTML; with a null
	        	// base URL, links are handled only through shouldOverrideUrlLoading.
	        	wv.loadDataWithBaseURL(null, header+mArticle.glossaries.get(i).content, "text/html", "utf-8", null);
	        	llViews[i] = ll;
	        	webViews[i] = wv;
	        }
			
			//setup indicator panel
			
			imgIndicators = new ImageView[numGlossaries];
			llIndicators = ((LinearLayout)mActivity.findViewById(R.id.articleViewGalleryIndicatorLL));
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        for(i = 0; i < numGlossaries; i++) {  
	            ImageView img = new ImageView(mActivity);  
	            img.setAdjustViewBounds(true);
	            img.setScaleType(ImageView.ScaleType.CENTER);
	            img.setImageResource(R.drawable.article_scroll_dot);
	            img.setPadding(5, 0, 5, 0);
	            llIndicators.addView(img, llParams);
	            imgIndicators[i] = img;
	        }  
	        
	        gallery = ((Gallery)mActivity.findViewById(R.id.articleViewGallery));
	     	gallery.setSpacing(5);
	     	gallery.setHorizontalFadingEdgeEnabled(false);
	     	// Setting the adapter selects the first page when there are pages, which lets
	     	// updateIndicators highlight dot 0 right away.
	     	gallery.setAdapter(new ImageAdapter());	     	
	        gallery.setOnItemSelectedListener(mOniItemSelectedListener);
	        // the dots are new, so none is highlighted yet
	        prevSelectedIndicator = -1;
	        updateIndicators();
	}
	
	private int prevSelectedIndicator;
	/**
	 * Only the previously lit dot is reset, not all of them; for example, with prev 0 and a new
	 * selection of 2, dot 2 lights up, dot 0 goes back to plain and prev becomes 2.
	 */
	public void updateIndicators() {
		int posToSelect = gallery.getSelectedItemPosition();
		if( posToSelect != AdapterView.INVALID_POSITION){
			imgIndicators[posToSelect].setImageResource(R.drawable.article_scroll_dot_selected);
			if(prevSelectedIndicator != posToSelect && prevSelectedIndicator >=0){
				imgIndicators[prevSelectedIndicator].setImageResource(R.drawable.article_scroll_dot);
			}
			prevSelectedIndicator = posToSelect;
		}	
	}
	
	/**
	 * Serves the prebuilt page layouts by position; items and IDs are just the position.
	 */
	private class ImageAdapter extends BaseAdapter {  

		public int getCount() {
			return webViews.length;
		}  

		public Object getItem(int position) {  
			return position;  
		}  

		public long getItemId(int position) {  
			return position;  
		}  
	
		public View getView(int position, View convertView, ViewGroup parent) {
			// pages are built up front, so convertView is not reused
			return llViews[position];
		}  
		
	}
	
	
	/**
	 * Keys use the AVGALLERY_ prefix plus GLOBAL_KEY_VIEW_ID, which handleBackBtn and
	 * restoreFromSavedState read back.
	 */
	@Override
	public void saveState() {
		
		savedState = new HashMap<String, Object>();
		
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_GALLERY_VIEW);
		savedState.put("AVGALLERY_ARTICLE", mArticle);
		int pos = gallery.getSelectedItemPosition();
		savedState.put("AVGALLERY_PAGE_NUM", pos);
		
		// no page is selected when the article has no chapters
		int scrollPosY = (pos >= 0) ? webViews[pos].getScrollY() : 0;
		savedState.put("AVGALLERY_PAGE_SCROLL", scrollPosY);
		savedState.put("AVGALLERY_PREV_VIEW", prevScreen);
		
	}
	
	/**
	 * The page values are unboxed from Integer, so the bundle must hold them as written by
	 * saveState.
	 */
	private void restoreFromSavedState(HashMap<String, Object> bundle) {
		mArticle = (Article) bundle.get("AVGALLERY_ARTICLE");
		desiredSelectedItem = (Integer)bundle.get("AVGALLERY_PAGE_NUM");
		desiredScrollPosition = (Integer)bundle.get("AVGALLERY_PAGE_SCROLL");
		prevScreen = (HashMap<String, Object>)bundle.get("AVGALLERY_PREV_VIEW");
		setArticle(mArticle);		
		// The page is selected without animation here, while the scroll offset has to wait for
		// that page's content to finish loading in onPageFinished.
		gallery.setSelection(desiredSelectedItem, false);
	}

}

/*
 * Runs the whole app in one activity, swapping screen objects in and out of a shared content area.
 * onCreate finds the views, opens the database through getDB to fill the bottom panel, starts the
 * database updater and the alarm service, then opens the first screen. Screens change through
 * handleMenuItemSelection or openArticle, both using leaveMiddleView to close the current screen
 * and keep a search's state. The bottom panel's order is kept in the database and rewritten by
 * insertItemIntoNaviPanel, while loadArticle builds articles from the topics and glossary tables.
 */
package com.jalreza.android.medicine_036;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.jalreza.android.medicine_036.AlarmService.DPService;
import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.data.Article;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.Glossary;
import com.jalreza.android.medicine_036.data.GlossaryGetter;
import com.jalreza.android.medicine_036.data.MedDBUpdaterThread;
import com.jalreza.android.medicine_036.data.helpers.RichTableDescriptor;
import com.jalreza.android.medicine_036.data.helpers.RichTableRow;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;
import com.jalreza.android.medicine_036.helpers.LargeScreenNaviBar;
import com.jalreza.android.medicine_036.helpers.LocationHelper;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.jalreza.android.medicine_036.views.ArticleViewGallery;
import com.jalreza.android.medicine_036.views.ArztsucheView;
import com.jalreza.android.medicine_036.views.ImpressumView;
import com.jalreza.android.medicine_036.views.StartActivity;
import com.jalreza.android.medicine_036.views.TourActivity;
import com.jalreza.android.medicine_036.views.profile.BMIView;
import com.jalreza.android.medicine_036.views.profile.FavoritenView;
import com.jalreza.android.medicine_036.views.profile.NotfalldatenView;
import com.jalreza.android.medicine_036.views.profile.PillenalarmView;
import com.jalreza.android.medicine_036.views.sdk.AuslandsKranken;
import com.jalreza.android.medicine_036.views.sdk.BeratersucheView;
import com.jalreza.android.medicine_036.views.sdk.FurMitgliederConcreteView;
import com.jalreza.android.medicine_036.views.sdk.FurMitgliederView;
import com.jalreza.android.medicine_036.views.sdk.InteressierteConcreteView;
import com.jalreza.android.medicine_036.views.sdk.InteressierteView;
import com.jalreza.android.medicine_036.views.sdk.SdkMapView;
import com.jalreza.android.medicine_036.views.test.TestView;
import com.jalreza.android.medicine_036.views.tools.CellTableView;
import com.jalreza.android.medicine_036.views.tools.HausapothekeView;
import com.jalreza.android.medicine_036.views.tools.ICD10View;
import com.jalreza.android.medicine_036.views.tools.PromilleRechnerView;
import com.jalreza.android.medicine_036.views.tools.ReiseapothekeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The app's only screen host: a top bar, the content area, the bottom navigation panel and the ad
 * banner. Every screen is a MiddleViewTemplate that inflates itself into the content area;
 * handleMenuItemSelection switches between them by menu type (Constants.MENU_ITEM_TYPE_*).
 */
public class MedicineActivity extends MapActivity {

	/** Int extra: the menu type to open at launch. */
	public static final String EXTRA_START = "EXTRA_START";
	/** Int extra: the pill alarm to show, -1 for all. */
	public static final String EXTRA_PILLEN_ALARM_ID = "EXTRA_PILLEN_ALARM_ID";

	/**
	 * Set in onCreate from the dimension is_screen_large being above 0, before setContentView,
	 * because getLayoutId reads it; being static, it is shared by every caller of getLayoutId.
	 */
	public static boolean is_large_screen;

	/**
	 * Key in this activity's own preferences (getPreferences), read in onCreate and written by
	 * setIsTrackingEnabled.
	 */
	private static final String PREF_TRACKING = "isTrackingEnabled";

	public SmartAdServerHelper mSmartAdServerHelper;
	/**
	 * Overwritten in onCreate with the saved choice; with nothing saved it stays true.
	 */
	public boolean isTrackingEnabled = true;
	/** The body part whose overview type 16 opens. */
	public int symptomeOverviewType;

	/**
	 * Bottom panel icons indexed by menu type - 1, for the types 1..13 (13 is the menu item).
	 */
	private static final int naviIconsPassive[] = {
			R.drawable.navi_icon_start_passive, R.drawable.navi_icon_suchen_passive,
			R.drawable.navi_icon_mein_profil_passive, R.drawable.navi_icon_symptome_passive,
			R.drawable.navi_icon_krankheiten_passive, R.drawable.navi_icon_behanduling_passive,
			R.drawable.navi_icon_fit_active_passive, R.drawable.navi_icon_tests_passive,
			R.drawable.navi_icon_erste_hilfe_passive, R.drawable.navi_icon_tests_passive1,
			R.drawable.navi_icon_sdk_passive, R.drawable.navi_icon_arztsuche_passive,
			R.drawable.navi_icon_menu_passive };

	/**
	 * Same order as naviIconsPassive: both are indexed by menu type - 1.
	 */
	private static final int naviIconsActive[] = {
			R.drawable.navi_icon_start_active, R.drawable.navi_icon_suchen_active,
			R.drawable.navi_icon_mein_profil_active, R.drawable.navi_icon_symptome_active,
			R.drawable.navi_icon_krankheiten_active, R.drawable.navi_icon_behanduling_active,
			R.drawable.navi_icon_fit_active_active, R.drawable.navi_icon_tests_active,
			R.drawable.navi_icon_erste_hilfe_active, R.drawable.navi_icon_tests_active1,
			R.drawable.navi_icon_sdk_active, R.drawable.navi_icon_arztsuche_active,
			R.drawable.navi_icon_menu_active };

	/**
	 * The current screen; null until the first handleMenuItemSelection, which onCreate always
	 * makes.
	 */
	private MiddleViewTemplate mMiddleView;
	/**
	 * Opened lazily by getDB and closed and cleared in onDestroy.
	 */
	private DbWork mDbWork;
	/**
	 * Created on the first getMap call and then reused.
	 */
	private MapView mMapView;
	/**
	 * The savedState of the last SearchView that was left, taken by leaveMiddleView and given back
	 * when the search type opens without data.
	 */
	private HashMap<String, Object> mSearchState;

	private LinearLayout llTop;
	private LinearLayout llContent;
	private View llBottom;
	private View llGlobalProgressBar;
	private TextView tvTopLabel;
	private Button btnBack;
	private Button btnGreen;
	private Button btnSearch;
	/**
	 * The five bottom panel slots; the last one always holds the menu item, and each visible
	 * slot's tag is its menu type as an Integer.
	 */
	private View naviItems[];

	/** The edit panel's buttons: the shown descriptor's previous and next row, and done. */
	public Button btnDonePanelBack, btnDonePanelNext, btnDonePanelDone;
	private View llWheelsAndPanel;
	private LinearLayout llWheels;
	/**
	 * The descriptor whose row the edit panel last showed; the panel's three buttons hand their
	 * clicks to it.
	 */
	private RichTableDescriptor mEditDescriptor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since getLayoutId chooses the "_land" layouts by it.
		is_large_screen = getResources().getDimensionPixelSize(R.dimen.is_screen_large) > 0;
		setContentView(getLayoutId("main_template"));
		if (is_large_screen) {
			// The bar is not kept in a field; it is built only on large screens, once the layout
			// is in place.
			new LargeScreenNaviBar(this);
		}
		// The saved choice is handed to the tracker before any screen opens.
		isTrackingEnabled = getPreferences(MODE_PRIVATE).getBoolean(PREF_TRACKING, true);
		EasyTracker.getTracker().setTrackingEnabled(isTrackingEnabled);

		llTop = (LinearLayout) findViewById(R.id.MainTemplateTop);
		llContent = (LinearLayout) findViewById(R.id.MainTemplateMiddle);
		llBottom = findViewById(R.id.MainTemplateBottom);
		llGlobalProgressBar = findViewById(R.id.MainTemplateLlGlobalProgressBar);
		tvTopLabel = (TextView) findViewById(R.id.topBarTextViewLabel);
		btnBack = (Button) findViewById(R.id.topBarBtnBack);
		btnGreen = (Button) findViewById(R.id.topBarBtnGreen);
		btnSearch = (Button) findViewById(R.id.topBarBtnSearch);
		btnBack.setOnClickListener(topBarOnClickListener);
		btnGreen.setOnClickListener(topBarOnClickListener);
		btnSearch.setOnClickListener(topBarOnClickListener);
		llWheelsAndPanel = findViewById(R.id.MainTemplateWheelsAndPanel);
		llWheels = (LinearLayout) findViewById(R.id.MainTemplateWheelsLayout);
		btnDonePanelBack = (Button) findViewById(R.id.btnEditBack);
		btnDonePanelNext = (Button) findViewById(R.id.btnEditNext);
		btnDonePanelDone = (Button) findViewById(R.id.btnEditDone);
		btnDonePanelBack.setOnClickListener(editPanelOnClickListener);
		btnDonePanelNext.setOnClickListener(editPanelOnClickListener);
		btnDonePanelDone.setOnClickListener(editPanelOnClickListener);

		// The constant NAVI_PANEL_NUM_ITEMS must not exceed these five slots, since fillNaviPanel
		// and insertItemIntoNaviPanel index naviItems up to NAVI_PANEL_NUM_ITEMS - 1.
		final int naviItemIds[] = { R.id.NaviItem1, R.id.NaviItem2, R.id.NaviItem3, R.id.NaviItem4, R.id.NaviItem5 };
		naviItems = new View[naviItemIds.length];
		for (int i = 0; i < naviItemIds.length; i++) {
			naviItems[i] = findViewById(naviItemIds[i]);
			naviItems[i].setOnClickListener(naviOnClickListener);
		}
		// This is the first getDB call, so the database is opened here.
		fillNaviPanel();

		mSmartAdServerHelper = new SmartAdServerHelper();
		new MedDBUpdaterThread(this).start();
		// the pill alarms' repeating check
		startService(new Intent(this, DPService.class));

		if (getIntent().hasExtra(EXTRA_START)) {
			// The extra's value is the menu type; the START default applies only to an extra that
			// holds no int.
			handleMenuItemSelection(getIntent().getIntExtra(EXTRA_START, Constants.MENU_ITEM_TYPE_START));
		} else {
			// a cold start: the start screen behind the splash
			findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
			final HashMap<String, Object> splash = new HashMap<String, Object>();
			// The splash flag goes to StartActivity in its data map.
			splash.put(Constants.EXTRA_START_SPLASH, Boolean.TRUE);
			handleMenuItemSelection(Constants.MENU_ITEM_TYPE_START, splash);
		}
	}

	@Override
	protected void onDestroy() {
		// Closed and cleared so that nothing uses the database after the activity ends.
		if (mDbWork != null) {
			mDbWork.closeDB();
			mDbWork = null;
		}
		LocationHelper.clearInstance();
		super.onDestroy();
	}

	/** The one map that the map screens share; each takes it into its own frame and gives it back in onGone. */
	public MapView getMap() {
		// Every map screen gets this same MapView.
		if (mMapView == null) {
			mMapView = new MapView(this);
		}
		return mMapView;
	}

	/** The first location fix, from LocationHelper: the doctor search takes it while it shows. */
	public void locationUpdated(Location location) {
		// Every other screen ignores the location.
		if (mMiddleView instanceof ArztsucheView) {
			((ArztsucheView) mMiddleView).locationWasUpdated();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// super is never called, so Back never finishes the activity here; with no screen it does
		// nothing.
		if (mMiddleView != null) {
			mMiddleView.handleBackBtn();
		}
	}

	/**
	 * @return the layout R.layout.&lt;name&gt;, or its "_land" twin on large screens where R has one;
	 *         0 when there is neither
	 */
	public static int getLayoutId(String name) {
		// For "main_template" on a large screen this tries R.layout.main_template_land first, then
		// R.layout.main_template.
		if (is_large_screen) {
			final int landId = getLayoutField(name + "_land");
			if (landId != 0) {
				return landId;
			}
		}
		return getLayoutField(name);
	}

	private static int getLayoutField(String name) {
		try {
			// Reflection on the static field R.layout.<name>, hence getInt(null); an unknown name
			// throws NoSuchFieldException and gives 0.
			return R.layout.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getLocale() {
		// Every locale query uses this fixed value.
		return "es";
	}

	/**
	 * The locale predicate; callers put a table alias in front and may write "order by" straight
	 * after it.
	 */
	public static String getWhereLocaleQ() {
		// The trailing space lets a caller append "ORDER BY" straight after it, as loadArticle
		// does: "... AND locale='es' ORDER BY id".
		return "locale='" + getLocale() + "' ";
	}

	/**
	 * The shared database, opened on first use; null if it could not be opened.
	 */
	public DbWork getDB() {
		// When opening fails, mDbWork stays null and the next call tries again.
		if (mDbWork == null) {
			try {
				mDbWork = new DbWork(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mDbWork;
	}

	public MiddleViewTemplate getMiddleView() {
		return mMiddleView;
	}

	public LinearLayout getLinearLayoutContent() {
		return llContent;
	}

	public LinearLayout getLinearLayoutTop() {
		return llTop;
	}

	public void showBottomPanel() {
		llBottom.setVisibility(View.VISIBLE);
	}

	public void hideBottomPanel() {
		llBottom.setVisibility(View.GONE);
	}

	/**
	 * Shows the edit panel in place of the bottom panel for a row of the descriptor: a picker row
	 * gets its wheels, a text row the keyboard.
	 */
	public void showEditPanel(RichTableDescriptor descriptor, int row) {
		// Kept so that the edit panel's buttons reach this descriptor.
		mEditDescriptor = descriptor;
		llWheels.removeAllViews();
		final RichTableRow richRow = descriptor.rows.get(row);
		switch (richRow.inputType) {
		case RichTableRow.INPUT_TYPE_PICKER_SEX:
			descriptor.showMaleFemalePicker(richRow.edtField, llWheels);
			break;
		case RichTableRow.INPUT_TYPE_PICKER_DATE:
			descriptor.showDatePicker(richRow.edtField, llWheels);
			break;
		case RichTableRow.INPUT_TYPE_PICKER_YN:
			descriptor.showYesNoPicker(richRow.edtField, llWheels);
			break;
		case RichTableRow.INPUT_TYPE_PICKER_CERT:
			descriptor.showCertificatePicker(richRow.edtField, llWheels);
			break;
		// A text row adds no wheels, so llWheels stays empty.
		default:
		}
		// hideEditPanel does not bring the bottom panel back; callers must call showBottomPanel
		// themselves.
		hideBottomPanel();
		llWheelsAndPanel.setVisibility(View.VISIBLE);
	}

	public boolean isEditPanelShown() {
		return llWheelsAndPanel.getVisibility() == View.VISIBLE;
	}

	public void hideEditPanel() {
		llWheelsAndPanel.setVisibility(View.GONE);
		// The wheels are dropped so the next showEditPanel starts with an empty area.
		llWheels.removeAllViews();
	}

	private final View.OnClickListener editPanelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The last branch covers the Done button.
			if (v == btnDonePanelBack) {
				mEditDescriptor.handleBackBtn();
			} else if (v == btnDonePanelNext) {
				mEditDescriptor.handleNextBtn();
			} else {
				mEditDescriptor.handleEditDoneBtn();
			}
		}
	};

	/** A contact picked for the call-back request goes to that screen. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the call-back request screen receives the result; every other screen ignores it.
		super.onActivityResult(requestCode, resultCode, data);
		if (mMiddleView instanceof InteressierteConcreteView) {
			((InteressierteConcreteView) mMiddleView).onActivityResult(requestCode, resultCode, data);
		}
	}

	public void showGlobalProgressBar() {
		llGlobalProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideGlobalProgressBar() {
		llGlobalProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Switches the usage tracking on or off, for this and later starts.
	 */
	public void setIsTrackingEnabled(boolean enabled) {
		isTrackingEnabled = enabled;
		// commit() writes at once, so the choice holds at the next start, when onCreate reads it.
		getPreferences(MODE_PRIVATE).edit().putBoolean(PREF_TRACKING, enabled).commit();
		EasyTracker.getTracker().setTrackingEnabled(enabled);
	}

	public void setTopLabel(CharSequence label) {
		tvTopLabel.setText(label);
	}

	public void updateTopLabel(int resId) {
		tvTopLabel.setText(resId);
	}

	public void updateTopBtnLabel(int resId) {
		btnGreen.setText(resId);
	}

	/**
	 * Applies a screen's top bar: a label id of -1 leaves the label as it is, a button label id of
	 * -1 hides that button.
	 */
	public void updateTopPanelLabelsAndVisibility(MiddleViewTemplate v) {
		// A label id of -1 is the "leave as is" marker.
		if (v.iLabelResId != -1) {
			tvTopLabel.setText(v.iLabelResId);
		}
		if (v.iBackBtnLabelResId != -1) {
			btnBack.setText(v.iBackBtnLabelResId);
		}
		// INVISIBLE rather than GONE keeps the button's space, so the label does not move between
		// screens.
		btnBack.setVisibility(v.iBackBtnLabelResId != -1 ? View.VISIBLE : View.INVISIBLE);
		if (v.iTopBtnLabelResId != -1) {
			btnGreen.setText(v.iTopBtnLabelResId);
		}
		btnGreen.setVisibility(v.iTopBtnLabelResId != -1 ? View.VISIBLE : View.INVISIBLE);
		btnSearch.setVisibility(v.bIsTopSearchEnabled ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Highlights the navigation item of the given menu type and clears the others: in the bottom
	 * panel, and in the side bar on large screens.
	 */
	public void updateNaviItemsHighlighting(int type) {
		if (is_large_screen) {
			// the side bar's buttons carry their menu types as tags
			final View largePanel = findViewById(R.id.linearLayoutLargeScreenPanel);
			// Each type 1..MAIN_MENU_NUM_ITEMS must have a view tagged with it in the side bar, or
			// findViewWithTag returns null here.
			for (int i = 1; i <= Constants.MAIN_MENU_NUM_ITEMS; i++) {
				largePanel.findViewWithTag(i).setSelected(i == type);
			}
		}
		for (View item : naviItems) {
			// A null tag marks an empty slot, which is skipped.
			final Integer itemType = (Integer) item.getTag();
			if (itemType != null) {
				final boolean on = (itemType.intValue() == type);
				// itemType - 1 indexes the icon tables, so a slot's type must lie in 1..13, the
				// tables' length.
				item.setBackgroundResource(on ? R.drawable.navi_bg_active : R.drawable.navi_bg_passive);
				((ImageView) item.findViewById(R.id.NaviImageView))
						.setImageResource((on ? naviIconsActive : naviIconsPassive)[itemType - 1]);
			}
		}
	}

	/**
	 * Drag feedback of the main menu's edit mode over the bottom panel column pos (0..3).
	 */
	public void highlighNaviItemBackground(int pos, boolean on) {
		// pos indexes naviItems directly.
		naviItems[pos].setBackgroundResource(on ? R.drawable.navi_bg_active : R.drawable.navi_bg_passive);
	}

	/**
	 * Puts the menu type into bottom panel slot pos (0..3) for good. A type already on the panel
	 * swaps places with the type that held the slot; one from off the panel replaces it, and that
	 * one leaves the panel. A slot past the last item puts the type last. The panel's types then
	 * hold the positions 1..n in their slot order.
	 */
	public void insertItemIntoNaviPanel(int pos, int menuType) {
		// The panel's types in slot order, leaving out the last slot, which holds the menu item,
		// and any empty slots.
		final ArrayList<Integer> bar = new ArrayList<Integer>();
		for (int i = 0; i < Constants.NAVI_PANEL_NUM_ITEMS - 1; i++) {
			if (naviItems[i].getTag() != null) {
				bar.add((Integer) naviItems[i].getTag());
			}
		}
		final int oldPos = bar.indexOf(menuType);
		// Example with bar [1, 3, 5]: pos 3 with type 3 moves it to the end, giving [1, 5, 3].
		if (pos >= bar.size()) {
			if (oldPos >= 0) {
				bar.remove(oldPos);
			}
			bar.add(menuType);
		} else if (oldPos >= 0) {
			// Swap: pos 0 with type 5 (oldPos 2) gives [5, 3, 1].
			bar.set(oldPos, bar.get(pos));
			bar.set(pos, menuType);
		} else {
			// The type put off the panel is written with position 0 here; it is no longer in bar,
			// so the loop below does not give it a new one. For example, pos 1 with type 7 takes 3
			// off: [1, 7, 5].
			getDB().setBottomMenuItemPosition(bar.get(pos), 0);
			bar.set(pos, menuType);
		}
		for (int i = 0; i < bar.size(); i++) {
			// Positions are written 1..n in slot order for every type left on the panel, then the
			// panel is filled again from the database.
			getDB().setBottomMenuItemPosition(bar.get(i), i + 1);
		}
		fillNaviPanel();
	}

	/**
	 * Fills the bottom panel: the items of the database in their bar order, then the menu item in
	 * the last slot.
	 */
	private void fillNaviPanel() {
		final int lastSlot = Constants.NAVI_PANEL_NUM_ITEMS - 1;
		int i = 0;
		// Column 0 is read as the menu type and column 1 as the title; rows past the free slots
		// are ignored.
		final Cursor cur = getDB().getBottomPanelItems();
		if (cur != null) {
			while (i < lastSlot && cur.moveToNext()) {
				setNaviItem(i++, cur.getInt(0), cur.getString(1));
			}
			cur.close();
		}
		// Unused slots get a null tag, so clicks on them are ignored, and they are made INVISIBLE
		// so the slots keep their places.
		for (; i < lastSlot; i++) {
			naviItems[i].setTag(null);
			naviItems[i].setVisibility(View.INVISIBLE);
		}
		setNaviItem(lastSlot, Constants.MENU_ITEM_TYPE_MENU, getString(R.string.topPanelLabelMenu));
		// every item passive; the current screen highlights its own type
		updateNaviItemsHighlighting(0);
	}

	private void setNaviItem(int pos, int type, String title) {
		// The type is stored as an Integer, which naviOnClickListener and
		// updateNaviItemsHighlighting read back.
		naviItems[pos].setTag(type);
		naviItems[pos].setContentDescription(title);
		naviItems[pos].setVisibility(View.VISIBLE);
	}

	public void handleMenuItemSelection(int type) {
		handleMenuItemSelection(type, null);
	}

	/**
	 * Opens the screen of a menu type. The outgoing screen gets onGone first, and the new one is
	 * built while getMiddleView() still returns the outgoing one. A type with no screen does
	 * nothing.
	 */
	public void handleMenuItemSelection(int type, HashMap<String, Object> data) {
		final MiddleViewTemplate newView;
		// Each screen case calls leaveMiddleView itself, so the default case leaves the current
		// screen untouched and never tells it onGone.
		switch (type) {
		case Constants.MENU_ITEM_TYPE_START:
			leaveMiddleView();
			newView = new StartActivity(this, data);
			// the other screens mark their own item; the start screen leaves it to the activity
			updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_START);
			break;
		case Constants.MENU_ITEM_TYPE_SUCHEN:
			leaveMiddleView();
			// the last search comes back unless it left with Back
			newView = new SearchView(this, data != null ? data : mSearchState);
			break;
		case Constants.MENU_ITEM_TYPE_MEINPROFIL:
			leaveMiddleView();
			newView = new MeinProfilView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_ERSTEHILFE:
			leaveMiddleView();
			// The same screen serves first aid (true) and emergency data (false).
			newView = new NotfalldatenView(this, data, true);
			break;
		case Constants.MENU_ITEM_TYPE_FAVORITEN:
			leaveMiddleView();
			newView = new FavoritenView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_NOTFALLDALEN:
			leaveMiddleView();
			newView = new NotfalldatenView(this, data, false);
			break;
		case Constants.MENU_ITEM_TYPE_PILLENALARM:
			leaveMiddleView();
			newView = new PillenalarmView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_BMI_VERLAUF:
			leaveMiddleView();
			newView = new BMIView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS:
			leaveMiddleView();
			// This case needs data with an Integer under GLOBAL_KEY_AD_PARAM_CHILD; null data or a
			// missing key throws.
			newView = new TestView(this, (Integer) data.get(MiddleViewTemplate.GLOBAL_KEY_AD_PARAM_CHILD));
			break;
		case Constants.MENU_ITEM_TYPE_KALORIEN_TEST:
			leaveMiddleView();
			newView = new KalorienView(this);
			break;
		case Constants.MENU_ITEM_TYPE_DATA_INPUT_SCREEN:
			leaveMiddleView();
			newView = new DataInputScreen(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_SYMPTOME:
			leaveMiddleView();
			newView = new SymptomeView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_SYMPTOME_OVERVIEW:
			leaveMiddleView();
			// symptomeOverviewType must be set by the caller before this type is opened.
			newView = new SymptomeOverviewView(this, data, symptomeOverviewType);
			break;
		case Constants.MENU_ITEM_TYPE_KRANKHEITEN:
			leaveMiddleView();
			newView = new KrankheitenView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_BEHANDLUNG:
			leaveMiddleView();
			newView = new BehandlungView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_FITACTIVE:
			leaveMiddleView();
			newView = new FitAktivView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_VIDEO:
			leaveMiddleView();
			newView = new VideoModuleView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_TESTS:
			leaveMiddleView();
			newView = new TestsView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_TOOLS:
			leaveMiddleView();
			newView = new ToolsView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_TOOLS_HAUSAPOTHEKE:
			leaveMiddleView();
			newView = new HausapothekeView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_TOOLS_REISEAPOTHEKE:
			leaveMiddleView();
			newView = new ReiseapothekeView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_TOOLS_PROMILLERECHNER:
			leaveMiddleView();
			newView = new PromilleRechnerView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_TOOLS_ICD10:
			leaveMiddleView();
			newView = new ICD10View(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_TOOLS_POLLENFLUGKALENDER:
			leaveMiddleView();
			// 0 and 1 choose which table CellTableView shows.
			newView = new CellTableView(this, 0);
			break;
		case Constants.MENU_ITEM_TYPE_TOOLS_SAISONTABELLE:
			leaveMiddleView();
			newView = new CellTableView(this, 1);
			break;
		case Constants.MENU_ITEM_TYPE_ARZTSUCHE:
			leaveMiddleView();
			newView = new ArztsucheView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_SDK:
			leaveMiddleView();
			newView = new SDKView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_SDK_FUR_INTERESSIERTE:
			leaveMiddleView();
			newView = new InteressierteView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_SDK_FUR_INTERESSIERTE_CONCRETE:
			leaveMiddleView();
			newView = new InteressierteConcreteView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER:
			leaveMiddleView();
			newView = new FurMitgliederView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER_CONCRETE:
			leaveMiddleView();
			newView = new FurMitgliederConcreteView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_SDK_BERATERSUCHE:
			leaveMiddleView();
			newView = new BeratersucheView(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_SDK_BERATER_MAP:
		case Constants.MENU_ITEM_TYPE_SDK_VERWALT_MAP:
			leaveMiddleView();
			// Both map types share one screen, which gets the type itself.
			newView = new SdkMapView(this, data, type);
			break;
		case Constants.MENU_ITEM_TYPE_SDK_AUSLANDS:
			leaveMiddleView();
			newView = new AuslandsKranken(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_MENU:
			leaveMiddleView();
			newView = new MainMenuView(this);
			break;
		case Constants.MENU_ITEM_TYPE_IMPRESSUM:
			leaveMiddleView();
			newView = new ImpressumView(this);
			break;
		case Constants.MENU_ITEM_TYPE_TOUR:
			leaveMiddleView();
			newView = new TourActivity(this, data);
			break;
		case Constants.MENU_ITEM_TYPE_DAY_TIP:
			// The day tip opens through showArticleView with topic id -1 and returns before the
			// common steps below, so it sets no top bar and no banner here.
			showArticleView(-1);
			return;
		case Constants.MENU_ITEM_TYPE_GALLERY_VIEW:
			leaveMiddleView();
			// the restored article sets its own top bar and banner
			mMiddleView = new ArticleViewGallery(this, mMiddleView, data);
			return;
		default:
			return;
		}
		// The common steps: make the screen current, then apply its top bar and its ad banner.
		mMiddleView = newView;
		updateTopPanelLabelsAndVisibility(newView);
		mSmartAdServerHelper.refreshOrSetBanner(newView);
		// setupCurrentTest runs only once mMiddleView already points to the test screen.
		if (type == Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS) {
			// a test starts once it is the current screen
			((TestView) newView).setupCurrentTest();
		}
	}

	/**
	 * mMiddleView is kept, not cleared, because the new screen's constructor may take it as the
	 * screen to return to.
	 */
	private void leaveMiddleView() {
		if (mMiddleView != null) {
			mMiddleView.onGone();
			if (mMiddleView instanceof SearchView) {
				mSearchState = mMiddleView.savedState;
			}
		}
	}

	public void restoreGalleryArticle(HashMap<String, Object> state) {
		handleMenuItemSelection(Constants.MENU_ITEM_TYPE_GALLERY_VIEW, state);
	}

	public void showArticleView(int id) {
		showArticleView(id, false);
	}

	public void showArticleView(int id, boolean openInGallery) {
		// -100 means no chapter.
		showArticleView(id, openInGallery, -100);
	}

	/**
	 * Opens a topic as an article, paged when openInGallery, at the chapter glossaryId (-100 for
	 * none). An article opened from an article goes onto that article's stack, so Back returns to
	 * it. A topic that is not there opens nothing.
	 */
	public void showArticleView(int id, boolean openInGallery, int glossaryId) {
		// true: chapters from this path show bookmarks.
		openArticle(loadArticle(id, true), openInGallery, glossaryId);
	}

	/**
	 * Opens a first-aid topic; it takes no bookmarks.
	 */
	public void showErsteHilfeArticle(int id) {
		openArticle(loadArticle(id, false), false, -100);
	}

	private void openArticle(Article article, boolean openInGallery, int glossaryId) {
		if (article == null) {
			return;
		}
		// The paged view is always a new screen, even when an article is already showing.
		if (openInGallery) {
			leaveMiddleView();
			final ArticleViewGallery galleryView = new ArticleViewGallery(this, mMiddleView, null);
			mMiddleView = galleryView;
			galleryView.setArticle(article);
		} else if (mMiddleView instanceof ArticleView) {
			((ArticleView) mMiddleView).addArticle(article);
		} else {
			leaveMiddleView();
			// The outgoing screen is passed along so that Back can return to it.
			final ArticleView articleView = new ArticleView(this, mMiddleView);
			mMiddleView = articleView;
			articleView.setArticle(article, glossaryId);
		}
	}

	/**
	 * Loads a topic and its chapters, each with its HTML; the topic's description, its sources,
	 * comes last as chapter -1. Null when the topic is not there or has nothing to show.
	 */
	private Article loadArticle(int id, boolean bookmarksVisible) {
		final DbWork db = getDB();
		// The same id argument serves both queries.
		final String args[] = { String.valueOf(id) };
		// A null cursor, or no matching row, means there is no article.
		Cursor c = db.executeQuery("SELECT title, description FROM topics WHERE id=? AND " + getWhereLocaleQ(), args);
		if (c == null) {
			return null;
		}
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		final String title = c.getString(0);
		final String description = c.getString(1);
		c.close();

		// Chapters come in ascending id order, which sets their order in the article.
		c = db.executeQuery("SELECT id, title, parent FROM glossary WHERE topic=? AND " + getWhereLocaleQ() + "ORDER BY id", args);
		final Article article = new Article(id, title, c.getCount() + 1, bookmarksVisible);
		final GlossaryGetter getter = new GlossaryGetter(this);
		// The same two sets go to every chapter's call and to the sources call, so they fill up
		// across the whole article.
		final HashSet<Integer> existingTopics = new HashSet<Integer>();
		final HashSet<Integer> missingTopics = new HashSet<Integer>();
		while (c.moveToNext()) {
			final Glossary glossary = new Glossary(c.getInt(0), c.getString(1));
			// A parent column that is null or empty counts as no parent.
			glossary.bHasParent = c.getString(2) != null && c.getString(2).length() > 0;
			// c.isLast() tells the getter when it is working on the last chapter.
			glossary.content = getter.getGlossary(article, glossary.id, db, existingTopics, missingTopics, c.isLast());
			// too short a text comes back as null: the chapter is left out
			if (glossary.content != null) {
				article.addGlossary(glossary);
			}
		}
		c.close();
		// The sources chapter is added only for a non-empty description, under the id -1.
		if (description != null && description.length() > 0) {
			article.description = description;
			final Glossary sources = new Glossary(-1, getString(R.string.quellen));
			sources.content = getter.getDescriptionGlossaryText(article, db, existingTopics, missingTopics);
			article.addGlossary(sources);
		}
		// A topic with no usable chapters and no description opens nothing.
		if (article.glossaries.isEmpty()) {
			return null;
		}
		// The stored bookmark is read only once the article is known to be shown.
		article.bookmarkedGlossaryID = db.getBookmarkedGlossaryForTopic(id);
		return article;
	}

	private final View.OnClickListener topBarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks that come before any screen exists are ignored.
			if (mMiddleView == null) {
				return;
			}
			if (v == btnBack) {
				mMiddleView.handleBackBtn();
			} else if (v == btnGreen) {
				mMiddleView.handleTopBtn();
			} else {
				// The last branch is the search button.
				mMiddleView.handleSearchBtn();
			}
		}
	};

	private final View.OnClickListener naviOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Object tag = v.getTag();
			// Empty slots carry a null tag and are ignored.
			if (tag instanceof Integer) {
				handleMenuItemSelection(((Integer) tag).intValue());
			}
		}
	};
}

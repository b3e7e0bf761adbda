/*
 * Shows an ICD-10 search screen in the activity's shared content area, with a search tab and an
 * information tab whose text is rendered in a WebView. The constructor inflates the layout and
 * wires the tabs through setupView. It then either restores a saved filter and opens a category's
 * details, or starts with an empty filter on the search pane. showDetails records the category id
 * and current filter in savedState so the same screen can be rebuilt from that map. handleBackBtn
 * steps back from details to search before leaving for the tools menu.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableViewICD10;

import java.util.HashMap;

public class ICD10View extends MiddleViewTemplate {

    /**
     * Keys shared by the constructor's bundle and saveState, so a map written by saveState can be
     * passed back in to reopen the same details.
     */
    public static final String KEY_ICD10_SUCHE_FILTER = "KEY_ICD10_SUCHE_FILTER";
    public static final String KEY_ICD10_ID = "KEY_ICD10_ID";
    private CustomTableViewICD10 mTableView;
    private LinearLayout contentLayoutMain;
    private LinearLayout contentLayoutDetails;
    private LinearLayout tab1;
    private LinearLayout tab2;
    private Button buttonTab1;
    private Button buttonTab2;
    private WebView webViewInfo;
    /**
     * Tracks whether the search or the details pane is showing; handleBackBtn reads it to decide
     * where back goes.
     */
    private ICDState currentTestState;

    public ICD10View(MedicineActivity activity, HashMap<String, Object> bundle) {
        super(activity, R.string.topPanelLabelToolsICD10, true, R.string.topPanelLabelMenuBack, -1);

        int id;
        String filter;

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The container is emptied first so only this screen's layout is in it; setupView looks
        // its views up through the activity and relies on that.
        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_icd10"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        trackingName = "/Tools/Suche/ICD10Suche";
        EasyTracker.getTracker().trackPageView(trackingName);

        // Created before setupView and before any filtering, and given this view, so the filter
        // calls below have a table to act on.
        mTableView = new CustomTableViewICD10(mActivity, this);
        setupView();
        // Restore path: the filter is applied before showDetails, so the search list behind the
        // details matches the earlier search. The cast needs an Integer stored under KEY_ICD10_ID.
        if (bundle != null && bundle.containsKey(KEY_ICD10_ID)) {
            id = (Integer) bundle.get(KEY_ICD10_ID);
            filter = (String) bundle.get(KEY_ICD10_SUCHE_FILTER);
            mTableView.performFilterNow(filter);
            showDetails(id);
        } else {
            // Fresh start: an empty filter, then the search pane.
            mTableView.performFilterNow("");
            showSuche();
        }
        mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_TOOLS);
    }

    @Override
    public int getSmartAdPageID() {
        return SmartAdServerHelper.PAGE_ID_TOOLS_ICD10_SUCHE;
    }

    @Override
    public String getKeyword() {
        return "icd10suche";
    }

    public void setupView() {
        tab1 = (LinearLayout) mActivity.findViewById(R.id.TableViewLLAll);
        tab2 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTab2);
        buttonTab1 = (Button) mActivity.findViewById(R.id.btnTop0);
        buttonTab2 = (Button) mActivity.findViewById(R.id.btnTop1);
        buttonTab1.setOnClickListener(tabClickListener);
        buttonTab2.setOnClickListener(tabClickListener);

        contentLayoutMain = (LinearLayout) mActivity.findViewById(R.id.linearLayoutICDSuche);
        contentLayoutDetails = (LinearLayout) mActivity.findViewById(R.id.linearLayoutDetails);

        webViewInfo = (WebView) mActivity.findViewById(R.id.webViewInfo);
        // The info string is wrapped in a page that links style.css; that relative link is
        // resolved against the base URL passed to loadDataWithBaseURL.
        String htmlData = String.format("<html><head><link href='style.css' type='text/css' rel='stylesheet'></head><body>%s</body></html>", mActivity.getString(R.string.icd10_info));
        webViewInfo.setBackgroundColor(Color.TRANSPARENT);
        webViewInfo.loadDataWithBaseURL("fake://not/needed", htmlData, "text/html", "utf-8", "");
    }

    public LinearLayout getTab1() {
        return tab1;
    }

    @Override
    public void handleBackBtn() {
        // While the information tab is visible, back leaves for the tools menu whatever the search
        // or details state.
        if (tab2.getVisibility() == View.VISIBLE) {
            mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS);
        } else if (currentTestState == ICDState.STATE_SUCHE) {
            mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS);
        } else if (currentTestState == ICDState.STATE_DETAILS) {
            showSuche();
        }

    }

    @Override
    public void onGone() {
        super.onGone();
        mTableView.hideSoftKeyboard();
    }

    public void showSuche() {
        currentTestState = ICDState.STATE_SUCHE;
        contentLayoutDetails.setVisibility(View.GONE);
        contentLayoutMain.setVisibility(View.VISIBLE);
    }

    public void showDetails(int icd10_category_id) {
        // The state is saved before the panes switch, so it holds the filter in use at the moment
        // a category was opened.
        saveState(icd10_category_id, mTableView.getFilter());
        currentTestState = ICDState.STATE_DETAILS;
        contentLayoutMain.setVisibility(View.GONE);
        contentLayoutDetails.setVisibility(View.VISIBLE);
        // The new item view is not kept in a field.
        new DeseaseItemView(mActivity, icd10_category_id);
    }

    //OnClickListener to call onClick when button is clicked
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The clicked button's id picks the visible tab, its active background and the top
            // label. Any other id hides both tabs.
            tab1.setVisibility((v.getId() == R.id.btnTop0) ? View.VISIBLE : View.GONE);
            tab2.setVisibility((v.getId() == R.id.btnTop1) ? View.VISIBLE : View.GONE);

            buttonTab1.setBackgroundResource((v.getId() == R.id.btnTop0) ? R.drawable.tab_view_active_background : R.drawable.tab_view_background);
            buttonTab2.setBackgroundResource((v.getId() == R.id.btnTop1) ? R.drawable.tab_view_active_background : R.drawable.tab_view_background);

            mActivity.setTopLabel((v.getId() == R.id.btnTop0) ? mActivity.getString(R.string.topPanelLabelToolsICD10) : "Information");

            //hide the soft keyboard opened for the search in tab 1 when switching to tab 2
            if (v.getId() == R.id.btnTop1) {
                mTableView.hideSoftKeyboard();
            }

        }

    };

    public void saveState(int id, String filter) {
        // Each call replaces the whole map, so only the last opened category and filter are kept.
        savedState = new HashMap<String, Object>(4);
        savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_TOOLS_ICD10);
        savedState.put(KEY_ICD10_ID, id);
        savedState.put(KEY_ICD10_SUCHE_FILTER, filter);
    }

    private enum ICDState {
        STATE_SUCHE,
        STATE_DETAILS;
    }
}

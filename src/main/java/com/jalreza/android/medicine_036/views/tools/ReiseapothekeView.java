/*
 * Shows a travel-pharmacy screen with a list pane and a details pane in the activity's shared
 * content area. The constructor inflates the layout, creates the table view, then runs setupView,
 * which finds the panes and starts in the search state. showDetails fetches the HTML stored for an
 * id from the activity's database, shows it in the WebView and swaps the panes. handleBackBtn goes
 * from details back to the list, and from the list to the tools menu.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class ReiseapothekeView extends MiddleViewTemplate {

    CustomTableViewReiseapotheke mTableView;
    private LinearLayout contentLayoutMain;
    private LinearLayout contentLayoutDetails;
    private WebView webView;
    /**
     * Set to STATE_SUCHE by setupView and switched by showSuche and showDetails; handleBackBtn
     * reads it.
     */
    private ICDState currentTestState;

    public ReiseapothekeView(MedicineActivity activity, HashMap<String, Object> bundle) {
        super(activity, R.string.topPanelLabelToolsReiseapotheke, true, R.string.topPanelLabelMenuBack, -1);

        trackingName = "";

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing the container first leaves only this layout in it, so the lookups in setupView
        // find this screen's views.
        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_reiseapotheke"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Created before setupView, and given this view.
        mTableView = new CustomTableViewReiseapotheke(mActivity, this);
        setupView();
        mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_TOOLS);
    }

    @Override
    public int getSmartAdPageID() {
        return SmartAdServerHelper.PAGE_ID_TOOLS_REISEAPOTHEKE;
    }

    @Override
    public String getKeyword() {
        return "reiseapotheke";
    }

    public void setupView() {
        currentTestState = ICDState.STATE_SUCHE;

        contentLayoutMain = (LinearLayout) mActivity.findViewById(R.id.linearLayoutICDSuche);
        contentLayoutDetails = (LinearLayout) mActivity.findViewById(R.id.linearLayoutDetails);
        webView = (WebView) mActivity.findViewById(R.id.webView);
    }

    @Override
    public void handleBackBtn() {
        if (currentTestState == ICDState.STATE_SUCHE) {
            mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TOOLS);
        } else if (currentTestState == ICDState.STATE_DETAILS) {
            showSuche();
        }
    }

    public void showSuche() {
        currentTestState = ICDState.STATE_SUCHE;
        contentLayoutDetails.setVisibility(View.GONE);
        contentLayoutMain.setVisibility(View.VISIBLE);
    }

    public void showDetails(int id) {
        // The database HTML goes into the body as is, styled by style.css resolved against the
        // base URL.
        String html = mActivity.getDB().getToolsReiseapoData(id);
        String htmlData = String.format("<html><head><link href='style.css' type='text/css' rel='stylesheet'></head><body>%s</body></html>", html);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadDataWithBaseURL("fake://", htmlData, "text/html", "utf-8", "");
        // The state changes only after the content is loaded, so back from here returns to the
        // list through showSuche.
        currentTestState = ICDState.STATE_DETAILS;
        contentLayoutMain.setVisibility(View.GONE);
        contentLayoutDetails.setVisibility(View.VISIBLE);
    }

    private enum ICDState {
        STATE_SUCHE,
        STATE_DETAILS;
    }
}

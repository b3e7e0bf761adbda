/*
 * Shows the imprint screen: it records a page view under a fixed tracking name, puts the imprint
 * layout in the content area and wires its controls. A bundled HTML file is loaded from the app
 * assets, a toggle is bound to the activity's tracking flag, two buttons share one listener that
 * opens a store page, and the two publisher images open a website. At the end, setupView hides the
 * text, the toggle and the first store button and shows only the second one.
 */
package com.jalreza.android.medicine_036.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

public class ImpressumView extends MiddleViewTemplate {
	public ImpressumView(final MedicineActivity activity) {
		
		super(activity, R.string.impressum, false, R.string.topPanelLabelMenuBack, -1);
		trackingName = "/Start/Impressum";
		// The page view is sent once each time the screen is built, before the layout is inflated.
		EasyTracker.getTracker().trackPageView(trackingName);
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("impressum_view"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		setupView();
	}

	/**
	 * Tells the shared ad handling which ad page ID belongs to this screen.
	 */
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_IMPRESUM;
	}
	
	private void setupView() {
		WebView wView = (WebView)mActivity.findViewById(R.id.impressumWebView);
		// Loaded from the APK's assets folder, so no network is needed for the imprint text.
		wView.loadUrl("file:///android_asset/impessum/impressum_esp.html");
		final ToggleButton btn = (ToggleButton)mActivity.findViewById(R.id.tbImpressumSwitcher);
		btn.setChecked(mActivity.isTrackingEnabled);
		btn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				// The button is reset from the activity's flag after the change, so it shows the
				// value the activity actually holds rather than its own toggled state.
				mActivity.setIsTrackingEnabled(!mActivity.isTrackingEnabled);
				((ToggleButton)view).setChecked(mActivity.isTrackingEnabled);
			}
		});
		final Button buttonMarket = (Button) mActivity.findViewById(R.id.buttonMarket);
		buttonMarket.setOnClickListener(mBtnMarketListener);
		// Both store buttons reuse mBtnMarketListener, so they open the same store page.
		final Button buttonMarketEsp = (Button)mActivity.findViewById(R.id.btnImpressumEsp);
		buttonMarketEsp.setOnClickListener(mBtnMarketListener);
		
		// The text image and the logo each get their own listener, and both open the same
		// publisher URL in a browser.
		ImageView text = (ImageView) mActivity.findViewById(R.id.ivTeleMarktText);
		text.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/")); 
				mActivity.startActivity(browserIntent);
			}
		});
		ImageView logo = (ImageView) mActivity.findViewById(R.id.ivTeleMarktLogo);
		logo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/")); 
				mActivity.startActivity(browserIntent);
			}
		});
		TextView tv = (TextView)mActivity.findViewById(R.id.tvImpressum);
 		
 		// Visibility is set last, after all the listeners are attached, so the hidden controls
 		// keep their handlers.
 		tv.setVisibility(View.GONE);
 		btn.setVisibility(View.GONE);
 		buttonMarket.setVisibility(View.GONE);
 		buttonMarketEsp.setVisibility(View.VISIBLE);
	}
	
	private View.OnClickListener mBtnMarketListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
			mActivity.startActivity(browserIntent);
		}
	};

	/**
	 * Back always returns to the start screen; no previous screen state is kept here.
	 */
	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_START);
	}
}

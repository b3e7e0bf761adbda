package com.smartadserver.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the Smart AdServer SDK's ad object (an ad service). It asks for its ad through the
 * app's own SmartAdServerAPI, keeps what that call sets, and tells the view's delegate how the
 * call ended. Here every call ends in "no ad", and the view then hides.
 */
public class SmartAdServerAd implements SmartAdServerAPI.SmartAdServerAPIDelegate {

	public enum SmartAdServerAdType {
		IMAGE(0), AUDIO(1), VIDEO(2), HTML5(3);

		private final int value;

		SmartAdServerAdType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private SmartAdServerAdView mView;

	private int creativeType;
	private int creativeHeight;
	private String creativePortraitUrl, creativeLandscapeUrl, creativeScript, text;
	private String portraitClickUrl, portraitCountClickUrl, landscapeClickUrl, landscapeCountClickUrl;
	private float duration;
	private int textColor, backgroundColor, transitionType;
	private boolean expandable, expandableFromTop, expanded, skip;
	private Rect skipPortraitRect, skipLandscapeRect;

	public void init(SmartAdServerAdView view, Activity activity, String siteId, String pageId, String formatId,
			String master, String target, SmartAdServerAd defaultAd) {
		mView = view;
		SmartAdServerAPI.getInstance(activity).downloadAd(this, siteId, pageId, formatId, master, target, defaultAd);
	}

	public void refresh(SmartAdServerAdView view, Activity activity, String siteId, String pageId, String formatId,
			String master, String target, SmartAdServerAd defaultAd) {
		init(view, activity, siteId, pageId, formatId, master, target, defaultAd);
	}

	@Override
	public void onAdDownloadComplete() {
		mView.post(new Runnable() {
			public void run() {
				if (mView.mDelegate != null) {
					mView.mDelegate.onAdDownloadComplete(mView);
				}
				SmartAdServerAPI.getInstance().downloadAdImage(SmartAdServerAd.this, creativePortraitUrl, true);
			}
		});
	}

	@Override
	public void onAdDownloadFailed(SmartAdServerAd defaultAd) {
		mView.post(new Runnable() {
			public void run() {
				mView.setVisibility(View.GONE);
				if (mView.mDelegate != null) {
					mView.mDelegate.onAdDownloadFailed(mView);
				}
			}
		});
	}

	@Override
	public void onAdImageDownloadComplete(Bitmap image, boolean portrait) {
		mView.post(new Runnable() {
			public void run() {
				if (mView.mDelegate != null) {
					mView.mDelegate.onAdImageDownloadComplete(mView, false);
				}
			}
		});
	}

	@Override
	public void onAdImageDownloadFailed(final boolean portrait) {
		mView.post(new Runnable() {
			public void run() {
				if (mView.mDelegate != null) {
					mView.mDelegate.onAdImageDownloadFailed(mView, false);
				}
			}
		});
	}

	public int getCreativeType() { return creativeType; }
	public boolean hasSkip() { return skip; }

	public void setCreativeType(int creativeType) { this.creativeType = creativeType; }
	public void setCreativeHeight(int creativeHeight) { this.creativeHeight = creativeHeight; }
	public void setCreativePortraitUrl(String url) { creativePortraitUrl = url; }
	public void setCreativeLandscapeUrl(String url) { creativeLandscapeUrl = url; }
	public void setCreativeScript(String script) { creativeScript = script; }
	public void setPortraitClickUrl(String url) { portraitClickUrl = url; }
	public void setPortraitCountClickUrl(String url) { portraitCountClickUrl = url; }
	public void setLandscapeClickUrl(String url) { landscapeClickUrl = url; }
	public void setLandscapeCountClickUrl(String url) { landscapeCountClickUrl = url; }
	public void setDuration(float duration) { this.duration = duration; }
	public void setText(String text) { this.text = text; }
	public void setTextColor(int color) { textColor = color; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public void setExpandable(boolean expandable) { this.expandable = expandable; }
	public void setExpandableFromTop(boolean fromTop) { expandableFromTop = fromTop; }
	public void setExpanded(boolean expanded) { this.expanded = expanded; }
	public void setSkip(boolean skip) { this.skip = skip; }
	public void setSkipPortraitRect(Rect rect) { skipPortraitRect = rect; }
	public void setSkipLandscapeRect(Rect rect) { skipLandscapeRect = rect; }
	public void setTransitionType(int type) { transitionType = type; }
}

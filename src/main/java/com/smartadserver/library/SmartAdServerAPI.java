/*
 * Fetches ad descriptions from a remote ad server and forwards count/click URLs, all through one
 * lazily built instance. The constructor captures device details (encoded user agent, device id,
 * connectivity service and screen metrics) and reloads any count/click URLs left unsent in a
 * private file. downloadAd then starts a DownloadAdThread, which puts those details into the call
 * URL and a JSON form field, parses the JSON reply, fills the SmartAdServerAd, and calls its
 * completion or failure method from that background thread. Count/click URLs go through
 * sendCountClickRequest, which records them in a shared list guarded by the instance lock and
 * rewrites the file after each attempt, so the list and the file hold only URLs not yet answered
 * with status 200.
 */
package com.smartadserver.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartAdServerAPI {
	
	/**
	 * When true, call URLs, request bodies, replies and status codes are written to the log.
	 */
	private static final boolean DEBUG = true;
	
	/**
	 * Smart Ad Server Android sdk version
	 */
	private static final String VERSION = "1.0";
	
	/**
	 * Smart Ad Server adcall url
	 */
	private static final String API_BASE_URL = "http://mobile.smartadserver.com/call2/pubmj";
	
	/**
	 * WebView used to get user device user agent
	 */
	private WebView mWebView;
	
	/**
	 * The user device user agent as a string, encoded to be passed in an url request
	 */
	private String mUserAgent;
	
	/**
	 * The user device id
	 */
	private String mDeviceId;
	
	/**
	 * The ConnectivityManager used to get information about user device conectivity
	 */
	private ConnectivityManager mConnectivityManager;
	
	/**
	 * The DisplayMetrics used to get information about the user device screen resolution
	 */
	private DisplayMetrics mDisplayMetrics;
	
	/**
	 * The list of pending requests for ImppressionCount and ClickCount
	 */
	private ArrayList<String> mPendingCountClickRequests;
	
	/**
	 * The application context, used to load and store pending ImppressionCount and ClickCount requests
	 */
	private Context mContext;
	
	/**
	 * The site id
	 */
	private static String mSiteId;

	/**
	 * The user location
	 */
	private static Location mLocation;
	
	/**
	 * The singleton instance
	 */
	private static SmartAdServerAPI mInstance;
	
	/**
	 * The SmartAdServerAPIDelegate is notified of downloadAd completion or failure.
	 */
	public interface SmartAdServerAPIDelegate {
		/**
		 * Notifies the delegate that the ad associated with the call has been downloaded successfully.
		 */
		public void onAdDownloadComplete();
		/**
		 * Notifies the delegate that the ad associated with the call has failed to download.
		 * 
		 * @param defaultAd the default ad passed to the initial downloadAd call. May be {@code null}
		 */
		public void onAdDownloadFailed(SmartAdServerAd defaultAd);
		
		/**
		 * Receives a decoded bitmap together with the orientation flag it was requested for.
		 */
		public void onAdImageDownloadComplete(Bitmap image, boolean portrait);
		
		/**
		 * Reports that the image for the given orientation could not be fetched or decoded.
		 */
		public void onAdImageDownloadFailed(boolean portrait);
	}

	/**
	 * Runs on the caller's thread and needs an Activity, since the WebView, telephony service,
	 * window manager and private file all come from it; only the application context is kept
	 * afterwards. Any URLs reloaded from the file are resent at once, before the constructor
	 * returns.
	 */
	private SmartAdServerAPI(Activity activity){
		super();
		
		//store application context
		mContext = activity.getApplicationContext();
		
		//get userAgent
		mWebView = new WebView(activity);
		String userAgent = mWebView.getSettings().getUserAgentString();
		// URLEncoder turns spaces into '+', and the replace then gives '%20', so 'a b' becomes
		// 'a%20b' and the agent can sit in one path segment of the ad call URL.
		userAgent = URLEncoder.encode(userAgent);
		userAgent = userAgent.replace("+", "%20");
		mUserAgent = userAgent;
		
		//get device id
		TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Kept as returned and written verbatim into the ad call URL.
		mDeviceId = tm.getDeviceId();
		
		//get ConnectivityManager
		mConnectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		//get Display Metrics
		mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		//load pending urls for count and click requests
		mPendingCountClickRequests = new ArrayList<String>();
		FileInputStream fin = null;
		InputStreamReader in = null;
		// Each line of the file is one URL as written by storePendingCountClickRequests; a missing
		// file leaves the list empty because the exception is swallowed.
		try {
			fin = activity.openFileInput("pendingrequests.txt");
			in = new InputStreamReader(fin);
			BufferedReader br = new BufferedReader(in);
			String line;
			String url = null;
			while((line = br.readLine())!=null) {
				if (DEBUG) Log.i("SmartAdServer","Adding a pending request: " + line);
				url = line;
				mPendingCountClickRequests.add(url);
			}

		}
		catch(Exception e) {}
		finally {
			try{
				fin.close();
				in.close();
			}catch(Exception e){}
		}
		if (!mPendingCountClickRequests.isEmpty()){
			sendPendingCountClickRequests();
		}
		
	}

	/**
	 * Gets the SmartAdServer instance
	 * @return The SmartAdServerAPI singleton instance.
	 */
	public static SmartAdServerAPI getInstance(Activity activity){
		// Only the first call builds the instance, so Activities passed later are ignored and the
		// first one's application context is kept for file access.
		if(mInstance == null){
			mInstance = new SmartAdServerAPI(activity);
		}
		return mInstance;
	}
	
	/**
	 * Gets the SmartAdServer instance
	 * @return The SmartAdServerAPI singleton instance or null if getInstance(Activity) has not been called yet
	 */
	public static SmartAdServerAPI getInstance(){
		return mInstance;
	}
	
	/**
	 * Set the siteId to use for all downloads
	 * @param siteId
	 */
	public static void setSiteId(String siteId){
		// A non-null value overrides the siteId passed to every later downloadAd call.
		mSiteId = siteId;
	}
	
	/**
	 * Set the location to use for user device location for all downloads
	 * @param location
	 */
	public static void setLocation(Location location){
		// Read on each download thread when its request body is built; null leaves latitude and
		// longitude out.
		mLocation = location;
	}
	
	
	/**
	 * Requests an ad for the smartAdServerAd to display.
	 * 
	 * <p>When the ad has been successfully loaded, a call is made to
	 * {@link SmartAdServerAd#onAdDownloadComplete()}.
	 * 
	 * @param ad the SmartAdServerAd this call is related to. Will be used as a callback.
	 * @param siteId the site id to request the ad, used only if no site id has been set with setSiteId.
	 * @param pageId the page id for this ad.
	 * @param formatId the format id for this ad.
	 * @param master the master flag for this ad call.
	 */
	public void downloadAd(SmartAdServerAd ad, String siteId, String pageId, String formatId, String master, String target, SmartAdServerAd defaultAd){
		// The static site id wins when set; -1 means no timeout, as in the overload below.
		DownloadAdThread adThread = new DownloadAdThread(ad, mSiteId != null ? mSiteId : siteId, pageId, formatId, master, target, defaultAd,-1);
		adThread.start();
	}
	
	/**
	 * Requests an ad for the smartAdServerAd to display.
	 * 
	 * <p>When the ad has been successfully loaded, a call is made to
	 * {@link SmartAdServerAd#onAdDownloadComplete()}.
	 * 
	 * @param ad the SmartAdServerAd this call is related to. Will be used as a callback.
	 * @param siteId the site id to request the ad, used only if no site id has been set with setSiteId.
	 * @param pageId the page id for this ad.
	 * @param formatId the format id for this ad.
	 * @param master the master flag for this ad call.
	 * @param timeout the timeout time in milliseconds regarding the download attempts. 
	 * May be -1 or 0 to have no timeout at all (i.e. infinite timeout).
	 * If the timeout time is reached during download, the ad is considered empty.  
	 */
	public void downloadAd(SmartAdServerAd ad, String siteId, String pageId, String formatId, String master, String target, SmartAdServerAd defaultAd, int timeout){
		// Each call starts its own thread, so several downloads for one ad may run at once and
		// finish in any order.
		DownloadAdThread adThread = new DownloadAdThread(ad, mSiteId != null ? mSiteId : siteId, pageId, formatId, master, target, defaultAd, timeout);
		adThread.start();
	}
	
	/**
	 * Does nothing: ad images are not downloaded through this method.
	 * 
	 * @param ad the SmartAdServerAd this call is related to.
	 * @param url the image url.
	 * @param portrait Indicates whether the image is portrait or landscape
	 */
	public void downloadAdImage(SmartAdServerAd ad, String url, boolean portrait){
	}
	
	/**
	 * Downloads the ad for the smartAdServerAd to display.  
	 * Notifies the ad of any error by calling {@link SmartAdServerAd#onAdDownloadFailed(SmartAdServerAd)}.
	 */
	private class DownloadAdThread extends Thread{
		
		/**
		 * Snapshot of the request parameters, taken on the calling thread; mSiteId here shadows
		 * the static field of the same name, which is why the constructor names the outer one
		 * explicitly.
		 */
		private SmartAdServerAd mAd;
		private SmartAdServerAd mDefaultAd;
		private String mSiteId;
		private String mPageId;
		private String mFormatId;
		private String mMaster;
		private String mTarget;
		private int mTimeout;
		
		public DownloadAdThread(SmartAdServerAd ad, String siteId, String pageId, String formatId, String master, String target, SmartAdServerAd defaultAd, int timeout){
			
			// Null arrives only when neither the caller nor the static setting supplied a site id
			// when downloadAd ran; the static value is read again here.
			if (siteId == null) {
				mSiteId = SmartAdServerAPI.mSiteId;
			}
			else{
				mSiteId = siteId;
			}
			
			mPageId = pageId;
			mFormatId = formatId;
			mMaster = master;
			mTarget = target;
			mAd = ad;
			mDefaultAd = defaultAd;
			mTimeout = timeout;
		}
		
		/**
		 * Picks one density block out of the android object and copies its creative, click and
		 * count URLs into the ad. A block counts only when both creativeurl and
		 * creativelandscapeurl are non-empty, and hdpiSet marks that any block was chosen, not
		 * just hdpi. The local dpi steers only this choice and is not the one run uses for
		 * scaling.
		 */
		void setImagesClickAndCountUrlsForAndroidJSON(JSONObject jsonAndroid) throws JSONException {
			int dpi = DisplayMetrics.DENSITY_DEFAULT;
			try {
				// densityDpi is read by reflection; the default density is kept if it cannot be read
				Field densityDpi = DisplayMetrics.class.getField("densityDpi");
				// If densityDpi cannot be read, dpi stays at the default density, which is below
				// medium, so only the ldpi block is used.
				dpi = densityDpi.getInt(mDisplayMetrics);
			}
			catch(Exception exc) {}
			
			boolean hdpiSet = false;
			// Example: at dpi 320, an hdpi block lacking creativelandscapeurl drops dpi to medium,
			// so the mdpi block is tried next; a dpi below medium goes straight to ldpi.
			if (DisplayMetrics.DENSITY_HIGH <= dpi) {
				JSONObject jsonHDPI = jsonAndroid.optJSONObject("hdpi");
				if (jsonHDPI != null) {
					String creativeUrl = jsonHDPI.optString("creativeurl", null);
					String creativeLandscapeUrl = jsonHDPI.optString("creativelandscapeurl", null);
					if (creativeUrl != null && creativeUrl.length() > 0 && creativeLandscapeUrl != null && creativeLandscapeUrl.length() > 0) {
						jsonAndroid = jsonHDPI;
						hdpiSet = true;
					}
				}
				if (!hdpiSet) dpi = DisplayMetrics.DENSITY_MEDIUM;
			}
			
			if (!hdpiSet && DisplayMetrics.DENSITY_MEDIUM <= dpi) {
				JSONObject jsonMDPI = jsonAndroid.optJSONObject("mdpi");
				if (jsonMDPI != null) {
					String creativeUrl = jsonMDPI.optString("creativeurl", null);
					String creativeLandscapeUrl = jsonMDPI.optString("creativelandscapeurl", null);
					if (creativeUrl != null && creativeUrl.length() > 0 && creativeLandscapeUrl != null && creativeLandscapeUrl.length() > 0) {
						jsonAndroid = jsonMDPI;
						hdpiSet = true;
					}
				}
			}
			
			// no usable block at all throws, and the download fails
			if (!hdpiSet) jsonAndroid = jsonAndroid.getJSONObject("ldpi");
			
			// set images & count & click urls for format
			mAd.setCreativePortraitUrl(jsonAndroid.optString("creativeurl", null));
			// optString with a null fallback leaves absent keys as null on the ad rather than as
			// empty strings.
			mAd.setCreativeLandscapeUrl(jsonAndroid.optString("creativelandscapeurl", null));
			mAd.setPortraitClickUrl(jsonAndroid.optString("clickurl", null));
			mAd.setPortraitCountClickUrl(jsonAndroid.optString("countclickurl", null));
			mAd.setLandscapeClickUrl(jsonAndroid.optString("clickurl_l", null));
			mAd.setLandscapeCountClickUrl(jsonAndroid.optString("countclickurl_l", null));
		}
		
		public void run() {
			
			// The call URL joins site, page, format, master, the current time in milliseconds, the
			// target (empty when null), the device id and the encoded user agent as path segments,
			// so the URL differs on each call.
			try {
				//build ad call url
				String adCallUrl = API_BASE_URL+"/"+mSiteId+"/"+mPageId+"/"+mFormatId+"/"+mMaster+"/"+System.currentTimeMillis()+"/"+((mTarget==null)?"":mTarget)+"/"+mDeviceId+"/"+mUserAgent+"/";
				if (DEBUG) Log.i("DownloadAdThread", adCallUrl);
				
				//setup the request
				HttpParams httpParameters = new BasicHttpParams();
				// The budget is split evenly between connecting and waiting for data: a timeout of
				// 5000 gives 2500 ms each. 0 or a negative value sets neither, leaving the client
				// defaults.
				if (mTimeout > 0) {
					HttpConnectionParams.setConnectionTimeout(httpParameters, mTimeout/2);
					HttpConnectionParams.setSoTimeout(httpParameters, mTimeout/2);
				}
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(adCallUrl);
				
				//compute request parameters
				JSONObject jsonObj = new JSONObject();
				
				//	set position informations is supplied
				if(mLocation != null) {
					// Coordinates are sent as strings, not as JSON numbers.
					jsonObj.put("latitude", Double.toString(mLocation.getLatitude()));
					jsonObj.put("longitude", Double.toString(mLocation.getLongitude()));
				}
				
				//	set connection type
				NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
				// With no active network, or with a type other than wifi or mobile, the connexion
				// key is left out.
				if(ni != null) {
					int type = ni.getType();
					if (type == ConnectivityManager.TYPE_WIFI) jsonObj.put("connexion", "wifi");
					else if (type == ConnectivityManager.TYPE_MOBILE) jsonObj.put("connexion", "cell");
				}
				
				// set language
				jsonObj.put("language", Locale.getDefault().getLanguage());
				
				//set version
				jsonObj.put("version", VERSION);
								
				// The JSON document travels as the single form field jsonMessage in a URL-encoded
				// POST body.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("jsonMessage", jsonObj.toString()));
				if (DEBUG) Log.i("DownloadAdThread", jsonObj.toString());
				httpPost.setEntity(new UrlEncodedFormEntity(params));

				
				
				//execute the request
				HttpResponse response = httpClient.execute(httpPost);
				
			
				if(response != null){
									
					//normal response from server
					int code = response.getStatusLine().getStatusCode();
					// Any status other than 200 goes to the failure branch below with the default
					// ad.
					if(code == 200){
										
						HttpEntity entity = response.getEntity();
						// The whole body is read into a string and parsed as one JSON object; a
						// malformed body throws JSONException and fails the download.
						String json = EntityUtils.toString(entity);
						
						//parse JSON
						jsonObj = new JSONObject(json);
						if (DEBUG) Log.i("DownloadAdThread", jsonObj.toString());
						
						// check for no ad available
						if (jsonObj.has("noAdAvailable")) {
							// A noAdAvailable reply fails the download with the default ad; its
							// message is only logged.
							jsonObj = jsonObj.optJSONObject("noAdAvailable");
							String msg = jsonObj.optString("message");
							if (msg != null) {
								if (DEBUG) Log.i("DownloadAdThread", msg);
							}
							
							mAd.onAdDownloadFailed(mDefaultAd);
						} 
						else {
							// Screen density used below to turn the ad's density-independent sizes
							// into pixels.
							int dpi = mDisplayMetrics.densityDpi;
							
							// A missing ad object is treated like no ad and fails with the default
							// ad.
							jsonObj = jsonObj.optJSONObject("ad");
							if (jsonObj != null) {

								// get ad type
								try{
									// A non-numeric creativetype leaves the ad's type unchanged,
									// and an absent one sets 0.
									mAd.setCreativeType(Integer.parseInt(jsonObj.optString("creativetype","0")));
								}
								catch(NumberFormatException e){									
								}

								// check if android info fields are here
								JSONObject jsonAndroid = jsonObj.optJSONObject("android");
								// A reply with an android object takes its URLs from the density
								// block chosen for this screen; otherwise the same keys are read
								// from the ad object itself.
								if (jsonAndroid != null) setImagesClickAndCountUrlsForAndroidJSON(jsonAndroid);
								else {
									// get image urls
									mAd.setCreativePortraitUrl(jsonObj.optString("creativeurl",null));
									mAd.setCreativeLandscapeUrl(jsonObj.optString("creativelandscapeurl",null));

									// get count and click urls
									mAd.setPortraitClickUrl(jsonObj.optString("clickurl",null));
									mAd.setPortraitCountClickUrl(jsonObj.optString("countclickurl",null));
									mAd.setLandscapeClickUrl(jsonObj.optString("clickurl_l",null));
									mAd.setLandscapeCountClickUrl(jsonObj.optString("countclickurl_l",null));
								}
								
								// Height and script are read only for audio, video and HTML5
								// creatives; other types keep whatever the ad already held.
								if (mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.AUDIO.getValue() 
										|| mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.VIDEO.getValue()
										|| mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.HTML5.getValue()) {

									// get height
									try{
										// Example: creativeheight 50 at dpi 240 gives factor 1.5
										// and 75 pixels; the cast truncates toward zero, and a
										// malformed height leaves the previous value.
										int height = Integer.parseInt(jsonObj.optString("creativeheight","0"));
										// height has to be expressed in pixels
										float factor = (float)dpi/DisplayMetrics.DENSITY_DEFAULT;
										height = (int)(height * factor);
										mAd.setCreativeHeight(height);
									}
									catch(NumberFormatException e){									
									}

									// get script
									mAd.setCreativeScript(jsonObj.optString("creativescript"));
								}

								// get duration
								try{
									// A missing duration becomes 0.0; a malformed one leaves the
									// previous value.
									mAd.setDuration(Float.parseFloat(jsonObj.optString("duration","0.0")));
								}
								catch(NumberFormatException e){									
								}

								// get text
								mAd.setText(jsonObj.optString("text"));

								// get text color
								String textColor = jsonObj.optString("textcolor",null);
								// A color without '#' gets one, so 'FF0000' parses as '#FF0000'. A
								// string that Color.parseColor rejects leaves the text color
								// unchanged, and an empty or absent one is never set.
								if(textColor != null && textColor.length()>0){
									if(!textColor.startsWith("#")){
										textColor = "#" + textColor;
									}
									try{
										mAd.setTextColor(Color.parseColor(textColor));
									}catch(IllegalArgumentException e){							
									}
								}

								String backgroundColor = jsonObj.optString("bgcolor",null);
								if(backgroundColor != null && backgroundColor.length()>0){
									if(!backgroundColor.startsWith("#")){
										backgroundColor = "#" + backgroundColor;
									}
									try{
										mAd.setBackgroundColor(Color.parseColor(backgroundColor));
									}catch(IllegalArgumentException e){							
									}
								}
								else {
									// An absent or empty bgcolor gives opaque white, while a
									// malformed one leaves the background unchanged.
									mAd.setBackgroundColor(0xFFFFFFFF);
								}

								// get expandable
								mAd.setExpandable(jsonObj.optString("expand","No").equals("Yes"));
								
								// get expand from top
								mAd.setExpandableFromTop(jsonObj.optString("fromtop","No").equals("Yes"));

								// get expanded
								mAd.setExpanded(jsonObj.optString("expanded","No").equals("Yes"));
								
								// get skip info
								mAd.setSkip(jsonObj.optString("skip","No").equals("Yes"));
								
								// The flags above match only the exact string Yes, so yes or true
								// read as false. Skip rectangles are read only when skip is set,
								// and each rectangle only if its object is present.
								if (mAd.hasSkip()) {
								
									JSONObject jsonObjSkipRect = jsonObj.optJSONObject("skiprect");
									if (jsonObjSkipRect != null) {

										// Each field defaults to 0 when missing or malformed, and
										// the scaled width and height are added to the scaled x
										// and y. Example at dpi 240: x 10, y 20, width 30 and
										// height 40 give Rect(15, 30, 60, 90).
										int left = 0, top = 0, right = 0, bottom = 0;

										// get x
										try{
											float factor = (float)dpi/DisplayMetrics.DENSITY_DEFAULT;
											left = (int)(factor * Integer.parseInt(jsonObjSkipRect.optString("x","0")));
										}
										catch(NumberFormatException e){									
										}

										// get y
										try{
											float factor = (float)dpi/DisplayMetrics.DENSITY_DEFAULT;
											top = (int)(factor * Integer.parseInt(jsonObjSkipRect.optString("y","0")));
										}
										catch(NumberFormatException e){									
										}

										// get width
										try{
											float factor = (float)dpi/DisplayMetrics.DENSITY_DEFAULT;
											// right depends on left, so x must be read before
											// width; a malformed x leaves left at 0 and the width
											// is measured from the edge.
											right = left + (int)(factor * Integer.parseInt(jsonObjSkipRect.optString("width","0")));
										}
										catch(NumberFormatException e){									
										}

										// get height
										try{
											float factor = (float)dpi/DisplayMetrics.DENSITY_DEFAULT;
											bottom = top + (int)(factor * Integer.parseInt(jsonObjSkipRect.optString("height","0")));
										}
										catch(NumberFormatException e){									
										}

										mAd.setSkipPortraitRect(new Rect(left,top,right,bottom));
									
									}
								
									
									jsonObjSkipRect = jsonObj.optJSONObject("skiprectlandscape");
									if (jsonObjSkipRect != null) {

										// Same scaling and defaults as the portrait rectangle, for
										// the landscape variant.
										int left = 0, top = 0, right = 0, bottom = 0;

										// get x
										try{
											float factor = (float)dpi/DisplayMetrics.DENSITY_DEFAULT;
											left = (int)(factor * Integer.parseInt(jsonObjSkipRect.optString("x","0")));
										}
										catch(NumberFormatException e){									
										}

										// get y
										try{
											float factor = (float)dpi/DisplayMetrics.DENSITY_DEFAULT;
											top = (int)(factor * Integer.parseInt(jsonObjSkipRect.optString("y","0")));
										}
										catch(NumberFormatException e){									
										}

										// get width
										try{
											float factor = (float)dpi/DisplayMetrics.DENSITY_DEFAULT;
											right = left + (int)(factor * Integer.parseInt(jsonObjSkipRect.optString("width","0")));
										}
										catch(NumberFormatException e){									
										}

										// get height
										try{
											float factor = (float)dpi/DisplayMetrics.DENSITY_DEFAULT;
											bottom = top + (int)(factor * Integer.parseInt(jsonObjSkipRect.optString("height","0")));
										}
										catch(NumberFormatException e){									
										}

										mAd.setSkipLandscapeRect(new Rect(left,top,right,bottom));
										
									}

								}
								
								//get transition type
								try{
									// An absent transitiontype falls back to the text of the NONE
									// constant; any value that is not a decimal integer leaves the
									// transition type unchanged.
									String transitiontype = jsonObj.optString("transitiontype",SmartAdServerAdView.SmartAdServerAdViewTransition.NONE.toString());
									int transition = Integer.parseInt(transitiontype);
									mAd.setTransitionType(transition);
								}
								catch(NumberFormatException e){									
								}

								//ad is ready to use
								mAd.onAdDownloadComplete();

							}
							// no or empty ad
							else {
								mAd.onAdDownloadFailed(mDefaultAd);
							}
						}

					}
					else{
						//communication error
						if (DEBUG) Log.i("DownloadAdThread", Integer.toString(code));
						mAd.onAdDownloadFailed(mDefaultAd);
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				// Every parse, encoding and network error caught here ends the call with the same
				// failure callback and the default ad.
				mAd.onAdDownloadFailed(mDefaultAd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd);
			} catch (IOException e) {
				e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd);
			}
		}	
		
	}
	
	private class DownloadAdImageThread extends Thread{
		
		private SmartAdServerAd mAd;
		
		private String mUrl;
		
		private boolean mPortrait;
		
		public DownloadAdImageThread(SmartAdServerAd ad, String url, boolean portrait){
			mAd = ad;
			mUrl = url;
			mPortrait = portrait;
		}
		
		public void run() {
			
				try {

					if (DEBUG) Log.i("DownloadAdImageThread", mUrl);
					
					URLConnection conn = new URL(mUrl).openConnection();

					conn.connect();

					Bitmap bm = null;
					InputStream is = conn.getInputStream();
					try{
						bm = BitmapFactory.decodeStream(is);
					}catch(OutOfMemoryError e){

					}
					is.close();

					if(bm != null){
						mAd.onAdImageDownloadComplete(bm,mPortrait);
					}
					else{
						mAd.onAdImageDownloadFailed(mPortrait);
					}

				} catch (MalformedURLException e) {

					e.printStackTrace();

					mAd.onAdImageDownloadFailed(mPortrait);

				} catch (IOException e) {

					e.printStackTrace();

					mAd.onAdImageDownloadFailed(mPortrait);

				}
		}
	
	};	
	
	/**
	 * Sends all pending countclick requests
	 */
	private synchronized void sendPendingCountClickRequests(){
		// Starts one thread per URL without removing anything; each thread removes its own URL
		// only after a 200 reply. Holding the lock keeps additions and removals by other threads
		// out until the loop ends.
		int size = mPendingCountClickRequests.size();
		for(int i=0;i<size;i++){
			SendCountClickRequestThread sendCountClickRequestThread = new SendCountClickRequestThread(mPendingCountClickRequests.get(i));
			sendCountClickRequestThread.start();	
		}
	}
	
	/**
	 * Stores pending count/click request
	 */
	private synchronized void storePendingCountClickRequests(){
			
		// with nothing left to send, no request stays in the file
		if(mPendingCountClickRequests.isEmpty()) {
			mContext.deleteFile("pendingrequests.txt");
			return;
		}
		
		FileOutputStream fout = null;
		OutputStreamWriter out = null;
		try{
			// Mode 0 is private and replaces the whole file, writing one URL per line so the
			// constructor's line reader can reload them.
			fout = mContext.openFileOutput("pendingrequests.txt",0);
			out = new OutputStreamWriter(fout);
			int size = mPendingCountClickRequests.size();
			for(int i=0;i<size;i++){
				out.write(mPendingCountClickRequests.get(i) + "\n");
			}
			out.flush();
		}catch(Exception e){}
		finally{
			try{
				fout.close();
				out.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Sends an asynchronous count/click request to the given url
	 * @param url the count/click request url
	 */
	public void sendCountClickRequest(String url){
		// Null or empty URLs are dropped. The URL joins the shared list before its thread starts,
		// so a failed send still finds it there when the file is rewritten; the same URL sent
		// twice is kept twice.
		if(url != null && url.length()>0){
			
			//store CountClick Requests in case they cannot be sent right now
			synchronized (this) {
				mPendingCountClickRequests.add(url);
			}
			
			SendCountClickRequestThread sendCountClickRequestThread = new SendCountClickRequestThread(url);
			sendCountClickRequestThread.start();
		}
		
	}
	
	private class SendCountClickRequestThread extends Thread{
		
		private String mUrl;
		
		public SendCountClickRequestThread(String url){
			mUrl = url;
		}
		
		public void run() {

			try {
				
				if (DEBUG) Log.i("SendCountClickRequestThread", mUrl);

				HttpURLConnection conn = (HttpURLConnection)new URL(mUrl).openConnection();
				
				conn.connect();
				
				// Only a 200 reply counts as delivered, and it removes one matching entry. Any
				// other status or an IOException keeps the URL and rewrites the file with the list
				// as it stands.
				if(conn.getResponseCode() == 200){
					// the file keeps only the requests still to be sent
					synchronized (SmartAdServerAPI.this) {
						mPendingCountClickRequests.remove(mUrl);
						storePendingCountClickRequests();
					}
				}else{
					storePendingCountClickRequests();
				}
				
				if (DEBUG) Log.i("SendCountClickRequestThread", Integer.toString(conn.getResponseCode()));

				
			} catch (IOException e) {
				//store CountClick Requests in case they cannot be sent 
				storePendingCountClickRequests();
				e.printStackTrace();
			}
		}


	}
	
}

package com.jalreza.android.medicine_036.views.tools;

import android.database.Cursor;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Desease Visual Object.
 * Class for implementation of Desease view
 *
 */
public class DeseaseItemView {
	MedicineActivity mActivity;
	WebView webView;

	public DeseaseItemView(MedicineActivity activity, int icd10_category_id) {
		mActivity = activity;
		
		// The WebView has to be present in the activity's current layout before init fills it.
		webView = (WebView) mActivity.findViewById(R.id.webView);

		init(icd10_category_id);
	}
	
	private void init(int desease_id) {
		
		DbWork dbWork = mActivity.getDB();
		StringBuilder html = new StringBuilder(); 
		
		// These start as empty strings, so the page is still built with blank headings when the
		// category row is missing.
		String name = "", code = "", group_name ="";

		
		// The locale condition is applied to both joined tables so the category name and the group
		// name come from the same language.
		Cursor data = dbWork.executeQuery(String.format("SELECT icd10_category.name, " +
				"icd10_category.code, " +
				"icd10_group.name as group_name from icd10_category " +
				"JOIN icd10_group ON icd10_category.icd10_group_id_fk = icd10_group.icd10_group_id " +
				"where icd10_category.icd10_category_id == %d AND icd10_category.%s AND icd10_group.%s", 
				desease_id, MedicineActivity.getWhereLocaleQ(), MedicineActivity.getWhereLocaleQ()));
		
		// Only the first row is used; a category id is expected to match at most one category.
		if (data != null && data.moveToFirst()) {
			name = data.getString(data.getColumnIndex("name"));
			code = data.getString(data.getColumnIndex("code"));
			group_name = data.getString(data.getColumnIndex("group_name"));
		}
		
		if (data != null) {
			data.close();
		}
		
		html.append(mActivity.getString(R.string.desease_title));
		html.append(String.format("<h3>%s</h3>", group_name));

		html.append("<div>");
		html.append(String.format("<h3>%s - %s</h3>", code, name));
		html.append("<ul>");
		
		data = dbWork.executeQuery(String.format("SELECT code, name " +
				"FROM icd10_subcategory WHERE icd10_category_id_fk = %d AND %s", desease_id, MedicineActivity.getWhereLocaleQ()));

		if (data != null) {
			while (data.moveToNext()) {
				// Each subcategory becomes one list item reading "code - name".
				html.append(String.format("<li>%s - %s", 
						data.getString(data.getColumnIndex("code")), 
						data.getString(data.getColumnIndex("name"))));
			}
			
			data.close();
		}

		html.append("</ul>");
		html.append("</div>");
		
		html.append("<div>");
		String content_title = mActivity.getString(R.string.desease_content_title);
		
		// Topics are linked through the central ids table; each topic id becomes the href of its
		// link.
		data = dbWork.executeQuery(String.format("SELECT topics.id as content_id, topics.title as content_title " +
				" from topics " +
				"JOIN icd10_content_ids_central ON topics.id=icd10_content_ids_central.icd10_content_id " +
				"where icd10_content_ids_central.icd10_category_id = %d AND topics.%s", 
				desease_id, MedicineActivity.getWhereLocaleQ()));
		if (data != null) {
			while (data.moveToNext()) {
				
				// A single topic is written inline after the title. With several topics, the first
				// row opens a list and the last row closes it, so three topics give "title:", an
				// opening ul tag, three items and a closing ul tag.
				if (data.getCount() == 1) {
					html.append(content_title + " ");
					
					html.append(String.format("<a href='%d'>%s</a>", 
							data.getInt(data.getColumnIndex("content_id")), 
							data.getString(data.getColumnIndex("content_title"))));
				}
				else
				if (data.getCount() > 1) {
					if (data.isFirst()) {
						html.append(content_title + ":");
						html.append("<ul>");
					}
					
					html.append(String.format("<li><a href='%d'>%s</a>", 
							data.getInt(data.getColumnIndex("content_id")), 
							data.getString(data.getColumnIndex("content_title"))));
					
					if (data.isLast()) {
						html.append("</ul>");
					}
				}
			}
			
			data.close();
		}
		
		html.append("</div>");
		// style.css is a relative link, so it is resolved against the base URL given to
		// loadDataWithBaseURL.
		String htmlData = String.format("<html><head>" +
				"<link href='style.css' type='text/css' rel='stylesheet'>" +
				"</head>" +
				"<body>%s</body></html>", html.toString());
		
		// The background is fully transparent, so the page shows over the layout behind it.
		webView.setBackgroundColor(0x00000000);
		// Relative topic hrefs such as '42' resolve against this base, which is what lets the
		// pattern in webViewClient recognise them.
		webView.loadDataWithBaseURL("fake://", htmlData, "text/html", "utf-8", "");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(null);

		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
	}

	public WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Returning true tells the WebView that the app has handled the URL and nothing should
			// be loaded.
			boolean bReturnValue = true;

			// check if one of page urls
			Pattern p = Pattern.compile("fake://([0-9]+)");
			Matcher m = p.matcher(url);
			
			if (m.find()) {
				String __topicId = m.group(1);
				int articleID = Integer.parseInt(__topicId);
				
				System.out.println("Show article: " + articleID);
				mActivity.showArticleView(articleID);
			}
			else {
				// Any other URL gets the default WebViewClient decision.
				bReturnValue = super.shouldOverrideUrlLoading(view, url);
			}
			
			return bReturnValue;
		}
	};
}

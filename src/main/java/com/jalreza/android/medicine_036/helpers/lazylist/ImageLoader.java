/*
 * Shows images from URLs in ImageViews, downloading them on two background threads and keeping
 * every decoded bitmap in an in-memory map for the loader's lifetime. The view's tag carries the
 * URL it currently wants, so a late download never overwrites a newer request, which matters for
 * recycled list rows.
 */
package com.jalreza.android.medicine_036.helpers.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs off the UI thread and keeps them in memory, so an image is
 * fetched once per loader.
 */
public class ImageLoader {

	private final Activity mActivity;
	/**
	 * Synchronized because the worker threads write it while the UI thread reads it; entries are
	 * never removed.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public ImageLoader(Context context) {
		// The context must be an Activity, as results are posted through runOnUiThread.
		mActivity = (Activity) context;
	}

	/**
	 * Shows the image of url in imageView, at once when it is cached, else when it has loaded. A
	 * view that has been given another url meanwhile keeps that one.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		// The tag is set first so that a download still in flight for an older url sees the
		// change.
		imageView.setTag(url);
		final Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears the old picture while the new one loads, so a recycled view does not show the
		// wrong image.
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				// A failed or undecodable download is not cached, so a later call tries again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap loadBitmap(String url) {
		try {
			final URLConnection connection = new URL(url).openConnection();
			// Only the connect timeout is limited; reading has none.
			connection.setConnectTimeout(5000);
			final InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Logs messages through one lazily created shared instance. write only prints to the Android log.
 * StartTimer, if timer has been set, checks mStringBuffer every five seconds; when it holds text,
 * it takes and empties it, adds a timestamp and device header, and passes it to send. send adds a
 * separator line and posts the text with the package name and version as form fields on a new
 * thread.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ServerLog {
	private static ServerLog instance = null;
	private Context mContext;

	private DefaultHttpClient client;

	private final boolean DEBUG = false;
	private String package_name;
	private String package_version;

	public ServerLog(Context context) {
	}

	/**
	 * Creates the instance on the first call. Later calls return that instance and ignore their
	 * context argument.
	 */
	public static ServerLog getInstance(Context context) {
		if (instance == null) {
			instance = new ServerLog(context);
		}

		return instance;
	}

	Timer timer;
	/**
	 * Used as both the first delay and the period in milliseconds, so the first check comes five
	 * seconds after scheduling and then one every five seconds.
	 */
	final int SEND_PERIOD = 5000;

	public void StartTimer() {
		try {
			if (timer != null) {
				timer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						if (mStringBuffer != null) {
							if (mStringBuffer.length() > 0) {
								String trace = mStringBuffer.toString();
								// The buffer is emptied right after being copied, so text appended
								// later goes into the next send.
								mStringBuffer.delete(0,
										mStringBuffer.length());
								// If building the header throws, info stays null, and
								// StringBuilder.append(null) puts the text "null" in front of the
								// trace.
								String info = null;
								try {
									SimpleDateFormat sdfDateTime = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss", Locale.US);
									String newtime = sdfDateTime
											.format(new Date(System
													.currentTimeMillis()));
									info = new StringBuilder()
											.append(newtime)
											.append("\n\n")
											.append("device: ")
											.append(android.os.Build.MANUFACTURER)
											.append("\t")
											.append(android.os.Build.MODEL)
											.append("\t")
											.append(android.os.Build.PRODUCT)
											.append("\n")
											.append("SDK: ")
											.append(android.os.Build.VERSION.SDK)
											.append("\n\n").toString();
								} catch (Exception e) {
								}
								send(new StringBuilder().append(info)
										.append(trace).toString());
							}
						}
					}
				}, SEND_PERIOD, SEND_PERIOD);
			}
			Log.i("Bicycle", "Stop timer.");
		} catch (Exception e) {
			Log.e("Bicycle", e.getMessage());
		}

	}

	StringBuffer mStringBuffer = null;

	public void write(String stacktrace) {
		Log.i("ServerLog", stacktrace);
	}

	private void send(String stacktrace) {
		try {
			final String fstacktrace = "########################################################\n"
					+ stacktrace;

			// Posts on its own thread so the timer thread does not wait on the network. Any
			// exception is swallowed.
			new Thread(new Runnable() {

				public void run() {
					try {
						HttpPost httppost = new HttpPost(
								"http://mobile.logserver.example/comboapp_log/");
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();

						nvps.add(new BasicNameValuePair("package_version",
								package_version));
						nvps.add(new BasicNameValuePair("package_name",
								package_name));
						nvps.add(new BasicNameValuePair("stacktrace",
								fstacktrace));
						// The three fields are sent as a URL-encoded UTF-8 form body.
						httppost.setEntity(new UrlEncodedFormEntity(nvps,
								"UTF-8"));
						client.execute(httppost);
					} catch (Exception e) {
					}
				}
			}).start();
		} catch (Exception e) {
		}
	}

	private void SendErrorMail(String ErrorContent) {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		String subject = "bugs@devteam.example";

		String body = "\n\n" + ErrorContent + "\n\n";

		sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "developer@devteam.example" });
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.setType("message/rfc822");

		mContext.startActivity(Intent.createChooser(sendIntent, "Title:"));
	}
}

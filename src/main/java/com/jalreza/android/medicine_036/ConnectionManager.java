/*
 * Sends HTTP GET requests with query parameters built by Uri.Builder and turns the JSON answers
 * into HashMaps, one per JSON object. The directory calls go through requestList for array
 * answers, or through request plus toMap for single objects. The chain is request, which builds
 * the address and opens the connection, then read, which takes the body, then JSONArray or
 * JSONObject, then toMap. requestMail alone posts a form body, on an AsyncTask, and hands its
 * answer to an OperationListener. Every failure, whether network, HTTP status or JSON, ends in a
 * caught exception and a null result.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's calls to the doctor directory and to the insurer's services. Each call but requestMail
 * blocks until the JSON answer has arrived, so the screens run them off the UI thread; a failed
 * call returns null.
 */
public class ConnectionManager {

	/** The doctor directory: categories, nearby and free searches, one doctor. */
	static final String ARZTSUCHE_URL = "http://api.doctor-directory.example/";

	/** The insurer's services: the adviser search and the forms sent as mails. */
	static final String INSURER_URL = "http://service.insurer.example/";

	/**
	 * Made on the first getInstance call and kept for the process; the class holds no other state.
	 */
	private static ConnectionManager instance;

	/** Told of a request's end on the UI thread: its answer, or null when it failed. */
	public abstract class OperationListener {
		public abstract void operationFinished(Object result);
	}

	/**
	 * The context is not used; every call returns the same object.
	 */
	public static ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/** The specialties, each with its "id" (Integer) and "name". */
	public ArrayList<Map<String, Object>> getSpanishArztsucheCategories() {
		final ArrayList<HashMap<String, Object>> categories = requestList("categories");
		// The copy only changes the list's element type to Map so it matches the return type; a
		// failed request stays null.
		return categories != null ? new ArrayList<Map<String, Object>>(categories) : null;
	}

	/** The doctors of a specialty near a place, nearest first. */
	public ArrayList<HashMap<String, Object>> getSpanishArztsucheNearBy(double lat, double lon, Integer categoryId) {
		// The doubles go out as Java's decimal text, so 48.1 is sent as "48.1".
		return requestList("nearby", "lat", String.valueOf(lat), "lon", String.valueOf(lon), "category",
				String.valueOf(categoryId));
	}

	/** The doctors whose name holds the text. */
	public ArrayList<HashMap<String, Object>> getSpanishArztsucheFree(String text) {
		return requestList("search", "name", text);
	}

	/** One doctor by its L_EntryId; null when the directory does not know it. */
	public Map<String, Object> getSpanishDoctor(Integer id) {
		try {
			// A failed request or an answer that is not a JSON object throws into the catch, which
			// gives null.
			return toMap(new JSONObject(request(ARZTSUCHE_URL + "doctor", "id", String.valueOf(id))));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The search by last name, specialty and postcode; the hits under "Array". */
	public Map<String, Object> arztsucheSearchForLastName(String lastName, String fachgebietId, String fachklinikId,
			String postCode) {
		// fachgebietId wins when both ids are given; when both are null the category is left out,
		// because request skips null values, and a null postCode is left out the same way.
		final ArrayList<HashMap<String, Object>> hits = requestList("search", "name", lastName, "category",
				fachgebietId != null ? fachgebietId : fachklinikId, "zip", postCode);
		if (hits == null) {
			return null;
		}
		final HashMap<String, Object> result = new HashMap<String, Object>();
		// The hits go under the key "Array", so the answer has the shape of a map holding a list.
		result.put("Array", new ArrayList<Object>(hits));
		return result;
	}

	/** As the four-part search; the directory takes no town or first name. */
	public Map<String, Object> arztsucheSearchForLastName(String lastName, String fachgebietId, String fachklinikId,
			String postCode, String town, String firstName) {
		// town and firstName are dropped.
		return arztsucheSearchForLastName(lastName, fachgebietId, fachklinikId, postCode);
	}

	/** The advisers of a postcode: "status" ("200", "205" for a choice, other for none) and their "array". */
	public Map<String, Object> requestSearch(String plz) {
		try {
			final JSONObject answer = new JSONObject(request(INSURER_URL + "beratersuche", "plz", plz));
			// toMap leaves the raw JSONArray under "array"; the step below swaps it for a list of
			// maps, so callers never see JSON types there.
			final Map<String, Object> result = toMap(answer);
			// A missing "array" key throws, so the whole answer becomes null, even when "status"
			// was read.
			final JSONArray array = answer.getJSONArray("array");
			final ArrayList<HashMap<String, Object>> advisers = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				advisers.add(toMap(array.getJSONObject(i)));
			}
			result.put("array", advisers);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Sends a form (such as "akv") with its fields to the insurer; the listener gets the answer. */
	public void requestMail(final String form, final Hashtable<String, Object> params, Context context,
			final OperationListener listener) {
		// doInBackground runs off the UI thread and onPostExecute on it, so the listener may touch
		// views; the context argument is not used.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... nothing) {
				try {
					final Uri.Builder body = new Uri.Builder();
					for (Map.Entry<String, Object> param : params.entrySet()) {
						// Each value is sent as its toString(), form-encoded by Uri.Builder, so
						// {a=1, b=x y} becomes a body like "a=1&b=x%20y"; the order follows the
						// Hashtable's iteration order.
						body.appendQueryParameter(param.getKey(), param.getValue().toString());
					}
					final HttpURLConnection connection = (HttpURLConnection) new URL(INSURER_URL + "mail/" + form)
							.openConnection();
					connection.setConnectTimeout(5000);
					// With output enabled, HttpURLConnection sends the request as a POST.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					final OutputStream out = connection.getOutputStream();
					out.write(body.build().getEncodedQuery().getBytes("UTF-8"));
					out.close();
					// Reading the answer is what waits for the server after the body has been
					// written.
					return read(connection);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// result is the answer text, or null after any failure.
				listener.operationFinished(result);
			}
		}.execute();
	}

	/**
	 * path is put after ARZTSUCHE_URL; a caller gets null for a network failure and for an answer
	 * that is not an array of objects alike.
	 */
	private ArrayList<HashMap<String, Object>> requestList(String path, String... params) {
		try {
			final JSONArray array = new JSONArray(request(ARZTSUCHE_URL + path, params));
			final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toMap(array.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET of the address with the parameters (name, value; a null value is left out). */
	private static String request(String address, String... params) throws Exception {
		final Uri.Builder uri = Uri.parse(address).buildUpon();
		// params are read as name, value pairs, so the list must have even length: "lat", "1.5",
		// "lon", null sends only lat=1.5.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				uri.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		// No request method is set, so this is a GET.
		final HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
		connection.setConnectTimeout(5000);
		return read(connection);
	}

	/** The answer's body, read to its end. */
	private static String read(HttpURLConnection connection) throws Exception {
		try {
			final InputStream in = connection.getInputStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final byte buffer[] = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the server states.
			return body.toString("UTF-8");
		} finally {
			// The finally block disconnects even when getInputStream throws, as HttpURLConnection
			// does for an error status such as 404.
			connection.disconnect();
		}
	}

	/**
	 * Copies one level only: nested objects and arrays stay JSONObject and JSONArray, and a JSON
	 * null becomes a Java null rather than JSONObject.NULL.
	 */
	private static HashMap<String, Object> toMap(JSONObject object) throws Exception {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			final String key = keys.next();
			map.put(key, object.isNull(key) ? null : object.get(key));
		}
		return map;
	}
}

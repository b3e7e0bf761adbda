package com.jalreza.android.medicine_036;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's calls to the doctor directory. Each call blocks until the JSON answer has arrived, so
 * the screens run them off the UI thread; a failed call returns null.
 */
public class ConnectionManager {

	/** The doctor directory: categories, nearby and free searches, one doctor. */
	static final String ARZTSUCHE_URL = "http://api.doctor-directory.example/";

	private static ConnectionManager instance;

	public static ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/** The specialties, each with its "id" (Integer) and "name". */
	public ArrayList<Map<String, Object>> getSpanishArztsucheCategories() {
		final ArrayList<HashMap<String, Object>> categories = requestList("categories");
		return categories != null ? new ArrayList<Map<String, Object>>(categories) : null;
	}

	/** The doctors of a specialty near a place, nearest first. */
	public ArrayList<HashMap<String, Object>> getSpanishArztsucheNearBy(double lat, double lon, Integer categoryId) {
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
			return toMap(new JSONObject(request("doctor", "id", String.valueOf(id))));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The search by last name, specialty and postcode; the hits under "Array". */
	public Map<String, Object> arztsucheSearchForLastName(String lastName, String fachgebietId, String fachklinikId,
			String postCode) {
		final ArrayList<HashMap<String, Object>> hits = requestList("search", "name", lastName, "category",
				fachgebietId != null ? fachgebietId : fachklinikId, "zip", postCode);
		if (hits == null) {
			return null;
		}
		final HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("Array", new ArrayList<Object>(hits));
		return result;
	}

	/** As the four-part search; the directory takes no town or first name. */
	public Map<String, Object> arztsucheSearchForLastName(String lastName, String fachgebietId, String fachklinikId,
			String postCode, String town, String firstName) {
		return arztsucheSearchForLastName(lastName, fachgebietId, fachklinikId, postCode);
	}

	private ArrayList<HashMap<String, Object>> requestList(String path, String... params) {
		try {
			final JSONArray array = new JSONArray(request(path, params));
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

	/** GET of the path with the parameters (name, value; a null value is left out). */
	private static String request(String path, String... params) throws Exception {
		final Uri.Builder uri = Uri.parse(ARZTSUCHE_URL + path).buildUpon();
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				uri.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		final HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
		connection.setConnectTimeout(5000);
		try {
			final InputStream in = connection.getInputStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final byte buffer[] = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws Exception {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			final String key = keys.next();
			map.put(key, object.isNull(key) ? null : object.get(key));
		}
		return map;
	}
}

/*
 * Serves a data folder over HTTP on the loopback address and picks a handler per request from the
 * Host header. A host folder holding advisers.csv goes to InsurerService, one holding doctors.csv
 * goes to DoctorDirectory, and any other host gets the static file named by its path and query. A
 * new DoctorDirectory or InsurerService is built for every request, so the CSV files are read anew
 * each time. The only state kept across requests is the mails list: each InsurerService appends to
 * it and mails() copies it, both under its lock. read, parse and quote are shared helpers, and
 * nothing is answered until start() is called.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the servers the app calls (the content server of Constants: tip of the day, topic
 * updates, videos, galleries and their images; the doctor directory and the insurer's services
 * of ConnectionManager). It serves what its data folder holds: a GET of http://HOST/PATH?QUERY
 * answers with the file FOLDER/HOST/PATH/QUERY (FOLDER/HOST/PATH without a query), and 404 where
 * there is none; a host whose folder holds doctors.csv is a DoctorDirectory, one whose folder
 * holds advisers.csv an InsurerService. stubs/hosts points the app's host names at this machine.
 *
 * Run: java stubs/server/ContentServer.java FOLDER [PORT]   (PORT 80 by default)
 */
public class ContentServer {

	private final HttpServer server;
	/**
	 * Shared with every InsurerService the handler creates; every access synchronizes on this
	 * list.
	 */
	private final List<Map<String, String>> mails = new ArrayList<Map<String, String>>();

	public ContentServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Drops a trailing port, so "host:8080" and "host" use the same folder.
				final String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
				// The query stays percent-encoded, so static file names must hold the encoded
				// form; the services decode it through parse.
				final String query = exchange.getRequestURI().getRawQuery();
				// advisers.csv is checked first, so a folder holding both files is served as an
				// InsurerService.
				if (new File(new File(folder, host), "advisers.csv").isFile()) {
					// The body is read for every method; an empty GET body becomes an empty
					// string, which parse turns into no fields.
					final String answer = new InsurerService(new File(folder, host), mails).answer(
							exchange.getRequestURI().getPath(), query, new String(
									exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					// A null answer becomes a 404 in send.
					send(exchange, answer != null ? answer.getBytes(StandardCharsets.UTF_8) : null,
							"application/json; charset=utf-8");
					return;
				}
				if (new File(new File(folder, host), "doctors.csv").isFile()) {
					final String json = new DoctorDirectory(new File(folder, host))
							.answer(exchange.getRequestURI().getPath(), query);
					send(exchange, json != null ? json.getBytes(StandardCharsets.UTF_8) : null,
							"application/json; charset=utf-8");
					return;
				}
				// For example, /tips/today?lang=de reads FOLDER/HOST/tips/today/lang=de, and
				// /tips/today without a query reads FOLDER/HOST/tips/today.
				final File file = new File(new File(folder, host),
						exchange.getRequestURI().getPath() + (query != null ? "/" + query : ""));
				// The type depends only on a .png suffix; every other file is labelled as XML.
				send(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null,
						file.getName().endsWith(".png") ? "image/png" : "text/xml; charset=utf-8");
			}
		});
	}

	/** The body with its type, or 404 for none. */
	private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
		if (body == null) {
			// A length of -1 sends no body at all.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// The length is known in advance, so the response is sent with a fixed length rather than
		// chunked.
		exchange.sendResponseHeaders(200, body.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(body);
		// Closing the body stream finishes the exchange.
		out.close();
	}

	/** The forms that the insurer's mail service has received, each with its "form" and fields. */
	public List<Map<String, String>> mails() {
		synchronized (mails) {
			// Returns a copy taken under the lock, so callers can iterate it while requests keep
			// adding mails.
			return new ArrayList<Map<String, String>>(mails);
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		// A delay of 0 closes the server without waiting for open exchanges.
		server.stop(0);
	}

	/** The rows of a ';'-separated file after its header line. */
	static List<String[]> read(File file) throws IOException {
		final List<String[]> rows = new ArrayList<String[]>();
		final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		// The first line is the header and is skipped.
		for (String line : lines.subList(1, lines.size())) {
			// Blank lines between rows are skipped.
			if (!line.isEmpty()) {
				// A limit of -1 keeps trailing empty fields: "a;;" gives three fields rather than
				// one, so fixed column indexes stay valid when the last columns are empty.
				rows.add(line.split(";", -1));
			}
		}
		return rows;
	}

	/** The fields of a query or form body, decoded. */
	static Map<String, String> parse(String encoded) {
		// Keeps the fields in request order; for a repeated name the later value wins.
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			// For example, "a=1&b=x%20y+z" gives a=1 and b="x y z", because '+' also decodes to a
			// space.
			for (String pair : encoded.split("&")) {
				final int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	static String quote(String text) {
		// Backslashes are escaped before quotes, or the backslash added for a quote would be
		// doubled: a"b\ becomes "a\"b\\".
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		// Port 80 unless a second argument is given; the folder argument is required.
		final int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new ContentServer(new File(args[0]), port).start();
		System.out.println("serving " + args[0] + " on port " + port);
	}
}

/**
 * Stand-in for the doctor directory that the app's ConnectionManager asks: it answers from the
 * files categories.csv (id;name) and doctors.csv (id;name;speciality;category;street;zip;phone;
 * homepage;latitude;longitude) of its folder, both ';'-separated with a header line, in JSON:
 * GET /categories, /nearby?lat=&lon=&category= (the category's doctors within RADIUS_KM, nearest
 * first), /search?name=&category=&zip= (each filter given: the name holds the text, the category
 * is the id, the postcode starts with zip; by name) and /doctor?id= (404 when unknown).
 */
class DoctorDirectory {

	/**
	 * Inclusive: a doctor exactly 25 km away is listed.
	 */
	static final double RADIUS_KM = 25;

	private final File folder;

	DoctorDirectory(File folder) {
		this.folder = folder;
	}

	/** The JSON answer to a request, null for none. */
	String answer(String path, String rawQuery) throws IOException {
		// A request without a query gives an empty map.
		final Map<String, String> query = ContentServer.parse(rawQuery);
		if (path.equals("/categories")) {
			final StringBuilder json = new StringBuilder("[");
			for (String[] row : read("categories.csv")) {
				// A comma goes before every entry but the first, since a length above 1 means
				// something follows '['; the id is parsed so that it is written as a JSON number.
				json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(Integer.parseInt(row[0]))
						.append(",\"name\":").append(ContentServer.quote(row[1])).append('}');
			}
			return json.append(']').toString();
		}
		if (path.equals("/doctor")) {
			for (String[] doctor : read("doctors.csv")) {
				// Compared as strings, so "01" does not find id 1; without an id nothing matches
				// and the answer is a 404.
				if (doctor[0].equals(query.get("id"))) {
					return json(doctor);
				}
			}
			return null;
		}
		final List<String[]> hits = new ArrayList<String[]>();
		if (path.equals("/nearby")) {
			// A missing or non-numeric lat or lon makes this throw.
			final double lat = Double.parseDouble(query.get("lat"));
			final double lon = Double.parseDouble(query.get("lon"));
			for (String[] doctor : read("doctors.csv")) {
				// The category must match exactly, so a request without one finds nobody.
				if (doctor[3].equals(query.get("category")) && km(lat, lon, doctor) <= RADIUS_KM) {
					hits.add(doctor);
				}
			}
			// Nearest first; the distance is worked out again for every comparison.
			hits.sort(Comparator.comparingDouble(doctor -> km(lat, lon, doctor)));
		} else if (path.equals("/search")) {
			final String name = query.get("name");
			for (String[] doctor : read("doctors.csv")) {
				// The name filter is a case-insensitive substring (name=mül finds "Müller"), and
				// zip is a prefix (zip=80 finds 80331); an empty zip= matches every postcode.
				if ((name == null || doctor[1].toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))
						&& (!query.containsKey("category") || doctor[3].equals(query.get("category")))
						&& (!query.containsKey("zip") || doctor[5].startsWith(query.get("zip")))) {
					hits.add(doctor);
				}
			}
			// Sorted by name in plain String order, which is case-sensitive.
			hits.sort(Comparator.comparing(doctor -> doctor[1]));
		} else {
			// Any other path gives null, which becomes a 404.
			return null;
		}
		final StringBuilder json = new StringBuilder("[");
		for (String[] doctor : hits) {
			json.append(json.length() > 1 ? "," : "").append(json(doctor));
		}
		return json.append(']').toString();
	}

	private List<String[]> read(String name) throws IOException {
		return ContentServer.read(new File(folder, name));
	}

	/** The distance in km from a place to a doctor's practice (haversine). */
	private static double km(double lat, double lon, String[] doctor) {
		// Columns 8 and 9 hold latitude and longitude in degrees.
		final double dLat = Math.toRadians(Double.parseDouble(doctor[8]) - lat);
		final double dLon = Math.toRadians(Double.parseDouble(doctor[9]) - lon);
		final double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(Double.parseDouble(doctor[8]))) * Math.pow(Math.sin(dLon / 2), 2);
		// 6371 is the Earth's mean radius in km; a difference of 1° in latitude gives a =
		// sin²(0.008727) ≈ 7.6e-5, which works out to about 111.2 km.
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static String json(String[] doctor) {
		// The category column (index 3) is not written out; the coordinates are written as plain
		// JSON numbers.
		return "{\"L_EntryId\":" + Integer.parseInt(doctor[0]) + ",\"name\":" + ContentServer.quote(doctor[1])
				+ ",\"speciality\":" + ContentServer.quote(doctor[2]) + ",\"L_Street\":" + ContentServer.quote(doctor[4])
				+ ",\"L_ZipCode\":" + ContentServer.quote(doctor[5]) + ",\"L_Phone1\":" + ContentServer.quote(doctor[6])
				+ ",\"L_Homepage1\":" + ContentServer.quote(doctor[7]) + ",\"L_GeoLatitude\":"
				+ Double.parseDouble(doctor[8]) + ",\"L_GeoLongitude\":" + Double.parseDouble(doctor[9]) + "}";
	}
}

/**
 * Stand-in for the insurer's services that the app's ConnectionManager asks, from the file
 * advisers.csv of its folder (vorname;nachname;strasse;nummer;plz;ort;telefon;mobil;fax;email;url;
 * locy;locx;volksbank, ';'-separated with a header line): GET /beratersuche?plz= answers in JSON
 * with the advisers of that postcode under "array" and "status" "200", "205" when they belong to
 * both kinds of bank (the app lets the user choose) or "404" for none; POST /mail/FORM keeps the
 * form's fields with its name under "form" and answers "OK".
 */
class InsurerService {

	/**
	 * Key i names CSV column i, so this order must match the columns of advisers.csv.
	 */
	private static final String KEYS[] = { "vorname", "nachname", "strasse", "nummer", "plz", "ort", "telefon", "mobil",
			"fax", "email", "url", "locy", "locx", "volksbank" };

	private final File folder;
	/**
	 * Owned by ContentServer and shared across requests; it is changed only under its own lock.
	 */
	private final List<Map<String, String>> mails;

	InsurerService(File folder, List<Map<String, String>> mails) {
		this.folder = folder;
		this.mails = mails;
	}

	/** The answer to a request, null for none. */
	String answer(String path, String rawQuery, String body) throws IOException {
		// Any method is accepted; "/mail/kontakt" keeps "kontakt" as the form.
		if (path.startsWith("/mail/")) {
			final Map<String, String> mail = new LinkedHashMap<String, String>();
			mail.put("form", path.substring("/mail/".length()));
			// Body fields are added after "form", so a body field named form replaces that value.
			mail.putAll(ContentServer.parse(body));
			synchronized (mails) {
				mails.add(mail);
			}
			return "OK";
		}
		if (!path.equals("/beratersuche")) {
			return null;
		}
		// Without plz this is null, nothing matches, and the status is "404".
		final String plz = ContentServer.parse(rawQuery).get("plz");
		final StringBuilder array = new StringBuilder("[");
		final Set<String> banks = new HashSet<String>();
		for (String[] adviser : ContentServer.read(new File(folder, "advisers.csv"))) {
			if (adviser[4].equals(plz)) {
				// Column 13 is collected into a set to count its distinct values among the
				// matches.
				banks.add(adviser[13]);
				array.append(array.length() > 1 ? "," : "").append('{');
				for (int i = 0; i < KEYS.length; i++) {
					// Every value is written as a JSON string, the coordinates included.
					array.append(i > 0 ? "," : "").append(ContentServer.quote(KEYS[i])).append(':')
							.append(ContentServer.quote(adviser[i]));
				}
				// the address as one line, which the saved contact takes
				array.append(",\"adresse\":").append(ContentServer.quote(adviser[2] + " " + adviser[3] + ", " + adviser[4] + " " + adviser[5]));
				array.append('}');
			}
		}
		// Matches whose column 13 is "x" and "y" give "205", all "x" gives "200", and none gives
		// "404".
		final String status = banks.isEmpty() ? "404" : banks.size() > 1 ? "205" : "200";
		// The HTTP status is still 200 here, because the answer is not null; the JSON "status"
		// field carries the result.
		return "{\"status\":\"" + status + "\",\"array\":" + array.append(']') + "}";
	}
}

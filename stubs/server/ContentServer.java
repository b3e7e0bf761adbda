package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the servers the app calls (the content server of Constants: tip of the day, topic
 * updates, videos, galleries and their images). It serves what its data folder holds: a GET of
 * http://HOST/PATH?QUERY answers with the file FOLDER/HOST/PATH/QUERY (FOLDER/HOST/PATH without a
 * query), and 404 where there is none. stubs/hosts points the app's host names at this machine.
 *
 * Run: java stubs/server/ContentServer.java FOLDER [PORT]   (PORT 80 by default)
 */
public class ContentServer {

	private final HttpServer server;

	public ContentServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				final String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
				final String query = exchange.getRequestURI().getRawQuery();
				final File file = new File(new File(folder, host),
						exchange.getRequestURI().getPath() + (query != null ? "/" + query : ""));
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				final String name = file.getName();
				exchange.getResponseHeaders().set("Content-Type",
						name.endsWith(".png") ? "image/png" : "text/xml; charset=utf-8");
				final byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				final OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		final int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new ContentServer(new File(args[0]), port).start();
		System.out.println("serving " + args[0] + " on port " + port);
	}
}

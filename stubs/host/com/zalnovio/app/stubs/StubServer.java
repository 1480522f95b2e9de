/*
 * Stand-in for the app's content server and for Twitter's search API, shared by the tests and the
 * start. It serves the files under stubs/content by path, and answers
 * GET /1.1/search/tweets.json?q= with the tweets of stubs/content/tweets.json whose text holds the
 * query, in the shape twitter4j parses. twitter4j is pointed at it through its restBaseURL setting.
 */
package com.zalnovio.app.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	public static final File CONTENT = new File("stubs/content");

	private static HttpServer sServer;

	/** How many searches Twitter's stand-in has answered. */
	public static volatile int sSearches;

	/**
	 * Serves on 127.0.0.1 at the port of the service map url, the app's setting.
	 */
	public static synchronized void start(String serviceMapUrl) throws IOException {
		if (sServer != null) {
			return;
		}
		int port = URI.create(serviceMapUrl).getPort();
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + port + "/1.1/");
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		sServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (JSONException e) {
					send(exchange, 500, e.toString().getBytes("UTF-8"), "text/plain");
				}
			}
		});
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	private static void answer(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/1.1/search/tweets.json")) {
			sSearches++;
			String query = exchange.getRequestURI().getRawQuery().replaceAll("(^|.*&)q=([^&]*).*", "$2");
			send(exchange, 200, searchTweets(URLDecoder.decode(query, "UTF-8")).getBytes("UTF-8"), "application/json");
			return;
		}
		File file = new File(CONTENT, path);
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, "not found".getBytes("UTF-8"), "text/plain");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()), path.endsWith(".png") ? "image/png" : "application/json");
	}

	private static String searchTweets(String query) throws IOException, JSONException {
		JSONArray tweets = new JSONArray(new String(Files.readAllBytes(new File(CONTENT, "tweets.json").toPath()), "UTF-8"));
		JSONArray found = new JSONArray();
		for (int i = 0; i < tweets.length(); i++) {
			if (tweets.getJSONObject(i).getString("text").toLowerCase().contains(query.toLowerCase())) {
				found.put(tweets.getJSONObject(i));
			}
		}
		JSONObject metadata = new JSONObject().put("query", query).put("count", found.length())
				.put("completed_in", 0.01).put("max_id", 0).put("since_id", 0).put("refresh_url", "");
		return new JSONObject().put("statuses", found).put("search_metadata", metadata).toString();
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}

package sitehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the site's host (APP_HOST), which can't be had here: its JSON service, on this
 * machine. get_hotwords.php?k=WORD answers the words of stubs/site/hotwords.txt that contain WORD;
 * get_my_profile.php answers the profile of the user that the "user" cookie names, or errcode 1
 * without one. The tests start it at APP_HOST's port.
 */
public class SiteHost {
	private static final Pattern USER = Pattern.compile("(?:^|;\\s*)user=([^;]+)");

	public static synchronized void start(int port) throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (BindException e) {
			return; // already serving
		}
		final List<String> hotwords = Files.readAllLines(Paths.get("stubs/site/hotwords.txt"), StandardCharsets.UTF_8);
		server.createContext("/zuowen/service/get_hotwords.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String k = query == null || !query.startsWith("k=") ? "" : URLDecoder.decode(query.substring(2), "UTF-8");
				JSONArray words = new JSONArray();
				for (String word : hotwords) {
					if (!word.isEmpty() && word.contains(k)) words.put(word);
				}
				reply(exchange, 0, words, null);
			}
		});
		server.createContext("/zuowen/service/get_my_profile.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String cookie = exchange.getRequestHeaders().getFirst("Cookie");
				Matcher m = USER.matcher(cookie == null ? "" : cookie);
				if (!m.find()) {
					reply(exchange, 1, null, null);
					return;
				}
				try {
					String user = URLDecoder.decode(m.group(1), "UTF-8");
					JSONObject profile = new JSONObject().put("name", user).put("avatar", "/avatar/" + m.group(1) + ".png");
					// a login lasts an hour from this request
					long expire = System.currentTimeMillis() / 1000 + 3600;
					reply(exchange, 0, profile, new JSONObject().put("expire", expire));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		server.start();
	}

	private static void reply(HttpExchange exchange, int errcode, Object data, JSONObject metadata) throws IOException {
		byte[] body;
		try {
			body = new JSONObject().put("errcode", errcode).put("data", data).put("metadata", metadata).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}

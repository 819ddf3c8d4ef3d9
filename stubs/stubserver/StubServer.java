/*
 * Stand-in server (not any network's service): one plain HTTP and HTTPS server on loopback that
 * answers the ad networks, the app's back end and the widget's server for tests and the start
 * example. It answers from a small data file (java.util.Properties) and from each request; each
 * service's routes live in their own class beside this one.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** The test keystore beside this file: a self-signed certificate for localhost and 127.0.0.1. */
	public static final String KEYSTORE = "stubs/stubserver/localhost.p12";
	public static final String KEYSTORE_PASSWORD = "stubpass";

	/** One request as a route sees it. */
	public static class Request {
		public String method;
		public String path;
		public Map<String, String> query = new HashMap<String, String>();
		/** The url-encoded form of a POST body, if any. */
		public Map<String, String> form = new HashMap<String, String>();
		public Map<String, List<String>> headers;
		public byte[] body;

		/** A value from the form, else from the query string. */
		public String param(String name) {
			return form.containsKey(name) ? form.get(name) : query.get(name);
		}
	}

	/** A route's answer. */
	public static class Reply {
		public int status = 200;
		public String contentType = "text/plain; charset=UTF-8";
		public byte[] body = new byte[0];
		public Map<String, String> headers = new LinkedHashMap<String, String>();

		public static Reply text(String text) {
			Reply r = new Reply();
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Reply status(int status, String text) {
			Reply r = text(text);
			r.status = status;
			return r;
		}
	}

	public interface Route {
		Reply handle(Request request) throws IOException;
	}

	/** The data file's values: each service reads the keys it needs (prefixed by its name). */
	public final Properties data = new Properties();
	/** "METHOD path?query" of every request seen, in order, for tests to read. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The parsed requests, in the same order. */
	public final List<Request> received = new CopyOnWriteArrayList<Request>();

	private HttpServer http;
	private HttpsServer https;

	/** Starts on free loopback ports with the given data file (may be null) and every service's routes. */
	public static StubServer start(File dataFile) throws Exception {
		StubServer s = new StubServer();
		if (dataFile != null) {
			InputStream in = new FileInputStream(dataFile);
			try {
				s.data.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		s.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		s.https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		AdNetworks.register(s);
		BackEnd.register(s);
		WidgetServer.register(s);
		s.http.start();
		s.https.start();
		return s;
	}

	static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystoreFile());
		try {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static File keystoreFile() {
		return new File(System.getProperty("stubserver.keystore", KEYSTORE));
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	/** e.g. http://127.0.0.1:41234 */
	public String httpUrl() {
		return "http://127.0.0.1:" + httpPort();
	}

	/** e.g. https://localhost:41235 (the certificate names localhost) */
	public String httpsUrl() {
		return "https://localhost:" + httpsPort();
	}

	/** Answers every path that starts with prefix, on both servers. */
	public void route(String prefix, final Route route) {
		com.sun.net.httpserver.HttpHandler h = new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex, route);
			}
		};
		http.createContext(prefix, h);
		https.createContext(prefix, h);
	}

	private void serve(HttpExchange ex, Route route) throws IOException {
		Request req = new Request();
		req.method = ex.getRequestMethod();
		req.path = ex.getRequestURI().getPath();
		req.headers = ex.getRequestHeaders();
		parse(ex.getRequestURI().getRawQuery(), req.query);
		req.body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(req.body, StandardCharsets.UTF_8), req.form);
		}
		String raw = ex.getRequestURI().getRawQuery();
		requests.add(req.method + " " + req.path + (raw == null ? "" : "?" + raw));
		received.add(req);
		Reply reply;
		try {
			reply = route.handle(req);
		} catch (RuntimeException e) {
			reply = Reply.status(500, String.valueOf(e));
		}
		if (reply == null) reply = Reply.status(404, "not found");
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> e : reply.headers.entrySet()) {
			ex.getResponseHeaders().set(e.getKey(), e.getValue());
		}
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	static void parse(String raw, Map<String, String> into) {
		if (raw == null || raw.length() == 0) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** A data value, or def when the data file has none. */
	public String get(String key, String def) {
		return data.getProperty(key, def);
	}

	/** A data value that lists items split by commas; empty when the data file has none. */
	public List<String> list(String key) {
		String v = get(key, "").trim();
		return v.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(v.split("\\s*,\\s*"));
	}

	public List<String> requestsTo(String pathPrefix) {
		List<String> out = new java.util.ArrayList<String>();
		for (String r : requests) {
			if (r.substring(r.indexOf(' ') + 1).startsWith(pathPrefix)) out.add(r);
		}
		return Collections.unmodifiableList(out);
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}
}

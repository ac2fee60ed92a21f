// The replacement of the app's own server (which cannot be had here), on the JDK's
// com.sun.net.httpserver: the API under /client2_test/home/ and /sunny_client/home/, the HTML pages
// the screens open, the upload path of the UpYun replacement (/upyun/<bucket>) and the files and
// images it serves back. Data is kept in memory; what an operator would have entered comes from
// the classpath resource /stubserver/seed.json.
//
// In a JVM (the app's tests): StubServer.start() once, before UrlConfig is loaded.
// Alone: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer [-Dexec.arguments=<port>]
// (not -Dexec.args, which the build's aapt step would also get), or java stubserver.StubServer [port]
// with stubs/ on the classpath for the seed. The port defaults to 8080; -Dhp.server=<base URL> sets
// the base URL written into replies, e.g. http://10.0.2.2:8080 for an emulator.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer implements HttpHandler {

	private static final String JSON = "application/json; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";

	/** A 16x16 PNG served for every seed image (/images/...). */
	private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPwWR9AEmIY1TCqYfhqAAD0tksQZnkWnQAAAABJRU5ErkJggg==");

	private final Api api;
	/** Uploaded files by key ("/12/medical/1.png"). */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	private StubServer(Api api) {
		this.api = api;
	}

	/**
	 * Starts the server once per JVM on a free port of 127.0.0.1, sets the system properties
	 * hp.server and hp.images to its base URL and returns it. When hp.server.running is set (the
	 * class was loaded again by another class loader) the running server's base URL is returned.
	 */
	public static synchronized String start() {
		synchronized (System.getProperties()) {
			String running = System.getProperty("hp.server.running");
			if (running != null) {
				return running;
			}
			final HttpServer s = create(0, null);
			// the dispatcher thread takes the daemon state of the thread that starts it: it must
			// not keep a test JVM alive
			Thread starter = new Thread(new Runnable() {
				public void run() {
					s.start();
				}
			}, "stubserver-start");
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			String base = "http://127.0.0.1:" + s.getAddress().getPort();
			System.setProperty("hp.server", base);
			System.setProperty("hp.images", base);
			System.setProperty("hp.server.running", base);
			return base;
		}
	}

	/** Runs alone on the port given (default 8080) until the process is stopped. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer s = create(port, System.getProperty("hp.server"));
		s.start();
		System.out.println("[stubserver] listening on http://127.0.0.1:" + s.getAddress().getPort());
	}

	private static HttpServer create(int port, String base) {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
			if (base == null || base.isEmpty()) {
				base = "http://127.0.0.1:" + s.getAddress().getPort();
			}
			s.createContext("/", new StubServer(new Api(base, loadSeed())));
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot listen on port " + port, e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> loadSeed() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
		if (in == null) {
			throw new IOException("stubserver: /stubserver/seed.json is not on the classpath");
		}
		try {
			return (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	// ------------------------------------------------------------------ requests

	public void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			boolean get = method.equals("GET") || method.equals("HEAD");

			if (path.startsWith("/upyun/") && method.equals("POST")) {
				upload(ex, params, body);
				return;
			}
			String name = apiName(path);
			if (name != null) {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
					params.putAll(form(new String(body, StandardCharsets.UTF_8)));
				}
				if (isPageName(name)) {
					send(ex, 200, HTML, api.page(path, params).getBytes(StandardCharsets.UTF_8));
					return;
				}
				try {
					send(ex, 200, JSON, reply(0, api.call(name, params)));
				} catch (Api.ApiError e) {
					send(ex, 200, JSON, reply(e.code, e.getMessage()));
				} catch (Api.NoSuchApi e) {
					String page = get ? api.page(path, params) : null;
					if (page != null) {
						send(ex, 200, HTML, page.getBytes(StandardCharsets.UTF_8));
					} else {
						send(ex, 404, JSON, reply(404, "no such path " + path));
					}
				}
				return;
			}
			if (!get) {
				send(ex, 404, JSON, reply(404, "no such path " + path));
				return;
			}
			byte[] file = files.get(path);
			if (file != null) {
				send(ex, 200, contentType(path), file);
			} else if (path.startsWith("/images/")) {
				send(ex, 200, "image/png", PLACEHOLDER_PNG);
			} else if (path.startsWith("/download/")) {
				send(ex, 200, contentType(path), download(path));
			} else if (path.startsWith("/page/") && api.page(path, params) != null) {
				send(ex, 200, HTML, api.page(path, params).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, JSON, reply(-1, "server error: " + e));
		} finally {
			ex.close();
		}
	}

	/** "userLoginReg/login" for /client2_test/home/userLoginReg/login (either prefix), else null. */
	private static String apiName(String path) {
		for (String prefix : new String[] { "/client2_test/home/", "/sunny_client/home/" }) {
			if (path.startsWith(prefix) && path.length() > prefix.length()) {
				return path.substring(prefix.length());
			}
		}
		return null;
	}

	private static boolean isPageName(String name) {
		return name.equals("operation/hzbz") || name.equals("operation/gywm") || name.equals("operation/userOrder")
				|| name.equals("operation/zxlist");
	}

	private static byte[] reply(int code, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		if (code == 0) {
			m.put("data", data);
		} else {
			m.put("data", new LinkedHashMap<String, Object>());
			m.put("message", data);
		}
		return Json.write(m).getBytes(StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ uploads and files

	/**
	 * The upload path of the UpYun replacement: the file's bytes as the body, policy = Base64 of a
	 * JSON object with "save-key" (form API) or "path" (block API), "bucket" and "expiration".
	 */
	private void upload(HttpExchange ex, Map<String, String> params, byte[] body) throws IOException {
		Map<?, ?> policy;
		try {
			String b64 = params.get("policy").trim().replace('-', '+').replace('_', '/');
			policy = (Map<?, ?>) Json.parse(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 400, JSON, upyunError(400, "policy missing or not decodable"));
			return;
		}
		Object key = policy.get("save-key") != null ? policy.get("save-key") : policy.get("path");
		if (key == null || key.toString().trim().isEmpty()) {
			send(ex, 400, JSON, upyunError(400, "policy has no save-key or path"));
			return;
		}
		long now = Instant.now().getEpochSecond();
		Object expiration = policy.get("expiration");
		if (expiration != null && Api.toInt(expiration.toString(), Integer.MAX_VALUE) < now) {
			send(ex, 403, JSON, upyunError(403, "policy expired"));
			return;
		}
		String path = key.toString().trim();
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		files.put(path, body);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 200);
		m.put("message", "ok");
		m.put("url", path);
		m.put("path", path);
		m.put("time", now);
		send(ex, 200, JSON, Json.write(m).getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] upyunError(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		return Json.write(m).getBytes(StandardCharsets.UTF_8);
	}

	/** The "new version" file the update dialog downloads: a few kilobytes of filler. */
	private static byte[] download(String path) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 4096) {
			sb.append("placeholder for ").append(path).append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".amr")) return "audio/amr";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (p.endsWith(".txt")) return "text/plain; charset=utf-8";
		return "application/octet-stream";
	}

	// ------------------------------------------------------------------ plumbing

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IOException | IllegalArgumentException e) {
				m.put(k, v);
			}
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : bytes.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}

// Replacement for the app's backend (cloud directory, college API, payment service): a small
// working HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver only). State lives in memory,
// seeded at start from stubs/server/seed.json (override: -Dreplacement.server.seed=<file>);
// every reply is computed from that state and the request.
//   cloud:   <addr>[/CloudService]/mobile/SmartMoocCommonHandler.ashx?methodName=GetColleges&searchParams=..
//            <addr>[/CloudService]/Upload/<logo or theme zip>
//   college: <addr>/api/<MUser|MStudy|MOrder|MStuCircle|MNews|MExam>/<Method>, /files/<path>,
//            /article/MobileDetail/<id>, /user/MRegister?code=..
//   payment: <addr>/Pay/Api/getAliPayAccount, <addr>/Pay/Api/getWeiXinState
// Every college's uri is this server's own address.
package replacement.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Server {
	private static final Pattern ESCAPED = Pattern.compile("%[0-9A-Fa-f]{2}");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Api api;
	private final Object gate = new Object();
	private String heldFile;
	private int heldBytes;

	private Server(HttpServer http, Api api) {
		this.http = http;
		this.api = api;
		this.pool = Executors.newFixedThreadPool(8);
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port), seeded afresh from the seed file. */
	@SuppressWarnings("unchecked")
	public static Server start(int port) {
		try {
			Api api = new Api((Map<String, Object>) Json.parse(readSeed()));
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			Server server = new Server(http, api);
			http.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the replacement server: " + e, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** This server's address, e.g. http://127.0.0.1:8090 (the college uri and cloud domain). */
	public String address() {
		return "http://127.0.0.1:" + port();
	}

	/** Changes one server setting of the seed's "settings" (e.g. requiredCode), as an admin would. */
	public void setting(String key, Object value) {
		synchronized (api) {
			api.setting(key, value);
		}
	}

	/** A copy of part of the server's state, for checks: "records", "notes", "favourites", "cart", "orders",
	 * "replies", "reviews", "sittings" (exam papers) or "follows". */
	public String state(String name) {
		synchronized (api) {
			return Json.write(api.state(name));
		}
	}

	/** Adds a row (a JSON object) to the table "cart", "orders", "users", "enrolments" or "notices", as the web site would. */
	@SuppressWarnings("unchecked")
	public void insert(String table, String row) {
		synchronized (api) {
			((java.util.List<Object>) api.state(table)).add(Json.parse(row));
		}
	}

	/** Replies of /files/<file> stop after their first `bytes` bytes until release(), as on a slow network (download
	 * tests: progress, pause and resume). */
	public void hold(String file, int bytes) {
		synchronized (gate) {
			heldFile = file;
			heldBytes = bytes;
		}
	}

	public void release() {
		synchronized (gate) {
			heldFile = null;
			gate.notifyAll();
		}
	}

	/** The body of a held file: the first bytes, then the rest once released. */
	private final class Held extends FilterOutputStream {
		private long sent;

		Held(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			int first = (int) Math.max(0, Math.min(len, heldBytes - sent));
			out.write(b, off, first);
			sent += len;
			if (first < len) {
				out.flush();
				synchronized (gate) {
					while (heldFile != null) {
						try {
							gate.wait();
						} catch (InterruptedException e) {
							throw new IOException(e);
						}
					}
				}
				out.write(b, off + first, len - first);
			}
		}
	}

	public void stop() {
		release();
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Replacement server listening on " + server.address()
				+ " (cloud directory: " + server.address() + "/CloudService)");
	}

	private static String readSeed() throws IOException {
		String name = System.getProperty("replacement.server.seed", "stubs/server/seed.json");
		File f = new File(name).getAbsoluteFile();
		for (File dir = new File("").getAbsoluteFile(); !f.isFile() && dir != null; dir = dir.getParentFile()) {
			f = new File(dir, name);
		}
		if (!f.isFile()) {
			throw new IOException("seed file not found: " + name);
		}
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Lenient form/query parsing: "?&a=1", raw or encoded values, "+" as space. */
	private static void parse(String text, Map<String, String> into) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!k.isEmpty()) {
				into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
			}
			String lower = path.toLowerCase();
			// These senders URL-encode each value before it is encoded again for the wire.
			boolean always = lower.endsWith("/submitexampaper");
			if (always || lower.endsWith("/ordercallbacklocal")) {
				for (Map.Entry<String, String> e : p.entrySet()) {
					if (always || ESCAPED.matcher(e.getValue()).find()) {
						e.setValue(decode(e.getValue()));
					}
				}
			}
			String host = "http://127.0.0.1:" + port();
			Api.Req r = new Api.Req(ex.getRequestMethod(), path, p, host);
			String key = null;
			if (lower.endsWith("/mobile/smartmooccommonhandler.ashx")) {
				key = "getcolleges";
			} else if (lower.contains("/pay/api/")) {
				key = "pay/" + lower.substring(lower.lastIndexOf('/') + 1);
			} else if (lower.startsWith("/api/")) {
				key = lower.substring(5).replaceAll("/+$", "");
			}
			if (key != null) {
				Map<String, Object> out;
				synchronized (api) {
					out = api.call(key, r);
				}
				int status = 200;
				if (out == null) {
					status = 404;
					out = Api.fail(r, "接口不存在: " + path);
				}
				send(ex, status, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
			} else if (lower.contains("/upload/")) {
				String name = decode(path.substring(lower.indexOf("/upload/") + 8));
				byte[] b = null;
				synchronized (api) {
					if (api.isUpload(name)) {
						b = name.toLowerCase().endsWith(".zip") ? Content.themeZip(name)
								: Content.image(name, "png", 96, 96);
					}
				}
				sendFile(ex, name, b);
			} else if (path.startsWith("/files/")) {
				String name = decode(path.substring(7));
				byte[] b;
				synchronized (api) {
					b = Content.file(api, name);
				}
				synchronized (gate) {
					if (name.equals(heldFile)) {
						ex.setStreams(null, new Held(ex.getResponseBody()));
					}
				}
				sendFile(ex, name, b);
			} else if (lower.startsWith("/article/mobiledetail/")) {
				byte[] b = null;
				synchronized (api) {
					Map<String, Object> n = api.notice(decode(path.substring(22)));
					if (n != null) {
						b = Content.html(Api.s(n, "name"), api.noticeHtml(n));
					}
				}
				sendFile(ex, "x.html", b);
			} else if (lower.startsWith("/user/mregister")) {
				send(ex, 200, "text/html; charset=utf-8", registerPage(r));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private byte[] registerPage(Api.Req r) {
		String code = r.s("code");
		String result = "";
		if ("POST".equalsIgnoreCase(r.method)) {
			synchronized (api) {
				try {
					api.register(r.s("userName"), r.p.containsKey("password") ? r.p.get("password") : "", code);
					result = "<p>注册成功，请在应用中登录。</p>";
				} catch (Api.Fail f) {
					result = "<p>" + Content.esc(f.getMessage()) + "</p>";
				}
			}
		}
		return Content.html("注册", result + "<form method=\"post\" action=\"/user/MRegister\">"
				+ "<p>用户名 <input name=\"userName\"></p><p>密码 <input type=\"password\" name=\"password\"></p>"
				+ "<p>邀请码 <input name=\"code\" value=\"" + Content.esc(code) + "\"></p>"
				+ "<p><input type=\"submit\" value=\"注册\"></p></form>");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Sends a file, honouring a single "Range: bytes=a-b" request with 206. */
	private static void sendFile(HttpExchange ex, String name, byte[] b) throws IOException {
		if (b == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
			int from, to;
			if (m.group(1).isEmpty()) {
				from = Math.max(0, b.length - Integer.parseInt(m.group(2)));
				to = b.length - 1;
			} else {
				from = Integer.parseInt(m.group(1));
				to = m.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(m.group(2)));
			}
			if (from >= b.length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
			byte[] part = new byte[to - from + 1];
			System.arraycopy(b, from, part, 0, part.length);
			send(ex, 206, Content.mime(name), part);
			return;
		}
		send(ex, 200, Content.mime(name), b);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}

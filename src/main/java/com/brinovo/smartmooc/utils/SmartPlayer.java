package com.brinovo.smartmooc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Local download and streaming proxy. A small HTTP server on 127.0.0.1 (free port) answers:
 * <ul>
 * <li>/SmartMooc.Download?&url=..&key=.. starts a background, resumable download of url into the
 * root directory, reply {"retn":0,"desc":""};</li>
 * <li>/SmartMooc.DStatus?&key=.. reply {"retn":0,"desc":"","result":{"dPercent","dSize","dStatus","fileSize"}},
 * dStatus one of waiting, downloading, paused, finished, failed;</li>
 * <li>/SmartMooc.DControl?&url=..&key=..&operation=pause|resume|cancel (cancel deletes the file);</li>
 * <li>/SmartMooc.Play?SMARTARGS=json{key,url} streams the downloaded file, or proxies url, with Range.</li>
 * </ul>
 * Files are named by key: root/key when finished, root/key.tmp while partial.
 */
public class SmartPlayer {
	private static final String WAITING = "waiting", DOWNLOADING = "downloading", PAUSED = "paused",
			FINISHED = "finished", FAILED = "failed";
	private static SmartPlayer instance;

	private volatile File root;
	private int port = -1;
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	private final ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<String, Object>();
	private final ExecutorService connections = Executors.newFixedThreadPool(8, daemons());
	private final ExecutorService downloads = Executors.newFixedThreadPool(2, daemons());

	/** One download: its files, progress and state. */
	private static class Task {
		String id, url;
		File file, part;
		volatile String status = WAITING;
		volatile String error = "";
		volatile long size, total;
		volatile int gen;
	}

	private SmartPlayer() {
		try {
			final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			port = server.getLocalPort();
			Thread acceptor = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							final Socket s = server.accept();
							connections.execute(new Runnable() {
								@Override
								public void run() {
									handle(s);
								}
							});
						} catch (IOException e) {
							// keep serving
						}
					}
				}
			}, "SmartPlayer-accept");
			acceptor.setDaemon(true);
			acceptor.start();
		} catch (IOException e) {
			port = -1;
		}
	}

	public static synchronized SmartPlayer getInstance() {
		if (instance == null) {
			instance = new SmartPlayer();
		}
		return instance;
	}

	/** Port of the local server, -1 when it could not be started. */
	public int getPort() {
		return port;
	}

	/** Sets the directory downloads are stored in (dir_app/uid or dir_app/visitor). */
	public void initLocalProxy(String rootDir) {
		SetSmartCloudServiceRoot(rootDir);
	}

	public void SetSmartCloudServiceRoot(String rootDir) {
		if (rootDir == null) {
			return;
		}
		File dir = new File(rootDir);
		dir.mkdirs();
		root = dir;
	}

	private static ThreadFactory daemons() {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "SmartPlayer");
				t.setDaemon(true);
				return t;
			}
		};
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(Socket s) {
		try {
			s.setSoTimeout(60000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String head = readHead(in);
			String[] lines = head.split("\r\n");
			String[] req = lines[0].split(" ");
			if (req.length < 2) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c > 0) {
					headers.put(lines[i].substring(0, c).trim().toLowerCase(Locale.US), lines[i].substring(c + 1).trim());
				}
			}
			String target = req[1];
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> args = parseQuery(q < 0 ? "" : target.substring(q + 1));
			boolean head_only = "HEAD".equals(req[0]);
			if (path.endsWith("/SmartMooc.Download")) {
				json(out, download(args.get("url"), args.get("key")));
			} else if (path.endsWith("/SmartMooc.DStatus")) {
				json(out, status(args.get("key")));
			} else if (path.endsWith("/SmartMooc.DControl")) {
				json(out, control(args.get("url"), args.get("key"), args.get("operation")));
			} else if (path.endsWith("/SmartMooc.Play")) {
				JSONObject a = new JSONObject(args.containsKey("SMARTARGS") ? args.get("SMARTARGS") : "{}");
				play(out, a.optString("key"), a.optString("url"), headers.get("range"), head_only);
			} else {
				reply(out, "404 Not Found", "text/plain", "not found".getBytes("UTF-8"), null);
			}
			out.flush();
		} catch (Exception e) {
			// client went away or bad request
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readHead(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && sb.length() < 16384) {
			sb.append((char) c);
			if (c == '\n' && sb.length() >= 4 && sb.charAt(sb.length() - 3) == '\n') {
				break;
			}
		}
		return sb.toString().trim();
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String p : query.split("&")) {
			if (p.length() == 0) {
				continue;
			}
			int e = p.indexOf('=');
			String k = e < 0 ? p : p.substring(0, e);
			m.put(URLDecoder.decode(k, "UTF-8"), e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), "UTF-8"));
		}
		return m;
	}

	private static void reply(OutputStream out, String status, String type, byte[] body, String extra) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\n" + (extra == null ? "" : extra) + "Connection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
	}

	private static void json(OutputStream out, JSONObject o) throws IOException {
		reply(out, "200 OK", "application/json; charset=utf-8", o.toString().getBytes("UTF-8"), null);
	}

	private static JSONObject result(int retn, String desc) {
		JSONObject o = new JSONObject();
		try {
			o.put("retn", retn);
			o.put("desc", desc == null ? "" : desc);
		} catch (Exception e) {
		}
		return o;
	}

	// ---------------------------------------------------------------- downloads

	/** Files for key: [finished, partial]. */
	private static File[] filesFor(File dir, String key) {
		String name = key.replaceAll("[^A-Za-z0-9_-]", "_");
		return new File[] { new File(dir, name), new File(dir, name + ".tmp") };
	}

	/** One lock per file, so a cancelled download ends before a new one writes the same file. */
	private Object lockFor(String id) {
		Object lock = new Object(), old = locks.putIfAbsent(id, lock);
		return old == null ? lock : old;
	}

	/** The task for key; an unknown key gets one from the files on disk, or none when create is false and there are none. */
	private synchronized Task taskFor(String key, String url, boolean create) {
		if (root == null) {
			return null;
		}
		File[] f = filesFor(root, key);
		Task t = tasks.get(f[0].getPath());
		if (t != null && FINISHED.equals(t.status) && !t.file.exists()) {
			t.status = PAUSED;
			t.size = t.total = 0;
		}
		if (t == null && (create || f[0].exists() || f[1].exists())) {
			t = new Task();
			t.id = f[0].getPath();
			t.url = url;
			t.file = f[0];
			t.part = f[1];
			if (t.file.exists()) {
				t.status = FINISHED;
				t.size = t.total = t.file.length();
			} else {
				t.status = PAUSED;
				t.size = t.part.length();
			}
			tasks.put(t.id, t);
		}
		if (t != null && url != null && url.length() > 0) {
			t.url = url;
		}
		return t;
	}

	private JSONObject download(String url, String key) {
		if (key == null || key.length() == 0 || url == null || url.length() == 0) {
			return result(1, "url and key are required");
		}
		if (root == null) {
			return result(2, "local proxy root not set");
		}
		Task t = taskFor(key, url, true);
		if (!FINISHED.equals(t.status) && !WAITING.equals(t.status) && !DOWNLOADING.equals(t.status)) {
			start(t);
		}
		return result(0, "");
	}

	private void start(final Task t) {
		t.status = WAITING;
		t.error = "";
		final int gen = ++t.gen;
		downloads.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lockFor(t.id)) {
					if (gen == t.gen && WAITING.equals(t.status)) {
						t.status = DOWNLOADING;
						fetch(t, gen);
					}
				}
			}
		});
	}

	/** Downloads t.url into t.part from its current length, renames it to t.file when complete. */
	private void fetch(Task t, int gen) {
		HttpURLConnection c = null;
		RandomAccessFile raf = null;
		try {
			t.file.getParentFile().mkdirs();
			long have = t.part.exists() ? t.part.length() : 0;
			c = (HttpURLConnection) new URL(t.url).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (have > 0) {
				c.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = c.getResponseCode();
			if (code == 416 && have > 0) {
				String cr = c.getHeaderField("Content-Range");
				if (cr != null && cr.endsWith("/" + have)) {
					finish(t, have);
				} else {
					t.part.delete();
					fail(t, gen, "range not satisfiable");
				}
				return;
			}
			if (code != 200 && code != 206) {
				fail(t, gen, "HTTP " + code);
				return;
			}
			if (code == 200) {
				have = 0;
			}
			long len = c.getContentLength();
			t.total = len < 0 ? 0 : have + len;
			t.size = have;
			raf = new RandomAccessFile(t.part, "rw");
			raf.setLength(have);
			raf.seek(have);
			InputStream in = c.getInputStream();
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) != -1) {
				raf.write(buf, 0, n);
				t.size += n;
				if (gen != t.gen || !DOWNLOADING.equals(t.status)) {
					return;
				}
			}
			raf.close();
			raf = null;
			if (t.total > 0 && t.size < t.total) {
				fail(t, gen, "connection closed early");
			} else {
				finish(t, t.size);
			}
		} catch (Exception e) {
			fail(t, gen, e.toString());
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
			}
			if (c != null) {
				c.disconnect();
			}
			if (tasks.get(t.id) != t) {
				t.part.delete();
				t.file.delete();
			}
		}
	}

	private void finish(Task t, long size) {
		t.file.delete();
		if (!t.part.renameTo(t.file)) {
			t.status = FAILED;
			t.error = "cannot rename " + t.part;
			return;
		}
		t.size = t.total = size;
		t.status = FINISHED;
	}

	private void fail(Task t, int gen, String why) {
		if (gen == t.gen && DOWNLOADING.equals(t.status)) {
			t.error = why;
			t.status = FAILED;
		}
	}

	private JSONObject status(String key) {
		Task t = key == null ? null : taskFor(key, null, false);
		if (t == null) {
			return result(1, "no such download");
		}
		JSONObject o = result(0, FAILED.equals(t.status) ? t.error : "");
		try {
			long size = t.size, total = t.total;
			JSONObject r = new JSONObject();
			r.put("dPercent", total > 0 ? (int) (size * 100 / total) : 0);
			r.put("dSize", size);
			r.put("dStatus", t.status);
			r.put("fileSize", total);
			o.put("result", r);
		} catch (Exception e) {
		}
		return o;
	}

	private JSONObject control(String url, String key, String operation) {
		if (key == null || key.length() == 0) {
			return result(1, "key is required");
		}
		if ("cancel".equalsIgnoreCase(operation)) {
			if (root != null) {
				File[] f = filesFor(root, key);
				Task t = tasks.remove(f[0].getPath());
				if (t == null) {
					t = new Task();
					t.file = f[0];
					t.part = f[1];
				}
				t.gen++;
				t.status = PAUSED;
				t.part.delete();
				t.file.delete();
			}
			return result(0, "");
		}
		Task t = taskFor(key, url, true);
		if (t == null) {
			return result(2, "local proxy root not set");
		}
		if ("pause".equalsIgnoreCase(operation)) {
			if (WAITING.equals(t.status) || DOWNLOADING.equals(t.status)) {
				t.gen++;
				t.status = PAUSED;
			}
		} else if ("resume".equalsIgnoreCase(operation)) {
			if (t.url == null || t.url.length() == 0) {
				return result(3, "url is required");
			}
			if (PAUSED.equals(t.status) || FAILED.equals(t.status)) {
				start(t);
			}
		} else {
			return result(4, "unknown operation " + operation);
		}
		return result(0, "");
	}

	// ---------------------------------------------------------------- playback

	private void play(OutputStream out, String key, String url, String range, boolean headOnly) throws IOException {
		File local = key.length() == 0 || root == null ? null : filesFor(root, key)[0];
		Task t = local == null ? null : tasks.get(local.getPath());
		if (local != null && (!local.exists() || (t != null && !FINISHED.equals(t.status)))) {
			local = null;
		}
		if (local != null) {
			serveFile(out, local, typeOf(url.replaceAll("[?#].*$", "")), range, headOnly);
		} else if (url.length() > 0) {
			proxy(out, url, range, headOnly);
		} else {
			reply(out, "404 Not Found", "text/plain", "not found".getBytes("UTF-8"), null);
		}
	}

	private static String typeOf(String name) {
		String type = URLConnection.guessContentTypeFromName(name);
		return type == null ? "application/octet-stream" : type;
	}

	private static void serveFile(OutputStream out, File f, String type, String range, boolean headOnly) throws IOException {
		long len = f.length(), from = 0, to = len - 1;
		boolean partial = range != null && range.startsWith("bytes=") && range.indexOf(',') < 0;
		if (partial) {
			String r = range.substring(6).trim();
			int d = r.indexOf('-');
			try {
				if (d == 0) {
					from = Math.max(0, len - Long.parseLong(r.substring(1)));
				} else {
					from = Long.parseLong(r.substring(0, d));
					if (d < r.length() - 1) {
						to = Math.min(to, Long.parseLong(r.substring(d + 1)));
					}
				}
			} catch (NumberFormatException e) {
				partial = false;
				from = 0;
			}
			if (partial && (from >= len || from > to)) {
				reply(out, "416 Range Not Satisfiable", "text/plain", new byte[0], "Content-Range: bytes */" + len + "\r\n");
				return;
			}
		}
		long count = to - from + 1;
		out.write(("HTTP/1.1 " + (partial ? "206 Partial Content" : "200 OK") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + count + "\r\nAccept-Ranges: bytes\r\n"
				+ (partial ? "Content-Range: bytes " + from + "-" + to + "/" + len + "\r\n" : "")
				+ "Connection: close\r\n\r\n").getBytes("UTF-8"));
		if (headOnly) {
			return;
		}
		InputStream in = new FileInputStream(f);
		try {
			in.skip(from);
			copy(in, out, count);
		} finally {
			in.close();
		}
	}

	private static void proxy(OutputStream out, String url, String range, boolean headOnly) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (headOnly) {
				c.setRequestMethod("HEAD");
			}
			if (range != null) {
				c.setRequestProperty("Range", range);
			}
			int code = c.getResponseCode();
			StringBuilder h = new StringBuilder("HTTP/1.1 " + code + " " + (c.getResponseMessage() == null ? "" : c.getResponseMessage()) + "\r\n");
			String[] names = { "Content-Type", "Content-Length", "Content-Range", "Accept-Ranges" };
			for (String n : names) {
				String v = c.getHeaderField(n);
				if (v != null) {
					h.append(n).append(": ").append(v).append("\r\n");
				}
			}
			out.write(h.append("Connection: close\r\n\r\n").toString().getBytes("UTF-8"));
			if (!headOnly) {
				InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
				if (in != null) {
					try {
						copy(in, out, Long.MAX_VALUE);
					} finally {
						in.close();
					}
				}
			}
		} finally {
			c.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out, long count) throws IOException {
		byte[] buf = new byte[16384];
		int n;
		while (count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) != -1) {
			out.write(buf, 0, n);
			count -= n;
		}
	}
}

// Small working replacement for xUtils 2's HttpUtils, written from the app's calls: GETs, POSTs and file downloads over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests run on a shared thread pool and are never cached. Redirects are followed (up to 5), and
 * an I/O error other than a timeout is retried up to 3 attempts in all. Every RequestCallBack method
 * is called on the main (Looper) thread, and none after HttpHandler.cancel().
 */
public class HttpUtils {
	private static final int START = 0, LOADING = 1, SUCCESS = 2, FAILURE = 3;
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				private final AtomicInteger count = new AtomicInteger();

				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, "xutils-http-" + count.incrementAndGet());
				}
			});
	private static Handler mainHandler;

	static {
		POOL.allowCoreThreadTimeOut(true);
	}

	private final int timeout;

	public HttpUtils() {
		this(15 * 1000);
	}

	/** connTimeout in milliseconds, used for both connecting and reading. */
	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** Responses are never cached here, so the expiry is accepted and has nothing to change. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
		return this;
	}

	/** How many requests (of every HttpUtils) may run at once. */
	public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		synchronized (POOL) {
			if (threadPoolSize > POOL.getMaximumPoolSize()) {
				POOL.setMaximumPoolSize(threadPoolSize);
				POOL.setCorePoolSize(threadPoolSize);
			} else if (threadPoolSize > 0) {
				POOL.setCorePoolSize(threadPoolSize);
				POOL.setMaximumPoolSize(threadPoolSize);
			}
		}
		return this;
	}

	/** On a 2xx reply, onSuccess gets the whole body decoded as UTF-8; otherwise onFailure gets the reason. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	/** As above; params, when given, holds the request body. */
	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		deliver(handler, callBack, START, null, 0, 0);
		handler.setFuture(POOL.submit(new Runnable() {
			@Override
			public void run() {
				for (int attempt = 1;; attempt++) {
					HttpURLConnection conn = null;
					try {
						conn = open(handler, url, method == null ? "GET" : method.name(), 0,
								params == null ? null : params.getEntity());
						int code = conn.getResponseCode();
						if (code / 100 != 2) {
							deliver(handler, callBack, FAILURE, failure(code, conn.getResponseMessage(), null), 0, 0);
						} else {
							InputStream in = conn.getInputStream();
							ByteArrayOutputStream body = new ByteArrayOutputStream();
							try {
								copy(handler, in, body, (RequestCallBack<T>) null, 0, 0);
							} finally {
								in.close();
							}
							deliver(handler, callBack, SUCCESS, new String(body.toByteArray(), "UTF-8"), 0, 0);
						}
						return;
					} catch (IOException e) {
						if (attempt >= 3 || handler.isCancelled() || e instanceof SocketTimeoutException) {
							deliver(handler, callBack, FAILURE, failure(0, e.getMessage(), e), 0, 0);
							return;
						}
					} catch (RuntimeException e) { // e.g. a malformed host
						deliver(handler, callBack, FAILURE, failure(0, e.getMessage(), e), 0, 0);
						return;
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			}
		}));
		return handler;
	}

	/**
	 * Writes url's body to target (parent folders are made). With autoResume an existing file is
	 * continued from its length through a Range header. With autoRename the file takes the name from
	 * the Content-Disposition header when there is one. onLoading is called only when the total size
	 * is known; onSuccess gets the final File.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		deliver(handler, callBack, START, null, 0, 0);
		handler.setFuture(POOL.submit(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					File parent = file.getAbsoluteFile().getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					long have = autoResume && file.isFile() ? file.length() : 0;
					conn = open(handler, url, "GET", have, null);
					int code = conn.getResponseCode();
					if (code == 416 && have > 0) { // the file is already complete
						deliver(handler, callBack, SUCCESS, file, 0, 0);
						return;
					}
					if (code / 100 != 2) {
						deliver(handler, callBack, FAILURE, failure(code, conn.getResponseMessage(), null), 0, 0);
						return;
					}
					long start = code == 206 ? have : 0;
					long length = -1;
					try {
						length = Long.parseLong(conn.getHeaderField("Content-Length").trim());
					} catch (RuntimeException e) {
						// unknown length: no progress reports
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, start > 0);
					try {
						copy(handler, in, out, callBack, start, length >= 0 ? start + length : -1);
					} finally {
						out.close();
						in.close();
					}
					if (handler.isCancelled()) {
						return;
					}
					File result = autoRename ? rename(file, conn.getHeaderField("Content-Disposition")) : file;
					deliver(handler, callBack, SUCCESS, result, 0, 0);
				} catch (IOException | RuntimeException e) {
					deliver(handler, callBack, FAILURE, failure(0, e.getMessage(), e), 0, 0);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}));
		return handler;
	}

	private HttpURLConnection open(HttpHandler<?> handler, String url, String method, long rangeFrom,
			HttpEntity body) throws IOException {
		URL u = new URL(url);
		for (int redirects = 0;; redirects++) {
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			handler.setConnection(conn);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(method);
			if (rangeFrom > 0) {
				conn.setRequestProperty("Range", "bytes=" + rangeFrom + "-");
				conn.setRequestProperty("Accept-Encoding", "identity");
			}
			if (body != null) {
				conn.setDoOutput(true);
				if (body.getContentType() != null) {
					conn.setRequestProperty("Content-Type", body.getContentType().getValue());
				}
				OutputStream out = conn.getOutputStream();
				try {
					body.writeTo(out);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			if (code / 100 == 3 && code != 304 && location != null && redirects < 5) {
				conn.disconnect();
				u = new URL(u, location);
				continue;
			}
			return conn;
		}
	}

	/** Copies until the end or a cancel; with total > 0, reports progress about every 300 ms and at the end. */
	private static <T> void copy(HttpHandler<T> handler, InputStream in, OutputStream out, RequestCallBack<T> callBack,
			long current, long total) throws IOException {
		byte[] buffer = new byte[8192];
		long lastReport = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (handler.isCancelled()) {
				return;
			}
			out.write(buffer, 0, n);
			current += n;
			long now = System.currentTimeMillis();
			if (callBack != null && total > 0 && now - lastReport >= 300) {
				lastReport = now;
				deliver(handler, callBack, LOADING, null, total, current);
			}
		}
		if (callBack != null && total > 0) {
			deliver(handler, callBack, LOADING, null, Math.max(total, current), current);
		}
	}

	/** The file under the server's Content-Disposition name in the same folder; unchanged if unusable or taken. */
	private static File rename(File file, String disposition) {
		int at = disposition == null ? -1 : disposition.toLowerCase().indexOf("filename=");
		if (at < 0) {
			return file;
		}
		String name = disposition.substring(at + 9).split(";")[0].trim().replace("\"", "");
		if (name.length() == 0 || name.contains("/") || name.contains("\\") || name.equals("..")
				|| name.equals(file.getName())) {
			return file;
		}
		File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
		return !renamed.exists() && file.renameTo(renamed) ? renamed : file;
	}

	private static HttpException failure(int code, String reason, Throwable cause) {
		String msg = reason != null ? reason : cause != null ? cause.toString() : "HTTP " + code;
		return new HttpException(code, msg, cause);
	}

	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	@SuppressWarnings("unchecked")
	private static <T> void deliver(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final int what,
			final Object value, final long total, final long current) {
		if (callBack == null || handler.isCancelled()) {
			return;
		}
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (handler.isCancelled()) {
					return;
				}
				if (what == START) {
					callBack.onStart();
				} else if (what == LOADING) {
					callBack.onLoading(total, current, false);
				} else if (what == SUCCESS) {
					callBack.onSuccess(new ResponseInfo<T>((T) value));
				} else {
					callBack.onFailure((HttpException) value, ((HttpException) value).getMessage());
				}
			}
		});
	}
}

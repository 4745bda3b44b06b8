// Small working replacement for xUtils 2's HttpHandler, written from the app's calls: a handle that can cancel one request.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;
import java.util.concurrent.Future;

public class HttpHandler<T> {
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;
	private volatile Future<?> future;

	/** Stops the transfer; no callback is delivered afterwards. */
	public void cancel() {
		cancelled = true;
		Future<?> f = future;
		if (f != null) {
			f.cancel(true);
		}
		final HttpURLConnection c = connection;
		if (c != null) {
			// Closing the socket may touch the network, so it is kept off the calling (main) thread.
			new Thread() {
				@Override
				public void run() {
					c.disconnect();
				}
			}.start();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Used by HttpUtils: the connection in use, so that cancel can close it. */
	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
		if (cancelled && connection != null) {
			connection.disconnect();
		}
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}
}

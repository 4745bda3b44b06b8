/*
 * Runs blocking HTTP calls with the Apache client, driven by a RequestPackage for URL, body,
 * headers and timeouts. request reads a successful body into a byte array and passes it to a
 * ResponsePackage, while download streams the body in chunks to an IDownloadListener with a
 * percentage. Both build a fresh client and request object through the two private factories and
 * shut the client's connections down when they finish. Only statuses 200, 201, 204 and 206 count
 * as success; everything else becomes an AppException.
 */
package com.brinovo.smartmooc.network;

import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SmartMoocHttpClient {
	private static final String TAG = "SmartMoocHttpClient";

	/**
	 * With 0, tryNum < MAX_RETRY_NUM never holds, so the first failure is thrown at once without
	 * the one-second pause, and the loop never repeats.
	 */
	private final static int MAX_RETRY_NUM = 0;

	private SmartMoocHttpClient() {
	}

	/**
	 * Same as the four-argument form with retrying allowed.
	 */
	public static <T> void request(RequestPackage requestPackage,
			ResponsePackage<T> responsePackage, String url)
			throws AppException {
		request(requestPackage, responsePackage, true, url);
	}

	public static <T> void request(RequestPackage requestPackage,
			ResponsePackage<T> responsePackage, boolean isRetry,
			String url) throws AppException {
		HttpClient httpClient = null;
		int tryNum = 0;
		while (true) {
			try {
				httpClient = createHttpClient(requestPackage);
				HttpUriRequest uriReq = createHttpUriRequest(requestPackage, url);
				HttpResponse httpResponse = httpClient.execute(uriReq);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// 若状态码不是200、201、204、206，都视为失败
				if (statusCode == 200 || statusCode == 201 || statusCode == 204
						|| statusCode == 206) {
					// Bodiless responses such as 204 skip setContext, so the response package gets
					// no data.
					if (null != responsePackage && null != httpResponse.getEntity()) {
						// 有回应对象时才读取
						responsePackage.setContext(EntityUtils
								.toByteArray(httpResponse.getEntity()));
					}
					return;
				} else {
					LogUtil.e(TAG, "statusCode:" + statusCode);
					throw AppException.http(statusCode);
				}
			} catch (Exception e) {
				tryNum++;
				if (tryNum < MAX_RETRY_NUM) {
					try {
						Thread.sleep(1000);// 重试暂停1秒
					} catch (InterruptedException e1) {
					}
				} else {
					e.printStackTrace();
					throw AppException.network(e);
				}
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
			}
			// Ends the loop when retrying is off or attempts are used up.
			if (!isRetry || tryNum >= MAX_RETRY_NUM) {
				break;
			}
		}

	}

	/**
	 * Has no retry loop: a single attempt, with IOExceptions wrapped as network errors and any
	 * other exception as a run error.
	 */
	public static void download(RequestPackage requestPackage,
			IDownloadListener downloadListener, String url) throws AppException {
		HttpClient httpClient = null;
		try {
			httpClient = createHttpClient(requestPackage);
			HttpUriRequest uriReq = createHttpUriRequest(requestPackage, url);
			HttpResponse httpResponse = httpClient.execute(uriReq);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// 若状态码不是200、201、204、206，都视为失败
			if (statusCode == 200 || statusCode == 201 || statusCode == 204
					|| statusCode == 206) {
				if (httpResponse.getEntity() == null) {
					return;
				}
				// Content length is -1 when the server sends none, so progress then stays 0 for
				// the whole transfer.
				long fileSize = httpResponse.getEntity().getContentLength();
				BufferedInputStream bis = new BufferedInputStream(httpResponse
						.getEntity().getContent());

				byte[] data = new byte[1024 * 8];
				long haveRead = 0;
				int progress = 0;
				int read = 0;
				while ((read = bis.read(data)) != -1) {
					haveRead += read;
					if (fileSize > 0) {
						// Example: fileSize 16384, after two 8192-byte reads haveRead is 16384 and
						// progress is 100; after the first it is 50.
						progress = (int) (((float) haveRead) / ((float) fileSize) * 100);
					}
					// The same 8 KB buffer is refilled on each read, so the listener must use or
					// copy bytes 0 to read-1 before returning.
					downloadListener.onProgressChanged(data, 0, read, progress);
				}
				return;
			} else {
				throw AppException.http(statusCode);
			}
		} catch (IOException e) {
			throw AppException.network(e);
		} catch (Exception e) {
			throw AppException.run(e);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Creates a new DefaultHttpClient for every call; no connections are shared between requests.
	 */
	private static HttpClient createHttpClient(RequestPackage requestPackage) {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// 不使用 Expect: 100-continue 握手
		httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		Hashtable<String, Object> settings = requestPackage.getSettings();
		// 设置了用户超时参数
		if (settings != null) {
			// Timeout values must be stored as Integer milliseconds; another type fails the cast
			// with a ClassCastException.
			if (settings.containsKey("conn-timeout"))
				HttpConnectionParams
						.setConnectionTimeout(
								httpParams,
								(Integer) settings
										.get("conn-timeout"));
			if (settings.containsKey("socket-timeout"))
				HttpConnectionParams
						.setSoTimeout(
								httpParams,
								(Integer) settings
										.get("socket-timeout"));
		}
		return client;
	}

	private static HttpUriRequest createHttpUriRequest(
			RequestPackage requestPackage, String url) throws AppException {
		HttpUriRequest uriReq = null;
		String prevUrl = requestPackage.getUrl(url);
		String params = requestPackage.getGetRequestParams();
		LogUtil.i(TAG, "requestPackage.getRequestType():"
				+ requestPackage.getRequestType());
		// The query string is only placed in the URL for GET; a POST sends the entity alone and
		// ignores it.
		LogUtil.v(TAG, "uriReq:" + prevUrl + "?" + params);
		if (requestPackage.getRequestType() == RequestPackage.TYPE_GET) {
			uriReq = new HttpGet(prevUrl + "?" + params);
		} else {
			uriReq = new HttpPost(prevUrl);
			((HttpPost) uriReq).setEntity(requestPackage
					.getPostRequestEntity());
		}
		Hashtable<String, Object> settings = requestPackage.getSettings();
		// 设置了用户超时参数
		if (settings != null) {
			// The socket timeout is also set on the request's own params, alongside the
			// client-level value.
			if (settings.containsKey("socket-timeout"))
				HttpConnectionParams
						.setSoTimeout(
								uriReq.getParams(),
								(Integer) settings
										.get("socket-timeout"));
		}
		Hashtable<String, String> headers = requestPackage.getRequestHeaders();
		if (headers != null && headers.size() > 0) {
			// Caller-supplied Connection and User-Agent headers are dropped; Connection is forced
			// to Keep-Alive below, and User-Agent stays the client default.
			for (String headerName : headers.keySet()) {
				if (!"Connection".equalsIgnoreCase(headerName)
						&& !"User-Agent".equalsIgnoreCase(headerName))
					uriReq.setHeader(headerName, headers.get(headerName));
			}
		}
		uriReq.setHeader("Connection", "Keep-Alive");
		return uriReq;
	}

	/**
	 * Receives each chunk as a buffer, an offset and a length, together with the percentage read
	 * so far.
	 */
	public interface IDownloadListener {
		public void onProgressChanged(byte[] data, int position, int len,
				int progress);
	}

}

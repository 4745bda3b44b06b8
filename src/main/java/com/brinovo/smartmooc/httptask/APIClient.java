/*
 * Sends signed HTTP requests through one shared xUtils HttpUtils whose response caching is
 * switched off. The keyed get and post methods both hand their parameters to send, which copies
 * them, adds four fixed signing fields, and builds a sign value from the sorted field values plus
 * a fixed string. GET puts the resulting query string after the URL, while POST puts the same
 * string in a form-encoded body. The plain get overload sends a URL as given, with nothing added.
 */
package com.brinovo.smartmooc.httptask;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.RandomUtils;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SortByXdesc;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.ByteArrayEntity;

/**
 * Holds one HttpUtils with caching turned off, and signs requests by adding a SHA-1 "sign"
 * parameter built from the sorted parameter values.
 */
public class APIClient {
	protected static final String TAG = "APIClient";
	private static APIClient instance = null;
	/**
	 * 20 * 1000 is a timeout in milliseconds passed to the HttpUtils constructor.
	 */
	private HttpUtils httpUtils = new HttpUtils(20 * 1000);

	/**
	 * Both cache expiries are set to 0 so that repeated identical GETs go to the network instead
	 * of being answered from the xUtils cache.
	 */
	public APIClient() {
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		// 设置最多同时执行30条请求
		httpUtils.configRequestThreadPoolSize(30);
	}

	/**
	 * Builds the shared client on the first call and returns that same object afterwards; the
	 * public constructor still allows separate instances.
	 */
	public static APIClient getInstance() {
		if (instance == null) {
			instance = new APIClient();
		}
		return instance;
	}

	/**
	 * Sends the URL exactly as given, so no signing fields are added.
	 */
	public HttpHandler<String> get(String url,
			RequestCallBack<String> paramRequestCallBack) {
		return httpUtils.send(HttpRequest.HttpMethod.GET, url,
				paramRequestCallBack);
	}

	public HttpHandler<String> get(String URL,
			Hashtable<String, Object> params,
			RequestCallBack<String> paramRequestCallBack) {
		return send(HttpRequest.HttpMethod.GET, URL, params, paramRequestCallBack);
	}

	/** As get, but the signed parameters travel in the body, out of the URL (used for passwords). */
	public HttpHandler<String> post(String URL,
			Hashtable<String, Object> params,
			RequestCallBack<String> paramRequestCallBack) {
		return send(HttpRequest.HttpMethod.POST, URL, params, paramRequestCallBack);
	}

	/**
	 * Shared path for signed GET and POST, which differ only in where request_params is placed at
	 * the end.
	 */
	private HttpHandler<String> send(HttpRequest.HttpMethod method, String URL,
			Hashtable<String, Object> params,
			RequestCallBack<String> paramRequestCallBack) {
		// Works on a copy so that the fields added below never appear in the caller's table.
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		List<String> keyNameList = new ArrayList<String>();

		// 签名参数
		String sPlat = URLEncoder.encode("1");
		String timeStamp = System.currentTimeMillis() + "";
		String nonce = RandomUtils.getRandomNumber();

		Set<String> set = params.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String keyName = it.next();
			keyNameList.add(keyName);
		}

		for (int i = 0; i < keyNameList.size(); i++) {
			mParams.put(keyNameList.get(i),
					params.get(keyNameList.get(i)));
		}

		// put replaces any caller entry with the same key, so a caller's iver of "2.0" is sent and
		// signed as "1.0".
		mParams.put("sPlat", sPlat);
		mParams.put("timeStamp", URLEncoder.encode(timeStamp));
		mParams.put("nonce", URLEncoder.encode(nonce));
		mParams.put("iver", URLEncoder.encode("1.0"));
		StringBuilder builder = new StringBuilder();

		Set<String> keys = mParams.keySet();
		StringBuilder sb = new StringBuilder();

		// 排序
		List<String> keys_TEMP = new ArrayList<String>();
		// These three keys are left out of the sign input but still go into the query string,
		// because the loop at 119 walks every key.
		for (String key : keys) {
			if (key.equalsIgnoreCase("inputStream")
					|| key.equalsIgnoreCase("methodName")
					|| key.equalsIgnoreCase("myvoiceTime")) {
				continue;
			}
			keys_TEMP.add(key);
		}

		Collections.sort(keys_TEMP, new SortByXdesc());

		for (String key : keys_TEMP) {
			Object myKey = mParams.get(key);
			// The sign covers decoded values, so a value sent as "a%20b" is hashed as "a b".
			String key_caculation = URLDecoder.decode(String.valueOf(myKey));
			sb.append(key_caculation);
		}
		sb.append("APP_SECRET_PLACEHOLDER");
		// The query string follows Hashtable iteration order, not the sorted order used for the
		// sign.
		for (String key : keys) {
			builder.append(key).append("=").append(mParams.get(key)).append("&");
		}
		// Drops the trailing "&"; mParams always holds the four added keys, so the builder is
		// never empty here.
		builder.deleteCharAt(builder.length() - 1);
		builder.append("&").append("sign").append("=")
				.append(STextUtils.SHA1(sb.toString()));

		String request_params = builder.toString();
		String API = URL;
		if (method == HttpRequest.HttpMethod.POST) {
			ByteArrayEntity body = new ByteArrayEntity(request_params.getBytes(Charset.forName("UTF-8")));
			body.setContentType("application/x-www-form-urlencoded");
			RequestParams requestParams = new RequestParams();
			requestParams.setBodyEntity(body);
			LogUtil.v(TAG, "post:" + API);
			return httpUtils.send(method, API, requestParams, paramRequestCallBack);
		}
		// The URL and the parameters are joined with nothing between them, so URL must already end
		// where a query may start, for example with "?".
		String url = API +  request_params;
		LogUtil.v(TAG, "url:" +url);
		return get(url, paramRequestCallBack);
	}

}

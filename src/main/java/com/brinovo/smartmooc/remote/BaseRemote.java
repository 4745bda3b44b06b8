package com.brinovo.smartmooc.remote;

import android.content.Context;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Superclass of the remotes. Sends a signed GET (same signing as the httptask classes) and reads
 * the reply {isSuccess, errorMsg, timeStamp, data: {inkey, totalPageNum}}.
 */
public class BaseRemote {
	protected Context context;

	public BaseRemote(Context context) {
		this.context = context;
	}

	/**
	 * Parameter values go into the query as they are (callers URL-encode them). Never returns
	 * null: a failure gives isSuccess false and an error text. On success data holds data.inkey
	 * (JSONArray, JSONObject or String) for the subclass to convert; on failure data is null.
	 */
	protected ResultDesc getRemoteData(String url, List<NameValuePair> params) {
		ResultDesc result = new ResultDesc();
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		table.put("iver", "1.0");
		for (NameValuePair pair : params) {
			table.put(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
		}
		RemoteRequest request = new RemoteRequest();
		request.setParams(table);
		RemoteBody body = new RemoteBody();
		try {
			SmartMoocHttpClient.request(request, body, url);
			JSONObject json = new JSONObject(new String(body.data, "UTF-8"));
			result.setErrorMsg(json.optString("errorMsg"));
			// The reply must echo the request's timeStamp, as in the httptask classes.
			if (json.optBoolean("isSuccess") && request.getTime().equals(json.optString("timeStamp"))) {
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					result.setTotalPageNum(data.optInt("totalPageNum"));
					result.setData(data.opt("inkey"));
				}
				result.setSuccess(true);
			}
		} catch (Exception e) {
			result.setSuccess(false);
			result.setErrorMsg(ExceptionCode(e));
		}
		return result;
	}

	/** The text shown to the user for a failed call. */
	protected String ExceptionCode(Exception e) {
		return (e instanceof AppException || e instanceof IOException) ? "网络连接失败，请稍后重试" : "数据解析失败";
	}

	/** GETs AppContext.SERVER_HOST + path with name/value pairs; values are URL-encoded, null sent as "". */
	protected ResultDesc call(String path, Object... namesAndValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			String value = namesAndValues[i + 1] == null ? "" : String.valueOf(namesAndValues[i + 1]);
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			list.add(new BasicNameValuePair(String.valueOf(namesAndValues[i]), value));
		}
		return getRemoteData(AppContext.SERVER_HOST + path, list);
	}

	/** data.inkey of a successful reply as an array (empty when absent). */
	protected static JSONArray array(ResultDesc result) {
		return result.getData() instanceof JSONArray ? (JSONArray) result.getData() : new JSONArray();
	}

	/** data.inkey of a successful reply as an object (empty when absent). */
	protected static JSONObject object(ResultDesc result) {
		return result.getData() instanceof JSONObject ? (JSONObject) result.getData() : new JSONObject();
	}

	private static class RemoteRequest extends RequestBean {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String url) {
			return url;
		}

		@Override
		public int getRequestType() {
			return TYPE_GET;
		}
	}

	private static class RemoteBody implements ResponsePackage<Object> {
		private byte[] data;

		@Override
		public void getResponseData(Object contextResult) {
		}

		@Override
		public void setContext(byte[] contextArray) {
			data = contextArray;
		}
	}
}

/*
 * Fetches one page of the user's courses from a college server and turns the JSON reply into
 * MyCourseBean lists. request picks the endpoint, the type and the cache status, then calls fetch.
 * fetch builds the query, sends it as a GET through SmartMoocHttpClient with the nested packages,
 * and fills the given response.
 */
package com.brinovo.smartmooc.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartmooc.db.impl.MyCourseDaoImpl;
import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.MyCourseBean;
import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's courses being learned or learned. FavoritesTask reuses the request and parsing.
 */
public class MyCourseTask {
	private Context mContext;

	public MyCourseTask(Context context) {
		mContext = context;
	}

	/** Returns null when the server cannot be reached. */
	public MyCourseResponse request(String url, String userUid, int pageSize, String createTime,
			boolean learned, String newvToken, int pageIndex) {
		// learned=true sends type "learned" and tags the parsed beans with STATUS_LEARNED; false
		// sends "learning" with STATUS_LEARNING.
		return fetch(url + "/api/MStudy/GetMyCourses", userUid, pageSize, createTime, newvToken, pageIndex,
				learned ? "learned" : "learning",
				learned ? MyCourseDaoImpl.STATUS_LEARNED : MyCourseDaoImpl.STATUS_LEARNING, new MyCourseResponse());
	}

	/**
	 * GETs one page of courses (type may be null) and parses data.inkey into MyCourseBeans carrying
	 * the cache status. Returns null on a network failure.
	 */
	protected <R extends MyCourseResponse> R fetch(String url, String userUid, int pageSize, String createTime,
			String newvToken, int pageIndex, String type, String status, R response) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		try {
			// Hashtable rejects null values, so a null id or token becomes an empty string before
			// encoding.
			params.put("userUid", URLEncoder.encode(userUid == null ? "" : userUid, "utf-8"));
			params.put("newvToken", URLEncoder.encode(newvToken == null ? "" : newvToken, "utf-8"));
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
			// createTime is optional: a null or empty value leaves its key out. type is likewise
			// left out when it is null, which is what a favourites call relies on.
			if (!TextUtils.isEmpty(createTime)) {
				params.put("createTime", URLEncoder.encode(createTime, "utf-8"));
			}
			if (type != null) {
				params.put("type", type);
			}
			params.put("iver", "1.0");
			HttpRequestPackage requestPackage = new HttpRequestPackage(url);
			requestPackage.setParams(params);
			HttpResponsePackage responsePackage = new HttpResponsePackage();
			SmartMoocHttpClient.request(requestPackage, responsePackage, url);
			// If the client never calls setContext, data stays null and this constructor throws;
			// the generic catch then calls setOk(false).
			JSONObject json = new JSONObject(new String(responsePackage.data, "UTF-8"));
			response.setSuccess(json.optBoolean("isSuccess"));
			response.setErrorMsg(json.optString("errorMsg"));
			// On failure msg carries the server's error text (null when there is none).
			response.setMsg(TextUtils.isEmpty(response.getErrorMsg()) ? null : response.getErrorMsg());
			JSONObject data = json.optJSONObject("data");
			// A page counts as good only if the server flagged success, echoed the request's
			// timestamp and sent a data object. A mismatched timestamp leaves the beans unset even
			// when success is true.
			if (response.isSuccess() && requestPackage.getTime().equals(json.optString("timeStamp")) && data != null) {
				JSONArray inkey = data.optJSONArray("inkey");
				// On the good path this replaces the error text set above with the server's
				// data.msg.
				response.setMsg(data.optString("msg"));
				response.setTotalPageNum(data.optInt("totalPageNum"));
				// A missing inkey array is replaced by an empty one, so the parser gets an empty
				// array rather than null.
				response.setMyCourseBeans(EntityFactory.parseToMyCourseBeans(mContext, status, null,
						inkey == null ? new JSONArray() : inkey));
				response.setOk(true);
			}
		} catch (AppException e) {
			// Any AppException from the client becomes a null return. Other exceptions, such as
			// malformed JSON, return the partly filled response with ok false.
			return null;
		} catch (Exception e) {
			response.setOk(false);
		}
		return response;
	}

	static class HttpRequestPackage extends RequestBean {
		private String url;

		HttpRequestPackage(String url) {
			this.url = url;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String uri) {
			// Ignores the uri argument and returns the full address given to the constructor, so
			// the client requests exactly that url.
			return url;
		}

		@Override
		public int getRequestType() {
			return TYPE_GET;
		}
	}

	static class HttpResponsePackage implements ResponsePackage<Object> {
		byte[] data;

		@Override
		public void getResponseData(Object contextResult) {
		}

		@Override
		public void setContext(byte[] contextArray) {
			data = contextArray;
		}
	}

	public static class MyCourseResponse extends ResponseBean {
		private static final long serialVersionUID = 1L;
		private String msg;
		private int totalPageNum;
		private List<MyCourseBean> myCourseBeans;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}

		public List<MyCourseBean> getMyCourseBeans() {
			return myCourseBeans;
		}

		public void setMyCourseBeans(List<MyCourseBean> myCourseBeans) {
			this.myCourseBeans = myCourseBeans;
		}
	}
}

/*
 * Asks the server to remove a course from a user's favorites and reports the outcome in a
 * CourseDeleteFavoritesResponse. request form-encodes the course id, user id and token together
 * with the fixed platform and version values, and sends them through SmartMoocHttpClient. It then
 * stamps the response with the request's time and lets the response package parse the reply into
 * ok, errorMsg and msg. It returns null when encoding fails or the client throws AppException.
 */
package com.brinovo.smartmooc.httptask;

import android.text.TextUtils;

import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class CourseDeleteFavoritesTask {
	/**
	 * courseId, userId and newvToken must be non-null, because URLEncoder.encode throws
	 * NullPointerException on null and only UnsupportedEncodingException and AppException are
	 * caught here.
	 */
	public CourseDeleteFavoritesResponse request(String url,
			String courseId, String userId, String newvToken) {
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			// The single id is sent under the plural key courseIds.
			params.put("courseIds", URLEncoder.encode(courseId, "utf-8"));
			params.put("userUid", URLEncoder.encode(userId, "utf-8"));
			params.put("newvToken", URLEncoder.encode(newvToken, "utf-8"));
			params.put("sPlat", URLEncoder.encode("1", "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage requestBean = new HttpRequestPackage();
			ResponsePackage<CourseDeleteFavoritesResponse> responsePackage = new CourseDeleteFavoritesResponsePackage();
			CourseDeleteFavoritesResponse response = new CourseDeleteFavoritesResponse();
			requestBean.setParams(params);
			SmartMoocHttpClient.request(requestBean, responsePackage, url);
			// Set before parsing because the parser matches this time against the reply's
			// timeStamp.
			response.setTime(requestBean.getTime());
			responsePackage.getResponseData(response);
			return response;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class HttpRequestPackage extends RequestBean {
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String uri) {
			String url = uri + "/api/MStudy/DeleteFavorites";
			return url;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	private class CourseDeleteFavoritesResponsePackage implements
			ResponsePackage<CourseDeleteFavoritesResponse> {

		/**
		 * Reply bytes from setContext; null or empty data marks the response not ok.
		 */
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CourseDeleteFavoritesResponse responseBean) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String localRequestTime = responseBean.getTime();
						// errorMsg is copied before the success check, so it is available even
						// when ok ends false.
						responseBean.setErrorMsg(jsonObject
								.optString("errorMsg"));
						boolean isSuccess = jsonObject.optBoolean(
								"isSuccess", false);
						responseBean.setOk(isSuccess);

						String timeStamp = jsonObject.optString(
								"timeStamp", "");
						// Only msg is read from data. The outcome is the isSuccess flag, and a
						// reply that does not echo this request's time fails.
						if (isSuccess && localRequestTime.equals(timeStamp)) {
							// A missing data object makes the next line throw, and the catch turns
							// that into ok false.
							JSONObject jsonData = jsonObject.optJSONObject("data");
							responseBean.setMsg(jsonData
									.optString("msg", ""));
						} else {
							responseBean.setOk(false);
						}
					}
				} catch (Exception e) {
					responseBean.setOk(false);
				}
			} else {
				responseBean.setOk(false);
			}
		}
	}

	public class CourseDeleteFavoritesResponse extends ResponseBean {
		private static final long serialVersionUID = -4462924155676817871L;
		private String msg;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

	}

}

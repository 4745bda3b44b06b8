/*
 * Fetches the lesson list of one course and returns it inside a GetCourseLessonHttpResponse, as a
 * table built by EntityFactory.courseLessonList. request stores batchId in the instance and sends
 * courseId, userUid and the interface version through SmartMoocHttpClient. It copies the request
 * time and the base uri onto the response before parsing, since the parser needs both. ok is set
 * true only when the reply succeeds, echoes the request time and carries a non-empty inkey array.
 * An AppException from the client yields a null result.
 */
package com.brinovo.smartmooc.httptask;

import android.text.TextUtils;

import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseLessonHttpTask {
	/**
	 * Written by each request call and read by the response parser, so overlapping calls on one
	 * instance share the last value.
	 */
	private String mBatchId = "";

	public GetCourseLessonHttpResponse request(String courseId,
			String colleageUri, String userUid, String batchId) {

		Hashtable<String, Object> params = new Hashtable<String, Object>(1);

		// The one-argument encode uses the platform default charset and throws no checked
		// exception, so this method has no UnsupportedEncodingException path; a null courseId or
		// userUid throws NullPointerException, which is not caught.
		params.put("iver", URLEncoder.encode("1.0"));
		params.put("courseId", URLEncoder.encode(courseId));
		params.put("userUid", URLEncoder.encode(userUid));
		mBatchId = batchId;

		HttpRequestPackage requestPackage = new HttpRequestPackage();
		ResponsePackage responsePackage = new HttpResponsePackage();
		GetCourseLessonHttpResponse appsHttpResponse = new GetCourseLessonHttpResponse();
		requestPackage.setParams(params);
		try {
			SmartMoocHttpClient.request(requestPackage, responsePackage,
					colleageUri);
			appsHttpResponse.setTime(requestPackage.getTime());
			// The parser hands this uri to EntityFactory.courseLessonList, so it must be set
			// before getResponseData.
			appsHttpResponse.setColleageUri(colleageUri);
			responsePackage.getResponseData(appsHttpResponse);
		} catch (AppException e) {
			appsHttpResponse = null;
		}
		return appsHttpResponse;
	}

	/**
	 * 请求封包
	 */
	private class HttpRequestPackage extends RequestBean {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl(String uri) {

			String strUrl = uri + "/api/MStudy/GetCourseLesson";
			return strUrl;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	/**
	 * 课程列表请求的响应
	 * 
	 */
	public class GetCourseLessonHttpResponse extends ResponseBean {

		private static final long serialVersionUID = -4462924038576817871L;
		/**
		 * Table produced by EntityFactory.courseLessonList; a parse that ends with ok false does
		 * not set it.
		 */
		private Hashtable<String, Object> courseLessonInfo;
		private String colleageUri;

		public String getColleageUri() {
			return colleageUri;
		}

		public void setColleageUri(String colleageUri) {
			this.colleageUri = colleageUri;
		}

		public Hashtable<String, Object> getCourseLessonInfo() {
			return courseLessonInfo;
		}

		public void setCourseLessonInfo(
				Hashtable<String, Object> courseLessonInfo) {
			this.courseLessonInfo = courseLessonInfo;
		}

	}

	/**
	 * 课程列表的响应解析
	 */
	private class HttpResponsePackage implements
			ResponsePackage<GetCourseLessonHttpResponse> {

		/**
		 * Reply body from setContext; null or empty data marks the response not ok.
		 */
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;

		}

		@Override
		public void getResponseData(GetCourseLessonHttpResponse appsHttpResponse) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						boolean isSuccess = jsonObject.optBoolean("isSuccess",
								false);
						String localRequestTime = appsHttpResponse.getTime();
						String returnTime = jsonObject.optString("timeStamp",
								"");
						// Unlike the other tasks, this parser does not copy errorMsg.
						if (isSuccess && localRequestTime.equals(returnTime)) {
							// 返回课程列表
							if (!jsonObject.isNull("data")) {
								JSONObject jsonData = jsonObject.getJSONObject("data");
								// isNull is true both when inkey is absent and when it is JSON
								// null.
								if (jsonData.isNull("inkey")) {
									appsHttpResponse.setOk(false);
								} else {
									if (jsonData.getJSONArray("inkey")
											.length() > 0) {
										JSONArray jsArray = jsonData
												.getJSONArray("inkey");
										Hashtable<String, Object> lessonInfo = EntityFactory
												.courseLessonList(
														jsArray,
														appsHttpResponse
																.getColleageUri(),
														mBatchId);
										appsHttpResponse.setOk(true);
										appsHttpResponse
												.setCourseLessonInfo(lessonInfo);
									} else {
										// An empty inkey array counts as failure, so a course with
										// no lessons is reported with ok false.
										appsHttpResponse.setOk(false);
									}
								}
								} else {
									appsHttpResponse.setOk(false);
								}
							} else {
								appsHttpResponse.setOk(false);
							}
					}
				} catch (Exception e) {
					// Also catches the JSONException from getJSONObject or getJSONArray when data
					// or inkey has the wrong type.
					appsHttpResponse.setOk(false);
				}
			} else {
				appsHttpResponse.setOk(false);
			}
		}
	}
}

/*
 * Queries a page of courses, filtered by keyword or by category, and returns them with the total
 * page count as a CourseCenterResponse. Two shorthand overloads feed the eight-argument request,
 * which puts only non-empty filters into the parameter table and sends them through
 * SmartMoocHttpClient with this file's request and response packages. It then stamps the response
 * with the request's time and lets the response package parse the stored reply. A null result
 * means encoding failed or the client threw AppException; a non-null result with ok false means
 * the reply was empty, unparseable or unsuccessful, or did not echo the request time.
 */
package com.brinovo.smartmooc.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class CourseCenterTask {
	/**
	 * Passed to EntityFactory when course beans are built from the reply.
	 */
	private Context mContext;

	public CourseCenterTask(Context context) {
		super();
		mContext = context;
	}

	/**
	 * 按关键字查询课程列表
	 * 
	 * @param url
	 * @param userUid
	 * @param pageSize
	 * @param createTime
	 * @param keyWords
	 * @return
	 */
	public CourseCenterResponse request(String url, String userUid,
			int pageSize, String createTime, String keyWords) {
		// pageIndex -1 and a null categoryId and sort drop those parameters, so the server
		// receives only pageSize, createTime and keyWords as filters next to the user id.
		return request(url, userUid, null, -1, pageSize, createTime, keyWords,
				null);
	}

	/**
	 * 查询课程分类的课程列表
	 * 
	 * @param url
	 * @param userUid
	 * @param categoryId
	 * @param pageSize
	 * @param createTime
	 * @return
	 */
	public CourseCenterResponse request(String url, String userUid,
			String categoryId, int pageSize, String createTime) {
		// Same shape as the keyword overload with keyWords null, so categoryId is the only filter
		// besides createTime.
		return request(url, userUid, categoryId, -1, pageSize, createTime, null,
				null);
	}

	public CourseCenterResponse request(String url, String userUid,
			String categoryId, int pageIndex, int pageSize, String createTime,
			String keyWords, String sort) {
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			// Each optional value is sent only when non-empty; for example, request(url, uid, 20,
			// "", "java") sends userUid, pageSize=20, keyWords=java, sPlat and iver, and omits
			// categoryId, pageIndex, createTime and sort.
			if (!TextUtils.isEmpty(userUid)) {
				params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			}
			if (!TextUtils.isEmpty(categoryId)) {
				params.put("categoryId", URLEncoder.encode(categoryId, "utf-8"));
			}
			// Zero or negative indexes are treated as not given, which is how the overloads' -1
			// drops the parameter.
			if (pageIndex > 0) {
				params.put("pageIndex", URLEncoder.encode(
						String.valueOf(pageIndex), "utf-8"));
			}
			// pageSize is always sent, even when it is zero or negative.
			params.put("pageSize",
					URLEncoder.encode(String.valueOf(pageSize), "utf-8"));
			if (!TextUtils.isEmpty(createTime)) {
				params.put("createTime",
						URLEncoder.encode(createTime, "utf-8"));
			}
			if (!TextUtils.isEmpty(keyWords)) {
				// Values are form-encoded, so keyWords "c++ basics" goes out as "c%2B%2B+basics".
				params.put("keyWords", URLEncoder.encode(keyWords, "utf-8"));
			}
			if (!TextUtils.isEmpty(sort)) {
				params.put("sort", URLEncoder.encode(sort, "utf-8"));
			}
			params.put("sPlat", URLEncoder.encode("1", "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage requestBean = new HttpRequestPackage();
			ResponsePackage<CourseCenterResponse> responsePackage = new CourseCenterResponsePackage();
			CourseCenterResponse response = new CourseCenterResponse();
			requestBean.setParams(params);
			SmartMoocHttpClient.request(requestBean, responsePackage, url);
			// Must precede getResponseData, which compares this time with the reply's timeStamp.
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
			// The base passed in gets this fixed path appended; no parameters are added here.
			String url = uri + "/api/MStudy/GetCourses";
			return url;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	private class CourseCenterResponsePackage implements
			ResponsePackage<CourseCenterResponse> {

		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CourseCenterResponse responseBean) {
			if (data != null && data.length > 0) {
				try {
					String result = new String(data);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String localRequestTime = responseBean.getTime();
						responseBean.setErrorMsg(jsonObject
								.optString("errorMsg"));
						boolean isSuccess = jsonObject.optBoolean(
								"isSuccess", false);
						responseBean.setOk(isSuccess);

						String timeStamp = jsonObject.optString(
								"timeStamp", "");
						// The payload is read only on success with a matching timestamp. Otherwise
						// ok is false, totalPageNum stays 0 and courseInfoBeans stays null.
						if (isSuccess && localRequestTime.equals(timeStamp)) {
							JSONObject jsonData = jsonObject.optJSONObject("data");
							responseBean.setMsg(jsonData.optString("msg", ""));
							// optInt gives 0 when totalPageNum is missing or not numeric.
							responseBean.setTotalPageNum(jsonData
									.optInt("totalPageNum"));
							List<CourseBean> courseBeans = EntityFactory
									.parseToCourseInfoBeans(
											mContext,
											jsonData.optJSONArray("inkey"),
											null);
							if (courseBeans != null) {
								responseBean.setCourseInfoBeans(courseBeans);
							}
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

	public class CourseCenterResponse extends ResponseBean {
		private static final long serialVersionUID = -4462924155676817871L;
		private String msg = "";
		private int totalPageNum;
		private List<CourseBean> courseInfoBeans;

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

		public List<CourseBean> getCourseInfoBeans() {
			return courseInfoBeans;
		}

		public void setCourseInfoBeans(List<CourseBean> courseInfoBeans) {
			this.courseInfoBeans = courseInfoBeans;
		}

	}

}

/*
 * Loads one page of reviews for a course, with total review and page counts, into a
 * CourseEvaluateResponse. request always sends courseId, pageIndex and pageSize, adds userUid only
 * when non-empty, and hands the parameters to SmartMoocHttpClient with this file's request and
 * response packages. The response is stamped with the request's time before the response package
 * parses the reply, because the parser accepts the payload only when isSuccess is true and
 * timeStamp equals that time. Null is returned when encoding fails or the client throws
 * AppException.
 */
package com.brinovo.smartmooc.httptask;

import android.text.TextUtils;

import com.brinovo.smartmooc.entity.CourseEvaluateBean;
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

public class CourseEvaluateTask {
	/**
	 * courseId must be non-null, since URLEncoder.encode throws NullPointerException on null and
	 * that exception is not caught; userUid may be null or empty and is then left out.
	 */
	public CourseEvaluateResponse request(String url, String userUid,
			String courseId, int pageIndex, int pageSize) {
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			if (!TextUtils.isEmpty(userUid)) {
				params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
			}
			params.put("courseId", URLEncoder.encode(courseId, "utf-8"));
			// Unlike CourseCenterTask, pageIndex is sent as given, including zero or negative
			// values.
			params.put("pageIndex", URLEncoder.encode(
					String.valueOf(pageIndex), "utf-8"));
			params.put("pageSize",
					URLEncoder.encode(String.valueOf(pageSize), "utf-8"));
			params.put("sPlat", URLEncoder.encode("1", "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage requestBean = new HttpRequestPackage();
			ResponsePackage<CourseEvaluateResponse> responsePackage = new CourseEvaluateResponsePackage();
			CourseEvaluateResponse response = new CourseEvaluateResponse();
			requestBean.setParams(params);
			SmartMoocHttpClient.request(requestBean, responsePackage, url);
			// Needed before getResponseData, which reads this time back to compare it with the
			// reply.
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
			String url = uri + "/api/MStudy/GetCourseReview";
			return url;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	private class CourseEvaluateResponsePackage implements
			ResponsePackage<CourseEvaluateResponse> {

		/**
		 * Reply body from setContext; the parser treats null or zero length as failure.
		 */
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CourseEvaluateResponse responseBean) {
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
						// ok is set from isSuccess first and forced false below if the timestamps
						// differ.
						responseBean.setOk(isSuccess);

						String timeStamp = jsonObject.optString(
								"timeStamp", "");
						if (isSuccess && localRequestTime.equals(timeStamp)) {
							JSONObject jsonData = jsonObject.optJSONObject("data");
							responseBean.setMsg(jsonData.optString("msg"));
							// optInt gives 0 for missing or non-numeric counts, so a reply without
							// totalNum reports zero reviews.
							responseBean.setTotalNum(jsonData
									.optInt("totalNum"));
							responseBean.setTotalPageNum(jsonData
									.optInt("totalPageNum"));
							// Unlike the other factory calls in these tasks, no Context is passed
							// here.
							List<CourseEvaluateBean> evaluateBeans = EntityFactory
									.parseToCourseEvaluateBeans(jsonData
											.optJSONArray("inkey"));
							// A null list leaves evaluateBeans null while ok stays true.
							if (evaluateBeans != null) {
								responseBean.setEvaluateBeans(evaluateBeans);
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

	public class CourseEvaluateResponse extends ResponseBean {
		private static final long serialVersionUID = -4462924155676817871L;
		private String msg;
		private int totalNum;
		private int totalPageNum;
		private List<CourseEvaluateBean> evaluateBeans;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getTotalNum() {
			return totalNum;
		}

		public void setTotalNum(int totalNum) {
			this.totalNum = totalNum;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}

		public List<CourseEvaluateBean> getEvaluateBeans() {
			return evaluateBeans;
		}

		public void setEvaluateBeans(List<CourseEvaluateBean> evaluateBeans) {
			this.evaluateBeans = evaluateBeans;
		}

	}

}

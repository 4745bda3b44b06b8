/*
 * Fetches the full course category list from the server and returns it as a
 * CourseCategoryResponse, or null when parameter encoding fails or the HTTP client throws
 * AppException. request builds the fixed parameters and hands a request package and a response
 * package to SmartMoocHttpClient. It then stamps the response with the request's time and lets the
 * response package parse the stored bytes into it. The parser marks the response not ok unless the
 * reply has isSuccess true and a timeStamp equal to that time.
 */
package com.brinovo.smartmooc.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartmooc.entity.CourseCategoryBean;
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

public class CourseCategoryTask {
	/**
	 * Held only to pass to EntityFactory when category beans are built from the reply.
	 */
	private Context mContext;

	public CourseCategoryTask(Context context) {
		super();
		mContext = context;
	}

	public CourseCategoryResponse request(String url) {
		try {
			// Only the platform and interface version are sent, because this endpoint takes no
			// user or paging input.
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);
			params.put("sPlat", URLEncoder.encode("1", "utf-8"));
			params.put("iver", URLEncoder.encode("1.0", "utf-8"));
			HttpRequestPackage requestBean = new HttpRequestPackage();
			ResponsePackage<CourseCategoryResponse> responsePackage = new CourseCategoryResponsePackage();
			CourseCategoryResponse response = new CourseCategoryResponse();
			requestBean.setParams(params);
			SmartMoocHttpClient.request(requestBean, responsePackage, url);
			// Must run before getResponseData, since the parser reads this time back to match it
			// against the reply's timeStamp; a null time would throw inside the parser's try and
			// end with ok false.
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
			String url = uri + "/api/MStudy/GetCourseAllSort";
			return url;
		}

		@Override
		public int getRequestType() {
			return 1;
		}

	}

	private class CourseCategoryResponsePackage implements
			ResponsePackage<CourseCategoryResponse> {

		/**
		 * Raw reply body as last given to setContext; it stays null if nothing was stored, and the
		 * parser treats that as failure.
		 */
		private byte[] data;

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(CourseCategoryResponse responseBean) {
			if (data != null && data.length > 0) {
				try {
					// Decodes with the platform default charset.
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
						// The payload is read only when the server reports success and echoes this
						// request's time. Otherwise ok is false and categoryBeans stays null.
						if (isSuccess && localRequestTime.equals(timeStamp)) {
							// optJSONObject yields null when data is absent or not an object; the
							// next line then throws and the catch sets ok false.
							JSONObject jsonData = jsonObject.optJSONObject("data");
							responseBean.setMsg(jsonData.optString("msg"));
							List<CourseCategoryBean> categoryBeans = EntityFactory
									.parseToCourseCategoryBeans(mContext,
											jsonData.optJSONArray("inkey"));
							// When the factory gives back null, the response keeps a null
							// categoryBeans even though ok is true.
							if (categoryBeans != null) {
								responseBean.setCategoryBeans(categoryBeans);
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

	public class CourseCategoryResponse extends ResponseBean {
		private static final long serialVersionUID = -4462924155676817871L;
		private String msg;
		private List<CourseCategoryBean> categoryBeans;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<CourseCategoryBean> getCategoryBeans() {
			return categoryBeans;
		}

		public void setCategoryBeans(List<CourseCategoryBean> categoryBeans) {
			this.categoryBeans = categoryBeans;
		}

	}

}

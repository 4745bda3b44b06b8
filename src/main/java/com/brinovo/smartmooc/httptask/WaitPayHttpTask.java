/*
 * Fetches one page of the user's pending-payment course list and turns it into CourseBean objects.
 * request builds the paging parameters, runs the exchange through SmartMoocHttpClient with a
 * request package and a response package, then copies the request time and the base URI onto the
 * response before asking the response package to parse. The parser reads both values back: the
 * time to check the reply's timeStamp, and the base URI, with the Context given to the
 * constructor, to build each CourseBean through EntityFactory. A reply with an empty list is told
 * apart from a failure by a separate flag.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class WaitPayHttpTask {
	/**
	 * Held only so the parser can pass it to EntityFactory.parseToCourseInfoBeans.
	 */
	private Context mContext;
	public WaitPayHttpTask(Context context) {
		mContext = context;
	}
	
	/**
	 * colleageUri serves both as the base of the request URL and as the value later handed to the
	 * course parser. Page size is fixed at 10, pageIndex is passed as text, and a null argument
	 * throws from URLEncoder.encode before the try block. Returns null only on AppException.
	 */
	public WaitPayHttpResponse request(String userUid, String colleageUri, String pageIndex)  { 
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);   
		params.put("iver", URLEncoder.encode("1.0")); 
		params.put("userUid", URLEncoder.encode(userUid)); 
		params.put("pageIndex",URLEncoder.encode(pageIndex));
		params.put("pageSize", URLEncoder.encode("10"));
		HttpRequestPackage requestPackage = new HttpRequestPackage();  
		ResponsePackage<WaitPayHttpResponse> responsePackage = new HttpResponsePackage(); 
		WaitPayHttpResponse appsHttpResponse = new WaitPayHttpResponse();   
		requestPackage.setParams(params);
		try {
			SmartMoocHttpClient.request(requestPackage, responsePackage, colleageUri);
			// Both setters must run before getResponseData, which reads getTime and
			// getColleageUri.
			appsHttpResponse.setTime(requestPackage.getTime());  
			appsHttpResponse.setColleageUri(colleageUri);
			responsePackage.getResponseData(appsHttpResponse); 
		} catch (AppException e) {
			return null;
		}
		return appsHttpResponse;
	}
	
	private class HttpRequestPackage extends RequestBean {

		@Override
		public HttpEntity getPostRequestEntity() {    
			return null;
		}

		@Override
		public String getUrl(String requestUrl) {
			StringBuilder sb = new StringBuilder(String.valueOf(requestUrl)); 
			return sb.append("/api/MStudy/GetCourseShopCart").toString();
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
	}
	
	private class HttpResponsePackage implements ResponsePackage<WaitPayHttpResponse> {
		private byte[] data;
		
		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(WaitPayHttpResponse appsHttpResponse) {   
			if(null != data && data.length > 0){
				try {
					String json = new String(data); 
					if(!TextUtils.isEmpty(json)){ 
						JSONObject jsonObject = new JSONObject(json);
						boolean success = jsonObject.optBoolean("isSuccess");   
						// Recorded as reported even when the timestamp check below fails, so
						// callers can see isSuccess separately from ok.
						appsHttpResponse.setSuccess(success);
						String timeStap = appsHttpResponse.getTime();
						String json_timeStap = jsonObject.optString("timeStamp");  
						if(success && timeStap.equals(json_timeStap)) {
							if(!jsonObject.isNull("data")){
								JSONObject jsonObjecteData = jsonObject.getJSONObject("data");
								// Three outcomes follow: a non-empty inkey array parses into
								// courses with ok=true; an empty array, e.g. [], gives ok=true, an
								// empty list and successAndDataNull=true; a null or missing inkey
								// gives ok=false. An inkey that is not an array makes getJSONArray
								// throw into the empty catch, leaving ok unchanged.
								if(!jsonObjecteData.isNull("inkey") && jsonObjecteData.getJSONArray("inkey").length() > 0){
									JSONArray jsArray = jsonObjecteData.getJSONArray("inkey");
									List<CourseBean> courseInfoBeans = EntityFactory.parseToCourseInfoBeans(
											mContext, jsArray, appsHttpResponse.getColleageUri());
									appsHttpResponse.setOk(true); 
									appsHttpResponse.setCourseInfoBeans(courseInfoBeans);
								}else if(!jsonObjecteData.isNull("inkey") && jsonObjecteData.getJSONArray("inkey").length() == 0) {	
									appsHttpResponse.setSuccessAndDataNull(true);
									List<CourseBean> courseInfoBeans = new ArrayList<CourseBean>();
									appsHttpResponse.setOk(true); 
									appsHttpResponse.setCourseInfoBeans(courseInfoBeans);
								}else{
									appsHttpResponse.setOk(false); 
								}
							}else{
								appsHttpResponse.setOk(false); 
							}
						}else{
							appsHttpResponse.setOk(false); 
						}
					}
				} catch (Exception e) {
				}
			}else{
				appsHttpResponse.setOk(false); 
			}
		} 
	}
	
	public class WaitPayHttpResponse extends ResponseBean{  
		private static final long serialVersionUID = -4462924038576817871L;
		private List<CourseBean> courseInfoBeans;
		private String colleageUri;
		/**
		 * True only for a successful reply whose inkey array is empty, distinguishing an empty
		 * list from a failed request.
		 */
		private boolean isSuccessAndDataNull;
		public boolean isSuccessAndDataNull() {
			return isSuccessAndDataNull;
		}
		public void setSuccessAndDataNull(boolean isSuccessAndDataNull) {
			this.isSuccessAndDataNull = isSuccessAndDataNull;
		}
		public List<CourseBean> getCourseInfoBeans() {
			return courseInfoBeans;
		}
		public void setCourseInfoBeans(List<CourseBean> courseInfoBeans) {
			this.courseInfoBeans = courseInfoBeans;
		}
		public String getColleageUri() {
			return colleageUri;
		}
		public void setColleageUri(String colleageUri) {
			this.colleageUri = colleageUri;
		}  
		
	}
}

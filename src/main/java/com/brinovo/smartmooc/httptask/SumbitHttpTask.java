/*
 * Sends one lesson-study record (course, lesson, user, learn time, start time) to the server and
 * turns the reply into a SubmitHttpResponse. request fills a parameter table, hands a request
 * package and a response package to SmartMoocHttpClient, copies the request package's time onto
 * the response, then has the response package parse its stored bytes into it. The parser accepts
 * the reply only when isSuccess is true and the returned timeStamp equals that copied time, so
 * setTime must run before getResponseData.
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

public class SumbitHttpTask {
	/**
	 * Returns null when encoding fails or the client throws AppException; otherwise returns a
	 * response whose ok flag says whether the server accepted the record. Each string argument
	 * goes through URLEncoder.encode, which throws on null, while learnTime is stored as an
	 * Integer without encoding.
	 */
	public SubmitHttpResponse request(String courseid, String lessionid, String uid, int learnTime, String startTime, String requestUri)  {  
		try {    
			Hashtable<String, Object> params = new Hashtable<String, Object>(1);   
			params.put("iver", URLEncoder.encode("1.0", "utf-8")); 
			params.put("courseId", URLEncoder.encode(courseid, "utf-8")); 
			params.put("lessonId", URLEncoder.encode(lessionid, "utf-8")); 
			params.put("learnTime", learnTime);
			params.put("startTime", URLEncoder.encode(startTime, "utf-8"));
			params.put("userUid", URLEncoder.encode(uid, "utf-8"));
			HttpRequestPackage requestPackage = new HttpRequestPackage();  
			ResponsePackage<SubmitHttpResponse> responsePackage = new HttpResponsePackage(); 
			SubmitHttpResponse appsHttpResponse = new SubmitHttpResponse();   
			requestPackage.setParams(params);
			SmartMoocHttpClient.request(requestPackage, responsePackage, requestUri);
			appsHttpResponse.setTime(requestPackage.getTime());   
			responsePackage.getResponseData(appsHttpResponse); 
			return appsHttpResponse;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (AppException e) {
			
		}
		return null;
	}
	
	private class HttpRequestPackage extends RequestBean {

		@Override
		public HttpEntity getPostRequestEntity() {    
			return null;
		}

		@Override
		public String getUrl(String requestUrl) {
			// String.valueOf turns a null base into the text "null" instead of throwing; a base of
			// "X" yields "X/api/MStudy/SaveLessonRecord".
			StringBuilder sb = new StringBuilder(String.valueOf(requestUrl)); 
			return sb.append("/api/MStudy/SaveLessonRecord").toString();
		}

		@Override
		public int getRequestType() {
			return 1;
		}
		
	}
	
	private class HttpResponsePackage implements ResponsePackage<SubmitHttpResponse> {
		private byte[] data;
		
		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(SubmitHttpResponse appsHttpResponse) {   
			// Missing or empty bytes mark the response as failed. A body that is not valid JSON,
			// or whose data field is not an object, throws into the empty catch and leaves ok as
			// it was.
			if(null != data && data.length > 0){
				try {
					String json = new String(data); 
					if(!TextUtils.isEmpty(json)){ 
						JSONObject jsonObject = new JSONObject(json);
						boolean success = jsonObject.optBoolean("isSuccess");   
						String timeStap = appsHttpResponse.getTime();
						String json_timeStap = jsonObject.optString("timeStamp");  
						// Both checks must pass: isSuccess true with timeStamp "A" against a sent
						// time of "A" proceeds, while a mismatched or absent timeStamp (optString
						// gives "") ends in ok=false.
						if(success && timeStap.equals(json_timeStap)) {
							if(!jsonObject.isNull("data")){
								JSONObject jsonObjecteData = jsonObject.getJSONObject("data");
								if(null != jsonObjecteData){
									appsHttpResponse.setOk(true);   
									appsHttpResponse.setMsg(jsonObjecteData.optString("msg"));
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
	
	/**
	 * Carries the msg text from the reply's data object, alongside the ok flag and time inherited
	 * from ResponseBean.
	 */
	public class SubmitHttpResponse extends ResponseBean{  
		private static final long serialVersionUID = -4462954038576817871L;
		private String msg;

		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		} 
		
	}
}

/*
 * Logs a user in by posting name, password and login key to the login endpoint and building a
 * UserLoginHttpResponse that holds a UserInfo. request fills the parameter table, lets
 * SmartMoocHttpClient run the exchange with a request package and a response package, stamps the
 * response with the request's time, then has the response package parse the saved bytes. Parsing
 * requires isSuccess true and a timeStamp equal to that stamped time, so the stamping has to come
 * first. When the parsed JSON is rejected, the server's errorMsg is wrapped in a fresh UserInfo so
 * callers can still read a message.
 */
package com.brinovo.smartmooc.httptask;

import android.text.TextUtils;

import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class UserLoginHttpTask {
	/**
	 * Returns null only when the client throws AppException. loginKey is stored without URL
	 * encoding, while the other values use the platform default charset; a null argument throws
	 * NullPointerException out of the method, since URLEncoder.encode and Hashtable.put both
	 * reject null and this part runs before the try block.
	 */
	public UserLoginHttpResponse request(String uName, String pwd,String loginKey, String requestUri)  { 
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);   
		params.put("iver", URLEncoder.encode("1.0")); 
		params.put("uName", URLEncoder.encode(uName)); 
		params.put("pwd", URLEncoder.encode(pwd)); 
		params.put("loginKey",loginKey);
		HttpRequestPackage requestPackage = new HttpRequestPackage();  
		ResponsePackage<UserLoginHttpResponse> responsePackage = new HttpResponsePackage(); 
		UserLoginHttpResponse appsHttpResponse = new UserLoginHttpResponse();   
		requestPackage.setParams(params);
		try {
			SmartMoocHttpClient.request(requestPackage, responsePackage, requestUri);
			appsHttpResponse.setTime(requestPackage.getTime());   
			responsePackage.getResponseData(appsHttpResponse); 
		} catch (AppException e) {
			return null;
		}
		return appsHttpResponse;
	}
	
	private class HttpRequestPackage extends RequestBean {

		/** The signed parameters, password included, go in the body instead of the URL. */
		@Override
		public HttpEntity getPostRequestEntity() {    
			// The parameter string is encoded as UTF-8 bytes so non-ASCII values survive in the
			// form body.
			ByteArrayEntity body = new ByteArrayEntity(getGetRequestParams().getBytes(Charset.forName("UTF-8")));
			body.setContentType("application/x-www-form-urlencoded");
			return body;
		}

		@Override
		public String getUrl(String requestUrl) {
			StringBuilder sb = new StringBuilder(String.valueOf(requestUrl)); 
			return sb.append("/api/MUser/Login").toString();
		}

		@Override
		public int getRequestType() {
			return TYPE_POST;
		}
		
	}
	
	private class HttpResponsePackage implements ResponsePackage<UserLoginHttpResponse> {
		private byte[] data;
		
		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public void getResponseData(UserLoginHttpResponse appsHttpResponse) {   
			// A missing or empty body sets ok=false without attaching a user, so getUser stays
			// null on that path; a parse error is swallowed and leaves both ok and user as they
			// were.
			if(null != data && data.length > 0){
				try {
					String json = new String(data); 
					System.out.println(json.length()+"");
					if(!TextUtils.isEmpty(json)){ 
						JSONObject jsonObject = new JSONObject(json);
						boolean success = jsonObject.optBoolean("isSuccess");   
						String timeStap = appsHttpResponse.getTime();
						String json_timeStap = jsonObject.optString("timeStamp");  
						// Read up front because each failure branch below copies it into a new
						// UserInfo; optString yields an empty string when the key is absent.
						String error = jsonObject.optString("errorMsg");
						if(success && timeStap.equals(json_timeStap)) {
							if(!jsonObject.isNull("data")){
								JSONObject jsonObjecteData = jsonObject.getJSONObject("data");
								// inkey must be a JSON object holding the user fields, which
								// EntityFactory.createUser turns into the UserInfo; any other type
								// makes getJSONObject throw into the empty catch.
								if(!jsonObjecteData.isNull("inkey")){
									JSONObject jsObj = jsonObjecteData.getJSONObject("inkey");
									UserInfo user = EntityFactory.createUser(jsObj);
									// An empty or missing msg falls back to the fixed success
									// text, so a user on this path always carries a login message.
									if(TextUtils.isEmpty(jsonObjecteData.optString("msg"))) {
										user.setLoginMessage("登陆成功");
									} else {
										user.setLoginMessage(jsonObjecteData.optString("msg"));
									}
									appsHttpResponse.setOk(true); 
									appsHttpResponse.setUser(user);
								}else{
									UserInfo userInfo = new UserInfo();
									userInfo.setLoginMessage(error);
									appsHttpResponse.setUser(userInfo);
									appsHttpResponse.setOk(false); 
								}
							}else{
								UserInfo userInfo = new UserInfo();
								userInfo.setLoginMessage(error);
								appsHttpResponse.setUser(userInfo);
								appsHttpResponse.setOk(false); 
							}
						}else{
							UserInfo userInfo = new UserInfo();
							userInfo.setLoginMessage(error);
							appsHttpResponse.setUser(userInfo);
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
	 * Result of a login; once the JSON parses, every branch sets user, holding either the
	 * logged-in account or just the failure message.
	 */
	public class UserLoginHttpResponse extends ResponseBean{  
		private static final long serialVersionUID = -4462924024576817871L;
		private UserInfo user;

		public UserInfo getUser() {
			return user;
		}

		public void setUser(UserInfo user) {
			this.user = user;
		}  
		
	}
}

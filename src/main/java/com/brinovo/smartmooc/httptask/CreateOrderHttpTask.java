/*
 * Creates an order for a user from a list of courses: request builds URL-encoded parameters,
 * HttpRequestPackage supplies the create-order path under the given base URI, and
 * SmartMoocHttpClient sends them. HttpResponsePackage keeps the raw bytes handed to setContext,
 * and getResponseData turns them into a CreateOrderHttpResponse. The request time is copied onto
 * the response before parsing, because a reply is accepted only when the server echoes that same
 * timestamp. An AppException from the client makes request return null instead of a response.
 */
package com.brinovo.smartmooc.httptask;

import android.text.TextUtils;

import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.MyOrderInfo;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成订单
 */
public class CreateOrderHttpTask {

    /**
     * 向服务器发起请求
     */
    public CreateOrderHttpResponse request(String userUid, List<CourseBean> beans, String token, String colleageUri) {
        // Each value is URL-encoded before it is stored; a null userUid or token makes
        // URLEncoder.encode throw NullPointerException, and Hashtable also rejects null values.
        Hashtable<String, Object> params = new Hashtable<String, Object>(1);
        params.put("iver", URLEncoder.encode("1.0"));
        params.put("userUid", URLEncoder.encode(userUid));
        try {
            JSONArray json = new JSONArray();
            // Each course becomes one object, e.g. beans with batch ids "7" and "null" give
            // [{"courseId":…,"batchId":"7"},{"courseId":…,"batchId":""}].
            for (int i = 0; i < beans.size(); i++) {
                JSONObject jo = new JSONObject();
                jo.put("courseId", beans.get(i).getId());
                // Only the literal text "null" becomes an empty batchId; a real null goes to
                // JSONObject.put, which drops the key instead.
                if ("null".equals(beans.get(i).getBatchId())) {
                    jo.put("batchId", "");
                } else {
                    jo.put("batchId", beans.get(i).getBatchId());
                }
                json.put(jo);
            }
            // The whole array is serialized and encoded as a single orderData value; a
            // JSONException leaves orderData out, and the request is still sent.
            params.put("orderData", URLEncoder.encode(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("newvToken", URLEncoder.encode(token));

        // 请求定义
        HttpRequestPackage requestPackage = new HttpRequestPackage();
        // 数据处理
        ResponsePackage responsePackage = new HttpResponsePackage();
        // 服务器统一请求数据
        CreateOrderHttpResponse appsHttpResponse = new CreateOrderHttpResponse();
        // Parameters must be attached before SmartMoocHttpClient.request runs.
        requestPackage.setParams(params);
        // 开始请求
        try {
            SmartMoocHttpClient.request(requestPackage, responsePackage, colleageUri);
            // The time is copied after the call but before parsing, since getResponseData compares
            // it with the reply's timeStamp.
            appsHttpResponse.setTime(requestPackage.getTime());
            responsePackage.getResponseData(appsHttpResponse);
        } catch (AppException ae) {
            ae.printStackTrace();
            // Callers must check for null, which here means the client threw AppException.
            appsHttpResponse = null;
        }
        return appsHttpResponse;
    }

    /**
     * 服务器返回数据
     */
    public class CreateOrderHttpResponse extends ResponseBean {

        private static final long serialVersionUID = -4462924038576817871L;

        /**
         * Filled from data.inkey only when the reply passes every check in getResponseData.
         */
        private MyOrderInfo msg;

        public MyOrderInfo getMsg() {
            return msg;
        }

        public void setMsg(MyOrderInfo msg) {
            this.msg = msg;
        }

    }

    /**
     * 服务器统一请求数据
     */
    private class HttpRequestPackage extends RequestBean {

        public HttpRequestPackage() {
            super();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // No body entity is built; the parameters travel through setParams instead.
            return null;
        }

        @Override
        public String getUrl(String colleageUri) {
            // String.valueOf turns a null base URI into the text "null" rather than throwing.
            return new StringBuilder(String.valueOf(colleageUri)).append(
                    "/api/MOrder/CreateMobileOrder").toString();
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }

    /**
     * 服务器统一返回数据
     */
    private class HttpResponsePackage implements
            ResponsePackage<CreateOrderHttpResponse> {

        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(
                CreateOrderHttpResponse appsHttpResponse) {
            // Missing or empty bytes mark the response as failed.
            if (data != null && data.length > 0) {
                try {
                    // Bytes are decoded with the platform default charset.
                    String result = new String(data);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        // 请求时间
                        String localRequestTime = appsHttpResponse.getTime();
                        // 返回时间
                        String returnTime = jsonObject.optString("timeStamp");
                        // errorMsg is stored for every parsed reply, successful or not, defaulting
                        // to an empty string.
                        String errorMsg = jsonObject.optString("errorMsg", "");
                        appsHttpResponse.setErrorMsg(errorMsg);
                        // 如果判断是否成功
                        if (isSuccess && localRequestTime.equals(returnTime)) {
                            if (!jsonObject.isNull("data")) {
                                // getJSONObject throws when data or inkey is not an object; the
                                // empty catch below absorbs that, so ok is left as it was.
                                JSONObject jsonInkey = jsonObject
                                        .getJSONObject("data")
                                        .getJSONObject("inkey");
                                if (jsonInkey != null) {
                                    MyOrderInfo info = EntityFactory.getCreateOrderInfo(jsonInkey);
                                    appsHttpResponse.setOk(true);
                                    // The order details are stored only in this branch.
                                    appsHttpResponse.setMsg(info);
                                } else {
                                    appsHttpResponse.setOk(false);
                                }
                            } else {
                                appsHttpResponse.setOk(false);
                            }
                        } else {
                            appsHttpResponse.setOk(false);
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                appsHttpResponse.setOk(false);
            }
        }
    }
}

/*
 * Removes courses from a user's shopping cart: request URL-encodes the user, course ids and token,
 * sends them to the delete-cart path, and parses the reply into a DeleteCourseShopCarHttpResponse.
 * As in the other tasks, the request time is set on the response before parsing so the server's
 * timeStamp can be compared with it. On success the response always has a message, either the
 * server's msg or a fixed default. An AppException returns null without logging.
 */
package com.brinovo.smartmooc.httptask;

import android.text.TextUtils;

import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 删除购物车课程
 */
public class DeleteCourseShopCartHttpTask {

    /**
     * 向服务器发起请求
     */
    public DeleteCourseShopCarHttpResponse request(String userUid, String courseIds, String newvToken, String colleageUri) {
        Hashtable<String, Object> params = new Hashtable<String, Object>(1);
        params.put("iver", URLEncoder.encode("1.0"));
        params.put("userUid", URLEncoder.encode(userUid));
        // courseIds is sent exactly as the caller formats it; no list is joined here.
        params.put("courseIds", URLEncoder.encode(courseIds));
        params.put("newvToken", URLEncoder.encode(newvToken));
        // 请求定义
        HttpRequestPackage requestPackage = new HttpRequestPackage();
        // 数据处理
        ResponsePackage responsePackage = new HttpResponsePackage();
        // 服务器统一请求数据
        DeleteCourseShopCarHttpResponse appsHttpResponse = new DeleteCourseShopCarHttpResponse();
        requestPackage.setParams(params);
        // 开始请求
        try {
            // The base URI is used both to build the URL and, below, to be recorded on the
            // response.
            SmartMoocHttpClient.request(requestPackage, responsePackage, colleageUri);
            appsHttpResponse.setTime(requestPackage.getTime());
            // The base URI is stored on the response so it travels with the result to the caller.
            appsHttpResponse.setColleageUri(colleageUri);
            responsePackage.getResponseData(appsHttpResponse);
        } catch (AppException ae) {
            // Unlike CreateOrderHttpTask, the exception is dropped without printing before null is
            // returned.
            appsHttpResponse = null;
        }
        return appsHttpResponse;
    }

    /**
     * 服务器返回数据
     */
    public class DeleteCourseShopCarHttpResponse extends ResponseBean {

        private static final long serialVersionUID = -4462924038576817871L;
        private String message;
        /**
         * Holds the base URI this request was sent to, set before parsing.
         */
        private String colleageUri;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getColleageUri() {
            return colleageUri;
        }

        public void setColleageUri(String colleageUri) {
            this.colleageUri = colleageUri;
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
            return null;
        }

        @Override
        public String getUrl(String colleageUri) {
            // A null base URI becomes "null/api/MStudy/DeleteCourseShopCart".
            return new StringBuilder(String.valueOf(colleageUri)).append(
                    "/api/MStudy/DeleteCourseShopCart").toString();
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
            ResponsePackage<DeleteCourseShopCarHttpResponse> {

        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(
                DeleteCourseShopCarHttpResponse appsHttpResponse) {
            // A missing or empty body counts as failure.
            if (data != null && data.length > 0) {
                try {
                    String result = new String(data);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        // 请求时间
                        String localRequestTime = appsHttpResponse.getTime();
                        // 返回时间
                        String returnTime = jsonObject.optString("timeStamp");
                        // 如果判断是否成功
                        if (isSuccess && localRequestTime.equals(returnTime)) {
                            if (!jsonObject.isNull("data")) {
                                // Unlike order creation, the message is read directly from data,
                                // not from data.inkey.
                                JSONObject jsonInkey = jsonObject
                                        .getJSONObject("data");
                                if (jsonInkey != null) {
                                    // optString returns an empty string when msg is absent, which
                                    // selects the default message below.
                                    String msg = jsonInkey.optString("msg");
                                    // Success is marked before the message is chosen, so ok is
                                    // true even when the server sends no msg.
                                    appsHttpResponse.setOk(true);
                                    if (!TextUtils.isEmpty(msg)) {
                                        appsHttpResponse.setMessage(msg);
                                    } else {
                                        appsHttpResponse.setMessage("成功删除");
                                    }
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
                    // Any parse error, such as a non-JSON body, explicitly marks the response as
                    // failed.
                    appsHttpResponse.setOk(false);
                }
            } else {
                appsHttpResponse.setOk(false);
            }
        }
    }
}

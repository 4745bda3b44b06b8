/*
 * Deletes one or more orders: request URL-encodes the user, the ids string and the token, sends
 * them to the delete-orders path, and parses the reply into a DeleteOrderHttpResponse. The request
 * time is placed on the response before parsing, because success requires the server to echo it as
 * timeStamp. A successful reply always carries a message, either the server's or a fixed default.
 * An AppException makes request return null.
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
 * 删除订单
 */
public class DeleteOrderHttpTask {

    /**
     * 向服务器发起请求
     */
    public DeleteOrderHttpResponse request(String userUid, String ids, String token, String colleageUri) {
        Hashtable<String, Object> params = new Hashtable<String, Object>(1);
        params.put("iver", URLEncoder.encode("1.0"));
        params.put("userUid", URLEncoder.encode(userUid));
        // ids is passed through as one string; its separator format is up to the caller.
        params.put("ids", URLEncoder.encode(ids));
        params.put("newvToken", URLEncoder.encode(token));
        // 请求定义
        HttpRequestPackage requestPackage = new HttpRequestPackage();
        // 数据处理
        ResponsePackage responsePackage = new HttpResponsePackage();
        // 服务器统一请求数据
        DeleteOrderHttpResponse appsHttpResponse = new DeleteOrderHttpResponse();
        requestPackage.setParams(params);
        // 开始请求
        try {
            SmartMoocHttpClient.request(requestPackage, responsePackage, colleageUri);
            // This must come before getResponseData, which reads the time back for the timestamp
            // check.
            appsHttpResponse.setTime(requestPackage.getTime());
            responsePackage.getResponseData(appsHttpResponse);
        } catch (AppException ae) {
            // Null tells the caller the client threw AppException; nothing is logged.
            appsHttpResponse = null;
        }
        return appsHttpResponse;
    }

    /**
     * 服务器返回数据
     */
    public class DeleteOrderHttpResponse extends ResponseBean {

        private static final long serialVersionUID = -4462924038576817871L;
        /**
         * Either the server's data.msg or the default text chosen in getResponseData.
         */
        private String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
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
            return null;
        }

        @Override
        public String getUrl(String colleageUri) {
            // A null base URI becomes the text "null" through String.valueOf.
            return new StringBuilder(String.valueOf(colleageUri)).append(
                    "/api/MOrder/DeleteOrders").toString();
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
            ResponsePackage<DeleteOrderHttpResponse> {

        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(
                DeleteOrderHttpResponse appsHttpResponse) {
            // No bytes or zero bytes mark the response as failed.
            if (data != null && data.length > 0) {
                try {
                    String result = new String(data);
                    if (!TextUtils.isEmpty(result)) {
                        // Unlike CreateOrderHttpTask, errorMsg is not copied onto this response.
                        JSONObject jsonObject = new JSONObject(result);
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        // 请求时间
                        String localRequestTime = appsHttpResponse.getTime();
                        // 返回时间
                        String returnTime = jsonObject.optString("timeStamp");
                        // 如果判断是否成功
                        if (isSuccess && localRequestTime.equals(returnTime)) {
                            // A success flag with a null or missing data still counts as failure.
                            if (!jsonObject.isNull("data")) {
                                JSONObject jdata = jsonObject.getJSONObject("data");
                                // An absent or empty msg falls back to the fixed default message.
                                if (!TextUtils.isEmpty(jdata.optString("msg"))) {
                                    appsHttpResponse.setMsg(jdata.optString("msg"));
                                } else {
                                    appsHttpResponse.setMsg("删除成功");
                                }
                                // ok is set only after the message, and only in this branch.
                                appsHttpResponse.setOk(true);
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

/*
 * Adds a course to a user's favourites by sending course, user and token parameters to the
 * Add2Favorite path under a caller-supplied base URL. request builds the parameter table, runs it
 * through SmartMoocHttpClient with the private request package, stamps the response with the
 * request time, and then has the response package parse the body bytes. The result carries ok,
 * errorMsg and the server's msg.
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

public class CourseAdd2FavoriteTask {


    /**
     * 请求数据 地址处理
     *
     * @param url       完整的服务器地址
     * @param userUid
     * @param courseId
     * @param newvToken
     * @return CourseAdd2FavoriteResponse 返回对象
     */
    public CourseAdd2FavoriteResponse request(String url, String userUid, String courseId, String newvToken) {
        try {
            // The initial capacity of 1 is only a starting size, and the table grows as the five
            // entries are added.
            Hashtable<String, Object> params = new Hashtable<String, Object>(1);
            params.put("courseId", URLEncoder.encode(courseId, "utf-8"));
            params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
            params.put("newvToken", URLEncoder.encode(newvToken, "utf-8"));
            params.put("sPlat", URLEncoder.encode("1", "utf-8"));
            params.put("iver", URLEncoder.encode("1.0", "utf-8"));
            RequestBean requestBean = new HttpRequestPackage();
            ResponsePackage<CourseAdd2FavoriteResponse> responsePackage = new CourseAdd2FavoriteResponsePackage();
            CourseAdd2FavoriteResponse response = new CourseAdd2FavoriteResponse();
            requestBean.setParams(params);
            SmartMoocHttpClient.request(requestBean, responsePackage, url);
            // Copies the request time before parsing, because getResponseData matches it against
            // the JSON timeStamp.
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

    public class CourseAdd2FavoriteResponse extends ResponseBean {
        private static final long serialVersionUID = -4462924155676817871L;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    private class CourseAdd2FavoriteResponsePackage implements ResponsePackage<CourseAdd2FavoriteResponse> {

        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(CourseAdd2FavoriteResponse responseBean) {
            if (data != null && data.length > 0) {
                try {
                    String result = new String(data);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String localRequestTime = responseBean.getTime();
                        // errorMsg is copied before any check, so it is available on failure too;
                        // optString gives "" when the key is missing.
                        responseBean.setErrorMsg(jsonObject.optString("errorMsg"));
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        // ok is true only when isSuccess holds and the timestamps agree. msg is
                        // set only then.
                        String timeStamp = jsonObject.optString("timeStamp");
                        responseBean.setOk(isSuccess && localRequestTime.equals(timeStamp));
                        if (isSuccess && localRequestTime.equals(timeStamp)) {
                            // When "data" is missing, optJSONObject returns null, the next call
                            // throws, and the catch sets ok back to false.
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            responseBean.setMsg(jsonData.optString("msg"));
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

    private class HttpRequestPackage extends RequestBean {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl(String url) {
            // Appends the endpoint path to the base URL the caller passes to request.
            return url + "/api/MStudy/Add2Favorite";
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }


}

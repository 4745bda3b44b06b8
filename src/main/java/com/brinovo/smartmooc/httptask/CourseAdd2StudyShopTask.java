/*
 * Enrols a user in a course by posting course, user, optional batch, token and free flag to the
 * Add2StudyShop path under a caller-supplied base URL. request builds the parameter table, runs it
 * through SmartMoocHttpClient with the private request package, stamps the response with the
 * request time, and lets the response package parse the body. On success the response holds a
 * message, with a fixed default used when the server sends none.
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

public class CourseAdd2StudyShopTask {


    /**
     * 请求数据 地址处理
     *
     * @param url
     * @param userUid
     * @param batchId
     * @param courseId
     * @param newvToken
     * @param isFree
     * @return CourseAdd2StudyShopResponse 返回对象
     */
    public CourseAdd2StudyShopResponse request(String url, String userUid, String batchId, String courseId, String newvToken, boolean isFree) {
        try {
            Hashtable<String, Object> params = new Hashtable<String, Object>(1);
            params.put("courseId", URLEncoder.encode(courseId, "utf-8"));
            params.put("userUid", URLEncoder.encode(userUid, "utf-8"));
            // An empty batchId leaves the key out entirely, while a null one is not "" and so is
            // still passed to the encoder.
            if (!"".equals(batchId)) {
                params.put("batchId", URLEncoder.encode(batchId, "utf-8"));
            }
            params.put("newvToken", URLEncoder.encode(newvToken, "utf-8"));
            // The boolean is sent as the text "true" or "false".
            params.put("isFree", URLEncoder.encode(String.valueOf(isFree), "utf-8"));
            params.put("sPlat", URLEncoder.encode("1", "utf-8"));
            params.put("iver", URLEncoder.encode("2.0", "utf-8"));
            RequestBean requestBean = new HttpRequestPackage();
            ResponsePackage<CourseAdd2StudyShopResponse> responsePackage = new CourseAdd2StudyShopResponsePackage();
            CourseAdd2StudyShopResponse response = new CourseAdd2StudyShopResponse();
            requestBean.setParams(params);
            SmartMoocHttpClient.request(requestBean, responsePackage, url);
            // Must come before parsing, since getResponseData compares this time with the reply's
            // timeStamp.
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

    public class CourseAdd2StudyShopResponse extends ResponseBean {
        private static final long serialVersionUID = -4462924155676817871L;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    private class CourseAdd2StudyShopResponsePackage implements ResponsePackage<CourseAdd2StudyShopResponse> {

        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(CourseAdd2StudyShopResponse responseBean) {
            if (data != null && data.length > 0) {
                try {
                    String result = new String(data);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String localRequestTime = responseBean.getTime();
                        responseBean.setErrorMsg(jsonObject.optString("errorMsg"));
                        String timeStamp = jsonObject.optString("timeStamp");
                        if (jsonObject.optBoolean("isSuccess") && localRequestTime.equals(timeStamp)) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            // ok is set before data is read, so a reply without "data" sets it
                            // true, then throws on the null object, and the catch sets it back to
                            // false.
                            responseBean.setOk(true);
                            // An empty or missing msg is replaced by the fixed message, so a
                            // successful response always carries a non-empty msg.
                            if (TextUtils.isEmpty(jsonData.optString("msg"))){
                                responseBean.setMsg("加入学习成功");
                            }else{
                                responseBean.setMsg(jsonData.optString("msg"));
                            }
                        } else {
                            responseBean.setOk(false);
                            responseBean.setErrorMsg(jsonObject.optString("errorMsg"));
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
            return url + "/api/MStudy/Add2StudyShop";
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }


}

/*
 * Fetches an exam paper: request URL-encodes the exam, user, lesson and token as UTF-8, sends them
 * to the attend-exam path under the given URL, and parses the reply into an ExamPaperResponse. The
 * parser copies errorMsg and sets ok from isSuccess, then keeps ok true only if the server's
 * timeStamp matches the request time, which is set on the response before parsing. Questions come
 * from the data.inkey array through EntityFactory.createOnlineExam. Either caught exception makes
 * request return null.
 */
package com.brinovo.smartmooc.httptask;

import android.text.TextUtils;

import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.ExamPageInfo;
import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;
import com.brinovo.smartmooc.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 *试卷详情
 */
public class ExamPaperTask {

    /**
     * Tag used when logging an AppException.
     */
    private String TAG = "ExamPaperTask";

    /**
     * url is the base URI; the fixed path is appended by HttpRequestPackage.getUrl.
     */
    public ExamPaperResponse request(String url,String examUid, String uid, String newvToken, String lessonId) {
        Hashtable<String, Object> params = null;

        try {
            params = new Hashtable<String, Object>(1);
            // Explicit UTF-8 encoding can throw UnsupportedEncodingException, which is caught
            // below; a null argument throws NullPointerException, which is not caught.
            params.put("examUid", URLEncoder.encode(examUid,"utf-8"));
            params.put("userUid", URLEncoder.encode(uid, "utf-8"));
            params.put("lessonId", URLEncoder.encode(lessonId, "utf-8"));
            params.put("newvToken", URLEncoder.encode(newvToken, "utf-8"));
            params.put("iver", URLEncoder.encode("1.0", "utf-8"));
            HttpRequestPackage requestPackage = new HttpRequestPackage();
            // 数据处理
            ResponsePackage responsePackage = new ExamPaperResponsePackage();
            // 服务器统一请求数据
            ExamPaperResponse appsHttpResponse = new ExamPaperResponse();
            requestPackage.setParams(params);
            // 开始请求
            SmartMoocHttpClient.request(requestPackage, responsePackage, url);
            // The time is copied before parsing because getResponseData compares it with the
            // reply's timeStamp.
            appsHttpResponse.setTime(requestPackage.getTime());
            responsePackage.getResponseData(appsHttpResponse);
            // A response is returned only when no exception occurred; both catch blocks fall
            // through to return null.
            return appsHttpResponse;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
            // The AppException is both printed and logged under TAG before null is returned.
            LogUtil.i(TAG, "AppException:" + e);

        }
        return null;
    }
	
	
    /**
     * 服务器返回数据
     */
    public class ExamPaperResponse extends ResponseBean {
        private static final long serialVersionUID = -4462924155676817871L;

        private ExamPageInfo onlineExamAndAnswer;
        private String msg;
        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
        
        public ExamPageInfo getOnlineExamAndAnswer() {
            return onlineExamAndAnswer;
        }

        public void setOnlineExamAndAnswer(ExamPageInfo onlineExamAndAnswer) {
            this.onlineExamAndAnswer = onlineExamAndAnswer;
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
            // A null url becomes the text "null" followed by /api/MExam/AttendExam.
            return new StringBuilder(String.valueOf(colleageUri)).append(
                    "/api/MExam/AttendExam").toString();
        }



        @Override
        public int getRequestType() {
            return 1;
        }
    }

    /**
     * 服务器统一返回数据
     */
    private class ExamPaperResponsePackage implements
            ResponsePackage<ExamPaperResponse> {

        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(
                ExamPaperResponse appsHttpResponse) {

            // An empty or missing body marks the response as failed.
            if (data != null && data.length > 0) {
                try {
                    String result = new String(data);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String localRequestTime = appsHttpResponse.getTime();
                        // errorMsg is copied for every parsed reply, before any success check.
                        appsHttpResponse
                                .setErrorMsg(jsonObject.optString("errorMsg"));
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        // ok mirrors isSuccess, and a timestamp mismatch below turns it false.
                        appsHttpResponse.setOk(isSuccess);
                        String timeStamp = jsonObject.optString("timeStamp");

                        // Both isSuccess and an exact timestamp match are needed; otherwise ok
                        // ends up false.
                        if (isSuccess && localRequestTime.equals(timeStamp)) {
                            // 获取数据
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            appsHttpResponse.setMsg(jsonData.optString("msg"));
                            // 创建实体
                            ExamPageInfo onlineExamAndAnswer = EntityFactory
                                    .createOnlineExam(jsonData
                                            .optJSONArray("inkey"));
                            // A null result leaves the earlier exam, null by default, in place
                            // while ok stays true.
                            if (onlineExamAndAnswer != null) {
                                appsHttpResponse
                                        .setOnlineExamAndAnswer(onlineExamAndAnswer);
                            }

                        } else {
                            appsHttpResponse.setOk(false);
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure, including a non-JSON body, marks the response as failed.
                    appsHttpResponse.setOk(false);

                }
            } else {
                appsHttpResponse.setOk(false);
            }

        }
    }

}

/*
 * Submits an exam answer sheet as a signed form POST. request URL-encodes each field into
 * name-value pairs and adds a millisecond timestamp and a random nonce. It then builds a SHA1 sign
 * from the raw values in descending key order plus a fixed trailing string, and sends everything
 * as a UTF-8 form entity to the submit path. The same timestamp is set on the ExamSubmitResponse
 * so the parser can check that the server echoes it, and the graded result is built from
 * data.inkey. An encoding or client exception makes request return null.
 */
package com.brinovo.smartmooc.httptask;

import android.text.TextUtils;

import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.ExamResultBean;
import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;
import com.brinovo.smartmooc.utils.RandomUtils;
import com.brinovo.smartmooc.utils.STextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 在线考试提交
 */
public class ExamSubmitTask {
    /**
     * 提交考试答卷，参数按键名倒序拼接后签名
     */
    public ExamSubmitResponse  request(String url,String userUid,String paperExamInfo,String userAnswer,String examArrangeUid,String paperTypeCode,String examGradeUid) {
        try {
            // Values are URL-encoded here, and UrlEncodedFormEntity encodes each pair again when
            // it builds the body; a null argument throws an uncaught NullPointerException.
            List<NameValuePair> kvs = new ArrayList<NameValuePair>();
            kvs.add(new BasicNameValuePair("examArrangeUid", URLEncoder
                    .encode(examArrangeUid, "utf-8")));
            kvs.add(new BasicNameValuePair("paperTypeCode", URLEncoder
                    .encode(paperTypeCode, "utf-8")));
            kvs.add(new BasicNameValuePair("userAnswer", URLEncoder
                    .encode(userAnswer, "utf-8")));
            kvs.add(new BasicNameValuePair("paperExamInfo", URLEncoder
                    .encode(paperExamInfo, "utf-8")));
            kvs.add(new BasicNameValuePair("examGradeUid", URLEncoder
                    .encode(examGradeUid, "utf-8")));
            // 时间戳
            String timeStamp = String.valueOf(System.currentTimeMillis());
            kvs.add(new BasicNameValuePair("timeStamp", URLEncoder.encode(
                    timeStamp, "utf-8")));
            // A fresh random nonce goes into both the form and the signature.
            String nonce = RandomUtils.getRandomString();
            kvs.add(new BasicNameValuePair("nonce", URLEncoder.encode(nonce,
                    "utf-8")));
            kvs.add(new BasicNameValuePair("iver", URLEncoder.encode("1.0", "utf-8")));

            // The reversed comparator orders keys from high to low: userAnswer, timeStamp,
            // paperTypeCode, paperExamInfo, nonce, iver, examGradeUid, examArrangeUid.
            Map<String,String> treeMap = new TreeMap<String,String>(new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return rhs.compareTo(lhs);
                }
            });
            // The signature uses the raw, unencoded values, not the encoded ones sent in the form.
            treeMap.put("examArrangeUid", examArrangeUid);
            treeMap.put("paperTypeCode", paperTypeCode);
            treeMap.put("userAnswer", userAnswer);
            treeMap.put("paperExamInfo", paperExamInfo);
            treeMap.put("examGradeUid", examGradeUid);
            treeMap.put("timeStamp", timeStamp);
            treeMap.put("nonce", nonce);
            treeMap.put("iver", "1.0");
            StringBuilder strSign = new StringBuilder();
            Iterator it = treeMap.keySet().iterator();
            // Only the values are concatenated, with no keys or separators, e.g. answer "A", time
            // "1700", … ends as "A1700…".
            while (it.hasNext()) {
                String myKey = (String) it.next();
                strSign.append(treeMap.get(myKey));
            }
            // A fixed string is appended after the last value before hashing.
            strSign.append("YOUR_SIGN_SECRET");
            // The sign field itself is not in the signed map, so adding it does not change the
            // hash.
            kvs.add(new BasicNameValuePair("sign", STextUtils.SHA1(strSign
                    .toString())));
            // The body charset is UTF-8; this constructor can throw UnsupportedEncodingException,
            // which is caught below.
            HttpEntity entity = new UrlEncodedFormEntity(kvs, "utf-8");

            // 请求定义
            HttpRequestPackage requestPackage =  new HttpRequestPackage(entity);
            // 数据处理
            ResponsePackage responsePackage = new ExamSubmitResponsePackage();
            // 服务器统一请求数据
            ExamSubmitResponse appsHttpResponse = new ExamSubmitResponse();
            // 开始请求
            SmartMoocHttpClient.request(requestPackage, responsePackage,
                    url);
            // The signed timestamp is used here instead of the request package's time, so the
            // reply check compares against the value actually sent.
            appsHttpResponse.setTime(timeStamp);
            responsePackage.getResponseData(appsHttpResponse);
            return appsHttpResponse;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }
        
        // Reached only after an encoding error or an AppException, both printed first.
        return null;
    }

    /**
     * 服务器返回数据
     */
    public class ExamSubmitResponse extends ResponseBean {
        private static final long serialVersionUID = -4462924155676817871L;

        private ExamResultBean examResultBean;
        private String msg;
        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
        
        public ExamResultBean getExamResultBean() {
            return examResultBean;
        }

        public void setExamResultBean(ExamResultBean examResultBean) {
            this.examResultBean = examResultBean;
        }
    }

    /**
     * 服务器统一请求数据
     */
    private class HttpRequestPackage extends RequestBean {
        /**
         * Form body supplied at construction and returned as the POST entity.
         */
        private HttpEntity entity = null;
        
        public HttpRequestPackage(HttpEntity entity) {
            super();
            this.entity = entity;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return entity;
        }

        @Override
        public String getUrl(String colleageUri) {
            return new StringBuilder(String.valueOf(colleageUri)).append(
                    "/api/MExam/SubmitExamPaper").toString();
        }

        @Override
        public int getRequestType() {
            // Type 2, paired with the form entity, unlike the tasks in this package that return 1
            // with a null entity.
            return 2;
        }
    }

    /**
     * 服务器统一返回数据
     */
    private class ExamSubmitResponsePackage implements
            ResponsePackage<ExamSubmitResponse> {

        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(
                ExamSubmitResponse appsHttpResponse) {
            
            // A missing or empty body marks the submission as failed.
            if (data != null && data.length > 0) {
                try {
                    String result = new String(data);
                    if(!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        
                        String localRequestTime = appsHttpResponse.getTime();
                        // errorMsg is copied from every parsed reply before the success checks.
                        appsHttpResponse.setErrorMsg(jsonObject.optString("errorMsg"));
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        // ok first mirrors isSuccess. A timestamp mismatch turns it false and
                        // skips msg and the result.
                        appsHttpResponse.setOk(isSuccess);
                        String timeStamp = jsonObject.optString("timeStamp");
                        
                        // The submission counts as successful only when isSuccess is true and the
                        // timeStamp equals the signed time exactly.
                        if(isSuccess && localRequestTime.equals(timeStamp)) {
                            // 获取数据
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            appsHttpResponse.setOk(true);
                            appsHttpResponse.setMsg(jsonData.optString("msg"));
                            // 创建实体
                            ExamResultBean data = EntityFactory.getExamResult(jsonData.optJSONObject("inkey"));
                            if(data != null) {
                                appsHttpResponse.setExamResultBean(data);
                            }
                        } else {
                            appsHttpResponse.setOk(false);
                        }
                    }    
                    
                } catch (Exception e) {
                    // Any parsing error marks the submission as failed.
                    appsHttpResponse.setOk(false);
                }
            } else {
                appsHttpResponse.setOk(false);
            }
        }
    }

}

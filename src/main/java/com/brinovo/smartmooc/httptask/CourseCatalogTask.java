/*
 * Fetches the lesson catalogue of a course from the GetCourseLesson path under a caller-supplied
 * base URL, with or without the user's uid. Both request overloads build a parameter table, run it
 * through SmartMoocHttpClient with the private request package, copy the request time onto the
 * response, and then let the response package parse the body bytes. A successful reply whose
 * timestamp matches fills msg and a list of CourseCatalogBean made by EntityFactory. Any other
 * reply leaves ok false.
 */
package com.brinovo.smartmooc.httptask;

import android.text.TextUtils;

import com.brinovo.smartmooc.entity.CourseCatalogBean;
import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class CourseCatalogTask {

    /**
     * 请求数据 地址处理
     * @param url 完整的服务器地址
     * @param courseId
     * @param userUid
     * @return CourseCatalogResponse 返回对象
     */
    public CourseCatalogResponse request(String url, String courseId, String userUid) {
        try {
            Hashtable<String, Object> params = new Hashtable<String, Object>(1);
            params.put("courseId", URLEncoder.encode(courseId, "utf-8"));
            params.put("sPlat", URLEncoder.encode("1", "utf-8"));
            params.put("iver", URLEncoder.encode("1.0", "utf-8"));
            // This call uses the one-argument URLEncoder.encode, which encodes with the platform
            // default charset rather than the explicit "utf-8" used for the other fields.
            params.put("userUid", URLEncoder.encode(userUid));
            RequestBean requestBean = new HttpRequestPackage();
            ResponsePackage<CourseCatalogResponse> responsePackage = new CourseCatalogResponsePackage();
            CourseCatalogResponse response = new CourseCatalogResponse();
            requestBean.setParams(params);
            SmartMoocHttpClient.request(requestBean, responsePackage, url);
            // Must come before getResponseData, which compares this time with the timeStamp the
            // server sends back.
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

    /**
     * 请求数据 地址处理
     * @param url 完整的服务器地址
     * @param courseId
     * @return CourseCatalogResponse 返回对象
     */
    public CourseCatalogResponse request(String url, String courseId) {
        try {
            Hashtable<String, Object> params = new Hashtable<String, Object>(1);
            params.put("courseId", URLEncoder.encode(courseId, "utf-8"));
            params.put("sPlat", URLEncoder.encode("1", "utf-8"));
            params.put("iver", URLEncoder.encode("1.0", "utf-8"));
            RequestBean requestBean = new HttpRequestPackage();
            ResponsePackage<CourseCatalogResponse> responsePackage = new CourseCatalogResponsePackage();
            CourseCatalogResponse response = new CourseCatalogResponse();
            requestBean.setParams(params);
            SmartMoocHttpClient.request(requestBean, responsePackage, url);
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



    /**
     * catalogBeans stays null unless a successful reply produced a non-null list, so callers
     * should check it even when ok is true.
     */
    public class CourseCatalogResponse extends ResponseBean {
        private static final long serialVersionUID = -4462924155676817871L;
        private String msg;
        private List<CourseCatalogBean> catalogBeans;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<CourseCatalogBean> getCatalogBeans() {
            return catalogBeans;
        }

        public void setCatalogBeans(List<CourseCatalogBean> catalogBeans) {
            this.catalogBeans = catalogBeans;
        }
    }

    private class CourseCatalogResponsePackage implements ResponsePackage<CourseCatalogResponse> {

        private byte[] data;

        @Override
        public void setContext(byte[] data) {
            this.data = data;
        }

        @Override
        public void getResponseData(CourseCatalogResponse responseBean) {
            if (data != null && data.length > 0) {
                try {
                    String result = new String(data);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String localRequestTime = responseBean.getTime();
                        responseBean.setErrorMsg(jsonObject.optString("errorMsg"));
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        // ok is true, and msg and the catalogue are filled, only when isSuccess
                        // holds and the timestamps agree.
                        String timeStamp = jsonObject.optString("timeStamp");
                        responseBean.setOk(isSuccess && localRequestTime.equals(timeStamp));
                        if (isSuccess && localRequestTime.equals(timeStamp)) {
                            // When "data" is missing, optJSONObject returns null, the next line
                            // throws, and the catch resets ok to false after it was set true
                            // above.
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            responseBean.setMsg(jsonData.optString("msg"));
                            // optJSONArray returns null when "inkey" is absent; a null list from
                            // the factory leaves catalogBeans untouched rather than setting it to
                            // null.
                            List<CourseCatalogBean> catalogBeans = EntityFactory.parseToCourseCatalogBeans(jsonData.optJSONArray("inkey"));
                            if (catalogBeans != null){
                                responseBean.setCatalogBeans(catalogBeans);
                            }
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
            // Appends the endpoint path to the base URL the caller passes to either request
            // overload.
            return url + "/api/MStudy/GetCourseLesson";
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }

}

/*
 * Searches colleges by text on the server domain stored in SmartMoocCache and turns the reply into
 * a list of CollegesInfo. request fills a parameter table, passes it to SmartMoocHttpClient with
 * the private request package, copies the request time onto the response, and then lets the
 * response package parse the body bytes it holds. The reply is accepted only when it reports
 * success and echoes the same timestamp that was sent. Any exception thrown in request makes it
 * return null.
 */
package com.brinovo.smartmooc.httptask;

import android.content.Context;
import android.text.TextUtils;

import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.RequestBean;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.network.ResponsePackage;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollegesGetHttpTask {

    private Context mContext;

    public CollegesGetHttpTask(Context context) {
        mContext = context;
    }

    /**
     * A null searchMsg makes URLEncoder.encode throw, and that exception is caught below and
     * turned into a null result.
     */
    public GetCollegesHttpResponse request(String searchMsg) {
        GetCollegesHttpResponse response;
        try {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("iver", URLEncoder.encode("2.0", "UTF-8"));
            // methodName selects the operation on the common handler URL; APIClient also leaves
            // this key out of its sign input.
            params.put("methodName", URLEncoder.encode("GetColleges", "UTF-8"));
            params.put("searchParams", URLEncoder.encode(searchMsg, "UTF-8"));
            RequestBean requestBean = new HttpRequestPackage();
            ResponsePackage<GetCollegesHttpResponse> responsePackage = new HttpResponsePackage();
            response = new GetCollegesHttpResponse();
            requestBean.setParams(params);
            SmartMoocHttpClient.request(requestBean, responsePackage, "");
            // Must come before getResponseData, which compares this time with the server's
            // timeStamp; without it the comparison cannot succeed.
            response.setTime(requestBean.getTime());
            responsePackage.getResponseData(response);
        } catch (Exception e) {
            response = null;
        }
        return response;
    }

    public class GetCollegesHttpResponse extends ResponseBean {
        private static final long serialVersionUID = -4462924038576817871L;
        private List<CollegesInfo> collegesInfo;

        public List<CollegesInfo> getCollegesInfo() {
            return collegesInfo;
        }

        public void setCollegesInfo(List<CollegesInfo> collegesInfo) {
            this.collegesInfo = collegesInfo;
        }
    }

    private class HttpRequestPackage extends RequestBean {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        /**
         * Ignores its argument and always uses the cached domain, which is why request passes an
         * empty string.
         */
        @Override
        public String getUrl(String url) {
            return SmartMoocCache.getServerDomain(mContext) + "/mobile/SmartMoocCommonHandler.ashx";
        }

        @Override
        public int getRequestType() {
            return 1;
        }
    }

    private class HttpResponsePackage implements ResponsePackage<GetCollegesHttpResponse> {

        private byte[] data;

        public void setContext(byte[] data) {
            this.data = data;
        }

        /**
         * Sets ok to true only when isSuccess holds, the timestamps match, data is present and
         * inkey is a non-empty array. An exception while parsing is swallowed without calling
         * setOk, so ok keeps whatever value it already had.
         */
        public void getResponseData(GetCollegesHttpResponse appsHttpResponse) {
            if (data != null && data.length > 0) {
                try {
                    String result = new String(data);
                    LogUtil.d("NetHelper", result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean isSuccess = jsonObject.optBoolean("isSuccess");
                        String localRequestTime = appsHttpResponse.getTime();
                        String returnTime = jsonObject.optString("timeStamp");
                        if (isSuccess && localRequestTime.equals(returnTime)) {
                            if(!jsonObject.isNull("data")){
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                // An empty inkey array sets ok to false, so a search that finds
                                // nothing looks the same to the caller as a failed one.
                                if(!jsonData.isNull("inkey")&&jsonData.getJSONArray("inkey").length() > 0){
                                    JSONArray jsArray = jsonData.getJSONArray("inkey");
                                    List<CollegesInfo> collegesInfo  = new EntityFactory(mContext).createColleges(jsArray);
                                    appsHttpResponse.setOk(true);
                                    appsHttpResponse.setCollegesInfo(collegesInfo);
                                }else{
                                    appsHttpResponse.setOk(false);
                                }
                            }else{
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

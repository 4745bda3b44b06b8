/*
 * Base for request parameter holders: subclasses fill mParams, and getGetRequestParams turns it
 * into a query string that ends with a sign value. Each build stamps the current time, a random
 * nonce and a platform flag into mParams and into the fields returned by getTime and getNonce, so
 * those getters reflect the latest build. getSettings picks connection and socket timeouts by
 * network type.
 */
package com.brinovo.smartmooc.entity;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.network.RequestPackage;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.RandomUtils;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SortByXdesc;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * 请求参数 基础类
 */
public abstract class RequestBean implements RequestPackage {
    // 请求参数
    protected Hashtable<String, Object> mParams;
    // 标示当前请求的时间
    protected String currentTimeMillis;
    // 唯一的随机数验证
    protected String nonce;

    // get方式参数
    @Override
    public String getGetRequestParams() {
        if (null == mParams || mParams.size() < 0) {
            return "";
        }

        StringBuilder params = new StringBuilder();
        // 时间戳
        currentTimeMillis = String.valueOf(System.currentTimeMillis());
        // 唯一的随机数验证
        nonce = RandomUtils.getRandomNumber();
        // These three entries overwrite earlier values on each call, so a reused bean gets a fresh
        // timestamp and nonce every time.
        mParams.put("timeStamp", URLEncoder.encode(currentTimeMillis));
        mParams.put("nonce", URLEncoder.encode(nonce));
        mParams.put("sPlat", URLEncoder.encode("1"));

        Set<String> keys = mParams.keySet();

        StringBuilder sb = new StringBuilder();
        List<String> keys_caculation = new ArrayList<String>();
        // inputStream, methodName and myvoiceTime are left out of the signature but still appear
        // in the query string built below.
        for (String key : keys) {
            // 这些参数不参与签名
            if (!(key.equalsIgnoreCase("inputStream")
                  || key.equalsIgnoreCase("methodName") || key
                    .equalsIgnoreCase("myvoiceTime"))) {
                keys_caculation.add(key);
            }
        }
        // 按键排序后拼接参数值，再加上密钥计算签名
        Collections.sort(keys_caculation, new SortByXdesc());
        for (String key : keys_caculation) {
            Object myKey = mParams.get(key);
            // Values are URL-decoded before they are joined, so the three encoded entries sign in
            // plain form; keys are not part of the signed text.
            String key_caculation = URLDecoder.decode(String.valueOf(myKey));
            sb.append(key_caculation);
        }
        sb.append("SIGN_SECRET_PLACEHOLDER");

        // Walks the unsorted key set, so pair order follows the Hashtable and not the signing
        // order; values are appended as stored.
        for (String key : keys) {
            params.append(key).append("=").append(mParams.get(key))
                    .append("&");
        }
        // Drops the trailing '&'; mParams cannot be empty here because the three entries were just
        // added.
        params.deleteCharAt(params.length() - 1);
        // Example: with only userId=7 set, the result is four key=value pairs in Hashtable order,
        // then &sign= and the SHA1 of the sorted, decoded values plus the suffix.
        params.append("&").append("sign").append("=").append(STextUtils.SHA1(sb.toString()));
        return params.toString();
    }

    public Hashtable<String, Object> getParams() {
        return mParams;
    }

    public void setParams(Hashtable<String, Object> mParams) {
        this.mParams = mParams;
    }

    // 标示当前请求的时间
    public void setTime(String time_current) {
        currentTimeMillis = time_current;
    }

    // 标示当前请求的时间
    @Override
    public String getTime() {
        return currentTimeMillis;
    }

    // 随机验证码
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    // 随机验证码
    @Override
    public String getNonce() {
        return nonce;
    }

    // 设置头部
    @Override
    public Hashtable<String, String> getRequestHeaders() {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        return headers;
    }

    @Override
    public Hashtable<String, Object> getSettings() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        String networkType = NetWorkUtil.getNetworkType(AppContext.getInstance());
        // Only the exact string wifi gets 20000 for both timeouts; any other network type gets
        // 26000.
        if ("wifi".equals(networkType)) {
            params.put("conn-timeout", 20000);
            params.put("socket-timeout", 20000);
        } else {
            params.put("conn-timeout", 26000);
            params.put("socket-timeout", 26000);
        }
        return params;
    }
}

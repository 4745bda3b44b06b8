/*
 * Reports a completed order to the server's order callback endpoint and returns the result as a
 * ResultDesc. Each OrderCallBean field is URL-encoded under its parameter name, and BaseRemote's
 * getRemoteData performs the request.
 */
package com.brinovo.smartmooc.remote;

import android.content.Context;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.entity.OrderCallBean;
import com.brinovo.smartmooc.http.ResultDesc;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class payRemote extends BaseRemote {
	public payRemote(Context _context) {
		super(_context);
	}
	
	/**
	 * 订单回调
	 * 
	 * @param _orderCallBean
	 *            订单信息
	 * @return
	 */
	public ResultDesc OrderCallBackLocal(OrderCallBean _orderCallBean) {
		ResultDesc resultDesc = null;		
		String URL = AppContext.SERVER_HOST + "/api/MOrder/OrderCallBackLocal";
		List<NameValuePair> parPairs = new ArrayList<NameValuePair>();
		// Values go through the one-argument URLEncoder.encode, which uses the platform default
		// charset. A null getter result throws here, before any request is sent.
		parPairs.add(new BasicNameValuePair("moocsite", URLEncoder.encode(_orderCallBean.getMoocsite())));
		parPairs.add(new BasicNameValuePair("no", URLEncoder.encode(_orderCallBean.getNo())));
		parPairs.add(new BasicNameValuePair("orderNo", URLEncoder.encode(_orderCallBean.getOrderNo())));
		parPairs.add(new BasicNameValuePair("orderTitle", URLEncoder.encode(_orderCallBean.getOrderTitle())));
		parPairs.add(new BasicNameValuePair("amount", URLEncoder.encode(_orderCallBean.getAmount())));
		parPairs.add(new BasicNameValuePair("userName", URLEncoder.encode(_orderCallBean.getUserName())));
		parPairs.add(new BasicNameValuePair("payEmail", URLEncoder.encode(_orderCallBean.getPayEmail())));

		resultDesc = getRemoteData(URL, parPairs);
		// If getRemoteData returned null, this call throws. The catch then replaces the result
		// with a new ResultDesc whose error message comes from ExceptionCode, and any other
		// exception from isSuccess is handled the same way.
		try {
			resultDesc.isSuccess();
		} catch (Exception e) {
			resultDesc = new ResultDesc();
			resultDesc.setErrorMsg(ExceptionCode(e));
		}
		return resultDesc;
	}
}

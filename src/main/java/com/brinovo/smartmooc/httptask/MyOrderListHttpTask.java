/*
 * Requests one page of the user's orders from a college server and parses the JSON reply into
 * MyOrderInfo objects. It reuses MyCourseTask's GET request package and its byte-collecting
 * response package. It applies the same success, timestamp and data checks before filling the list
 * and the page count.
 */
package com.brinovo.smartmooc.httptask;

import com.brinovo.smartmooc.entity.EntityFactory;
import com.brinovo.smartmooc.entity.MyOrderInfo;
import com.brinovo.smartmooc.entity.ResponseBean;
import com.brinovo.smartmooc.exception.AppException;
import com.brinovo.smartmooc.network.SmartMoocHttpClient;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's orders of one status ("paid" or "created").
 */
public class MyOrderListHttpTask {

	/** Returns null when the server cannot be reached. */
	public MyOrderListHttpResponse request(String userUid, String type, String token, Integer pageIndex,
			int pageSize, String colleageUri) {
		MyOrderListHttpResponse response = new MyOrderListHttpResponse();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		try {
			params.put("iver", "1.0");
			params.put("userUid", URLEncoder.encode(userUid == null ? "" : userUid, "utf-8"));
			// The order status goes out under the key status; like the id and the token, a null
			// value is sent as an empty string because Hashtable rejects nulls.
			params.put("status", URLEncoder.encode(type == null ? "" : type, "utf-8"));
			params.put("newvToken", URLEncoder.encode(token == null ? "" : token, "utf-8"));
			// A null pageIndex falls back to page 1. For example, request(uid, "paid", token,
			// null, 10, uri) sends pageIndex "1" and pageSize "10".
			params.put("pageIndex", String.valueOf(pageIndex == null ? 1 : pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
			String url = colleageUri + "/api/MOrder/GetMyOrders";
			MyCourseTask.HttpRequestPackage requestPackage = new MyCourseTask.HttpRequestPackage(url);
			requestPackage.setParams(params);
			MyCourseTask.HttpResponsePackage responsePackage = new MyCourseTask.HttpResponsePackage();
			SmartMoocHttpClient.request(requestPackage, responsePackage, url);
			JSONObject json = new JSONObject(new String(responsePackage.data, "UTF-8"));
			response.setSuccess(json.optBoolean("isSuccess"));
			response.setErrorMsg(json.optString("errorMsg"));
			JSONObject data = json.optJSONObject("data");
			// Unlike MyCourseTask there is no msg field; when these checks fail, only errorMsg
			// carries the server's text, and the order list stays null.
			if (response.isSuccess() && requestPackage.getTime().equals(json.optString("timeStamp")) && data != null) {
				JSONArray inkey = data.optJSONArray("inkey");
				response.setTotalPageNum(data.optInt("totalPageNum"));
				response.setMyOrderInfo(EntityFactory.getMyOrderInfoList(inkey == null ? new JSONArray() : inkey));
				response.setOk(true);
			}
		} catch (AppException e) {
			return null;
		} catch (Exception e) {
			response.setOk(false);
		}
		return response;
	}

	/**
	 * This is an inner, non-static class, so each response keeps a reference to the task that
	 * created it.
	 */
	public class MyOrderListHttpResponse extends ResponseBean {
		private static final long serialVersionUID = 1L;
		private int totalPageNum;
		private List<MyOrderInfo> myOrderInfo;

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}

		/** Null when the page is empty. */
		public List<MyOrderInfo> getMyOrderInfo() {
			return myOrderInfo;
		}

		public void setMyOrderInfo(List<MyOrderInfo> myOrderInfo) {
			this.myOrderInfo = myOrderInfo;
		}
	}
}

package com.brinovo.smartmooc.http;

/**
 * Outcome of a remote call: success flag, the parsed payload (its type depends on the call),
 * the error text shown to the user and the page count of list calls.
 */
public class ResultDesc {

	private boolean success;

	private Object data;

	private String errorMsg;

	private int totalPageNum;

	public ResultDesc() {
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getTotalPageNum() {
		return totalPageNum;
	}

	public void setTotalPageNum(int totalPageNum) {
		this.totalPageNum = totalPageNum;
	}
}

// Small working replacement for xUtils 2's HttpException, written from the app's calls: the error handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status code, or 0 when the request failed before a reply arrived. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}

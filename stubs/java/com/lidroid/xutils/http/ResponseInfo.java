// Small working replacement for xUtils 2's ResponseInfo, written from the app's calls: carries the result of a request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	/** The body text for send, the written File for download. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

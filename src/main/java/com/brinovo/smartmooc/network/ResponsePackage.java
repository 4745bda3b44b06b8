/*
 * Receives a response body as raw bytes through setContext, and a typed result through
 * getResponseData.
 */
package com.brinovo.smartmooc.network;

public interface ResponsePackage<T> {
	public void getResponseData(T contextResult);

	public void setContext(byte[] contextArray);
}

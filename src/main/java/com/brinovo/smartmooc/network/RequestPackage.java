/*
 * Describes one HTTP request for SmartMoocHttpClient: target URL, GET query string or POST body,
 * headers, timeout settings and request type.
 */
package com.brinovo.smartmooc.network;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public interface RequestPackage {
	
	/**
	 * SmartMoocHttpClient sends any request type other than TYPE_GET as a POST.
	 */
	public final static int TYPE_GET = 1;
	public final static int TYPE_POST = 2;
	
	String getTime();
	String getNonce();
	String getUrl(String url);
	String getGetRequestParams();
	HttpEntity getPostRequestEntity();
	Hashtable<String, String> getRequestHeaders();
	Hashtable<String, Object> getSettings();
	int getRequestType();
}

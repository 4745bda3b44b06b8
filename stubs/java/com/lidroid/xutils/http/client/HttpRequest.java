// Small working replacement for xUtils 2's HttpRequest, written from the app's calls: only the method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}

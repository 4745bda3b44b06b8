package com.brinovo.smartmooc.exception;

/**
 * Failure of a server request: an HTTP status other than 200 (TYPE_HTTP), an I/O or connection
 * problem (TYPE_NETWORK) or any other runtime error while requesting (TYPE_RUN).
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_HTTP = 1;
	public static final int TYPE_NETWORK = 2;
	public static final int TYPE_RUN = 3;

	private final int type;
	private final int code;

	private AppException(int type, int code, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
		this.code = code;
	}

	public static AppException http(int statusCode) {
		return new AppException(TYPE_HTTP, statusCode, "HTTP status " + statusCode, null);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, "network error: " + e, e);
	}

	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, "run error: " + e, e);
	}

	public int getType() {
		return type;
	}

	/**
	 * The HTTP status for TYPE_HTTP, otherwise 0.
	 */
	public int getCode() {
		return code;
	}
}

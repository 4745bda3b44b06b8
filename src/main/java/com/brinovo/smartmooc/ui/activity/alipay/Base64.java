package com.brinovo.smartmooc.ui.activity.alipay;

/**
 * Standard Base64 for the RSA keys and signatures of the Alipay signing code: decoding skips
 * line breaks and other non-alphabet characters, encoding writes one line.
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] decode(String s) {
		return s == null ? null : android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return data == null ? null : android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

package com.brinovo.smartmooc.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Text helpers: password encoding, request signing, URL names and numbering.
 */
public class STextUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Key of AirEncode/AirDecode. The server decodes with the same key.
	 */
	private static final byte[] AIR_KEY = "MoocAirKey".getBytes(UTF8);

	private static final String[] CN_DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * Reversible password encoding (an obfuscation, not encryption), used for the password sent
	 * at login and register and for the cached password. Algorithm: take the UTF-8 bytes of the
	 * text, XOR byte i with byte (i mod 10) of the ASCII key "MoocAirKey", and encode the result
	 * with URL-safe Base64 ("-" and "_" instead of "+" and "/"), without "=" padding and without
	 * line breaks. A server decodes it with java.util.Base64.getUrlDecoder() followed by the same
	 * XOR. null gives "".
	 */
	public static String AirEncode(String plain) {
		if (plain == null) {
			return "";
		}
		return Base64.encodeToString(xor(plain.getBytes(UTF8)),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	/**
	 * Inverse of AirEncode. "" for null, empty or malformed input.
	 */
	public static String AirDecode(String encoded) {
		if (encoded == null || encoded.length() == 0) {
			return "";
		}
		try {
			return new String(xor(Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)), UTF8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static byte[] xor(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ AIR_KEY[i % AIR_KEY.length]);
		}
		return out;
	}

	/**
	 * SHA-1 of the UTF-8 bytes, as 40 lower-case hex digits.
	 */
	public static String SHA1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					(text == null ? "" : text).getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Name of the file a URL points to, without folders, query and extension: the theme zip
	 * "http://h/Upload/theme/c1.zip" gives "c1", used as the theme folder name under
	 * AppConst.dir_app. "" for null.
	 */
	public static String getUrlName(String url) {
		String name = NetworkUtils.getFileNameFromUrl(url);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Number of a blank in a fill-in question, n from 1: the circled digits ① to ⑳, then "(n)".
	 */
	public static String int2String(int n) {
		if (n >= 1 && n <= 20) {
			return String.valueOf((char) (0x2460 + n - 1));
		}
		return "(" + n + ")";
	}

	/**
	 * Chinese numeral of a 0-based big-question index: 0 gives "一", 9 gives "十", 10 gives
	 * "十一", 19 gives "二十". Indexes past 98 give the digits.
	 */
	public static String int2StringSub(int index) {
		int n = index + 1;
		if (n < 1 || n > 99) {
			return String.valueOf(n);
		}
		if (n < 10) {
			return CN_DIGITS[n];
		}
		int tens = n / 10, ones = n % 10;
		return (tens > 1 ? CN_DIGITS[tens] : "") + "十" + (ones > 0 ? CN_DIGITS[ones] : "");
	}
}

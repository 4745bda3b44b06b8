package com.brinovo.smartmooc.utils;

import java.util.Random;

/**
 * Nonces for signed requests.
 */
public class RandomUtils {

	private static final Random RANDOM = new Random();

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * A random number of 8 digits, as text.
	 */
	public static String getRandomNumber() {
		return String.valueOf(10000000 + RANDOM.nextInt(90000000));
	}

	/**
	 * 16 random letters and digits.
	 */
	public static String getRandomString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}

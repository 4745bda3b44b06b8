package com.brinovo.smartmooc;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

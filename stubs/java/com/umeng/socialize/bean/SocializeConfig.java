// Stand-in for the Umeng share SDK (not available here): accepts the app's calls and does nothing.
package com.umeng.socialize.bean;

public class SocializeConfig {
	public void removePlatform(SHARE_MEDIA... platforms) {
	}
}

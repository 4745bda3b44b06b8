// Stand-in for the Umeng share SDK (not available here): the type of share contents.
package com.umeng.socialize.media;

public interface UMediaObject {
	String getShareContent();
}

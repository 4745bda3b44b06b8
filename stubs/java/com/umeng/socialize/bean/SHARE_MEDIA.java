// Stand-in for the Umeng share SDK (not available here): the platform constants the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT
}

// Stand-in for the Umeng share SDK's WeChat content (not available here): holds the text it is given.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMediaObject;

public class WeiXinShareContent implements UMediaObject {
	private String content;

	public void setShareContent(String content) {
		this.content = content;
	}

	public String getShareContent() {
		return content;
	}
}

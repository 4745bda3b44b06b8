/*
 * Carries one flag telling whether WeiXin payment is open; it defaults to false.
 */
package com.brinovo.smartmooc.entity;

public class WeiXinPayRightBean {
	private boolean openWeiXin;

	public boolean isOpenWeiXin() {
		return openWeiXin;
	}

	public void setOpenWeiXin(boolean openWeiXin) {
		this.openWeiXin = openWeiXin;
	}

}

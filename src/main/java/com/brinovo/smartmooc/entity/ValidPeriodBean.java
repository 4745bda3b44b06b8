/*
 * Holds validity data: whether it has expired, the remaining days before expiry and a list of
 * InstalmentsBean batches, all through plain accessors. It is Serializable with version 1, so
 * instances keep their form only while that value is unchanged.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;
import java.util.List;

public class ValidPeriodBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasExpire; // 是否过期
	/**
	 * 过期剩余天数
	 */
	private int expireDays;
	private List<InstalmentsBean> batchList;
	public boolean isHasExpire() {
		return hasExpire;
	}
	public void setHasExpire(boolean hasExpire) {
		this.hasExpire = hasExpire;
	}
	public int getExpireDays() {
		return expireDays;
	}
	public void setExpireDays(int expireDays) {
		this.expireDays = expireDays;
	}
	public List<InstalmentsBean> getBatchList() {
		return batchList;
	}
	public void setBatchList(List<InstalmentsBean> batchList) {
		this.batchList = batchList;
	}

	
}

/*
 * Carries a course package's summary text, its total page count and the CourseBean list held in
 * inkey, each exposed through a plain getter and setter with no checks.
 */
package com.brinovo.smartmooc.entity;

import java.util.List;

public class CoursePackageDetailBean {
	private String packageSummary;//课程包简介
	private int totalPageNum;//总页数
	private List<CourseBean> inkey;
	
	public String getPackageSummary() {
		return packageSummary;
	}
	public void setPackageSummary(String packageSummary) {
		this.packageSummary = packageSummary;
	}
	public int getTotalPageNum() {
		return totalPageNum;
	}
	public void setTotalPageNum(int totalPageNum) {
		this.totalPageNum = totalPageNum;
	}
	public List<CourseBean> getInkey() {
		return inkey;
	}
	public void setInkey(List<CourseBean> inkey) {
		this.inkey = inkey;
	}
}

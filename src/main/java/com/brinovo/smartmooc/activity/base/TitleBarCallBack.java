/*
 * Callback interface with one no-argument notification and one that reports an integer page index.
 */
package com.brinovo.smartmooc.activity.base;

public interface TitleBarCallBack {
	public void packupCategory();
	
	public void myCoursePagerChanged(int index);
}

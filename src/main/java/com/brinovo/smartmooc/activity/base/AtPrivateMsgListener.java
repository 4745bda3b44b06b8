/*
 * Declares a single callback that hands one integer to the implementer.
 */
package com.brinovo.smartmooc.activity.base;

/**
 * 处理消息发出去的点击监听事件
 */
public interface AtPrivateMsgListener {
	public void atAction(int nameNumber);
}

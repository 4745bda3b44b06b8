/*
 * Order holder passed through a Parcel. writeToParcel writes the eight String fields in a fixed
 * order, and the private constructor used by CREATOR reads them back in the same order. Only id,
 * orderNo, title and amount have getters; targetId, createdTime, callbackUrl and desc can be set
 * and parcelled but not read here.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order: orderNo is the order number to pay, amount a decimal string.
 */
public class MyOrderInfo implements Parcelable {
	private String id;
	private String orderNo;
	private String targetId;
	private String title;
	private String createdTime;
	/**
	 * Kept as a String, so a decimal such as 0.10 is held exactly rather than rounded as a double
	 * would be.
	 */
	private String amount;
	private String callbackUrl;
	private String desc;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public MyOrderInfo() {
	}

	/**
	 * Must mirror writeToParcel; reading orderNo before id, for example, would swap the two values
	 * in the copy.
	 */
	private MyOrderInfo(Parcel in) {
		id = in.readString();
		orderNo = in.readString();
		targetId = in.readString();
		title = in.readString();
		createdTime = in.readString();
		amount = in.readString();
		callbackUrl = in.readString();
		desc = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(orderNo);
		dest.writeString(targetId);
		dest.writeString(title);
		dest.writeString(createdTime);
		dest.writeString(amount);
		dest.writeString(callbackUrl);
		dest.writeString(desc);
	}

	/**
	 * Parcelable needs this public static CREATOR field to rebuild instances.
	 */
	public static final Creator<MyOrderInfo> CREATOR = new Creator<MyOrderInfo>() {
		@Override
		public MyOrderInfo createFromParcel(Parcel source) {
			return new MyOrderInfo(source);
		}

		@Override
		public MyOrderInfo[] newArray(int size) {
			return new MyOrderInfo[size];
		}
	};
}

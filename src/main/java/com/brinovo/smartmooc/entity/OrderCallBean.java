/*
 * Carries the fields of a payment result as plain strings and moves them between Android
 * components as a Parcelable. The private Parcel constructor reads the nine strings in exactly the
 * order writeToParcel writes them. CREATOR hands that constructor to the platform when it unpacks
 * the object.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Payment result sent back to the college server.
 */
public class OrderCallBean implements Parcelable {
	private String moocsite;
	private String no;
	private String orderNo;
	private String orderTitle;
	private String amount;
	private String paymentType;
	private String notifyType;
	private String userName;
	private String payEmail;

	public String getMoocsite() {
		return moocsite;
	}
	public void setMoocsite(String moocsite) {
		this.moocsite = moocsite;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getOrderTitle() {
		return orderTitle;
	}
	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPayEmail() {
		return payEmail;
	}
	public void setPayEmail(String payEmail) {
		this.payEmail = payEmail;
	}

	public OrderCallBean() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them; adding, removing or reordering
	 * a field on one side but not the other shifts every later value into the wrong field.
	 */
	private OrderCallBean(Parcel in) {
		moocsite = in.readString();
		no = in.readString();
		orderNo = in.readString();
		orderTitle = in.readString();
		amount = in.readString();
		paymentType = in.readString();
		notifyType = in.readString();
		userName = in.readString();
		payEmail = in.readString();
	}

	@Override
	public int describeContents() {
		// Only strings are written and no file descriptors, so the content flag mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(moocsite);
		dest.writeString(no);
		dest.writeString(orderNo);
		dest.writeString(orderTitle);
		dest.writeString(amount);
		dest.writeString(paymentType);
		dest.writeString(notifyType);
		dest.writeString(userName);
		dest.writeString(payEmail);
	}

	/**
	 * The Parcelable contract requires this public static field; the platform looks it up to
	 * rebuild OrderCallBean objects and arrays from a Parcel.
	 */
	public static final Creator<OrderCallBean> CREATOR = new Creator<OrderCallBean>() {
		@Override
		public OrderCallBean createFromParcel(Parcel source) {
			return new OrderCallBean(source);
		}

		@Override
		public OrderCallBean[] newArray(int size) {
			return new OrderCallBean[size];
		}
	};
}

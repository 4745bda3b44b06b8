/*
 * Holds the signed-in user for one college in two roles. The @ITableName and @IColumn annotations
 * map it onto the tb_user table, while Parcelable and Serializable let the same object travel
 * between Android components or be written as a byte stream. The Parcel constructor and
 * writeToParcel must list the ten string fields in one fixed order, and CREATOR rebuilds objects
 * from that order.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartmooc.db.IColumn;
import com.brinovo.smartmooc.db.ITableName;

import java.io.Serializable;

/**
 * The logged-in user of a college. Stored in tb_user.
 */
@ITableName("tb_user")
public class UserInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	@IColumn("college_id")
	private String collegesId;
	@IColumn("user_uid")
	private String uid;
	@IColumn("user_loginname")
	private String loginName;
	@IColumn("user_uname")
	private String uName;
	@IColumn("user_avatar")
	private String avatar;
	@IColumn("user_email")
	private String email;
	@IColumn("user_sex")
	private String sex;
	@IColumn("user_newvtoken")
	private String newvToken;
	@IColumn("user_psw")
	private String passWord;
	private String loginMessage;

	public String getCollegesId() {
		return collegesId;
	}
	public void setCollegesId(String collegesId) {
		this.collegesId = collegesId;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getuName() {
		return uName;
	}
	public void setuName(String uName) {
		this.uName = uName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getNewvToken() {
		return newvToken;
	}
	public void setNewvToken(String newvToken) {
		this.newvToken = newvToken;
	}
	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	public String getLoginMessage() {
		return loginMessage;
	}
	public void setLoginMessage(String loginMessage) {
		this.loginMessage = loginMessage;
	}

	public UserInfo() {
	}

	/**
	 * Reads the ten strings in the same order writeToParcel writes them, collegesId first and
	 * loginMessage last; a field added to only one side shifts every later value.
	 */
	private UserInfo(Parcel in) {
		collegesId = in.readString();
		uid = in.readString();
		loginName = in.readString();
		uName = in.readString();
		avatar = in.readString();
		email = in.readString();
		sex = in.readString();
		newvToken = in.readString();
		passWord = in.readString();
		loginMessage = in.readString();
	}

	@Override
	public int describeContents() {
		// Only strings are written and no file descriptors, so the content flag mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(collegesId);
		dest.writeString(uid);
		dest.writeString(loginName);
		dest.writeString(uName);
		dest.writeString(avatar);
		dest.writeString(email);
		dest.writeString(sex);
		dest.writeString(newvToken);
		dest.writeString(passWord);
		dest.writeString(loginMessage);
	}

	/**
	 * The Parcelable contract requires this public static CREATOR; it turns a Parcel back into a
	 * UserInfo through the private constructor.
	 */
	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}

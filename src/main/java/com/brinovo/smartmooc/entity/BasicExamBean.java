/*
 * Holds six string fields for an exam (id, start and end time, a maximum number, a times count and
 * a name) and passes them between components as a Parcelable. Every value is kept as text, even
 * those that look numeric, so callers must parse them. The creator rebuilds an instance with the
 * no-argument constructor and the setters, reading in the order writeToParcel wrote.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicExamBean implements Parcelable{
	private String examUid;
	private String sTime;
	private String eTime;
	private String maxNum;
	private String examTimes;
	private String examName;
	
	public String getExamUid() {
		return examUid;
	}
	public void setExamUid(String examUid) {
		this.examUid = examUid;
	}
	public String getsTime() {
		return sTime;
	}
	public void setsTime(String sTime) {
		this.sTime = sTime;
	}
	public String geteTime() {
		return eTime;
	}
	public void seteTime(String eTime) {
		this.eTime = eTime;
	}
	public String getMaxNum() {
		return maxNum;
	}
	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}
	public String getExamTimes() {
		return examTimes;
	}
	public void setExamTimes(String examTimes) {
		this.examTimes = examTimes;
	}
	public String getExamName() {
		return examName;
	}
	public void setExamName(String examName) {
		this.examName = examName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in CREATOR.createFromParcel. A swapped pair
		// would silently exchange values; for example, sTime would receive eTime.
		dest.writeString(examUid);
		dest.writeString(sTime);
		dest.writeString(eTime);
		dest.writeString(maxNum);
		dest.writeString(examTimes);
		dest.writeString(examName);
	}
	
	public static final Parcelable.Creator<BasicExamBean> CREATOR=new Parcelable.Creator<BasicExamBean>() {
		@Override
		public BasicExamBean createFromParcel(Parcel source) {
			BasicExamBean bean=new BasicExamBean();
			bean.setExamUid(source.readString());
			bean.setsTime(source.readString());
			bean.seteTime(source.readString());
			bean.setMaxNum(source.readString());
			bean.setExamTimes(source.readString());
			bean.setExamName(source.readString());
			return bean;
		}
		
		@Override
		public BasicExamBean[] newArray(int size) {
			return new BasicExamBean[size];
		}
	};
}

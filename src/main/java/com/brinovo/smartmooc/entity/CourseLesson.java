/*
 * Holds one lesson's data (ids, title, type, length, uri, number, free flag, percent, size, batch
 * and con strings) so it can pass between Android components as a Parcelable or go through Java
 * serialization. writeToParcel writes the fields through a ParcelCompat wrapper. The private
 * Parcel constructor, reached via CREATOR, reads them back in the same sequence.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartmooc.ParcelCompat;

import java.io.Serializable;

public class CourseLesson implements Parcelable,Serializable{

	/**
	 * Fixed version number for Java serialization; changing it makes instances serialized before
	 * the change fail to deserialize.
	 */
	private static final long serialVersionUID = 2296402780945355224L;
	private String id;
	private String cId;
	private String title;
	private String type;
	private String len;
	private String uri;
	private int cNo;
	private boolean free;
	private int percent;
	private int size;
	private String batchId;
	private String con;
	

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLen() {
		return len;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getcNo() {
		return cNo;
	}

	public void setcNo(int cNo) {
		this.cNo = cNo;
	}
	
	
	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static Parcelable.Creator<CourseLesson> getCreator() {
		return CREATOR;
	}



	/**
	 * Android finds this static field by the name CREATOR to rebuild single instances and arrays
	 * from a Parcel; getCreator only returns it.
	 */
	public static final Parcelable.Creator<CourseLesson> CREATOR = new Parcelable.Creator<CourseLesson>(){

		@Override
		public CourseLesson createFromParcel(Parcel source) {
			return new CourseLesson(source);
		}

		@Override
		public CourseLesson[] newArray(int size) {
			return new CourseLesson[size];
		}
		
	};

	public CourseLesson() {
		
	}
	
	@Override
	public int describeContents() {
		// Returns 0, which reports no special contents such as file descriptors.
		return 0;
	}
	
	/**
	 * A Parcel stores no field names, so reads must follow writeToParcel's order exactly: six
	 * strings, cNo, free, percent, size, then con before batchId. Changing the order on one side
	 * only would shift every later value into the wrong field.
	 */
	private CourseLesson(Parcel in) {
		ParcelCompat pc = new ParcelCompat(in);
		this.id = pc.readString();
		this.cId = pc.readString();
		this.title = pc.readString();
		this.type = pc.readString();
		this.len = pc.readString();
		this.uri = pc.readString();
		this.cNo = pc.readInt();
		this.free = pc.readBoolean();
		this.percent = pc.readInt();
		this.size = pc.readInt();
		this.con = pc.readString();
		this.batchId = pc.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags is not consulted; every field is written each time.
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(id);
		pc.writeString(cId);
		pc.writeString(title);
		pc.writeString(type);
		pc.writeString(len);
		pc.writeString(uri);
		pc.writeInt(cNo);
		pc.writeBoolean(free);
		pc.writeInt(percent);
		pc.writeInt(size);
		pc.writeString(con);
		pc.writeString(batchId);

	}

}

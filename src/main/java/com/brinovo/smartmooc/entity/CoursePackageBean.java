/*
 * Package row that is both table-mapped through IColumn annotations and Parcelable. writeToParcel
 * writes the eight String fields in declaration order. The private Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartmooc.db.IColumn;
import com.brinovo.smartmooc.db.ITableName;

/**
 * A course package of the college. Cached in coursepackage.
 */
@ITableName("coursepackage")
public class CoursePackageBean implements Parcelable {
	@IColumn("college_id")
	private String collegeId;
	@IColumn("coursepackage_id")
	private String id;
	/**
	 * Held as one String with a setter only, so this class neither reads nor splits it.
	 */
	@IColumn("courseIds")
	private String courseIds;
	/**
	 * Prices and courseNum are Strings as set; using them as numbers requires parsing first.
	 */
	@IColumn("coursepackage_discountPrice")
	private String discountPrice;
	@IColumn("coursepackage_price")
	private String price;
	@IColumn("coursepackage_courseNum")
	private String courseNum;
	@IColumn("coursepackage_title")
	private String title;
	@IColumn("coursepackage_avatar")
	private String avatar;

	public void setCollegeId(String collegeId) {
		this.collegeId = collegeId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setCourseIds(String courseIds) {
		this.courseIds = courseIds;
	}
	public String getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCourseNum() {
		return courseNum;
	}
	public void setCourseNum(String courseNum) {
		this.courseNum = courseNum;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public CoursePackageBean() {
	}

	/**
	 * The order here must match writeToParcel exactly. A Parcel carries no field names, so
	 * swapping two reads would, for example, put the price into discountPrice.
	 */
	private CoursePackageBean(Parcel in) {
		collegeId = in.readString();
		id = in.readString();
		courseIds = in.readString();
		discountPrice = in.readString();
		price = in.readString();
		courseNum = in.readString();
		title = in.readString();
		avatar = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because only strings are written, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(collegeId);
		dest.writeString(id);
		dest.writeString(courseIds);
		dest.writeString(discountPrice);
		dest.writeString(price);
		dest.writeString(courseNum);
		dest.writeString(title);
		dest.writeString(avatar);
	}

	/**
	 * Android finds this public static field by the name CREATOR when unparcelling, so the name
	 * and modifiers must stay.
	 */
	public static final Creator<CoursePackageBean> CREATOR = new Creator<CoursePackageBean>() {
		@Override
		public CoursePackageBean createFromParcel(Parcel source) {
			return new CoursePackageBean(source);
		}

		@Override
		public CoursePackageBean[] newArray(int size) {
			// Returns an array of nulls of the requested size, for Parcel's array reading.
			return new CoursePackageBean[size];
		}
	};
}

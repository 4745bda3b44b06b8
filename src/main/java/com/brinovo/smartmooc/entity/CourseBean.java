/*
 * Holds one course's data: ids, name, thumbnail, teacher, price, learner count, descriptions,
 * ratings, teacher list, flags and validity details. Fields with @IColumn map to columns of the
 * table named by @ITableName; the rest exist only in memory, in parcels or in Java serialization.
 * writeToParcel writes 25 values through ParcelCompat, and CREATOR reads them back in the same
 * order, setting fields directly. isFree, checked and userID are not part of that sequence.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartmooc.ParcelCompat;
import com.brinovo.smartmooc.db.IColumn;
import com.brinovo.smartmooc.db.ITableName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程信息
 * 
 */
@ITableName("course")
public class CourseBean implements Parcelable, Serializable {

	private static final long serialVersionUID = 455894544555L;
	@IColumn("college_id")
	private String collegeId;// 学院id
	@IColumn("course_id")
	private String id;// MoocCourse id
	/**
	 * This is a String flag, not a boolean. It is neither parceled nor set by either
	 * multi-argument constructor, so it is null after a parcel round trip.
	 */
	@IColumn("course_isfree")
	private String isFree;// 是否收费
	@IColumn("course_name")
	private String cName;// 课程名
	@IColumn("course_thumbnail")
	private String avatar;// 课程图片
	@IColumn("course_teacher")
	private String tName;// 老师名
	/**
	 * Stored as a double and parceled with writeDouble/readDouble at the sixth position.
	 */
	@IColumn("course_price")
	private double price;// 课程价格
	@IColumn("course_learners")
	private int num;// 学习人数

	@IColumn("course_description")
	private String intro;// 课程描述
	@IColumn("course_createtime")
	private String createTime;// 课程创建时间

	private String goal;// 课程目标
	private String audiences;// 适用人群
	private String about;// 课程大纲
	private int rate;// 课程平均评分
	private int rateNum;//评分人数
	/**
	 * Parceled with writeList and rebuilt into a new ArrayList, so the unparceled list is a
	 * different object from the one written.
	 */
	private List<TeacherIntro> teacherIntros;// 教师信息
	/**
	 * Parceled as one byte: true becomes 1 and false becomes 0. Reading treats any non-zero byte
	 * as true.
	 */
	@IColumn("course_recommended")
	private boolean recommended;// 是否推荐
	private String hasAttended;// 是否已注册该课程
	private String hasFav;// 是否收藏该课程

	private String validateType;// 课程有效期类型
	private String validStatus;// MoocCourse batch 状态
	private String validatePeroid;// 课程有效期
	private boolean hasExpired;// 当前课程是否已过期
	/**
	 * This field is not parceled, so a course passed through a Parcel arrives with checked set to
	 * false.
	 */
	private boolean checked;// 是否被勾选
	private String type;//课程类型
	private String ftype;
	/**
	 * Not parceled and not set by any constructor; only setUserID fills it.
	 */
	private String userID;
	
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public String getCollegeId() {
		return collegeId;
	}

	public void setCollegeId(String collegeId) {
		this.collegeId = collegeId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String gettName() {
		return tName;
	}

	public void settName(String tName) {
		this.tName = tName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public String getAudiences() {
		return audiences;
	}

	public void setAudiences(String audiences) {
		this.audiences = audiences;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
	
	public int getRateNum() {
		return rateNum;
	}

	public void setRateNum(int rateNum) {
		this.rateNum = rateNum;
	}

	public List<TeacherIntro> getTeacherIntros() {
		return teacherIntros;
	}

	public void setTeacherIntros(List<TeacherIntro> teacherIntros) {
		this.teacherIntros = teacherIntros;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	public String getHasAttended() {
		return hasAttended;
	}

	public void setHasAttended(String hasAttended) {
		this.hasAttended = hasAttended;
	}

	public String getHasFav() {
		return hasFav;
	}

	public void setHasFav(String hasFav) {
		this.hasFav = hasFav;
	}

	/**
	 * Never returns null: a null batchId comes back as an empty string. For example, a bean from
	 * any constructor, none of which sets batchId, yields "".
	 */
	public String getBatchId() {
		return batchId==null?"":batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	/** 课程的batchId */
	private String batchId;

	public String getValidateType() {
		return validateType;
	}

	public void setValidateType(String validateType) {
		this.validateType = validateType;
	}

	public String getValidStatus() {
		return validStatus;
	}

	public void setValidStatus(String validStatus) {
		this.validStatus = validStatus;
	}

	public String getValidatePeroid() {
		return validatePeroid;
	}

	public void setValidatePeroid(String validatePeroid) {
		this.validatePeroid = validatePeroid;
	}

	public boolean isHasExpired() {
		return hasExpired;
	}

	public void setHasExpired(boolean hasExpired) {
		this.hasExpired = hasExpired;
	}
	
	

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	/**
	 * Prints only part of the state, ending at validateType. batchId, validStatus, validatePeroid,
	 * hasExpired, checked, type, ftype, isFree and userID are left out.
	 */
	@Override
	public String toString() {
		return "CourseBean [collegeId=" + collegeId + ", id=" + id + ", cName=" + cName + ", avatar=" + avatar
				+ ", tName=" + tName + ", price=" + price + ", num=" + num + ", intro=" + intro + ", createTime="
				+ createTime + ", goal=" + goal + ", audiences=" + audiences + ", about=" + about + ", rate=" + rate
				+ ", rateNum=" + rateNum + ", teacherIntros=" + teacherIntros + ",recommended=" + recommended
				+ ",hasAttended=" + hasAttended + ",hasFav=" + hasFav + ",validateType=" + validateType + "]";
	}

	public CourseBean() {
		super();
	}

	/**
	 * Sets only the eight listed fields; everything else keeps Java defaults (null, 0 or false).
	 * As a result, getBatchId returns "" and getTeacherIntros returns null.
	 */
	public CourseBean(String id, String cName, String avatar, String tName, double price, boolean recommended, boolean hasExpired, String type) {
		super();
		this.id = id;
		this.cName = cName;
		this.avatar = avatar;
		this.tName = tName;
		this.price = price;
		this.recommended = recommended;
		this.hasExpired=hasExpired;
		this.type=type;
		
	}

	/**
	 * The parameter order differs from the parcel order: recommended comes before teacherIntros
	 * here but after it in writeToParcel. This constructor leaves isFree, batchId, type, ftype,
	 * userID and checked at their defaults.
	 */
	public CourseBean(String collegeId, String id, String cName, String avatar, String tName, double price, int num,
			String intro, String createTime, String goal, String audiences, String about, int rate, int rateNum,boolean recommended,
			List<TeacherIntro> teacherIntros, String hasAttended, String hasFav, String validateType,
			String validStatus, String validatePeroid,boolean hasExpired) {
		super();
		this.collegeId = collegeId;
		this.id = id;
		this.cName = cName;
		this.avatar = avatar;
		this.tName = tName;
		this.price = price;
		this.num = num;
		this.intro = intro;
		this.createTime = createTime;
		this.goal = goal;
		this.audiences = audiences;
		this.about = about;
		this.rate = rate;
		this.rateNum = rateNum;
		this.teacherIntros = teacherIntros;
		this.recommended=recommended;
		this.hasAttended=hasAttended;
		this.hasFav=hasFav;
		this.validateType = validateType;
		this.validStatus = validStatus;
		this.validatePeroid = validatePeroid;
		this.hasExpired=hasExpired;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each value written here must be read at the same position in createFromParcel. Inserting
		// a field in only one place shifts every later read.
		ParcelCompat pc = new ParcelCompat(dest);
		pc.writeString(collegeId);
		pc.writeString(id);
		pc.writeString(cName);
		pc.writeString(avatar);
		pc.writeString(tName);
		pc.writeDouble(price);
		pc.writeInt(num);
		pc.writeString(intro);
		pc.writeString(createTime);
		pc.writeString(goal);
		pc.writeString(audiences);
		pc.writeString(about);
		pc.writeInt(rate);
		pc.writeInt(rateNum);
		pc.writeList(teacherIntros);
		// Booleans go out as one byte, 1 or 0, and the read side matches this with readByte() !=
		// 0.
		pc.writeByte((byte) (recommended?1:0));
		pc.writeString(hasAttended);
		pc.writeString(hasFav);
		pc.writeString(batchId);
		pc.writeString(validateType);
		pc.writeString(validStatus);
		pc.writeString(validatePeroid);
		pc.writeByte((byte) (hasExpired?1:0));
		pc.writeString(type);
		pc.writeString(ftype);
	}

	public static final Creator<CourseBean> CREATOR = new Creator<CourseBean>() {

		@Override
		public CourseBean createFromParcel(Parcel source) {
			// Starts from the no-argument constructor and assigns private fields directly, which
			// the anonymous creator can do because it is nested in CourseBean. Fields not read
			// below, such as checked and userID, keep their defaults.
			CourseBean courseBean = new CourseBean();
			courseBean.collegeId = source.readString();
			courseBean.id = source.readString();
			courseBean.cName = source.readString();
			courseBean.avatar = source.readString();
			courseBean.tName = source.readString();
			courseBean.price = source.readDouble();
			courseBean.num = source.readInt();
			courseBean.intro = source.readString();
			courseBean.createTime = source.readString();
			courseBean.goal = source.readString();
			courseBean.audiences = source.readString();
			courseBean.about = source.readString();
			courseBean.rate = source.readInt();
			courseBean.rateNum = source.readInt();
			courseBean.teacherIntros = new ArrayList<TeacherIntro>();
			// The creator's class loader resolves the list elements, and readList appends them
			// into the fresh ArrayList created on the line above.
			source.readList(courseBean.teacherIntros, getClass().getClassLoader());
			courseBean.recommended = source.readByte() != 0;
			courseBean.hasAttended = source.readString();
			courseBean.hasFav = source.readString();
			courseBean.batchId = source.readString();
			courseBean.validateType = source.readString();
			courseBean.validStatus = source.readString();
			courseBean.validatePeroid = source.readString();
			// Uses the same byte convention as recommended: any non-zero byte means the course has
			// expired.
			courseBean.hasExpired = source.readByte() != 0;
			courseBean.type = source.readString();
			courseBean.ftype = source.readString();
			return courseBean;
		}

		@Override
		public CourseBean[] newArray(int size) {
			return new CourseBean[size];
		}
	};
}

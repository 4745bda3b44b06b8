/*
 * Describes a course as seen by one user, combining catalogue data such as name, teacher, price,
 * learner count and description with per-user state such as checked, attended, favourite and
 * validity fields. The @ITableName and @IColumn annotations map some fields to columns of a
 * mycourse table. The remaining fields, such as goal, audiences, rates, teacher intros and the
 * validity fields, carry no column annotation. The object moves between components as a
 * Parcelable, with writeToParcel and CREATOR agreeing on one field order. changeToCourseBean
 * copies most of its data into a CourseBean.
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

@ITableName("mycourse")
public class MyCourseBean implements Parcelable,Serializable{
    
	/**
	 * Fixed version for Java serialization; keep it unchanged or previously serialized instances
	 * will fail to load.
	 */
	private static final long serialVersionUID = 455894544555L;

	// 学院id
    @IColumn(value = "college_id")
	private String collegeId;
    
    // 用户id
    @IColumn(value = "user_uid")
    private String userID;
	
	// 课程ID
	@IColumn(value = "course_id")
	private String id;
	
	// 课程名字
	@IColumn(value = "course_name")
	private String cName;
	
	// 课程头像图片地址
	@IColumn(value = "course_thumbnail")
	private String avatar;
	
	// 授课老师
	@IColumn(value = "course_teacher")
	private String tName;
	
	// 价格
	@IColumn(value = "course_price")
	private double price;
	
	// 学员人数
	@IColumn(value = "course_learners")
	private int num;
	
	// 说明
	@IColumn(value = "course_description")
	private String intro;
	
	// 创建时间
	@IColumn(value = "course_createtime")
	private String createTime;
	
	// 课程状态
	@IColumn(value = "course_status")
	private String status;
	
	// 课程目标
	private String goal;
	
	// 适合人群
	private String audiences;
	
	// 关于老师
	private String about;
	
	// 评价数
	private int rate;
	
	// 评论数
	private int rateNum;
	
	// 老师介绍
	private List<TeacherIntro> teacherIntros;
	
	// 是否选择 默认未选择
	private boolean checked;
	
	// 课程是否是推荐课程
	@IColumn(value = "course_recommended")
	private boolean recommended;
	
	// 是否已参与（即已购买）
	private String hasAttended;
	
	// 是否收藏过
	private String hasFav;
	
	/**
	 * 课程有效期类型
	 */
	private String validateType;
	
	/**
	 * 课程有效期
	 */
	private String validatePeroid;
	
	/**
	 * Carried through the parcel, but changeToCourseBean does not pass it on and toString does not
	 * print it.
	 */
	private String batchId;

	
	//课程验证状态
	private String validStatus;
	
	/**
	 * Included in the parcel and in changeToCourseBean, but not printed by toString.
	 */
	private boolean hasExpired;


	public String getCollegeId() {
		return collegeId;
	}
	

	public void setCollegeId(String collegeId) {
		this.collegeId = collegeId;
	}


	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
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


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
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


	public boolean isChecked() {
		return checked;
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	// 课程是否推荐
    public boolean isRecommended() {
        return recommended;
    }

    // 设置是否推荐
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

    public String getValidateType() {
        return validateType;
    }

    public void setValidateType(String validateType) {
        this.validateType = validateType;
    }

    public String getValidatePeroid() {
        return validatePeroid;
    }

    public void setValidatePeroid(String validatePeroid) {
        this.validatePeroid = validatePeroid;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getValidStatus() {
        return validStatus;
    }

    public void setValidStatus(String validStatus) {
        this.validStatus = validStatus;
    }

    public boolean isHasExpired() {
        return hasExpired;
    }

    public void setHasExpired(boolean hasExpired) {
        this.hasExpired = hasExpired;
    }

    /**
     * Lists fields for logging; validatePeroid, batchId, validStatus and hasExpired do not appear
     * in the output.
     */
    @Override
    public String toString() {
        return "MyCourseBean [collegeId=" + collegeId + ", userID=" + userID
                + ", id=" + id + ", cName=" + cName + ", avatar=" + avatar
                + ", tName=" + tName + ", price=" + price + ", num=" + num
                + ", intro=" + intro + ", createTime=" + createTime
                + ", status=" + status + ", goal=" + goal + ", audiences="
                + audiences + ", about=" + about + ", rate=" + rate
                + ", rateNum=" + rateNum + ",recommended=" + recommended+", teacherIntros=" + teacherIntros
                + ", checked=" + checked+",hasAttended="+hasAttended+",hasFav="+hasFav+",validateType="+validateType+"]";
    }

    /**
     * Passes constructor arguments by position, so this order must match CourseBean's parameter
     * list, and a swap between two String arguments would still compile; userID, status and
     * batchId are not passed on.
     */
    public CourseBean changeToCourseBean(){
	    CourseBean b = new CourseBean(collegeId,id,cName,avatar,tName,price,num,intro,createTime,goal,audiences, about, rate, rateNum, recommended,teacherIntros,hasAttended,hasFav,validateType,validStatus,validatePeroid,hasExpired);
	    return b;
	}
    
    /**
     * Rebuilds a MyCourseBean by reading fields in exactly the order writeToParcel writes them;
     * reading out of order would put values into the wrong fields or misread their types.
     */
    public static final Creator<MyCourseBean> CREATOR = new Creator<MyCourseBean>() {

        @Override
        public MyCourseBean[] newArray(int size) {
            return new MyCourseBean[size];
        }

        @Override
        public MyCourseBean createFromParcel(Parcel source) {
            MyCourseBean courseBean = new MyCourseBean();
            courseBean.collegeId = source.readString();
            courseBean.userID = source.readString();
            courseBean.id = source.readString();
            courseBean.cName = source.readString();
            courseBean.avatar = source.readString();
            courseBean.tName = source.readString();
            courseBean.price = source.readDouble();
            courseBean.num = source.readInt();
            courseBean.intro = source.readString();
            courseBean.createTime = source.readString();
            courseBean.status = source.readString();
            courseBean.goal = source.readString();
            courseBean.audiences = source.readString();
            courseBean.about = source.readString();
            courseBean.rate = source.readInt();
            courseBean.rateNum = source.readInt();
            // A fresh ArrayList is needed because readList adds into an existing list rather than
            // creating one; the class loader lets it rebuild the TeacherIntro elements.
            courseBean.teacherIntros = new ArrayList<TeacherIntro>();
            source.readList(courseBean.teacherIntros, this.getClass().getClassLoader());
            // Each boolean travels as one byte, and any nonzero byte reads as true, matching the 1
            // or 0 that writeToParcel writes.
            courseBean.checked = source.readByte() != 0;
            courseBean.recommended = source.readByte() != 0;
            courseBean.hasAttended = source.readString();
            courseBean.hasFav = source.readString();
            courseBean.validateType = source.readString();
            courseBean.validatePeroid = source.readString();
            courseBean.batchId = source.readString();
            courseBean.validStatus = source.readString();
            courseBean.hasExpired = source.readByte() != 0;
            return courseBean;
        }
    };

    /**
     * Returns 0, meaning no file descriptors are in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All writes go through the ParcelCompat wrapper around dest; the flags argument is not
        // used.
        ParcelCompat pc = new ParcelCompat(dest);
        pc.writeString(collegeId);
        pc.writeString(userID);
        pc.writeString(id);
        pc.writeString(cName);
        pc.writeString(avatar);
        pc.writeString(tName);
        pc.writeDouble(price);
        pc.writeInt(num);
        pc.writeString(intro);
        pc.writeString(createTime);
        pc.writeString(status);
        pc.writeString(goal);
        pc.writeString(audiences);
        pc.writeString(about);
        pc.writeInt(rate);
        pc.writeInt(rateNum);
        // The teacher list sits after the two rate ints and before the booleans, mirroring the
        // readList call in createFromParcel.
        pc.writeList(teacherIntros);
        // Example: checked true and recommended false write the bytes 1 then 0, which
        // createFromParcel turns back into true and false.
        pc.writeByte((byte) (checked ? 1 : 0));
        pc.writeByte((byte) (recommended ? 1 : 0));
        pc.writeString(hasAttended);
        pc.writeString(hasFav);
        pc.writeString(validateType);
        pc.writeString(validatePeroid);
        pc.writeString(batchId);
        pc.writeString(validStatus);
        pc.writeByte((byte) (hasExpired ? 1 : 0));
    }
}

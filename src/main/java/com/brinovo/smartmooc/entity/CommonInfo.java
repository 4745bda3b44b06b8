/*
 * Groups a list of CommonQandAInfo entries with four string values named for a paper node's name,
 * question count, per-question score and total score. It can be Java-serialized. It also declares
 * Parcelable, with a CREATOR that rebuilds instances through the private Parcel constructor.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartmooc.ParcelCompat;

import java.io.Serializable;
import java.util.List;

public class CommonInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = 2296402780988055125L;

    /**
     * These fields are protected rather than private, so subclasses and classes in this package
     * can read and set them directly without the accessors.
     */
    protected String paper_node_name;
    protected String question_num;
    protected String question_score;
    protected String total_score;
    /**
     * Each element is a CommonQandAInfo. The setter stores the reference as given, so changes made
     * through the caller's list are visible here too.
     */
    protected List<CommonQandAInfo> commonQandAInfoList;

    public List<CommonQandAInfo> getCommonQandAInfoList() {
        return commonQandAInfoList;
    }

    public void setCommonQandAInfoList(List<CommonQandAInfo> commonQandAInfoList) {
        this.commonQandAInfoList = commonQandAInfoList;
    }

    public String getPaper_node_name() {
        return paper_node_name;
    }

    public void setPaper_node_name(String paper_node_name) {
        this.paper_node_name = paper_node_name;
    }

    public String getQuestion_num() {
        return question_num;
    }

    public void setQuestion_num(String question_num) {
        this.question_num = question_num;
    }

    public String getQuestion_score() {
        return question_score;
    }

    public void setQuestion_score(String question_score) {
        this.question_score = question_score;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public CommonInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only CREATOR calls this constructor; code outside the class creates instances with the
     * public no-argument constructor.
     */
    private CommonInfo(Parcel in) {
        ParcelCompat pc = new ParcelCompat(in);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat pc = new ParcelCompat(dest);

    }

    public static final Creator<CommonInfo> CREATOR = new Creator<CommonInfo>() {

        @Override
        public CommonInfo createFromParcel(Parcel source) {
            return new CommonInfo(source);
        }

        @Override
        public CommonInfo[] newArray(int size) {
            return new CommonInfo[size];
        }
    };

}

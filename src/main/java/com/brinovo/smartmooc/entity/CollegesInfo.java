/*
 * Describes a college: uri, id, logo, number, theme URL, name, last access time, theme resource
 * and a prefix name. It is one row of the table named by @ITableName, and @IColumn maps each
 * stored field to a column. It also travels between components as a Parcelable and can be
 * Java-serialized. The Parcel constructor and writeToParcel both go through ParcelCompat and
 * handle nine fields in one fixed order; _id and menuList take no part in the parcel.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartmooc.ParcelCompat;
import com.brinovo.smartmooc.db.IColumn;
import com.brinovo.smartmooc.db.IID;
import com.brinovo.smartmooc.db.ITableName;

import java.io.Serializable;
import java.util.List;

/**
 * 学院信息
 * 
 */
@ITableName("tb_colleges")
public class CollegesInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 2296402600945355224L;
    @IID(autoIncrement = true)
    @IColumn("_id")
    private String _id;

    @IColumn("colleges_uri")
    private String uri;
    @IColumn("college_id")
    private String collegesId;
    @IColumn("colleges_logo")
    private String logo;
    @IColumn("colleges_number")
    private String num;
    @IColumn("colleges_theme_url")
    private String theme;
    @IColumn("colleges_name")
    private String name;
    /**
     * Unlike the other stored fields, this one is a long. It is parceled with writeLong/readLong
     * at the seventh position.
     */
    @IColumn("colleges_lastaccesstime")
    private long lastaccesstime;
    @IColumn("colleges_themres")
    private String themeRes;
    @IColumn("colleges_prename")
    private String preName;
    /**
     * This field has no column annotation and is not parceled. An instance rebuilt from a Parcel
     * therefore has a null menuList until setMenuList is called.
     */
    private List<MenuInfo> menuList;


    public String getPreName() {
        return preName;
    }

    public void setPreName(String preName) {
        this.preName = preName;
    }

    public String getThemeRes() {
        return themeRes;
    }

    public void setThemeRes(String themeRes) {
        this.themeRes = themeRes;
    }

    public long getLastaccesstime() {
        return lastaccesstime;
    }

    public void setLastaccesstime(long lastaccesstime) {
        this.lastaccesstime = lastaccesstime;
    }

    public List<MenuInfo> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<MenuInfo> menuList) {
        this.menuList = menuList;
    }

    public String getUri() {
        return uri;
    }

    public String getCollegesId() {
        return collegesId;
    }

    public void setCollegesId(String collegesId) {
        this.collegesId = collegesId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CollegesInfo() {
    }

    /**
     * The constructor is private, so parcel reads only come through CREATOR. The read sequence
     * mirrors writeToParcel field for field.
     */
    private CollegesInfo(Parcel in) {
        ParcelCompat pc = new ParcelCompat(in);
        uri = pc.readString();
        collegesId = pc.readString();
        logo = pc.readString();
        num = pc.readString();
        theme = pc.readString();
        name = pc.readString();
        lastaccesstime = pc.readLong();
        themeRes = pc.readString();
        preName = pc.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is six strings, then lastaccesstime as a long, then themeRes and preName.
        // Reading a string where the long was written would misalign every later field.
        ParcelCompat pc = new ParcelCompat(dest);
        pc.writeString(uri);
        pc.writeString(collegesId);
        pc.writeString(logo);
        pc.writeString(num);
        pc.writeString(theme);
        pc.writeString(name);
        pc.writeLong(lastaccesstime);
        pc.writeString(themeRes);
        pc.writeString(preName);
    }

    public static final Creator<CollegesInfo> CREATOR = new Creator<CollegesInfo>() {

        @Override
        public CollegesInfo createFromParcel(Parcel source) {
            return new CollegesInfo(source);
        }

        @Override
        public CollegesInfo[] newArray(int size) {
            return new CollegesInfo[size];
        }
    };
}

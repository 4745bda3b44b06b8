/*
 * Describes an available app release. It holds the version string, the update notes, the
 * force-update marker and the download address as plain strings that travel between components as
 * a Parcelable.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The newest app version; forceUpdate "YES" means the update is required.
 */
public class Version implements Parcelable {
	private String version;
	private String updateInfo;
	private String forceUpdate;
	private String apkUrl;

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	public String getForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public Version() {
	}

	/**
	 * Reads the four strings in the order writeToParcel writes them: version, updateInfo,
	 * forceUpdate, apkUrl. Both lists must change together.
	 */
	private Version(Parcel in) {
		version = in.readString();
		updateInfo = in.readString();
		forceUpdate = in.readString();
		apkUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(version);
		dest.writeString(updateInfo);
		dest.writeString(forceUpdate);
		dest.writeString(apkUrl);
	}

	/**
	 * The platform uses this public static CREATOR to rebuild Version objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<Version> CREATOR = new Creator<Version>() {
		@Override
		public Version createFromParcel(Parcel source) {
			return new Version(source);
		}

		@Override
		public Version[] newArray(int size) {
			return new Version[size];
		}
	};
}

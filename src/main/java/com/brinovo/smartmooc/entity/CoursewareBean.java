/*
 * Holds a courseware record: owner and lesson identifiers, the courseware hash, name, type and
 * length strings, a course hash, description, ret code and url, playback duration and current
 * position, and a list of CoursewareFile entries. Every accessor just reads or replaces its field,
 * so the list is shared by reference with whoever set it. toString builds a debug line from most
 * of the fields.
 */
package com.brinovo.smartmooc.entity;

import java.util.List;

public class CoursewareBean extends CourseBaseBean {
	private String _id;
	private String user_uid;
	private String LessonUid;
	private String CoursewareHash;
	private String CoursewareName;
	private String CoursewareType;
	private String CoursewareLength;
	private String courseHash;
	private String desc;
	private int ret;
	private String url;

	/**
	 * Stored as longs, separate from the CoursewareLength string; this class enforces no unit or
	 * range on them.
	 */
	private long CoursewareDuration;
	private long CurrentPosition;

	private List<CoursewareFile> coursewareFiles;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCourseHash() {
		return courseHash;
	}

	public void setCourseHash(String courseHash) {
		this.courseHash = courseHash;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getUser_uid() {
		return user_uid;
	}

	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}

	public String getLessonUid() {
		return LessonUid;
	}

	/**
	 * The parameter names differ from the capitalized fields only in case, so these setters can
	 * assign the field without this.
	 */
	public void setLessonUid(String lessonUid) {
		LessonUid = lessonUid;
	}

	public String getCoursewareHash() {
		return CoursewareHash;
	}

	public void setCoursewareHash(String coursewareHash) {
		CoursewareHash = coursewareHash;
	}

	public String getCoursewareName() {
		return CoursewareName;
	}

	public void setCoursewareName(String coursewareName) {
		CoursewareName = coursewareName;
	}

	public String getCoursewareType() {
		return CoursewareType;
	}

	public void setCoursewareType(String coursewareType) {
		CoursewareType = coursewareType;
	}

	public String getCoursewareLength() {
		return CoursewareLength;
	}

	public void setCoursewareLength(String coursewareLength) {
		CoursewareLength = coursewareLength;
	}

	public long getCoursewareDuration() {
		return CoursewareDuration;
	}

	public void setCoursewareDuration(long coursewareDuration) {
		CoursewareDuration = coursewareDuration;
	}

	public long getCurrentPosition() {
		return CurrentPosition;
	}

	public void setCurrentPosition(long currentPosition) {
		CurrentPosition = currentPosition;
	}

	public List<CoursewareFile> getCoursewareFiles() {
		return coursewareFiles;
	}

	public void setCoursewareFiles(List<CoursewareFile> coursewareFiles) {
		this.coursewareFiles = coursewareFiles;
	}

	@Override
	public String toString() {
		// The output includes _id but leaves out courseHash, desc, ret and url. coursewareFiles is
		// printed through each element's own toString.
		return "CoursewareBean [_id=" + _id + ", user_uid=" + user_uid
				+ ", LessonUid=" + LessonUid + ", CoursewareHash="
				+ CoursewareHash + ", CoursewareName=" + CoursewareName
				+ ", CoursewareType=" + CoursewareType + ", CoursewareLength="
				+ CoursewareLength + ", CoursewareDuration="
				+ CoursewareDuration + ", CurrentPosition=" + CurrentPosition
				+ ", coursewareFiles="
				+ coursewareFiles + "]";
	}

}

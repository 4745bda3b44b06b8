/*
 * Holds the settings of one exam sitting as plain fields: ids for the arrangement, exam, paper and
 * grade record, the paper name, question count, total score and begin time, and several timing and
 * display options. It also holds an ordered string map and a list of CommonInfo items. Every
 * instance field is read and written only through its getter and setter, with no checks or derived
 * values, so callers get back exactly what was set. The class declares both Serializable and
 * Parcelable, and CREATOR builds instances from a Parcel through the private constructor.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartmooc.ParcelCompat;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class ExamPageInfo implements Serializable, Parcelable {
    /**
     * Fixed version for Java serialization; changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = 2296402780988055125L;

    private String arrangeUid;
    private String examUid;
    private String paperUid;
    private String paper_name;
    private int question_num;
    private String total_score;
    private String begin_time;
    private int allow_exam_time;
    private String exam_grade_uid;
    private int wait_time;
    private String allow_showAnswer;
    private int time_showAnswer;
    private String show_preQuestion;
    private String exam_do_mode_code;
    private String pTypeCode;

    /**
     * A LinkedHashMap keeps keys in insertion order when iterated, so code that walks it sees
     * entries in the order they were put.
     */
    private LinkedHashMap<String, String> map;

    public LinkedHashMap<String, String> getMap() {
        return map;
    }

    public void setMap(LinkedHashMap<String, String> map) {
        this.map = map;
    }

    public String getpTypeCode() {
        return pTypeCode;
    }

    public void setpTypeCode(String pTypeCode) {
        this.pTypeCode = pTypeCode;
    }

    public String getArrangeUid() {
        return arrangeUid;
    }

    public void setArrangeUid(String arrangeUid) {
        this.arrangeUid = arrangeUid;
    }

    public String getExamUid() {
        return examUid;
    }

    public void setExamUid(String examUid) {
        this.examUid = examUid;
    }

    public String getPaperUid() {
        return paperUid;
    }

    public void setPaperUid(String paperUid) {
        this.paperUid = paperUid;
    }

    public String getPaper_name() {
        return paper_name;
    }

    public void setPaper_name(String paper_name) {
        this.paper_name = paper_name;
    }

    public int getQuestion_num() {
        return question_num;
    }

    public void setQuestion_num(int question_num) {
        this.question_num = question_num;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public int getAllow_exam_time() {
        return allow_exam_time;
    }

    public void setAllow_exam_time(int allow_exam_time) {
        this.allow_exam_time = allow_exam_time;
    }

    public String getExam_grade_uid() {
        return exam_grade_uid;
    }

    public void setExam_grade_uid(String exam_grade_uid) {
        this.exam_grade_uid = exam_grade_uid;
    }

    public int getWait_time() {
        return wait_time;
    }

    public void setWait_time(int wait_time) {
        this.wait_time = wait_time;
    }

    public String getAllow_showAnswer() {
        return allow_showAnswer;
    }

    public void setAllow_showAnswer(String allow_showAnswer) {
        this.allow_showAnswer = allow_showAnswer;
    }

    public int getTime_showAnswer() {
        return time_showAnswer;
    }

    public void setTime_showAnswer(int time_showAnswer) {
        this.time_showAnswer = time_showAnswer;
    }

    public String getShow_preQuestion() {
        return show_preQuestion;
    }

    public void setShow_preQuestion(String show_preQuestion) {
        this.show_preQuestion = show_preQuestion;
    }

    public String getExam_do_mode_code() {
        return exam_do_mode_code;
    }

    public void setExam_do_mode_code(String exam_do_mode_code) {
        this.exam_do_mode_code = exam_do_mode_code;
    }

    public List<CommonInfo> getList() {
        return list;
    }

    public void setList(List<CommonInfo> list) {
        this.list = list;
    }

    /**
     * Backs getList and setList above; Java allows a field to be declared after the methods that
     * use it.
     */
    private List<CommonInfo> list;

    /**
     * Exposes the serialization version constant through a static method, so it returns the same
     * value for every instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Leaves every String, map and list field null and every int field 0 until the setters run.
     */
    public ExamPageInfo() {
    }

    @Override
    public int describeContents() {
        // Returns 0 to mark that no file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        new ParcelCompat(dest);
    }

    private ExamPageInfo(Parcel in) {
        new ParcelCompat(in);
    }

    /**
     * Parcelable requires this public static CREATOR; newArray returns an array of nulls of the
     * given size for the framework to fill.
     */
    public static final Creator<ExamPageInfo> CREATOR = new Creator<ExamPageInfo>() {
        public ExamPageInfo createFromParcel(Parcel source) {
            return new ExamPageInfo(source);
        }

        public ExamPageInfo[] newArray(int size) {
            return new ExamPageInfo[size];
        }
    };
}

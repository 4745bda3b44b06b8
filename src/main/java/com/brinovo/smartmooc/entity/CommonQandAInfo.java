/*
 * Describes one question: its position, id, type code, score, text, exam time, standard answer and
 * a list of QuestionText parts. It is Java-serializable and declares Parcelable, with a CREATOR
 * that goes through the private Parcel constructor. It is also the element type of the list held
 * by CommonInfo.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinovo.smartmooc.ParcelCompat;

import java.io.Serializable;
import java.util.List;

public class CommonQandAInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = 2296402780988055125L;

    /**
     * This is a plain int that defaults to 0, and callers set it through setCurrentPosition.
     */
    private int currentPosition;
    private String question_uid;
    private String question_base_typec_code;
    private String paper_question_score;
    /**
     * The String question_text (getQuestion_text) and the list questionText (getQuestionText) are
     * separate fields with near-identical accessor names. Choose the accessor by the type you
     * need.
     */
    private String question_text;
    /**
     * This is an int, so an unset exam time reads as 0, while the String fields stay null.
     */
    private int question_exam_time;
    private String standard_answer;
    /**
     * setQuestionText stores the list by reference as passed, without copying it.
     */
    private List<QuestionText> questionText;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getQuestion_uid() {
        return question_uid;
    }

    public void setQuestion_uid(String question_uid) {
        this.question_uid = question_uid;
    }

    public String getQuestion_base_typec_code() {
        return question_base_typec_code;
    }

    public void setQuestion_base_typec_code(String question_base_typec_code) {
        this.question_base_typec_code = question_base_typec_code;
    }

    public String getPaper_question_score() {
        return paper_question_score;
    }

    public void setPaper_question_score(String paper_question_score) {
        this.paper_question_score = paper_question_score;
    }

    public String getQuestion_text() {
        return question_text;
    }

    public void setQuestion_text(String question_text) {
        this.question_text = question_text;
    }

    public String getStandard_answer() {
        return standard_answer;
    }

    public void setStandard_answer(String standard_answer) {
        this.standard_answer = standard_answer;
    }

    public int getQuestion_exam_time() {
        return question_exam_time;
    }

    public void setQuestion_exam_time(int question_exam_time) {
        this.question_exam_time = question_exam_time;
    }

    public List<QuestionText> getQuestionText() {
        return questionText;
    }

    public void setQuestionText(List<QuestionText> questionText) {
        this.questionText = questionText;
    }

    /**
     * Public constructor for callers that fill the question through setters; the Parcel
     * constructor is private and only CREATOR reaches it.
     */
    public CommonQandAInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private CommonQandAInfo(Parcel in) {
        ParcelCompat pc = new ParcelCompat(in);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat pc = new ParcelCompat(dest);

    }

    public static final Creator<CommonQandAInfo> CREATOR = new Creator<CommonQandAInfo>() {

        @Override
        public CommonQandAInfo createFromParcel(Parcel source) {
            return new CommonQandAInfo(source);
        }

        @Override
        public CommonQandAInfo[] newArray(int size) {
            return new CommonQandAInfo[size];
        }
    };

}

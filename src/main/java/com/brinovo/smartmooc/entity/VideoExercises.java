/*
 * Holds one exercise attached to a video: the question text, a type string, the standard answer,
 * an int time, a done flag and a list of ChoiceOptions. All of them are set and read through plain
 * accessors with no checks.
 */
package com.brinovo.smartmooc.entity;

import java.util.List;

/**
 * 视频课习题
 *
 */
public class VideoExercises {

    private String qText;
    
    private String type;
    
    private String standard_answer;
    
    private int time;
    
    /**
     * Starts false explicitly, so a new exercise counts as not done until setIs_done(true) is
     * called; nothing here resets it.
     */
    private boolean is_done=false;
    
    private List<ChoiceOptions> choiceOptions;
    
    public String getqText() {
        return qText;
    }

    public void setqText(String qText) {
        this.qText = qText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStandard_answer() {
        return standard_answer;
    }

    public void setStandard_answer(String standard_answer) {
        this.standard_answer = standard_answer;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isIs_done() {
        return is_done;
    }

    public void setIs_done(boolean is_done) {
        this.is_done = is_done;
    }

    public List<ChoiceOptions> getChoiceOptions() {
        return choiceOptions;
    }

    public void setChoiceOptions(List<ChoiceOptions> choiceOptions) {
        this.choiceOptions = choiceOptions;
    }
}

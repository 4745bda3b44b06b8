/*
 * Holds one answer posted to an issue: a numeric id, the answer's own id string, the id of the
 * issue it belongs to, the poster's name and image URI, the answer text and a time string. Each is
 * set and read through plain accessors with no checks.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

public class IssuesAnswer implements Serializable{

    /**
     * Pins the Java serialization version, so stored or passed instances stay readable only while
     * this value stays the same.
     */
    private static final long serialVersionUID = -9103237903049772842L;

    private int id;
    
    private String issuesAnswerID;
    
    /**
     * Links the answer to its issue; nothing here checks that the id matches an existing issue.
     */
    private String issuesID;
    
    private String personName;
    
    private String personImgUri;
    
    private String issuesAnswerContent;
    
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIssuesAnswerID() {
        return issuesAnswerID;
    }

    public void setIssuesAnswerID(String issuesAnswerID) {
        this.issuesAnswerID = issuesAnswerID;
    }

    public String getIssuesID() {
        return issuesID;
    }

    public void setIssuesID(String issuesID) {
        this.issuesID = issuesID;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonImgUri() {
        return personImgUri;
    }

    public void setPersonImgUri(String personImgUri) {
        this.personImgUri = personImgUri;
    }

    public String getIssuesAnswerContent() {
        return issuesAnswerContent;
    }

    public void setIssuesAnswerContent(String issuesAnswerContent) {
        this.issuesAnswerContent = issuesAnswerContent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    
}

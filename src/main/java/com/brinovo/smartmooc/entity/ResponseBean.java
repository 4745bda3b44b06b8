package com.brinovo.smartmooc.entity;

/**
 * Holds the status of one response as three independent booleans, isSuccess, isResponse and isOk,
 * plus a time string and an error message, with plain accessors and no checks. Through IEntity it
 * is Serializable; all flags start false and both strings start null.
 */
public class ResponseBean implements IEntity {

    private boolean isSuccess;
    private boolean isResponse;
    private boolean isOk;
    private String time;
    private String errorMsg;
    
    public boolean isSuccess() {
        return isSuccess;
    }
    
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
    
    public boolean isResponse() {
        return isResponse;
    }
    
    public void setResponse(boolean isResponse) {
        this.isResponse = isResponse;
    }
    
    public boolean isOk() {
        return isOk;
    }
    
    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }
    
    public String getTime() {
        return time;
    }
    
    public void setTime(String time) {
        this.time = time;
    }
    
    public String getErrorMsg() {
        return errorMsg;
    }
    
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

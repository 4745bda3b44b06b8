/*
 * Carries three invite flags as plain booleans: whether inviting is allowed, whether a code is
 * required and whether a code is shown. All three default to false, and nothing links one to
 * another.
 */
package com.brinovo.smartmooc.entity;

public class InviteRightBean {
    private boolean allowInvite;

    private boolean requiredCode;

    private boolean visibleCode;

    public boolean isAllowInvite() {
        return allowInvite;
    }

    public void setAllowInvite(boolean allowInvite) {
        this.allowInvite = allowInvite;
    }

    public boolean isRequiredCode() {
        return requiredCode;
    }

    public void setRequiredCode(boolean requiredCode) {
        this.requiredCode = requiredCode;
    }

    public boolean isVisibleCode() {
        return visibleCode;
    }

    public void setVisibleCode(boolean visibleCode) {
        this.visibleCode = visibleCode;
    }
    
    
}

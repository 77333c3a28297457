/*
 * Holds the logged-in user's id, mobile number, avatar address, names and session id as plain
 * mutable fields. Setters perform no validation, and any field may be null until it is set.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 登录账号
 */
public class Account {
    private String userId;
    private String mobile;
    private String photoUrl;
    private String displayName;
    private String username;
    private String sessionId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

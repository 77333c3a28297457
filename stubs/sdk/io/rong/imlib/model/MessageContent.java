// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.MessageContent): the body of a message, with the
// sender's user info attached.
package io.rong.imlib.model;

public abstract class MessageContent {
    private UserInfo userInfo;

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}

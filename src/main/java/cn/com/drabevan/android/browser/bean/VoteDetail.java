/*
 * Wraps one Vote with a numeric code and a message, all settable; nothing here ties vote to code,
 * so vote may be null whatever the code.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 帮选车投票详情
 */
public class VoteDetail {
    private int code;
    private String msg;
    private Vote vote;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Vote getVote() {
        return vote;
    }

    public void setVote(Vote vote) {
        this.vote = vote;
    }
}

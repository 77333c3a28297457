/*
 * Wraps a list of votes; the getter returns the list itself, possibly null.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.ArrayList;

/**
 * 帮选车投票列表
 */
public class VoteList {
    private ArrayList<Vote> votes;

    public ArrayList<Vote> getVotes() {
        return votes;
    }
}

/*
 * A group of nested comments, read by parse from a JSON object. In that object the count sits
 * under "current" and each comment sits under its own number as the key. Each parsed Comment is
 * tagged with its position, so the list order matches the key order. equals and hashCode use the
 * count, the support number and the list, but not the expand flag.
 */
package cn.com.drabevan.android.browser.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class CommentsSubData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int current;// 楼层
    private boolean expand;
    private int support;// 支持人数

    private ArrayList<Comment> comments;

    /**
     * A group whose list was never set counts as holding zero comments.
     */
    public int getCommentsSize() {
        return comments == null ? 0 : comments.size();
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    /**
     * The expand flag is left out here and in hashCode, so two groups that differ only in that
     * flag still count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CommentsSubData)) {
            return false;
        }

        CommentsSubData that = (CommentsSubData) o;

        if (current != that.current) {
            return false;
        }
        if (support != that.support) {
            return false;
        }
        if (comments != null ? !comments.equals(that.comments) : that.comments != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = comments != null ? comments.hashCode() : 0;
        result = 31 * result + current;
        result = 31 * result + support;
        return result;
    }

    /**
     * This returns null both for a null object and for a "current" of 0, which optInt also gives
     * when the key is absent. For example, a "current" of 3 reads the keys "1", "2" and "3" and
     * tags them with relativeFloor 1, 2 and 3. A negative count skips the loop and returns a group
     * with an empty list.
     */
    public static CommentsSubData parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        CommentsSubData subData = new CommentsSubData();
        subData.setExpand(jsonObject.optBoolean("expand"));
        subData.setSupport(jsonObject.optInt("support"));
        subData.setCurrent(jsonObject.optInt("current"));

        int length = subData.getCurrent();

        if (length == 0) {
            return null;
        }

        ArrayList<Comment> ret = new ArrayList<Comment>();

        // each nested comment is stored under its 1-based index as key
        for (int count = 1; count <= length; count++) {
            Comment c = Comment.parse(jsonObject.optJSONObject(count + ""));
            c.setRelativeFloor(count);
            ret.add(c);
        }

        subData.setComments(ret);

        return subData;
    }

}

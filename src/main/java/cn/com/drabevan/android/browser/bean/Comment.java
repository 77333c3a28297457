/*
 * A comment record that is built from a JSON object and then held, compared and printed. The
 * static parse method turns the object back into text and hands it to the shared parser from
 * GsonParser. The result is matched by field name, so the fields are filled without any setter.
 * getItemBean sends the BeanInterface call on to parse. CommentsSubData.parse calls parse once for
 * each nested entry and then sets relativeFloor on the result.
 */
package cn.com.drabevan.android.browser.bean;

import cn.com.fentara.android.browser.utils.GsonParser;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment implements BeanInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String time;

    private String userId;

    private int floor;// 第几楼

    private String content;// 评论内容

    private int client;

    /**
     * This value is not read from the comment's own JSON. CommentsSubData.parse sets it to the
     * entry's 1-based position inside its group.
     */
    private int relativeFloor;

    /**
     * Two comments are equal when floor, time and id match, with null equal only to null. Name,
     * content, userId, client and relativeFloor are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Comment)) {
            return false;
        }

        Comment comment = (Comment) o;

        if (floor != comment.floor) {
            return false;
        }

        if (time != null ? !time.equals(comment.time) : comment.time != null) {
            return false;
        }
        if (id != null ? !id.equals(comment.id) : comment.id != null) {
            return false;
        }
        return true;
    }

    /**
     * This hash is built from the same three fields that equals compares, id, time and floor, so
     * equal comments always hash alike.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + floor;
        return result;
    }

    /**
     * A null object gives null. For example, a key that optJSONObject finds missing arrives here
     * as null and comes back as null.
     */
    public static Comment parse(JSONObject jsonObject) {
        return jsonObject == null ? null : GsonParser.getParser().fromJson(jsonObject.toString(), Comment.class);
    }

    /**
     * This override lets generic list code build a Comment from an item without knowing the
     * concrete type.
     */
    @Override
    public Object getItemBean(JSONObject jsonObject) {
        return parse(jsonObject);
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", userId='" + userId + '\'' +
                ", floor=" + floor +
                ", content='" + content + '\'' +
                ", client=" + client +
                ", relativeFloor=" + relativeFloor +
                '}';
    }

    public int getRelativeFloor() {
        return relativeFloor;
    }

    public void setRelativeFloor(int relativeFloor) {
        this.relativeFloor = relativeFloor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

}

/*
 * Serializable holder for a comment summary read from JSON: a total, an id, a floor number and
 * three URLs. parse fills each field from the key of the same name, and toString prints all six
 * fields.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoComment implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String total;
    private String id;
    private int floor;
    private String turl;
    private String url43g;
    private String url;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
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

    public String getTurl() {
        return turl;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public String getUrl43g() {
        return url43g;
    }

    public void setUrl43g(String url43g) {
        this.url43g = url43g;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null for null input. Missing keys do not fail: optString gives an empty string and
     * optInt gives 0, so an object holding only "id" yields floor 0. A numeric total is kept as
     * text, e.g. 12 becomes "12".
     */
    public static InfoComment parse(JSONObject json) {
        InfoComment infoComment = null;
        if (json != null) {
            infoComment = new InfoComment();
            infoComment.setFloor(json.optInt("floor"));
            infoComment.setTotal(json.optString("total"));
            infoComment.setId(json.optString("id"));
            infoComment.setTurl(json.optString("turl"));
            infoComment.setUrl43g(json.optString("url43g"));
            infoComment.setUrl(json.optString("url"));
        }
        return infoComment;
    }

    @Override
    public String toString() {
        return "InfoComment{" +
                "total='" + total + '\'' +
                ", id='" + id + '\'' +
                ", floor=" + floor +
                ", turl='" + turl + '\'' +
                ", url43g='" + url43g + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

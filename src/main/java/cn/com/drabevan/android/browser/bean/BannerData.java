/*
 * Gson-mapped carousel entry on the car library home page. All fields are read-only after parsing.
 */
package cn.com.drabevan.android.browser.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 车型库首页轮播图
 */
public class BannerData {
    private String type;
    private String title;
    private String url;
    private String link;
    /**
     * Gson fills picUrl from either a picUrl key or an image key. If both keys appear, the one
     * parsed last wins.
     */
    @SerializedName(value = "picUrl", alternate = {"image"})
    private String picUrl;
    /**
     * Hyphenated JSON keys cannot be Java field names, so each of these four URI fields is mapped
     * through SerializedName.
     */
    @SerializedName("cc-uri")
    private String ccUri;
    @SerializedName("cc3d-uri")
    private String cc3dUri;
    @SerializedName("vc-uri")
    private String vcUri;
    @SerializedName("vc3d-uri")
    private String vc3dUri;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCcUri() {
        return ccUri;
    }

    public String getCc3dUri() {
        return cc3dUri;
    }

    public String getVcUri() {
        return vcUri;
    }

    public String getVc3dUri() {
        return vc3dUri;
    }
}

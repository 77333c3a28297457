/*
 * Advertisement entry mapped by Gson. Its JSON keys contain hyphens such as "to-url", which Java
 * field names cannot, so each field carries @SerializedName. All seven fields have a plain getter
 * and setter.
 */
package cn.com.drabevan.android.browser.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 广告
 */
public class AdBean {
    public String getCtUri() {
        return ctUri;
    }

    public void setCtUri(String ctUri) {
        this.ctUri = ctUri;
    }

    public String getCc3dUri() {
        return cc3dUri;
    }

    public void setCc3dUri(String cc3dUri) {
        this.cc3dUri = cc3dUri;
    }

    public String getCcUri() {
        return ccUri;
    }

    public void setCcUri(String ccUri) {
        this.ccUri = ccUri;
    }

    /**
     * Gson reads and writes the annotation string instead of the field name. Renaming the field
     * leaves parsing unchanged, but editing the annotation value changes which key is read.
     */
    @SerializedName("cc-uri")
    private String ccUri;

    @SerializedName("cc3d-uri")
    private String cc3dUri;

    @SerializedName("ct-uri")
    private String ctUri;

    @SerializedName("vc3d-uri")
    private String vc3dUri;

    /**
     * The JSON key is image, yet the field and its accessors use picUrl, so look up "image" when
     * tracing the data.
     */
    @SerializedName("image")
    private String picUrl;
    @SerializedName("to-url")
    private String toUrl;

    @SerializedName("vc-uri")
    private String vcUri;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getToUrl() {
        return toUrl;
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }

    public String getVcUri() {
        return vcUri;
    }

    public void setVcUri(String vcUri) {
        this.vcUri = vcUri;
    }

    public String getVc3dUri() {
        return vc3dUri;
    }

    public void setVc3dUri(String vc3dUri) {
        this.vc3dUri = vc3dUri;
    }
}

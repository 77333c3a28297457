/*
 * Series article that also serves as a Terminal. getTerminalId returns the article id, and
 * getTerminalType always returns 1 for this type.
 */
package cn.com.drabevan.android.browser.bean;

import cn.com.drabevan.android.browser.module.carlib.infoarticle.Terminal;

/**
 * 车系文章
 */
public class News implements Terminal {
    private String id;
    private String imgUrl;
    private String title;
    private String pubDate;
    private String channelName;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getChannelName() {
        return channelName;
    }

    @Override
    public String getTerminalId() {
        // The id is null when the JSON had no id key.
        return id;
    }

    @Override
    public int getTerminalType() {
        return 1;
    }
}

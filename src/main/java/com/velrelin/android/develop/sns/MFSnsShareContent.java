/*
 * Serializable holder for what is shared, passed between screens as an intent extra; MFSnsShare
 * reads it to choose each platform's format. Any field may be null, and appId and appPath have
 * getters only here.
 */
package com.velrelin.android.develop.sns;

import java.io.Serializable;

/**
 * 分享内容
 */
public class MFSnsShareContent implements Serializable {

	/**
	 * The fixed serial id keeps stored or passed forms readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;

	/** 标题 */
	private String title;

	/** 正文 */
	private String content;

	/** 网页地址 */
	private String url;

	/** 手机网页地址（微信、QQ 分享用） */
	private String wapUrl;

	/** 图片：网络地址或本地路径 */
	private String image;

	/** 摘要 */
	private String description;

	/** 附在正文后、不在编辑框中显示的内容（如链接） */
	private String hideContent;

	/** 腾讯微博用的附加内容，为 null 时用 hideContent */
	private String qqWeiboHideContent;

	/** 微信小程序原始 id */
	private String appId;

	/** 微信小程序页面路径 */
	private String appPath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Also the fallback QQ target and the link for WeChat webpages and mini-programs.
	 */
	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	/**
	 * MFSnsShare treats a value starting with http as remote and anything else as a local file
	 * path.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHideContent() {
		return hideContent;
	}

	public void setHideContent(String hideContent) {
		this.hideContent = hideContent;
	}

	public String getQqWeiboHideContent() {
		return qqWeiboHideContent;
	}

	public void setQqWeiboHideContent(String qqWeiboHideContent) {
		this.qqWeiboHideContent = qqWeiboHideContent;
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * WeChat sends a mini-program only when both appId and appPath are non-empty.
	 */
	public String getAppPath() {
		return appPath;
	}
}

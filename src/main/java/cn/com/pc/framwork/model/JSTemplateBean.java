/*
 * Describes a remote template package by its resource version and zip URL, both read from JSON by
 * parse.
 */
package cn.com.pc.framwork.model;

import org.json.JSONObject;

/**
 * 远程 JS/HTML 模板包：资源版本号与 zip 下载地址
 */
public class JSTemplateBean {

	private String resVer;

	private String url;

	public static JSTemplateBean parse(JSONObject json) {
		JSTemplateBean bean = new JSTemplateBean();
		// optString yields "" for a missing key, so neither getter returns null after parse.
		bean.resVer = json.optString("resVer");
		bean.url = json.optString("url");
		return bean;
	}

	public String getResVer() {
		return resVer;
	}

	public String getUrl() {
		return url;
	}
}

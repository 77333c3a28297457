/*
 * Exposes a count per and a URL list for image-domain warm-up; this class has no setters.
 */
package cn.com.pc.framwork.module.http;

import java.util.List;

/**
 * 新图片域名预热配置：每次从 urls 中请求 per 个地址
 */
public class HttpNewDomainData {

	private int per;

	private List<String> urls;

	public int getPer() {
		return per;
	}

	public List<String> getUrls() {
		return urls;
	}
}

package cn.com.pc.framwork.model;

/**
 * 一条缓存的 HTTP-DNS 记录
 */
public class CDNDBModel {

	/** 接口返回的 JSON */
	public String data;

	/** 有效期（秒） */
	public int ttl;

	/** 保存时间（毫秒时间戳的字符串） */
	public String time;
}

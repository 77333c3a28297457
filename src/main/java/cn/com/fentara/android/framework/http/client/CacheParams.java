package cn.com.fentara.android.framework.http.client;

/**
 * GET 请求的缓存策略
 */
public class CacheParams {

	/** 缓存可用时长（秒） */
	private final int expire;

	/** 是否使用缓存 */
	private final boolean enabled;

	/** 为 true 时忽略缓存，强制从网络取 */
	private boolean refresh;

	/**
	 * @param type    缓存类型（调用方约定，此实现不区分）
	 * @param expire  缓存可用时长（秒）
	 * @param enabled 是否使用缓存
	 */
	public CacheParams(int type, int expire, boolean enabled) {
		this.expire = expire;
		this.enabled = enabled;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	/**
	 * refresh overrides enabled: enabled=true with refresh=true bypasses the cache. refresh is
	 * mutable, so changing it on a shared instance affects later requests.
	 */
	boolean useCache() {
		return enabled && !refresh;
	}

	int getExpire() {
		return expire;
	}
}

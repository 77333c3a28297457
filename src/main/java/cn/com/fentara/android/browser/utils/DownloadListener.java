package cn.com.fentara.android.browser.utils;

/**
 * 下载完成回调
 */
public interface DownloadListener {

	/**
	 * @param result 下载到的文本
	 */
	void onSuccess(String result);
}

package cn.com.fentara.android.browser.utils;

/**
 * 异步读取内部文件的回调，在主线程执行
 */
public class AsyncResonseHandler {

	/**
	 * @param content 文件内容，读取失败时为 null
	 */
	protected void onSuccess(String content) {
	}
}

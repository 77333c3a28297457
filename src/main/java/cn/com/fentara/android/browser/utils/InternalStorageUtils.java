/*
 * Stores text fetched from URLs in app-private files and reads it back off the main thread.
 * downloadWithCache runs on a new thread and downloads through HttpManager. A non-empty result is
 * written to the named file; on failure it can fall back to that file, which itself falls back to
 * an asset with the same name. DownloadListener and AsyncResonseHandler callbacks are posted to
 * the main looper through one shared Handler. preload is downloadWithCache with no fallback and no
 * listener.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.pc.framwork.module.http.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把接口数据下载到应用内部文件，并异步读回
 */
public class InternalStorageUtils {

	private static final String TAG = "InternalStorageUtils";

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever worker posts them.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 异步读取内部文件，内部文件不存在时读 assets 中的同名文件；结果在主线程回调，读不到时为 null
	 */
	public static void asynReadInternalFile(final Context context, final String fileName,
			final AsyncResonseHandler handler) {
		// Each call starts its own thread; there is no queue and no limit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String content = readInternalFile(context, fileName);
				// The handler is called even when content is null, unlike downloadWithCache's
				// listener, which gets only non-empty text.
				if (handler != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(content);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 预读取：下载后存为内部文件
	 */
	public static void preload(Context context, String url, String fileName) {
		downloadWithCache(context, url, fileName, false, null);
	}

	/**
	 * 下载地址内容；fileName 不为空时存为内部文件。
	 * 下载失败且 useCacheOnFailure 为 true 时改用已存的内部文件。
	 * 取到内容后在主线程回调 listener（可为 null）。
	 */
	public static void downloadWithCache(final Context context, final String url, final String fileName,
			final boolean useCacheOnFailure, final DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = download(url);
				// Only a non-empty response overwrites the file, so an empty body never replaces a
				// saved copy.
				if (result != null && result.length() > 0) {
					if (fileName != null) {
						writeInternalFile(context, fileName, result);
					}
				} else if (useCacheOnFailure && fileName != null) {
					result = readInternalFile(context, fileName);
				}
				// Without usable content the listener is never called, so callers get no failure
				// callback.
				if (listener != null && result != null && result.length() > 0) {
					final String content = result;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(content);
						}
					});
				}
			}
		}).start();
	}

	private static String download(String url) {
		try {
			HttpManager.PCResponse response = HttpManager.getInstance().syncRequest(url,
					HttpManager.RequestType.FORCE_NETWORK, null);
			// Only HTTP 200 counts; any other code, or a null response, gives null.
			if (response != null && response.getCode() == 200) {
				return response.getResponse();
			}
		} catch (IOException e) {
			Logs.e(TAG, "download " + url + " failed: " + e);
		}
		return null;
	}

	private static String readInternalFile(Context context, String fileName) {
		InputStream is = null;
		try {
			// A missing private file falls back to the asset with the same name. If that is
			// missing too, the IOException leads to null.
			try {
				is = context.openFileInput(fileName);
			} catch (FileNotFoundException e) {
				is = context.getAssets().open(fileName);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are collected before decoding, so a multibyte UTF-8 character split across two
			// reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logs.d(TAG, "read " + fileName + " failed: " + e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void writeInternalFile(Context context, String fileName, String content) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces the file's content instead of appending to it.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			Logs.e(TAG, "write " + fileName + " failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Checks a server for a newer app version and hands a found one to a download. check runs the
 * request on a new thread, parses the JSON and compares version_code with the installed
 * versionCode. autoUpdate wraps check and, back on the UI thread, either shows a confirm dialog or
 * enqueues a DownloadManager download directly. The choice depends on the static updateDialogMode,
 * which is shared across the process, so setUpdateDialogMode affects every later autoUpdate call.
 */
package com.velrelin.android.basic.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;

import com.velrelin.android.basic.MFNetServer;
import com.velrelin.android.basic.MFStatInfo;
import com.velrelin.android.basic.Mofang;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 检查并下载新版本。服务器返回 {"version_code","version_name","message","apk_path"}
 */
public class MFUpdateService {

	/** 发现新版本时显示提示框 */
	private static final int SHOW_UPDATEDIALOG = 0;

	/** 发现新版本时不提示，直接下载 */
	public static final int IGNORE_UPDATEDIALOG = 1;

	/**
	 * Appended to the server base and followed by the app key; see buildUrl.
	 */
	private static final String UPDATE_PATH = "/mofang/update/";

	/**
	 * Read on the UI thread only when a check succeeds, so a change made after autoUpdate starts
	 * still applies to that check.
	 */
	private static int updateDialogMode = SHOW_UPDATEDIALOG;

	public static void setUpdateDialogMode(int mode) {
		updateDialogMode = mode;
	}

	/**
	 * Same as the four-argument form with toastError false, so network failures stay silent.
	 */
	public static void autoUpdate(Activity activity, int appNameRes, int iconRes) {
		autoUpdate(activity, appNameRes, iconRes, false);
	}

	/**
	 * 检查新版本，有新版本时提示（或按 setUpdateDialogMode 直接）下载；下载通知标题为 appNameRes
	 *
	 * @param toastError 检查失败时是否提示
	 */
	public static void autoUpdate(final Activity activity, final int appNameRes, final int iconRes,
			boolean toastError) {
		// Both error callbacks are empty, so a failed or up-to-date check shows nothing beyond the
		// optional toast from check.
		check(activity, new MFUpdateCallback() {
			@Override
			public void onDetectSuccess(final MFUpdateAPKInfo info) {
				// check calls back on its worker thread, but the dialog and download need the UI
				// thread; a finishing activity is skipped so no dialog opens on a closing window.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity.isFinishing()) {
							return;
						}
						if (updateDialogMode == IGNORE_UPDATEDIALOG) {
							download(activity, info, appNameRes);
						} else {
							showUpdateDialog(activity, info, appNameRes, iconRes);
						}
					}
				});
			}

			@Override
			public void onDetectedError() {
			}

			@Override
			public void netWorkError() {
			}
		}, toastError);
	}

	/**
	 * 在工作线程检查新版本并回调（回调不在主线程）
	 *
	 * @param toastError 网络错误时是否提示
	 */
	public static void check(final Activity activity, final MFUpdateCallback callback, final boolean toastError) {
		// The application context outlives the activity and serves the request, the version lookup
		// and the toast.
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					HttpManager.PCResponse result = HttpManager.getInstance().syncRequest(buildUrl(context),
							HttpManager.RequestType.FORCE_NETWORK, null);
					// A null result, any status other than 200 or an IOException leaves response
					// null, which is handled as a network error.
					if (result != null && result.getCode() == 200) {
						response = result.getResponse();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A network failure goes to netWorkError, never to onDetectedError.
				if (response == null) {
					if (toastError) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
							}
						});
					}
					if (callback != null) {
						callback.netWorkError();
					}
					return;
				}
				MFUpdateAPKInfo info = parse(response);
				if (callback != null) {
					// A parse failure (null info) and a server version equal to or below the
					// installed one both go to onDetectedError; for example, server 12 against
					// installed 12 is not an update.
					if (info != null && info.versionCode > getVersionCode(context)) {
						callback.onDetectSuccess(info);
					} else {
						callback.onDetectedError();
					}
				}
			}
		}).start();
	}

	/**
	 * Builds SERVER + UPDATE_PATH + app key + ?version_code=N&channel=C, with the channel value
	 * URL-encoded as UTF-8.
	 */
	private static String buildUrl(Context context) {
		StringBuilder url = new StringBuilder(MFNetServer.SERVER).append(UPDATE_PATH)
				.append(Mofang.getAppKey(context));
		try {
			// If encoding throws, the text built so far is kept, so the URL ends at "&channel=".
			url.append("?version_code=").append(getVersionCode(context));
			url.append("&channel=").append(URLEncoder.encode(MFStatInfo.getString("channel", ""), "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return url.toString();
	}

	/**
	 * Missing version_code, version_name or message fall back to 0 or empty text, but a missing or
	 * empty apk_path makes the whole reply invalid and returns null, as does malformed JSON.
	 */
	private static MFUpdateAPKInfo parse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			MFUpdateAPKInfo info = new MFUpdateAPKInfo();
			info.versionCode = json.optInt("version_code", 0);
			info.versionName = json.optString("version_name", "");
			info.message = json.optString("message", "");
			info.apkPath = json.optString("apk_path", null);
			return info.apkPath == null || info.apkPath.length() == 0 ? null : info;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Installed versionCode of this package; 0 if the package cannot be found, which makes any
	 * positive server version count as newer.
	 */
	private static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The title shows versionName and the body the server message; the positive button starts the
	 * download and closes, the negative one only closes.
	 */
	private static void showUpdateDialog(final Activity activity, final MFUpdateAPKInfo info, final int appNameRes,
			int iconRes) {
		new AlertDialog.Builder(activity)
				.setIcon(iconRes)
				.setTitle("发现新版本 " + info.versionName)
				.setMessage(info.message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(activity, info, appNameRes);
						dialog.dismiss();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * 用系统下载管理器下载安装包，下载完成的通知可直接打开安装
	 */
	private static void download(Activity activity, MFUpdateAPKInfo info, int appNameRes) {
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Returns quietly if the download service is unavailable.
		if (dm == null) {
			return;
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.getApkPath()));
		request.setTitle(activity.getString(appNameRes));
		request.setDescription(info.versionName);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// Saved in the app-specific external Downloads folder under a name built from the server
		// versionCode, e.g. update_12.apk for version 12.
		request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS,
				"update_" + info.versionCode + ".apk");
		dm.enqueue(request);
	}

	/**
	 * onDetectSuccess fires only for a valid, newer version, onDetectedError for bad or non-newer
	 * replies, and netWorkError for request failures; check calls each of them on its worker
	 * thread.
	 */
	public interface MFUpdateCallback {

		void onDetectSuccess(MFUpdateAPKInfo info);

		void onDetectedError();

		void netWorkError();
	}
}

/*
 * Decides whether a share image must be downloaded before sharing, and records the outcome in the
 * static flags MFSnsShare.isHttpImage and MFSnsShare.imageDownDone for the share code to read.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;

public class MFSnsShareUtil {

	
	/**
	 * 设置分享图片，http图片未缓存时启动下载
	 * 
	 * @param context
	 * @param imageurl
	 */
	public static void setImage(Context context, String imageurl) {
		// imageurl must not be null. Any URL starting with http, https included, counts as remote;
		// anything else is taken as a local image that is ready at once.
		if (imageurl.startsWith("http")) {
			MFSnsShare.isHttpImage = true;
			// Only the one URL stored under imageUrl counts as cached, so any other URL starts a
			// DownloadTask and leaves imageDownDone false.
			if (getCach(context, imageurl)) {
				MFSnsShare.imageDownDone = true;
			} else {
				MFSnsShare.imageDownDone = false;
				DownloadTask downloadTask = new DownloadTask(context);
				downloadTask.execute(imageurl);
			}
		} else {
			MFSnsShare.isHttpImage = false;
			MFSnsShare.imageDownDone = true;
		}
	}

	/**
	 * 判断该图片是否已缓存
	 * 
	 * @param context
	 * 
	 * @param imageurl
	 */
	private static boolean getCach(Context context, String imageurl) {
		boolean isdown = true;
		SharedPreferences sp = context.getSharedPreferences("uploadImage",
				Context.MODE_PRIVATE);
		// With nothing stored, the default never equals an http URL, so the first remote image is
		// always downloaded.
		String imageurlnew = sp.getString("imageUrl", "");
		if (imageurl.equals(imageurlnew)) {
			isdown = true;
		} else {
			isdown = false;
		}
		return isdown;
	}

}

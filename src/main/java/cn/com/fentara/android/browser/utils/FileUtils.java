/*
 * Handles files for saving pictures, copying, and the cache-size display. It provides a target
 * path under the public pictures directory, a buffered stream copy, a recursive size walk over the
 * internal and external cache directories, and a formatter that turns the byte total into text.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件与缓存大小工具
 */
public class FileUtils {

	/**
	 * 保存图片的目标路径：外部存储图片目录下以 schema 命名的文件夹；外部存储不可用时返回 null
	 */
	public static String getDownImageFolder(String schema, String fileName) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				schema == null ? "" : schema);
		// Returns null when the folder is missing and cannot be created. The returned file itself
		// is not created.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, fileName).getAbsolutePath();
	}

	/**
	 * 复制文件
	 */
	public static boolean copyFile(String srcPath, String destPath) throws IOException {
		File src = new File(srcPath);
		// A missing source, or a directory, returns false without touching the destination. I/O
		// errors during the copy propagate to the caller.
		if (!src.isFile()) {
			return false;
		}
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 应用内部与外部缓存目录的总大小（字节）
	 */
	public static long getCacheFileSize(Context context) {
		long size = getDirSize(context.getCacheDir());
		File externalCache = context.getExternalCacheDir();
		// getExternalCacheDir can return null when external storage is unavailable, so it is
		// counted only when present.
		if (externalCache != null) {
			size += getDirSize(externalCache);
		}
		return size;
	}

	/**
	 * 目录（或文件）大小（字节）
	 */
	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory or an I/O error, and such a directory
		// counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * 字节数格式化为 B、K、M、G
	 */
	public static String FormetFileSize(long size) {
		// Thresholds are 1024, 1024² and 1024³, and values always show two decimals. Example: 5
		// bytes gives "5.00B" and 1536 bytes gives "1.50K".
		DecimalFormat df = new DecimalFormat("#.00");
		if (size <= 0) {
			return "0B";
		} else if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "M";
		} else {
			return df.format((double) size / 1073741824) + "G";
		}
	}
}

/*
 * Reads or writes whole text as UTF-8 bytes.
 */
package cn.com.fentara.common.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本文件读写（UTF-8）
 */
public class FileUtils {

	/**
	 * 读完输入流的全部文本（不关闭流）
	 */
	public static String readTextInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		// Buffers every chunk until read returns -1 and decodes only at the end, so a multi-byte
		// character split across two reads still decodes correctly.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	/**
	 * 以文本覆盖写入文件
	 */
	public static void writeTextFile(File file, String text) throws IOException {
		// Opening the stream truncates an existing file; close runs in finally even if the write
		// fails.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}

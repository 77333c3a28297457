/*
 * Decodes a resource straight from its raw stream into a Bitmap.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * 直接从资源流解码图片，不做按屏幕密度的缩放，较省内存
	 */
	public static Bitmap getBitmapById(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		// The stream is closed whether decoding returns or throws; a failure to close is only
		// printed.
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

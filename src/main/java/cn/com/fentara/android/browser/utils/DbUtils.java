/*
 * Copies the city database from assets to the app's database path. Each call to initDataBase
 * copies again and replaces whatever file is already there.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.drabevan.android.browser.databases.DBTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 首次启动时把 assets 中预置的城市数据库复制到应用数据库目录
 */
public class DbUtils {

	private static final String TAG = "DbUtils";

	private Context context;

	public DbUtils(Context context) {
		this.context = context;
	}

	public void initDataBase() {
		File dbFile = context.getDatabasePath(DBTable.CITY_DB);
		File dir = dbFile.getParentFile();
		// FileOutputStream cannot create missing parent directories, so the database directory is
		// made first.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getAssets().open(DBTable.CITY_DB);
			// Opening the output truncates any existing database file; the data is then copied in
			// 8 KB chunks.
			os = new FileOutputStream(dbFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
		} catch (IOException e) {
			// A failed copy is only logged, and the caller gets no signal.
			Logs.e(TAG, "copy " + DBTable.CITY_DB + " failed: " + e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

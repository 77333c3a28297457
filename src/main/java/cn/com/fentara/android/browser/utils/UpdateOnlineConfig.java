/*
 * Fills Config's URL map at startup. It reads app.config from the app's files directory first,
 * falls back to the bundled assets copy if that fails or the file is empty, then asks
 * MFConfigService for an online update. The online JSON is written back to the internal file
 * through a callback, while the online map goes to Config through a listener. innerJsonFile is set
 * while reading the internal file and used later by the callback, so the read must come first.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.drabevan.android.common.config.Config;

import com.velrelin.android.basic.config.MFConfigListener;
import com.velrelin.android.basic.config.MFConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线更新配置文件到应用内部
 */
public class UpdateOnlineConfig {

	/**
	 * Set by getUrlCfgFromAppInnerFile; the write callback uses it.
	 */
	private static File innerJsonFile;

	/**
	 * 更新app.config文件，存储在应用内部
	 */
	public static void updateAppCfg(Context ctx) {
		// A null context does nothing at all.
		if(ctx == null) 
			return;
		// 读取内部存储文件
		if (!getUrlCfgFromAppInnerFile(ctx)) {
			getUrlCfgsFromAssets(ctx);
		}
		// 更新内部存储文件
		updateAppInnerFile(ctx);
	}

	/**
	 * @function 读取app.config内部存储文件
	 * @return 是否读取成功
	 */
	private static boolean getUrlCfgFromAppInnerFile(Context ctx) {
		boolean flag = false;
		File parentFile = ctx.getFilesDir();
		innerJsonFile = new File(parentFile.getPath().toString()
				+ "/app.config");
		// A newly created file is empty and returns false, so the assets copy is read instead.
		if (!innerJsonFile.exists()) {
			try {
				innerJsonFile.createNewFile();
			} catch (IOException e) {
				flag = false;
				e.printStackTrace();
			}
		} else {
			try {
				InputStream is = new FileInputStream(innerJsonFile);
				if (is != null) {
					String jsonStr = cn.com.fentara.common.android.utils.FileUtils.readTextInputStream(is);
					// An empty file counts as a failure, so the assets fallback runs.
					if (jsonStr != null && jsonStr.equals("")) {
						flag = false;
						return flag;
					}
					// jsonToMap returns null when the text is not valid JSON.
					Map<String, String> map = jsonToMap(jsonStr);
					Config.setUrlConfigMap(map);
				}
				flag = true;
			} catch (FileNotFoundException e) {
				flag = false;
				e.printStackTrace();
			} catch (IOException e) {
				flag = false;
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	/**
	 * @function 从网络获取app.config信息后更新内部存储文件
	 */
	private static void updateAppInnerFile(Context ctx) {
		MFConfigService updateCfg = MFConfigService.getInstance();
		updateCfg.setOnReceiveJSON(new MFConfigService.OnReceiveJson() {

			@Override
			public void onReceive(String jsonStr) {
				try {
					// The write happens only if the internal file exists, meaning it was created
					// or found earlier.
					if (innerJsonFile != null && innerJsonFile.exists() && jsonStr != null)
						cn.com.fentara.common.android.utils.FileUtils.writeTextFile(innerJsonFile, jsonStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		updateConfig(ctx);
	}
	
	/**
	 * @function 从assets文件夹下获取app.config
	 */
	private static void getUrlCfgsFromAssets(Context context){
		InputStream is = null;
		try {
			is = context.getAssets().open("app.config");
			if (is != null) {
				String jsonStr = cn.com.fentara.common.android.utils.FileUtils.readTextInputStream(is);
				Map<String, String> map = jsonToMap(jsonStr);
				Config.setUrlConfigMap(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// When the assets copy cannot be read, the online update is requested right away.
			updateConfig(context);
		} finally {
			try {
				if(is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @function json数据转换为map
	 * @return Map
	 */
	private static Map<String, String>  jsonToMap(String jsonStr) {
		Map<String, String> map = null;
		// Null or empty text, or JSON that fails to parse, gives null rather than an empty map.
		// Every value is read with optString.
		if (jsonStr != null && !jsonStr.equals("")) {
			JSONObject s = null;
			try {
				s = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (s != null){
				map = new HashMap<String, String>();
				for (Iterator<String> iter = s.keys(); iter.hasNext();) {
					String key = iter.next();
					String value = null;
					if (key != null) {
						value = s.optString(key);
					}
					if (key != null && value != null) {
						map.put(key, value);
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * @function 使用摩凡sdk 联网更新app.config配置
	 */
	private static void updateConfig(Context context) {
		MFConfigService configService = MFConfigService.getInstance();
		configService.updateConfig(context, new MFConfigListener() {
			
			@Override
			public void onReceived(Context context, Map<String, String> map) {
				// Only onReceived changes state: it replaces Config's URL map. Failures and
				// changes are ignored.
				Config.setUrlConfigMap(map);
			}
			
			@Override
			public void onFailed(Context arg0) {
			}
			
			@Override
			public void onChanged(Context arg0, Map<String, String> arg1) {
			}
		});
	}

}

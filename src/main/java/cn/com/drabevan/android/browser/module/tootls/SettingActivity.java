/*
 * Builds a settings list of five rows (platform binding, city, push, image mode off Wi-Fi and
 * cache clearing) and keeps their subtitles in step with stored preferences. onCreate adds the
 * rows with empty subtitles and starts a background cache-size read. onResume reloads city, push,
 * picture-size and SNS authorization and writes them into the row views. Rows are reached by their
 * position in rootLL, so the order of the addItem calls fixes which child index each handler and
 * callback updates. A Handler carries results from the worker thread and from cache clearing back
 * to the row views.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.widget.CustomDialog;
import cn.com.fentara.android.browser.utils.FileUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.SettingUtils;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.util.List;

public class SettingActivity extends ListActivity {
	private CustomDialog customDialog;
	private Intent it;
	/**
	 * Reused buffer for the push subtitle; getPrefenrenceData empties it first so repeated resumes
	 * do not append the same labels twice.
	 */
	private StringBuilder pushSubTitle = new StringBuilder("");
	/**
	 * Subtitles for the city, push, picture and cache rows in that order; onResume writes index i
	 * onto row child i + 1.
	 */
	private String[] subTitles = {"", "", "", ""};
	private CustomDialog wifiDialog;
	private int imgPrefenrencesData;
	/**
	 * Both stay false until isAuthorized runs in onResume, so the binding row is built as
	 * unauthorized and later corrected through updateIconAuthStatus.
	 */
	private boolean isQQAuthed, isSinaAuthed;
	
	@Override
	protected String getActionBarTitle() {
		return "设置";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("slz", "Dnd" + SettingUtils.getDndStatus(this));
		// Dialogs are built before the rows so the click listeners below always find them set.
		initDialog();
		
		addItem(R.drawable.setting_bind_icon, getResources().getString(R.string.bing_platform), isQQAuthed, isSinaAuthed, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				it = new Intent(SettingActivity.this, BindActivity.class);
				IntentUtils.startActivity(SettingActivity.this, it);;
			}
		});
		
		addItem(R.drawable.setting_1, "选择城市", subTitles[0],new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				it = new Intent(SettingActivity.this, CityLocationActivity.class);
				IntentUtils.startActivity(SettingActivity.this, it);;
			}
		});
		addItem(R.drawable.setting_2, "消息推送", subTitles[1], new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				it = new Intent(SettingActivity.this, PushSettingActivity.class);
				IntentUtils.startActivity(SettingActivity.this, it);
			}
		});
		addItem(R.drawable.setting_3, "非Wi-Fi下显示", subTitles[2], new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Mofang.onEvent(SettingActivity.this, "pic_setting");
				wifiDialog.show();
			}
		});
		addItem(R.drawable.setting_4, "清理缓存", subTitles[3], new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.show();
			}
		});
		// Runs after all rows are added because the result is written into child 4, the cache row.
		updateTitleValue();
	}
	
	private void initDialog(){
		imgPrefenrencesData = SettingUtils.getPictureSize(this);
		customDialog = new CustomDialog(this, CustomDialog.ChoiceMode.Text);
		customDialog.setTitleText("确认清除缓存？");
		customDialog.setOnSureClickListener(new CustomDialog.OnSureListener() {
			
			@Override
			public void onClick(View view) {
				try {
					UniversalImageLoader.clearCache(SettingActivity.this);
					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
		});
		
		wifiDialog = new CustomDialog(this, new String[] {"无图", "小图",
				"大图"}, CustomDialog.ChoiceMode.Single);
		wifiDialog.setNumCol(3);
		// Maps the stored code to the dialog's option order {无图, 小图, 大图}: stored 0 (小图) selects
		// position 1, stored 1 (无图) selects 0, stored 2 (大图) selects 2; other codes leave the
		// default.
		switch (imgPrefenrencesData) {
		case 0:
			wifiDialog.setDefaultPosition(1);
			break;
		case 1:
			wifiDialog.setDefaultPosition(0);
			break;
		case 2:
			wifiDialog.setDefaultPosition(2);
			break;
		default:
			break;
		}
		wifiDialog.setTitleText("非WIFI下显示");
		wifiDialog.setResultCallBack(new CustomDialog.ChoiceResult() {
			
			@Override
			public void getResult(List<String> choiceText) {
				if(choiceText.size()!=0) {
					String mChoiceText = choiceText.get(0);
					((SettingListItem) rootLL.getChildAt(rootLL.getChildCount() -2)).getSubTitleTV().setText(mChoiceText);
					// Stores the reverse mapping of the switch above: 大图 → 2, 小图 → 0, 无图 → 1.
					if(mChoiceText.equals("大图")) {
						SettingUtils.setPictureSize(SettingActivity.this, 2);
						Mofang.onEvent(SettingActivity.this, "pic_setting", "图片-大图");
					} else if(mChoiceText.equals("小图")) {
						SettingUtils.setPictureSize(SettingActivity.this, 0);
						Mofang.onEvent(SettingActivity.this, "pic_setting", "图片-小图");
					} else if(mChoiceText.equals("无图")) {
						SettingUtils.setPictureSize(SettingActivity.this, 1);
						Mofang.onEvent(SettingActivity.this, "pic_setting", "图片-无图");
					}
				}
			}
		});
	}
		
	@Override
	public void onResume() {
		super.onResume();
		getPrefenrenceData();
		isAuthorized();
		((SettingListBingItem) rootLL.getChildAt(0)).updateIconAuthStatus(isQQAuthed, isSinaAuthed);
		// The bound stops two short of the child count, so with five children it updates children
		// 1 to 3 from subTitles[0..2] and leaves the cache row's text from the handler in place.
		for(int i = 0; i < rootLL.getChildCount() - 2; i++) {
			((SettingListItem) rootLL.getChildAt(i + 1)).getSubTitleTV().setText(subTitles[i]);
		}
		actionBar.getActionRightIV().setVisibility(View.GONE);
		Mofang.onResume(this, "设置页");
	}
	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	private void isAuthorized() {
		 isQQAuthed = MFSnsUtil.isAuthorized(this, 3);
		 isSinaAuthed = MFSnsUtil.isAuthorized(this, 1);
	}
	
	private void updateTitleValue() {
		// Measures and formats the cache size off the main thread, then posts the string as
		// message 10 for the handler to display.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String fileSize = FileUtils.FormetFileSize(FileUtils.getCacheFileSize(SettingActivity.this));
				Message msg = new Message();
				msg.what = 10;
				msg.obj = fileSize;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Built on the main thread, so messages from the worker thread run here on the UI thread: 0
	 * means cache cleared, 1 means clearing failed, 10 carries the size text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				Toast.makeText(SettingActivity.this, "清除缓存成功", Toast.LENGTH_LONG).show();
				((SettingListItem) rootLL.getChildAt(rootLL.getChildCount() -1)).getSubTitleTV().setText("0MB");
			} else if(msg.what == 1) {
				Toast.makeText(SettingActivity.this, "清除缓存失败", Toast.LENGTH_LONG).show();
			} else if(msg.what == 10) {
				((SettingListItem) rootLL.getChildAt(4)).getSubTitleTV().setText(msg.obj.toString());
			}
		};
	};
	
	private void getPrefenrenceData() {
		if(pushSubTitle.length() != 0) {
			pushSubTitle.delete(0, pushSubTitle.length());
		}
		// City subtitle comes from the currently selected city's name.
		subTitles[0] = SelectedConfig.getCurCity(this).getName();
		// 推送消息设置
		if(SharedPrefenrencesUtils.load(this, "groupBuy", true)) {
			pushSubTitle.append(" 团购");
		}
		if(SharedPrefenrencesUtils.load(this, "coupon", true)) {
			pushSubTitle.append(" 优惠");
		}
		subTitles[1] = pushSubTitle.toString();
		//非Wifi下显示图片
		switch (SettingUtils.getPictureSize(this)) {
		case 0:
			subTitles[2] = "小图";
			break;
		case 1:
			subTitles[2] = "无图";
			break;
		case 2:
			subTitles[2] = "大图";
			break;
		default:
			break;
		}
		//清理缓存
		subTitles[3] = "正在读取中...";
	}
}

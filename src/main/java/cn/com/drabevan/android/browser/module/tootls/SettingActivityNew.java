/*
 * Shows a settings screen laid out in XML whose rows open binding, phone-number, push and about
 * screens, pick the off-Wi-Fi image mode, clear caches or log out, all routed through one onClick
 * switch on view id. init builds the dialogs and starts a background measure of the cache folders.
 * onResume refreshes SNS icons, the push and image labels and the phone row, asking AccountUtils
 * to check the binding when the logged-in account has no mobile. Worker threads report to
 * mHandler, which updates the cache-size label on the main thread. The phone row and logout button
 * are shown only while AccountUtils reports a login.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.personal.BindPhoneActivity;
import cn.com.drabevan.android.browser.module.personal.ConfirmPhoneActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomDialog;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.FileUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.PreferencesUtils;
import cn.com.fentara.android.browser.utils.SettingUtils;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.io.File;
import java.util.List;

public class SettingActivityNew extends BaseFragmentActivity implements View.OnClickListener{
	private TextView mTitleTV = null;
	private Button mTopLeftBtn = null;
	private RelativeLayout rl_bind_phone, rl_being_pushed, rl_not_under_wifi,
			rl_clear_cache, rl_about_me;
	private TextView image_state_tv, cache_size_tv, rl_xzts_tv;
	private ImageView rl_sina_iv, rl_qq_iv,red_point;
	/**
	 * Last label for the stored picture size; it keeps its old value when the stored code is
	 * outside 0 to 2.
	 */
	private String image_state;// 图片加载状态
	private CustomDialog customDialog, wifiDialog;
	private Button btnLogout;
	private Dialog logoutDialog;
	/**
	 * Reused buffer for the push summary, emptied at the start of each getPrefenrenceData.
	 */
	private StringBuilder pushSubTitle = new StringBuilder("");
	/**
	 * Stored picture-size code read once in initDialog to preselect the dialog option.
	 */
	private int imgPrefenrencesData;
	private TextView phone_text_tv,phone_number_tv;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.setting_main_layout);
	}

	@Override
	protected void findViewById() {
		// Every view field used by setListener, init and onResume is looked up here, so those must
		// run after this method.
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getActionLeftIV().setText("返回");
		mTitleTV = (TextView) findViewById(R.id.titleTV);
		mTitleTV.setText("设置");
		mTopLeftBtn = (Button) findViewById(R.id.actionLeftIV);
		mTopLeftBtn.setVisibility(View.VISIBLE);
		rl_being_pushed = (RelativeLayout) findViewById(R.id.rl_being_pushed);
		rl_not_under_wifi = (RelativeLayout) findViewById(R.id.rl_not_under_wifi);
		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_about_me = (RelativeLayout) findViewById(R.id.rl_about_me);
		image_state_tv = (TextView) findViewById(R.id.image_state_tv);
		cache_size_tv = (TextView) findViewById(R.id.cache_size_tv);
		rl_xzts_tv = (TextView) findViewById(R.id.rl_xzts_tv);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		rl_sina_iv = (ImageView) findViewById(R.id.rl_sina_iv);
		rl_qq_iv = (ImageView) findViewById(R.id.rl_qq_iv);
		rl_bind_phone = (RelativeLayout) findViewById(R.id.rl_bind_phone);
		phone_text_tv = (TextView)findViewById(R.id.phone_text);
		phone_number_tv = (TextView)findViewById(R.id.phone_num);
		red_point = (ImageView) findViewById(R.id.red_point);
	}

	@Override
	protected void setListener() {
		actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.getActionRightIV().setEnabled(false);
		rl_bind_phone.setOnClickListener(this);
		rl_being_pushed.setOnClickListener(this);
		rl_not_under_wifi.setOnClickListener(this);
		rl_clear_cache.setOnClickListener(this);
		rl_about_me.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		// The binding-platform row has no field; it is found by id only to attach this activity as
		// its listener.
		findViewById(R.id.rl_binding_platform).setOnClickListener(this);
	}

	@Override
	protected void init() {
		initDialog();
		updateTitleValue();
		// Logged-out users see neither the logout button nor the phone row.
		btnLogout.setVisibility(AccountUtils.isLogin(this) ?  View.VISIBLE : View.GONE);
		if (AccountUtils.isLogin(this)) {
			setPhoneNumber(AccountUtils.getLoginAccount(this));		
		}else {
			rl_bind_phone.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requires a non-null account because its mobile is read directly.
	 */
	private void setPhoneNumber(Account account){
		rl_bind_phone.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(account.getMobile())) {
			phone_text_tv.setText("手机号");
			phone_number_tv.setText(account.getMobile());
			red_point.setVisibility(View.GONE);
		}else {
			phone_text_tv.setText("绑定手机号");
			phone_number_tv.setText("未绑定");
		}
		// The openBind flag alone decides the final red-dot state, overriding the hide above: the
		// dot shows until the phone row has been tapped once, whether or not a mobile is bound.
		boolean result = PreferencesUtils.getPreference(this, "setting", "openBind", false);
		if (result) {
			red_point.setVisibility(View.GONE);
		}else {
			red_point.setVisibility(View.VISIBLE);
		}
	}

	private void isAuthorized() {
		// Icons are only switched to their authorized images here, never back, so they reflect any
		// authorization seen since the screen was created.
		boolean isSinaAuthed = MFSnsUtil.isAuthorized(this, 1);
		if(isSinaAuthed) {
			rl_sina_iv.setImageResource(R.drawable.app_setting_sina_authed);
		}
		boolean isQQAuthed = MFSnsUtil.isAuthorized(this, 2);
		if(isQQAuthed) {
			rl_qq_iv.setImageResource(R.drawable.app_setting_tencent_authed);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_binding_platform:
			IntentUtils.startActivity(this, BindActivity.class, null);
			break;
		case R.id.rl_bind_phone://绑定手机号
			// The first tap stores openBind = true, which keeps setPhoneNumber from showing the
			// dot again.
			if (red_point.getVisibility()==View.VISIBLE) {
				PreferencesUtils.setPreferences(this, "setting", "openBind", true);
				red_point.setVisibility(View.GONE);				
			}
			Account account = AccountUtils.getLoginAccount(mContext);
			// A null account and an account with a mobile both open ConfirmPhoneActivity; only a
			// known account without a mobile goes to BindPhoneActivity.
			if (account!=null) {
				if (TextUtils.isEmpty(account.getMobile())) {//手机没有绑定
					IntentUtils.startActivity(this, BindPhoneActivity.class, null);				
				}else {
					IntentUtils.startActivity(this, ConfirmPhoneActivity.class, null);				
				}			
			}else {
				IntentUtils.startActivity(this, ConfirmPhoneActivity.class, null);	
			}
			break;

		case R.id.rl_being_pushed:
			IntentUtils.startActivity(this, PushSettingActivity.class, null);
			break;
		case R.id.rl_not_under_wifi:
			Mofang.onEvent(this, "pic_setting");
			wifiDialog.show();
			break;
		case R.id.rl_clear_cache:
			customDialog.show();
			break;
		case R.id.rl_about_me:
			IntentUtils.startActivity(this, AboutUsActivity.class, null);
			break;
		case R.id.btn_logout:
			logoutDialog.show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume((Activity) mContext, "设置页");
		isAuthorized();
		getPrefenrenceData();
		if(AccountUtils.isLogin(mContext)){
			// Without a stored mobile the account is checked asynchronously; otherwise the local
			// account fills the row at once.
			if (TextUtils.isEmpty(AccountUtils.getLoginAccount(mContext).getMobile())) {
				AccountUtils.checkBindPhone(mContext, AccountUtils.getLoginAccount(mContext), new AccountUtils.LoginResult() {
					
					@Override
					public void onSuccess(Account account) {
						// The row is refreshed only when the returned account still has no mobile.
						if (TextUtils.isEmpty(account.getMobile())) {
							setPhoneNumber(account);
						}
					}
					
					@Override
					public void onFailure(int errorCode, String errorMessage) {
					}
				});
			}else{
				Account account = AccountUtils.getLoginAccount(mContext);
				setPhoneNumber(account);
			}
		}else{
			// Covers a logout that happened while this screen was in the background.
			rl_bind_phone.setVisibility(View.GONE);
			btnLogout.setVisibility(View.GONE);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause((Activity) mContext);
	}

	private void initDialog() {
		imgPrefenrencesData = SettingUtils.getPictureSize(this);
		customDialog = new CustomDialog(this, CustomDialog.ChoiceMode.Text);
		customDialog.setTitleText("确认清除缓存？");
		customDialog.setOnSureClickListener(new CustomDialog.OnSureListener() {

			@Override
			public void onClick(View view) {
				try {
					// The WebView is created on the UI thread and clearCache(true) also removes
					// its disk files. The try covers only this call and the thread start;
					// exceptions thrown inside run() are not caught here, so message 1 is not sent
					// for them.
					new WebView(SettingActivityNew.this).clearCache(true);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Image-cache clearing runs on a worker thread, and message 0 follows
							// only after it returns normally.
							UniversalImageLoader.clearCache(SettingActivityNew.this);
							mHandler.sendEmptyMessage(0);
						}
					}).start();
				} catch (Exception e) {
					Log.e("SettingActivityNew", "e="+e.getMessage());
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
				
			}
		});
		wifiDialog = new CustomDialog(this, new String[] { "无图", "小图", "大图" },
				CustomDialog.ChoiceMode.Single);
		wifiDialog.setNumCol(3);
		// Stored codes map to positions in {无图, 小图, 大图}: 0 (小图) → 1, 1 (无图) → 0, 2 (大图) → 2.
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
				// An empty selection changes neither the label nor the stored setting.
				if (choiceText.size() == 0)
					return;
				String mChoiceText = choiceText.get(0);
				image_state_tv.setText(mChoiceText);
				if (mChoiceText.equals("大图")) {
					SettingUtils.setPictureSize(SettingActivityNew.this, 2);
					Mofang.onEvent(SettingActivityNew.this, "pic_setting", "图片-大图");
				} else if (mChoiceText.equals("小图")) {
					SettingUtils.setPictureSize(SettingActivityNew.this, 0);
					Mofang.onEvent(SettingActivityNew.this, "pic_setting", "图片-小图");
				} else if (mChoiceText.equals("无图")) {
					SettingUtils.setPictureSize(SettingActivityNew.this, 1);
					Mofang.onEvent(SettingActivityNew.this, "pic_setting", "图片-无图");
				} 
			}
		});
		// 退出登录提示框
		logoutDialog = DialogUtils.showSimpleDialog(this,
				1, "确定要退出登录吗?",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logs out, hides the account-only views, dismisses the dialog and closes
						// the screen.
						AccountUtils.loginOut(SettingActivityNew.this);
						btnLogout.setVisibility(View.GONE);
						logoutDialog.dismiss();
						rl_bind_phone.setVisibility(View.GONE);
						finish();
					}
				});	
	}

	private void updateTitleValue() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sizes of the okCache and webviewCacheChromium folders and of the whole cache
				// directory are added together.
				long okCache = FileUtils.getDirSize(new File(getCacheDir().getAbsolutePath(),"okCache"));
				long cache = FileUtils.getDirSize(new File(getCacheDir().getAbsolutePath()));
				long webViewCache = FileUtils.getDirSize(new File(getCacheDir().getAbsolutePath(),"webviewCacheChromium"));
				// The sum is in bytes; 3,000,000 gives tM of about 2.861.
				float tK = okCache + cache + webViewCache;
				float tM = (float) (tK / (1024 * 1024));
				// Rounds to one decimal: 2.861 × 10 = 28.61, rounded to 29, then divided by 10
				// gives 2.9, shown as "2.9M".
				float total = Math.round(tM * 10) / (float) 10;
				Message msg = new Message();
				msg.what = 10;
				msg.obj = total;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created on the main thread, so worker-thread messages land on the UI thread: 0 means
	 * cleared, 1 means failed, 10 carries the rounded size as a Float.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(SettingActivityNew.this, "清除缓存成功",
						Toast.LENGTH_LONG).show();
				// Uses the same "M" suffix as message 10.
				cache_size_tv.setText("0M");
			} else if (msg.what == 1) {
				Toast.makeText(SettingActivityNew.this, "清除缓存失败",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 10) {
				// 加上M的单位
				cache_size_tv.setText(msg.obj.toString() + "M");
			}
		};
	};

	private void getPrefenrenceData() {
		if (pushSubTitle.length() != 0) {
			pushSubTitle.delete(0, pushSubTitle.length());
		}
		// Missing keys count as enabled; with both on, the label reads " 团购 优惠".
		if (SharedPrefenrencesUtils.load(this, "groupBuy",
				true)) {
			pushSubTitle.append(" 团购");
		}
		if (SharedPrefenrencesUtils.load(this, "coupon", true)) {
			pushSubTitle.append(" 优惠");
		}
		if(pushSubTitle!=null){
			rl_xzts_tv.setText(pushSubTitle.toString());
		}

		// 非Wifi下显示图片
		switch (SettingUtils.getPictureSize(this)) {
		case 0:
			image_state = "小图";
			break;
		case 1:
			image_state = "无图";
			break;
		case 2:
			image_state = "大图";
			break;
		default:
			break;
		}
		image_state_tv.setText(image_state);
		// 清理缓存：显示缓存文件大小在mHandler中
	}
	
}

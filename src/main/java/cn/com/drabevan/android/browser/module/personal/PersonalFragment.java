package cn.com.drabevan.android.browser.module.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.common.CircularImage;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.MycarlibActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.main.MainTabActivity;
import cn.com.drabevan.android.browser.module.tootls.BindActivity;
import cn.com.drabevan.android.browser.module.tootls.FeedBackActivity;
import cn.com.drabevan.android.browser.module.tootls.MyGroupBuyActivity;
import cn.com.drabevan.android.browser.module.tootls.SettingActivityNew;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.module.utils.CarlibUtils;
import cn.com.drabevan.android.browser.rongim.ConversationListActivity;
import cn.com.drabevan.android.browser.rongim.RongImManager;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ShareUtil;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.update.MFUpdateAPKInfo;
import com.velrelin.android.basic.update.MFUpdateService;
import com.velrelin.android.develop.sns.MFSnsShareContent;

import de.greenrobot.event.EventBus;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout rl_choose_city, rl_binding_platform, rl_share,rl_check_update,
			rl_feedback, rl_setting,rl_my_group,rl_my_collect,rl_click_zone;
	private TextView rl_xzcs_tv, tv_message;
	private ImageView feedBackSign,iv_collection_red_dot;
	private boolean isSinaAuthed;
	private boolean isQQAuthed;

	private MFUpdateService.MFUpdateCallback callback;
	private MFUpdateAPKInfo mfUpdateAPKInfo;
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				ToastUtils.show(mContext, "网络异常");
				break;
			case 202:
				ToastUtils.show(mContext, "已经是最新版本啦");
				break;
			case 203:
				mfUpdateAPKInfo = (MFUpdateAPKInfo) msg.obj;
				if (getActivity() != null && !getActivity().isFinishing()) {// 界面已关闭则不弹出Dialog
					showVersionDialog();
				}
				break;
			}
		}
	};

	private boolean isLogin;

	private CircularImage iv_user_head;

	private TextView tv_username;

	private TextView tv_message_red_dot;

	
	private int mVersionCode;

	private String newVersionName;

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		if (null == mView) {
			mView = inflater.inflate(R.layout.personal_main_fragment, null);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// 在fragment的onCreat方法中调用eventbus.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void findViewById() {

		feedBackSign = (ImageView) findViewById(R.id.rl_feedback_sign);
		rl_choose_city = (RelativeLayout) findViewById(R.id.rl_choose_city);
		rl_binding_platform = (RelativeLayout) findViewById(R.id.rl_binding_platform);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		rl_xzcs_tv = (TextView) findViewById(R.id.rl_xzcs_tv);
		rl_my_group = (RelativeLayout) findViewById(R.id.rl_my_group);
		rl_my_collect = (RelativeLayout) findViewById(R.id.rl_my_collect);
		tv_message = (TextView) findViewById(R.id.tv_message);
		rl_click_zone = (RelativeLayout) findViewById(R.id.click_zone);
		iv_user_head = (CircularImage) findViewById(R.id.iv_user_head);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_message_red_dot = (TextView) findViewById(R.id.tv_message_red_dot);
		iv_collection_red_dot = (ImageView) findViewById(R.id.collection_red_dot);
	}

	@Override
	protected void init() {

		// 判断是否需要显示反馈的new标识
		if (((MainTabActivity) getActivity()).hasFeedBackNew) {
			feedBackSign.setVisibility(View.VISIBLE);
		}
		isLogin = AccountUtils.isLogin(getActivity());
		if (isLogin) {
			tv_message.setVisibility(View.VISIBLE);
			Account accout = AccountUtils.getLoginAccount(getActivity());
			// 账户名
			tv_username.setText(accout.getDisplayName());
			// 账户头像
			UniversalImageLoader.load(accout.getPhotoUrl(), iv_user_head);
			// 未读消息条数
			if (RongImManager.unreadCount > 0) {
				tv_message_red_dot.setText(RongImManager.unreadCount > 999 ? "999+" : (""+RongImManager.unreadCount));
				tv_message_red_dot.setVisibility(View.VISIBLE);
			} else {
				tv_message_red_dot.setVisibility(View.GONE);
			}
		} else {
			tv_message.setVisibility(View.GONE);
			tv_message_red_dot.setVisibility(View.GONE);
			((MainTabActivity) getActivity()).setHasMoreUnread(false);
			
			// 账户名
			tv_username.setText("登录/注册");
			// 账户头像
			iv_user_head.setImageResource(R.drawable.personal_def_head);
		}

		// 收藏，编辑模式红点
		if (CarlibUtils.isNeedRedPoint()) {
			iv_collection_red_dot.setVisibility(View.VISIBLE);
		} else {
			iv_collection_red_dot.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {

		rl_choose_city.setOnClickListener(this);
		rl_binding_platform.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_check_update.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		rl_my_group.setOnClickListener(this);
		rl_my_collect.setOnClickListener(this);
		tv_message.setOnClickListener(this);
		rl_click_zone.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_zone:
			if (isLogin) {
				IntentUtils
				.startActivity(getActivity(), PersonalDataActivity.class, null);
			}else {
				IntentUtils.startActivity(getActivity(), LoginActivity.class, null);
			}
			return;
		case R.id.tv_message:
			if(tv_message_red_dot.getVisibility()==View.VISIBLE){
				Mofang.onEvent(getActivity(), "view_message", "查看消息_有未读消息");
			}else {
				Mofang.onEvent(getActivity(), "view_message", "查看消息_无未读消息");
			}
			IntentUtils.startActivity(getActivity(), ConversationListActivity.class, null);
			return;
		case R.id.rl_my_collect:
			Intent intent=new Intent();
			intent.setClass(getActivity(), MycarlibActivity.class);
			intent.putExtra("needMark", false);
			IntentUtils.startActivity(getActivity(), intent);
			Mofang.onEvent(getActivity(), "favorite", "我的页");

			break;
		case R.id.rl_my_group:
			// 团购分享我的页面
			IntentUtils.startActivity(getActivity(), MyGroupBuyActivity.class,
					null);
			break;
		case R.id.rl_choose_city:
			// 重新选择城市
			IntentUtils.startActivity(getActivity(), CityLocationActivity.class, null);
			break;
		case R.id.rl_binding_platform:
			// 绑定第三方
			IntentUtils.startActivity(getActivity(), BindActivity.class, null);
			break;
		case R.id.rl_share:
			// 分享应用
			gotoShareActivity();
			break;
		case R.id.rl_check_update:
			// 检测更新
			checkUpdate(false);

			break;
		case R.id.rl_feedback:
			// 意见反馈
			feedBackSign.setVisibility(View.GONE);
			((MainTabActivity) getActivity()).showOrHideRedPoint(false);
			IntentUtils.startActivity(getActivity(), FeedBackActivity.class,
					null);
			break;
		case R.id.rl_setting:
			// 更多设置
			IntentUtils.startActivity(getActivity(), SettingActivityNew.class,
					null);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume(mActivity, "我的页");
		init();
		rl_xzcs_tv.setText(SelectedConfig.getCurCity(mActivity).getName());
	}
	

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(mActivity);
	}
	
	private void showVersionDialog() {
		AlertDialog ad = new AlertDialog.Builder(getActivity())
				.setTitle("是否更新到新版本？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Uri uri = Uri
								.parse(mfUpdateAPKInfo.getApkPath());
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
		// 不允许点击dialog之外的区域
		ad.setCanceledOnTouchOutside(false);
	}
	private void gotoShareActivity() {

		MFSnsShareContent content = new MFSnsShareContent();
		content.setTitle(getResources().getString(R.string.app_name));// 分享的标题
		content.setUrl(getString(R.string.app_share_app_download_url));// 网址
		content.setWapUrl(getString(R.string.app_share_app_download_url));

		content.setContent("《"+getString(R.string.app_share_app_content)+"》");
		content.setDescription(getString(R.string.app_share_app_content));
		content.setHideContent(" #汽车报价宝典客户端#"+getString(R.string.app_share_app_download_url));
		content.setImage(getString(R.string.app_share_app_icon));// 分享的图标

		if(getActivity()!=null){
			ShareUtil.shareCallback(getActivity(), content);
		}
	}

	private void checkUpdate(boolean toastError) {
		callback = new MFUpdateService.MFUpdateCallback() {
			@Override
			public void onDetectSuccess(MFUpdateAPKInfo mfUpdateAPKInfo) {
				Message msg = Message.obtain();
				msg.what = 203;
				msg.obj = mfUpdateAPKInfo;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onDetectedError() {
				Message msg = Message.obtain();
				msg.obj = "获取失败或已经是最新版本";
				msg.what = 202;
				mHandler.sendMessage(msg);
			}

			@Override
			public void netWorkError() {
				Message msg = Message.obtain();
				msg.obj = "网络异常";
				msg.what = 201;
				mHandler.sendMessage(msg);
			}
		};
		MFUpdateService.check(getActivity(), callback, false);
	}

	

	private void update() {
		if (Env.versionCode >= mVersionCode) {
			ToastUtils.show(getActivity(), "已是最新版本啦！", 0);
		} else {
			if (this != null && !getActivity().isFinishing()) {// 如果当前有界面跳转，则不弹出Dialog
				new AlertDialog.Builder(getActivity())
						.setTitle("是否更新到新版本？")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										MFUpdateService
												.setUpdateDialogMode(MFUpdateService.IGNORE_UPDATEDIALOG);
										MFUpdateService.autoUpdate(
												getActivity(),
												R.string.app_name,
												R.drawable.app_icon, false);
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show().setCanceledOnTouchOutside(true);
			}
		}
	}

	@Override
	protected String setRequestTag() {
		return this.getClass().getSimpleName();
	}

	/**
	 * 此类在UI线程中执行
	 * 
	 * @param rongMessage
	 */
	public final void onEventMainThread(RongImManager.RongUnRead rongMessage) {
		if (rongMessage.i > 0) {
			tv_message_red_dot.setText(rongMessage.i > 999 ? "999+" : ("" + rongMessage.i));
			tv_message_red_dot.setVisibility(View.VISIBLE);
		} else {
			tv_message_red_dot.setVisibility(View.GONE);
		}
	}
}

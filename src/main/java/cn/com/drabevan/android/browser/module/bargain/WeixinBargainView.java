/*
 * Shows the WeChat variant of the bargain form and submits the user's hoped-for price through
 * BargainBiz, logging the user in first when needed. commit() is the single entry point: it checks
 * the consent box, then either sends the request for a logged-in account or starts a login. After
 * a successful login, loginResult calls commit() again, so the request goes out without a second
 * tap. Whether the WeChat app is installed decides the commit icon, the button state and which
 * login route is taken. Form fields, the commit views and the host activity are inherited from
 * BargainBaseView.
 */
package cn.com.drabevan.android.browser.module.bargain;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.module.personal.LoginActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class WeixinBargainView extends BargainBaseView {

	/**
	 * Shown only when WeChat is installed and no account is logged in; hidden again once login
	 * succeeds.
	 */
	private TextView tvLabelWeixin;
	/**
	 * Consent checkbox; commit() does nothing but show a toast until it is ticked.
	 */
	private CheckBox protocol;

	/**
	 * Login callback shared by both routes in wechatLogin(); each branch posts to the UI thread
	 * before touching views or showing toasts.
	 */
	private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {

		@Override
		public void onSuccess(Account account) {
			activity.runOnUiThread(new Runnable() {

				public void run() {
					ToastUtils.show(context, "登录成功");
					tvLabelWeixin.setVisibility(View.GONE);
					// Retries the submission now that login succeeded, so the user does not have
					// to tap again.
					commit();
				}
			});
		}

		@Override
		public void onFailure(int errorCode, String message) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Mofang.onEvent(context, "bargain_result", "用户未登录_授权失败");
					ToastUtils.show(context, "授权失败，请重试");
				}
			});
		}
	};

	public WeixinBargainView(Context context) {
		super(context);
	}

	public WeixinBargainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		tvLabelWeixin = (TextView) findViewById(R.id.tv_label_weixin);
		protocol = (CheckBox) findViewById(R.id.protocol);
		protocol.setText(Html.fromHtml("&nbsp;我同意<u>《个人信息保护声明》</u>"));
		// Splits the checkbox by touch position. A release to the right of 40% of its width opens
		// the declaration page and returns true, so the checkbox never sees the release and stays
		// unchanged. A release on the left part returns false and toggles normally. Example: on a
		// 500px-wide view, lifting at x=250 opens the page, while lifting at x=150 toggles the
		// box.
		protocol.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() > v.getWidth() * 0.4f) {
						onProtocolClick();
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Opens the declaration in WebViewActivity, passing its title and address as bundle extras.
	 */
	public void onProtocolClick() {
		Bundle bundle = new Bundle();
		bundle.putString("title", "个人信息保护声明");
		bundle.putString("url", "http://www1.bargain-site.example/zt/gz20171127/declare/app.html");
		IntentUtils.startActivity(getContext(), WebViewActivity.class, bundle);
	}

	@Override
	protected void initView() {
		super.initView();
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
		boolean installed = wxApi.isWXAppInstalled();
		if (installed) {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_btn_wxbargain);
			// setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to
			// its minimum dimensions first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvCommit.setCompoundDrawables(drawable, null, null, null);
			if (!AccountUtils.isLogin(context)) {
				tvLabelWeixin.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void setCommitBtnState() {
		// Without WeChat and without a login, the button must stay tappable so commit() can route
		// to LoginActivity; base validation is skipped only in that case.
		if (!AccountUtils.isLogin(context)) {
			IWXAPI wxApi = WXAPIFactory.createWXAPI(context, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
			if (!wxApi.isWXAppInstalled()) {
				tvCommit.setText("登录并砍价");
				rlCommit.setEnabled(true);
				return;
			}
		}
		super.setCommitBtnState();
	}

	@Override
	protected void commit() {
		if (!protocol.isChecked()) {
			ToastUtils.show(getContext(), "请您阅读并同意《个人信息保护声明》");
			return;
		}

		// Disabled to block repeated taps while a request or login is under way; both request
		// callbacks and the not-logged-in branch enable it again.
		rlCommit.setEnabled(false);

		Mofang.onEvent(context, "bargain_click", "通过微信_提交砍价");

		if (AccountUtils.isLogin(context)) {
			Account mAccount = AccountUtils.getLoginAccount(context);
			float price = 0;
			try {
				// Empty input counts as 0; text that Float cannot parse is printed and also leaves
				// price at 0, so expectedPrice is then sent as "0".
				price = TextUtils.isEmpty(etHopePrice.getText()) ? 0f : Float.parseFloat(etHopePrice.getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Rounds to two decimals half-up, then multiplies by 10000 and truncates to int.
			// Example: input "12.3" becomes 12.30, then 123000.0, and is sent as "123000".
			int hopePrice = (int) (new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() * 10000);

			Map<String, String> param = new HashMap<String, String>();

			param.put("areaId", activity.areaId);
			param.put("areaName", activity.areaName);
			param.put("dealerId", activity.dealerId);
			param.put("expectedPrice", "" + hopePrice);
			param.put("headImage", mAccount.getPhotoUrl());
			param.put("image", activity.image);
			param.put("price", "" + minPrice);
			param.put("modelId", activity.modelId);
			param.put("modelName", activity.modelName);
			param.put("nickname", mAccount.getDisplayName());
			param.put("accountId", mAccount.getUserId());
			param.put("gfPrice", "" + gfPrice);
			param.put("serialId", activity.seriesId);

			// Status 1 is the only success: the host activity returns result code 20 and closes,
			// while any other status shows desc. isLoginBegin only selects which analytics label
			// is recorded.
			BargainBiz.bargainByIM(activity, param, new BargainBiz.CallBack() {
				@Override
				public void onResponse(final int status, final String desc) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rlCommit.setEnabled(true);
							if (status == 1) {
								if (isLoginBegin) {
									Mofang.onEvent(context, "bargain_result", "用户已登录_砍价成功");
								} else {
									Mofang.onEvent(context, "bargain_result", "用户未登录_砍价成功");
								}

								activity.setResult(20);
								activity.finish();
							} else {
								if (isLoginBegin) {
									Mofang.onEvent(context, "bargain_result", "用户已登录_砍价失败");
								} else {
									Mofang.onEvent(context, "bargain_result", "用户未登录_砍价失败");
								}
								ToastUtils.show(context, desc);
							}
						}
					});

				}

				@Override
				public void onFailure(String errMessage) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rlCommit.setEnabled(true);
							ToastUtils.show(context, errMessage);
						}
					});

					if (isLoginBegin) {
						Mofang.onEvent(context, "bargain_result", "用户已登录_砍价失败");
					} else {
						Mofang.onEvent(context, "bargain_result", "用户未登录_砍价失败");
					}
				}

			});

		} else {
			// Enabled again at once because login happens outside this request; loginResult calls
			// commit() once login succeeds.
			rlCommit.setEnabled(true);
			IWXAPI wxApi = WXAPIFactory.createWXAPI(context, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
			boolean installed = wxApi.isWXAppInstalled();
			if (installed) {
				wechatLogin();
			} else {
				// Without WeChat installed, the in-app login screen is used instead.
				context.startActivity(new Intent(activity, LoginActivity.class));
			}
		}
	}

	@Override
	protected void changeView() {
		activity.replace(1);
	}

	private void wechatLogin() {
		// The same values 5 and 4 are passed on both routes. A stored authorization goes straight
		// to the bind check, and if no open user comes back nothing further happens. Otherwise SSO
		// login is started, and its success leads to the same bind check.
		if (MFSnsUtil.isAuthorized(context, 5)) {
			MFSnsUser user = MFSnsUtil.getOpenUser(context, 5);
			if (user != null) {
				AccountUtils.checkBind(context, user, 4, loginResult);
			}
		} else {
			MFSnsAuthListener authListener = new MFSnsAuthListener() {
				// 授权回调
				@Override
				public void onSucceeded(Context context, MFSnsUser snsUser) {
					Log.e("LoginActivity", "weixin onSucceeded");
					// The listener's own context parameter hides the field, so the view's context
					// is named explicitly.
					AccountUtils.checkBind(WeixinBargainView.this.context, snsUser, 4, loginResult);
				}

				// 授权回调: 错误时
				@Override
				public void onFail(Context context, String error) {
					// Authorization failure is only logged; the commit button was already enabled
					// again, so the user can simply tap once more.
					Log.e("LoginActivity", "weixin onFail " + error);
				}
			};

			MFSnsSSOLogin ssoLogin = MFSnsSSOLogin.getInstance();
			ssoLogin.SSOLogin(context, 5, authListener);
		}
	}
}

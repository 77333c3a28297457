/*
 * Phone-number bargain form: the user enters a name, a mobile number and a hoped-for price, ticks
 * the privacy declaration, and submits through BargainBiz.bargainByPhone. It follows the
 * BargainBaseView steps of inflating the layout, binding views, wiring listeners and then
 * initialising state. It uses the inherited activity, context, etHopePrice, hopePrice and llJump.
 * The name and number are saved to shared preferences on commit and filled back in by the next
 * initView. Text watchers keep the clear icons and the commit button state in step with the
 * fields.
 */
package cn.com.drabevan.android.browser.module.bargain;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.module.utils.TextUtils;
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneBargainView extends BargainBaseView {

	private EditText etUsername;
	private EditText etPhone;
	private ImageView ivClearName, ivClearPhone;
	private ScrollView scrollView;
	/**
	 * True only while initView fills in saved values, so the text watchers do not show the clear
	 * icons during that fill.
	 */
	private boolean isAutoEnter;
	private ImageView ivWeixinIcon;
	private TextView tvBottom;
	private CheckBox protocol;

	public PhoneBargainView(Context context) {
		super(context);
	}

	public PhoneBargainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void loadViewLayout() {
		Log.e("lcn", "phone loadViewLayout");
		LayoutInflater.from(context).inflate(R.layout.fragment_phone_bargain, this);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		etUsername = (EditText) findViewById(R.id.et_username);
		etPhone = (EditText) findViewById(R.id.et_phone_number);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ivClearName = (ImageView) findViewById(R.id.iv_clear_username);
		ivClearPhone = (ImageView) findViewById(R.id.iv_clear_phone);
		ivWeixinIcon = (ImageView) findViewById(R.id.icon_weixin_bargain);
		tvBottom = (TextView) findViewById(R.id.tv_bottom_button);
		protocol = (CheckBox) findViewById(R.id.protocol);
		protocol.setText(Html.fromHtml("&nbsp;我同意<u>《个人信息保护声明》</u>"));
	}

	@Override
	protected void setListener() {
		super.setListener();
		ivClearName.setOnClickListener(this);
		ivClearPhone.setOnClickListener(this);
		etUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				// When any character is not an ASCII letter or CJK ideograph, only the last
				// character is deleted. The delete re-runs this watcher, which repeats until the
				// text passes, so pasting "a1b" trims from the end until "a" is left.
				boolean isle = isLegalized(s);
				if (!isle) {
					s.delete(count - 1, count);
				}
				if (!isAutoEnter) {
					ivClearName.setVisibility(s.length() == 0 ? GONE : VISIBLE);
				}
				setCommitBtnState();
			}
		});

		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isAutoEnter) {
					ivClearPhone.setVisibility(s.length() == 0 ? GONE : VISIBLE);
				}

				setCommitBtnState();
			}
		});
		// The clear icon shows only while the field is focused and non-empty.
		etPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ivClearPhone.setVisibility(etPhone.length() > 0 ? VISIBLE
							: GONE);
				} else {
					ivClearPhone.setVisibility(GONE);
				}
			}
		});

		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// Any touch-down in the scroll area hides the soft keyboard; returning false
					// lets the scroll view still handle the touch.
					SoftInputUtils.closedSoftInput(activity);
				}
				return false;
			}
		});

		etUsername.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ivClearName.setVisibility(etUsername.length() > 0 ? VISIBLE
							: GONE);
				} else {
					ivClearName.setVisibility(GONE);
				}
			}
		});

		protocol.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean isInterceptTouch = false;
				int action = motionEvent.getAction();
				switch (action) {
					case MotionEvent.ACTION_UP:
						// A release on the right 60% of the checkbox, past 40% of its width, opens
						// the declaration and consumes the event so the box does not toggle. A
						// release on the left part toggles it as usual.
						float x = motionEvent.getX();
						float mIntervalw = view.getWidth() * 0.4f;
						if (x > mIntervalw) {
							onProtocolClick();
							isInterceptTouch = true;
						}
						break;
					default:
						break;
				}
				return isInterceptTouch;
			}
		});
	}

	/**
	 * 点击了：《个人信息保护声明》
	 */
	public void onProtocolClick() {
		Bundle bundle = new Bundle();
		bundle.putString("title", "个人信息保护声明");
		bundle.putString("url", "http://www1.autoportal.example/zt/gz20171127/declare/app.html");
		IntentUtils.startActivity(getContext(), WebViewActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_choose_car:
				// 换车
				activity.chooseCar();
				break;
			case R.id.iv_clear_username:
				// setText fires the watcher, which hides the icon and updates the commit button
				// state.
				etUsername.setText("");
				break;
			case R.id.iv_clear_phone:
				etPhone.setText("");
				break;
			case R.id.rl_commit:
				// Submission is blocked until the declaration box is checked.
				if (!protocol.isChecked()){
					ToastUtils.show(getContext(), "请您阅读并同意《个人信息保护声明》");
				}else {
					commit();
				}
				break;
			case R.id.ll_jump:
				changeView();
				break;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// If WeChat is installed, the bottom label offers bargaining through WeChat and its icon
		// is shown; otherwise the label offers contacting a salesperson.
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
		boolean installed = iwxapi.isWXAppInstalled();
		if (installed) {
			ivWeixinIcon.setVisibility(VISIBLE);
			tvBottom.setText("通过微信砍价");
		} else {
			tvBottom.setText("联系销售砍价");
		}

		String tel = SharedPrefenrencesUtils.load(context, "submit_tel", "");
		String name = SharedPrefenrencesUtils.load(context, "submit_name", "");

		// Pre-filling happens only when a saved number exists. The saved name is restored with it
		// and the cursor is put at its end.
		isAutoEnter = "".equals(tel) ? false : true;
		if (isAutoEnter) {
			etPhone.setText(tel);
			etUsername.setText(name);
			etUsername.setSelection(name.length());
			// Reset right after the setText calls, which run the text watchers before returning,
			// so later edits show the clear icons again.
			isAutoEnter = false;
		}

		etHopePrice.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (activity == null) return;
				Rect r = new Rect();
				//r will be populated with the coordinates of your view area
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
				// A difference of exactly 0 means the visible frame reaches the bottom of the root
				// view; any other value hides llJump, as when the soft keyboard takes space.
				int heightDiff = screenHeight - r.bottom;
				Log.d("Keyboard Size", "Size: " + heightDiff);
				llJump.setVisibility(heightDiff == 0 ? VISIBLE : GONE);
				// Keeps the hope-price field in view while it has focus after the layout changes.
				if (etHopePrice.isFocused()) {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					etHopePrice.requestFocus();
				}
			}
		});
	}

	@Override
	protected void commit() {
		Mofang.onEvent(context, "bargain_click", "填写手机号_提交砍价");
		// Saved before the number is checked, so even a rejected number is filled in next time.
		SharedPrefenrencesUtils.save(context,
				"submit_name", etUsername.getText().toString().trim());
		SharedPrefenrencesUtils.save(context,
				"submit_tel", etPhone.getText().toString());

		String name = etUsername.getText().toString().trim();
		String num = etPhone.getText().toString().trim();
		boolean correct = TextUtils.isMobileNumber(num);
		if (!correct) {
			ToastUtils
					.show(activity,
							"手机号码格式错误：请填写11位数的手机号码");
		} else {
			// 想要的价格单位为万，需要*10000
			BigDecimal db = new BigDecimal(hopePrice);
			// For a hope price of 12.345, rounding half-up to 2 places gives 12.35, and the cast
			// turns 12.35 × 10000 into 123500.
			float price = db.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() * 10000;
			int expectPrice = (int) price;
			BargainBiz.bargainByPhone(expectPrice, activity.modelId, name, num,
					activity.areaId, activity.dealerId, activity.seriesId, new BargainBiz.CallBack() {
						@Override
						public void onResponse(int status, String desc) {
							// Status 1 closes the activity after the toast; any other status shows
							// the server's desc and keeps the form open.
							if (status == 1) {
								Mofang.onEvent(context, "bargain_result", "用户通过填写手机号_砍价成功");
								ToastUtils.show(activity, "砍价发送成功，请耐心等待回电");
								activity.finish();
							} else {
								Mofang.onEvent(context, "bargain_result", "用户通过填写手机号_砍价失败");
								ToastUtils.show(activity, desc);
							}
						}

						@Override
						public void onFailure(String errMessage) {
							ToastUtils.show(activity, errMessage);
						}
					});
		}
	}

	@Override
	protected void changeView() {
		activity.replace(0);
	}


	/**
	 * The pattern matches exactly one ASCII letter or CJK ideograph and is shared by all
	 * instances; m is overwritten for every character checked.
	 */
	static Pattern p = Pattern.compile("[a-zA-Z\\u4e00-\\u9fa5]");
	Matcher m;

	/**
	 * 判断输入框中输入的内容是否在规则以内 仅支持输入中文和英文字符
	 *
	 */
	private boolean isLegalized(Editable s) {
		// An empty field passes, so the watcher never deletes from empty text.
		for (int i = 0; i < s.length(); i++) {
			m = p.matcher(s.charAt(i) + "");
			if (!m.matches()) {
				return false;
			}
		}
		return true;
	}
}

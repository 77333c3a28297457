/*
 * Hosts the comment editor screen. It passes its intent extras unchanged as arguments to a new
 * WriteCommentsFragment and sets up the action bar with a title, a return button and a submit
 * button. Submit triggers the fragment's commit callback only for a logged-in account that has a
 * mobile number. When the account has no number stored, AccountUtils.checkBindPhone runs first.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.module.personal.BindPhoneActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

public class WriteCommentsActivity extends CustomActionBarActivity {
	public static final String CALL_BACK_COMMIT = "commit";
	private WriteCommentsFragment fragment;

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume(this, "回复");
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pcautobuy_activity_comment_write_layout);
		Bundle bundle = getIntent().getExtras();
		// Extras are required because the fragment reads its url and its optional reply comment
		// from them.
		if (bundle == null)
			throw new IllegalArgumentException("params is null");
		fragment = (WriteCommentsFragment) Fragment.instantiate(this, WriteCommentsFragment.class.getName(), bundle);
		// commitAllowingStateLoss lets the transaction go through even after state has been saved,
		// at the cost of it not being restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.contentLL, fragment).commitAllowingStateLoss();
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getTitleTV().setText(R.string.comment_txt);
		actionBar.getActionLeftIV().setText(R.string.return_text);
		actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
		actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WriteCommentsActivity.this.finish();
			}
		});

		actionBar.getActionRightIV().setText(R.string.submit);
		actionBar.getActionRightIV().setVisibility(View.VISIBLE);
		actionBar.getActionRightIV().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no one is logged in, tapping submit does nothing.
				if (AccountUtils.isLogin(WriteCommentsActivity.this)) {
					Account account = AccountUtils.getLoginAccount(WriteCommentsActivity.this);
					if (TextUtils.isEmpty(account.getMobile())) {
						AccountUtils.checkBindPhone(WriteCommentsActivity.this, account, new AccountUtils.LoginResult() {
							@Override
							public void onSuccess(Account account) {
								// If the checked account still has no mobile number, the user is
								// sent to bind one and the comment is not posted.
								if (TextUtils.isEmpty(account.getMobile())) {
									IntentUtils.startActivity(WriteCommentsActivity.this, BindPhoneActivity.class, null);
								} else {
									fragment.callBack(CALL_BACK_COMMIT);
								}
							}

							@Override
							public void onFailure(int errorCode, String errorMessage) {
								// A failed check shows only an error toast, and nothing is posted.
								ToastUtils.show(WriteCommentsActivity.this, "网络异常");
							}
						});
					} else {
						if (fragment != null) {
							fragment.callBack(CALL_BACK_COMMIT);
						}
					}
				}
			}
		});
	}
}

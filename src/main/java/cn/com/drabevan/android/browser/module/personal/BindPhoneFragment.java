/*
 * Supplies the session and login hooks that PhoneBindFragment calls, and after a successful bind
 * writes the masked number into the saved account.
 */
package cn.com.drabevan.android.browser.module.personal;

import android.os.Bundle;

import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.pc.bind.PhoneBindFragment;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;

public class BindPhoneFragment extends PhoneBindFragment {
	@Override
	public String getSessionId() {
		return AccountUtils.getSessionId(getContext());
	}

	@Override
	public void logoutAndGoLoginActivity() {
		// The stored login name, or an empty string if there is none, goes to LoginActivity
		// together with a bindPhone flag.
		String name = PreferencesUtils.getPreference(getActivity(),
				"loginUserName_4110",
				"loginUserName", "");
		Bundle bundle = new Bundle();
		bundle.putString("number", name);
		bundle.putBoolean("bindPhone", true);
		IntentUtils.startActivity(getContext(), LoginActivity.class, bundle);
	}

	@Override
	protected void onBindSuccess(String phoneNumber) {
		if (AccountUtils.isLogin(getContext())) {
			Account account = AccountUtils.getLoginAccount(getContext());
            // A number that already contains an asterisk is stored as given. Otherwise it must
            // have at least 11 characters and is masked, so 12345678901 becomes 123****8901.
            if(phoneNumber.contains("*")) {
                account.setMobile(phoneNumber);
            } else {
                account.setMobile(phoneNumber.substring(0,3)+"****"+ phoneNumber.substring(7,11));
            }
			AccountUtils.saveAccount(getContext(), account);
		}
	}
}

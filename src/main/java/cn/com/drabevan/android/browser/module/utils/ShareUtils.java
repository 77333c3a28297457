/*
 * Builds vote-share content and opens a share screen for it. gotoShareActivity fills an
 * MFSnsShareContent with shareType as the title, fixed prompt text, a fixed image and links that
 * carry the vote id. shareWx then puts that content, the id and shareType on the caller's Intent,
 * starts it, and sets the transition animations.
 */
package cn.com.drabevan.android.browser.module.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.drabevan.android.browser.R;
import cn.com.fentara.android.browser.utils.IntentUtils;

import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsShareContent;

public class ShareUtils {

	public static void gotoShareActivity(Context mContext, Intent it, Class<?> cls, String shareType, String id) {
		MFSnsShareContent content = new MFSnsShareContent();

		content.setTitle(shareType);
		content.setContent("最近想买车，目前看中了这几款，你觉得我该买哪款好呢？");
		content.setDescription("最后我在这几款车之间纠结，到底买哪款呢？快来帮帮我！");
		String image = "http://www1.carvote.example/app/vote.png";
		// The url and wapUrl use the same authorize address, with id concatenated as is into the
		// voteId parameter of the redirect.
		content
				.setUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http://mrobot.carvote.example/xsp/s/auto/buy/v1.3/viewVote_wx.xsp?voteId="
						+ id
						+ "&response_type=code"
						+ "&scope=snsapi_userinfo&state=shareweixin|test2&connect_redirect=1#wechat_redirect");
		content
				.setWapUrl("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=http://mrobot.carvote.example/xsp/s/auto/buy/v1.3/viewVote_wx.xsp?voteId="
						+ id
						+ "&response_type=code"
						+ "&scope=snsapi_userinfo&state=shareweixin|test2&connect_redirect=1#wechat_redirect");
		content.setImage(image);
		content.setQqWeiboHideContent(" #" + mContext.getResources().getString(R.string.app_name_share) + "#");
		shareWx(mContext, it, content, cls, id, shareType);
	}

	private static void shareWx(Context mContext, Intent it, MFSnsShareContent content, Class<?> cls, String id,
			String shareType) {
		// The caller's Intent is reused and retargeted to cls, so any extras it already holds go
		// along as well.
		it.setClass(mContext, cls);
		it.putExtra("content", content);
		it.putExtra("voteId", id);
		it.putExtra("text", shareType);
		// After the launch, mContext is cast to Activity to override the transition, so it must be
		// an Activity or a ClassCastException follows. Animation ids are resolved by resource name
		// through MFSnsConfig.getIdByReflection.
		IntentUtils.startActivity(mContext, it);
		((Activity) mContext).overridePendingTransition(MFSnsConfig.getIdByReflection(mContext, "anim",
				"bottom_fade_in"), MFSnsConfig.getIdByReflection(mContext, "anim", "velrelin_current_out"));

	}

}

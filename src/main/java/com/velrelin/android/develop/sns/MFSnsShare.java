/*
 * Carries out sharing for each platform on behalf of the platform-picker screen. init must run
 * first, since every method reads the context, content and listener it stores, and several cast
 * that context to Activity. Weibo-type platforms log in when not yet authorized and then open the
 * edit-and-upload screen; QQ and Qzone build a Bundle for the QQ SDK; WeChat builds a
 * WXMediaMessage and hears the outcome later through wxShareCallback, which relies on wechatType
 * matching the scene used. The two static image flags are shared by all instances and steer how
 * WeiXinClick treats the image.
 */
package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.velrelin.android.develop.sns.activity.MFSnsUploadActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 各平台的分享动作，由选择平台页（MFSnsSelectPlatformNewActivity）调用；可继承后替换某个平台的做法
 */
public class MFSnsShare {

	/** 分享图片是否为网络图片 */
	public static boolean isHttpImage = false;

	/** 网络图片是否已下载到缓存 */
	public static boolean imageDownDone = false;

	/** 选择平台页 */
	protected Context context;

	/**
	 * May be null; each callback checks it before use.
	 */
	protected MFSnsShareListener shareListener;

	protected MFSnsShareContent shareContent;

	/** 微信分享场景：0 好友，1 朋友圈 */
	protected int wechatType;

	/**
	 * 由选择平台页在显示时设置
	 */
	public void init(Context context, MFSnsShareContent content, MFSnsShareListener listener) {
		this.context = context;
		this.shareContent = content;
		this.shareListener = listener;
	}

	public void setWechatType(int wechatType) {
		this.wechatType = wechatType;
	}

	/**
	 * 分享到新浪微博（1）或腾讯微博（2）：已授权时进入编辑分享页，否则先授权
	 */
	public void shareToWeibo(final int platform) {
		// Already authorized: open the upload screen and close the picker at once.
		if (MFSnsUtil.isAuthorized(context, platform)) {
			startUpload(context, platform);
			((Activity) context).finish();
			return;
		}
		// Only onSucceeded is overridden, so a failed login leaves the picker open with no
		// reaction here; on success the callback's context is finished and then used to start the
		// upload screen.
		MFSnsAuthListener authListener = new MFSnsAuthListener() {
			@Override
			public void onSucceeded(Context authContext, MFSnsUser user) {
				((Activity) authContext).finish();
				startUpload(authContext, platform);
			}
		};
		MFSnsShareService.getSSOLogin().SSOLogin(context, platform, authListener);
	}

	private void startUpload(Context from, int platform) {
		Intent intent = new Intent(from, MFSnsUploadActivity.class);
		intent.putExtra("content", shareContent);
		intent.putExtra("platform", platform);
		// The listener travels through a static setter; only content and platform go in the intent
		// extras.
		MFSnsUploadActivity.setShareListener(shareListener);
		from.startActivity(intent);
	}

	/**
	 * 分享到 QQ 空间（只支持网络图片或网页）
	 */
	public void shareToQzone() {
		String image = shareContent.getImage();
		String url = shareContent.getWapUrl();
		// Rejects content with neither image nor wapUrl, then a non-http image, so only an http
		// image, or no image with a wapUrl, goes on.
		if ((image == null || image.length() == 0) && (url == null || url.length() == 0)) {
			showToast("qq空间暂不支持纯文本格式");
			return;
		}
		if (image != null && image.length() > 0 && !image.startsWith("http")) {
			showToast("qq空间暂不支持本地图片分享");
			return;
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareContent.getTitle());
		if (!TextUtils.isEmpty(shareContent.getDescription())) {
			params.putString("summary", shareContent.getDescription());
		}
		// targetUrl comes from url, although the check above looked at wapUrl.
		params.putString("targetUrl", shareContent.getUrl());
		if (!TextUtils.isEmpty(image)) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(image);
			params.putStringArrayList("imageUrl", imageUrls);
		} else {
			// req_type starts at 1 and drops to 0 when there is no image.
			params.putInt("req_type", 0);
		}
		getTencent().shareToQzone((Activity) context, params, new IUiListener() {
			@Override
			public void onCancel() {
				if (shareListener != null) {
					shareListener.onFailed(context, "mf_share_cancel");
				}
			}

			@Override
			public void onError(UiError e) {
				if (shareListener != null) {
					shareListener.onFailed(context, "mf_share_failed");
					shareListener.onTencentFailed(context, e);
				}
			}

			@Override
			public void onComplete(Object response) {
				if (shareListener != null) {
					shareListener.onTencentQzoneSucceeded(context);
					shareListener.onSucceeded(context);
				}
			}
		});
	}

	/**
	 * 分享给 QQ 好友：本地图片按图片分享，否则按网页分享
	 */
	public void qqFriendsClick() {
		String image = shareContent.getImage();
		String url = shareContent.getWapUrl();
		// Same emptiness check as Qzone; a non-http image takes the local-image route, and an http
		// image or no image with a wapUrl takes the web route.
		if ((image == null || image.length() == 0) && (url == null || url.length() == 0)) {
			showToast("qq分享好友暂不支持纯文本格式");
		} else if (image != null && image.length() > 0 && !image.startsWith("http")) {
			qqFriendsClickWhenSentLocalImg();
		} else {
			qqFriendsClickWhenSentHttpImg();
		}
	}

	/**
	 * 以网页（可带网络图片）分享给 QQ 好友
	 */
	public void qqFriendsClickWhenSentHttpImg() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareContent.getTitle());
		if (!TextUtils.isEmpty(shareContent.getImage())) {
			params.putString("imageUrl", shareContent.getImage());
		} else {
			params.putInt("req_type", 0);
		}
		// url is preferred as the target, falling back to wapUrl when url is empty.
		params.putString("targetUrl", TextUtils.isEmpty(shareContent.getUrl()) ? shareContent.getWapUrl() : shareContent.getUrl());
		if (!TextUtils.isEmpty(shareContent.getDescription())) {
			params.putString("summary", shareContent.getDescription());
		}
		getTencent().shareToQQ((Activity) context, params, qqListener());
	}

	/**
	 * 以本地图片分享给 QQ 好友
	 */
	public void qqFriendsClickWhenSentLocalImg() {
		Bundle params = new Bundle();
		// Only the local image path is sent; title, text and links are left out.
		params.putString("imageLocalUrl", shareContent.getImage());
		params.putString("appName", "");
		params.putInt("req_type", 5);
		params.putInt("cflag", 2);
		getTencent().shareToQQ((Activity) context, params, qqListener());
	}

	/**
	 * Unlike the Qzone listener, onError here does not pass the UiError to onTencentFailed.
	 */
	private IUiListener qqListener() {
		return new IUiListener() {
			@Override
			public void onCancel() {
				if (shareListener != null) {
					shareListener.onFailed(context, "mf_share_cancel");
				}
			}

			@Override
			public void onError(UiError e) {
				if (shareListener != null) {
					shareListener.onFailed(context, "mf_share_failed");
				}
			}

			@Override
			public void onComplete(Object response) {
				if (shareListener != null) {
					shareListener.onTencentQQSucceeded(context, response);
					shareListener.onSucceeded(context);
				}
			}
		};
	}

	/**
	 * 微信分享
	 *
	 * @param type 0 好友，1 朋友圈
	 */
	public void WeiXinClick(int type) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
		api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);
		// A missing WeChat client shows a toast and reports onWeiXinNoSupported with false.
		if (!api.isWXAppInstalled()) {
			showToast("您尚未安装微信或微信版本过低");
			if (shareListener != null) {
				shareListener.onWeiXinNoSupported(context, false);
			}
			return;
		}
		// A remote image that has not finished downloading blocks the share until the flag is set.
		if (isHttpImage && !imageDownDone) {
			showToast("图片尚未下载完成，请稍等");
			return;
		}
		File file = null;
		WXMediaMessage.IMediaObject mediaObject;
		String transaction;
		// A remote image shares wapUrl as a webpage with the cached file as thumbnail; any other
		// non-null image, even an empty string, is shared as a local file; with no image, a null
		// wapUrl shares content as text, otherwise wapUrl as a webpage.
		if (shareContent.getImage() != null) {
			if (isHttpImage) {
				file = new File(MFSnsUtil.getCachUrl(context));
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareContent.getWapUrl();
				mediaObject = webpage;
				transaction = buildTransaction("webpage");
			} else {
				file = new File(shareContent.getImage());
				WXImageObject image = new WXImageObject();
				image.imagePath = shareContent.getImage();
				mediaObject = image;
				transaction = buildTransaction("imgshareappdata");
			}
		} else if (shareContent.getWapUrl() == null) {
			WXTextObject text = new WXTextObject();
			text.text = shareContent.getContent();
			mediaObject = text;
			transaction = buildTransaction("textshare");
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareContent.getWapUrl();
			mediaObject = webpage;
			transaction = buildTransaction("webpage");
		}
		WXMediaMessage msg;
		// When both mini-program fields are set, the mini-program replaces the media object chosen
		// above, keeping only thumbnail, title and description.
		if (!TextUtils.isEmpty(shareContent.getAppPath()) && !TextUtils.isEmpty(shareContent.getAppId())) {
			WXMiniProgramObject miniProgram = new WXMiniProgramObject();
			miniProgram.userName = shareContent.getAppId();
			miniProgram.webpageUrl = shareContent.getWapUrl();
			miniProgram.path = shareContent.getAppPath();
			msg = new WXMediaMessage(miniProgram);
			transaction = buildTransaction("miniProgram");
		} else {
			msg = new WXMediaMessage();
			msg.mediaObject = mediaObject;
		}
		// Only an existing regular file is decoded, then cropped and scaled to a 150 x 150
		// thumbnail.
		if (file != null && file.isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				msg.setThumbImage(ThumbnailUtils.extractThumbnail(bitmap, 150, 150));
			}
		}
		msg.title = shareContent.getTitle();
		if (shareContent.getDescription() != null) {
			msg.description = shareContent.getDescription();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = transaction;
		req.message = msg;
		// scene comes from type, but wxShareCallback reads wechatType, so setWechatType must get
		// the same value.
		req.scene = type;
		// Only a refused send is reported here; the real outcome arrives later through
		// wxShareCallback.
		if (!api.sendReq(req) && shareListener != null) {
			shareListener.onFailed(context, "mf_share_failed");
		}
	}

	/**
	 * 微信分享结果（由 wxapi 回调页转来）
	 */
	public void wxShareCallback(BaseResp resp) {
		if (shareListener == null) {
			return;
		}
		// On success, wechatType 1 calls onWeiXinFriendsSucceeded and any other value
		// onWeiXinSucceeded, then onSucceeded; a cancel and every other error map to the two
		// failure strings.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			if (wechatType == 1) {
				shareListener.onWeiXinFriendsSucceeded(context);
			} else {
				shareListener.onWeiXinSucceeded(context);
			}
			shareListener.onSucceeded(context);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			shareListener.onFailed(context, "mf_share_cancel");
		} else {
			shareListener.onFailed(context, "mf_share_failed");
		}
	}

	/**
	 * 唯一的微信请求标识
	 */
	public String buildTransaction(String type) {
		// The prefix followed by the current time in milliseconds, e.g. "webpage" plus the
		// millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	private Tencent getTencent() {
		// A Tencent instance is obtained from the application context on every call.
		return Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, context.getApplicationContext());
	}
}

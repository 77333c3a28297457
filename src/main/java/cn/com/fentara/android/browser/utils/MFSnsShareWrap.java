/*
 * Shares one piece of content to QQ Weibo or Sina Weibo, QQ Zone, QQ friends, or WeChat chat or
 * timeline. Either constructor fills the shared content object and the URL fields, registers the
 * WeChat API and creates the Tencent instance. setImage may start a background download whose
 * completion flag WeiXinClick checks before sending. Each share method first tags the link fields
 * with an appshare query parameter naming the target and writes them back into the content, then
 * hands off to an upload activity, the Tencent SDK or the WeChat SDK. WeChat results arrive later
 * through wxShareCallback.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsShare;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsShareService;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.activity.MFSnsUploadActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class MFSnsShareWrap extends MFSnsShare {

    /**
     * Used for the SDK instances, preferences and toasts; the Tencent share calls cast it to
     * Activity, so it must be one when those run.
     */
    private Context mContext;
    private Tencent mTencent;
    /**
     * The one content object every share method reads; the share methods overwrite its URL fields
     * in place.
     */
    private MFSnsShareContent contentMessage = null;
    /**
     * Set when the image path starts with "http"; WeiXinClick then reads the image from the cache
     * file instead of the path itself.
     */
    private boolean isHttpImage = false;
    /**
     * True once the image is local, already cached or finished downloading; WeiXinClick refuses to
     * send while an http image is still false here.
     */
    private boolean imageDownDone = false;
    private IWXAPI api = null;
    /**
     * Working copies of the content's links; each share method appends its appshare tag to these
     * and copies the result back into contentMessage.
     */
    private String mUrl = "";
    private String mWapUrl = "";
    private String mHideContent = "";
    private MFSnsSSOLogin ssoLogin;

    /**
     * Takes the caller's content as given and starts the image download when an image is set.
     */
    public MFSnsShareWrap(Context ctx, MFSnsShareContent content) {
        mContext = ctx;
        contentMessage = content;
        if (contentMessage != null && content.getImage() != null) {
            setImage(content.getImage());
        }
        mWapUrl = content.getWapUrl();
        mUrl = contentMessage.getUrl();
        api = WXAPIFactory.createWXAPI(mContext,MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
        api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);

        mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, mContext.getApplicationContext());
    }
    /**
     * Builds vote content: both link fields become the same authorize link carrying voteId, and
     * the image is a fixed http path, so setImage always takes the download branch.
     */
    public MFSnsShareWrap(Context ctx, String url, String title, String share, String dsc, String voteId) {
        mContext = ctx;
        contentMessage = new MFSnsShareContent();

        mWapUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WEIXIN_APP_ID&redirect_uri=http://mrobot.example/xsp/s/auto/buy/v1.3/viewVote_wx.xsp?voteId=" + voteId +"&response_type=code&scope=snsapi_userinfo&state=pcautoweixin|test2&connect_redirect=1#wechat_redirect";
        contentMessage.setTitle(title);

        mUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WEIXIN_APP_ID&redirect_uri=http://mrobot.example/xsp/s/auto/buy/v1.3/viewVote_wx.xsp?voteId=" + voteId +"&response_type=code&scope=snsapi_userinfo&state=pcautoweixin|test2&connect_redirect=1#wechat_redirect";
        contentMessage.setImage("http://www1.example/app/vote.png");
        contentMessage.setDescription(dsc);
        contentMessage.setContent(share);

        if (contentMessage.getImage() != null && !contentMessage.getImage().equals("")) {
            setImage(contentMessage.getImage());
        }
        api = WXAPIFactory.createWXAPI(mContext, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
        api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);

        mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, mContext.getApplicationContext());
    }

    @Override
    public void shareToWeibo(int platform) {
        // Re-read on every call, so the tag below is added to the content's current hidden text.
        mHideContent = contentMessage.getHideContent();
        if(platform == 2) {
            if(!android.text.TextUtils.isEmpty(mWapUrl)){
                if(mWapUrl.contains("?")) {
                    mWapUrl =  mWapUrl + "&appshare=qqweibo";
                }else {
                    mWapUrl =  mWapUrl + "?appshare=qqweibo";
                }
            }
            contentMessage.setWapUrl(mWapUrl);

            if(!android.text.TextUtils.isEmpty(mUrl)){
                if(mUrl.contains("?")) {
                    mUrl =  mUrl + "&appshare=qqweibo";
                }else {
                    mUrl =  mUrl + "?appshare=qqweibo";
                }
            }
            contentMessage.setUrl(mUrl);

            if(!android.text.TextUtils.isEmpty(mHideContent)){
                if(mHideContent.contains("?")) {
                    mHideContent =  mHideContent + "&appshare=qqweibo";
                }else {
                    mHideContent =  mHideContent + "?appshare=qqweibo";
                }
            }
            contentMessage.setHideContent(mHideContent);
            Log.v("hjz", "qq微博" + "?appshare=qqweibo");
        }else {
            if(!android.text.TextUtils.isEmpty(mWapUrl)){
                if(mWapUrl.contains("?")) {
                    mWapUrl =  mWapUrl + "&appshare=sina";
                }else {
                    mWapUrl =  mWapUrl + "?appshare=sina";
                }
            }
            contentMessage.setWapUrl(mWapUrl);

            if(!android.text.TextUtils.isEmpty(mUrl)){
                if(mUrl.contains("?")) {
                    mUrl =  mUrl + "&appshare=sina";
                }else {
                    mUrl =  mUrl + "?appshare=sina";
                }
            }
            contentMessage.setUrl(mUrl);

            if(!android.text.TextUtils.isEmpty(mHideContent)){
                if(mHideContent.contains("?")) {
                    mHideContent =  mHideContent + "&appshare=sina";
                }else {
                    mHideContent =  mHideContent + "?appshare=sina";
                }
            }
            contentMessage.setHideContent(mHideContent);
            Log.v("hjz", "新浪微博" + "?appshare=qqweibo");
        }

        //如果授权了，直接进入分享页面
        if (MFSnsUtil.isAuthorized(context,platform)) {
            // Already authorized: open the upload activity straight away with the tagged content
            // and the platform, then finish the hosting activity 500 ms later rather than at once.
            Intent platf = new Intent(context, MFSnsUploadActivity.class);
            platf.putExtra("content", contentMessage);
            platf.putExtra("platform", platform);
            MFSnsUploadActivity.setShareListener(shareListener);
            context.startActivity(platf);
            ((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(
                    context, "anim", "bottom_fade_in"), MFSnsConfig.getIdByReflection(context,"anim","velrelin_current_out"));
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    ((Activity) MFSnsShareWrap.this.context).finish();
                }
            }, 500);
            return;
        }
        //先授权，再进入分享页面
        final MFSnsShareContent cont = contentMessage;
        final MFSnsShareListener listener = shareListener;
        // On success the callback finishes the activity it is given and then opens the upload
        // activity with the same extras as the authorized path; a failure does nothing.
        MFSnsAuthListener authListener = new MFSnsAuthListener() {

            @Override
            public void onSucceeded(Context context, MFSnsUser openUser) {
                ((Activity) context).finish();
                Intent intent = new Intent(context, MFSnsUploadActivity.class);
                intent.putExtra("platform", platform);
                intent.putExtra("content", cont);
                MFSnsUploadActivity.setShareListener(listener);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(
                        context, "anim", "bottom_fade_in"), MFSnsConfig.getIdByReflection(context,"anim","velrelin_current_out"));
            }

            @Override
            public void onFail(Context context, String errMessage) {
            }
        };

        // The SSO login runs the authorization flow and continues through authListener.
        ssoLogin = MFSnsShareService.getSSOLogin();
        ssoLogin.SSOLogin(context, platform, authListener);
    }

    @Override
    public void shareToQzone() {
        Bundle params = new Bundle();
        if(!android.text.TextUtils.isEmpty(mWapUrl)){
            if(mWapUrl.contains("?")) {
                mWapUrl =  mWapUrl + "&appshare=qqzone";
            }else {
                mWapUrl =  mWapUrl + "?appshare=qqzone";
            }
        }
        contentMessage.setWapUrl(mWapUrl);

        if(!android.text.TextUtils.isEmpty(mUrl)){
            if(mUrl.contains("?")) {
                mUrl =  mUrl + "&appshare=qqzone";
            }else {
                mUrl =  mUrl + "?appshare=qqzone";
            }
        }
        contentMessage.setUrl(mUrl);
        Log.v("hjz", "qq空间");

        // req_type is 1 when an image list is attached and is reset to 0 below when there is no
        // image; the summary is sent only for a non-empty description.
        params.putInt("req_type", 1);
        params.putString("title",
                contentMessage.getTitle());
        if (contentMessage.getDescription() != null && !contentMessage.getDescription().equals("")) {
            params.putString("summary",
                    contentMessage.getDescription());
        }
        params.putString(
                "targetUrl",
                contentMessage.getUrl());

        if (contentMessage.getImage() != null && !contentMessage.getImage().equals("")) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(contentMessage.getImage());
            params.putStringArrayList("imageUrl", list);
        } else {
            params.putInt("req_type", 0);
        }

        // The Qzone success callback fires before the SDK call, whatever the share's outcome.
        if (shareListener != null) {
            shareListener.onTencentQzoneSucceeded(mContext);
        }
        // Only onComplete finishes the hosting activity; cancel and error just show a toast.
        mTencent.shareToQzone((Activity) mContext, params,
                new IUiListener() {

                    @Override
                    public void onCancel() {
                        ToastUtils.show(context, "分享取消");
                    }

                    @Override
                    public void onError(UiError e) {
                        ToastUtils.show(context, "分享失败");
                    }

                    @Override
                    public void onComplete(Object response) {
                        ToastUtils.show(context, "分享成功");
                        ((Activity) MFSnsShareWrap.this.context).finish();

                    }
                });

    }

    @Override
    public void qqFriendsClick() {
        if(!android.text.TextUtils.isEmpty(mWapUrl)){
            if(mWapUrl.contains("?")) {
                mWapUrl =  mWapUrl + "&appshare=qq";
            }else {
                mWapUrl =  mWapUrl + "?appshare=qq";
            }
        }
        contentMessage.setWapUrl(mWapUrl);

        if(!android.text.TextUtils.isEmpty(mUrl)){
            if(mUrl.contains("?")) {
                mUrl =  mUrl + "&appshare=qq";
            }else {
                mUrl =  mUrl + "?appshare=qq";
            }
        }
        contentMessage.setUrl(mUrl);
        Log.v("hjz", "qq好友");
        // Built like the Qzone bundle, but the image is put twice under "imageUrl": the later
        // putString replaces the list, so the SDK receives a single string.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", contentMessage.getTitle());
        if (contentMessage.getImage() != null && !contentMessage.getImage().equals("")) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(contentMessage.getImage());
            params.putStringArrayList("imageUrl", list);
            params.putString("imageUrl", contentMessage.getImage());
        } else {
            params.putInt("req_type", 0);
        }
        params.putString("targetUrl", contentMessage.getUrl());
        if (contentMessage.getDescription()!=null && !contentMessage.getDescription().equals("")) {
            params.putString("summary", contentMessage.getDescription());
        }
        // All three outcomes show a toast and finish the hosting activity.
        mTencent.shareToQQ((Activity)mContext, params, new IUiListener() {

            @Override
            public void onCancel() {
                ToastUtils.show(context, "分享取消");
                ((Activity)context).finish();
            }

            @Override
            public void onError(UiError e) {
                ToastUtils.show(context, "分享失败");
                ((Activity)context).finish();
            }

            @Override
            public void onComplete(Object response) {
                ToastUtils.show(context, "分享成功");
                ((Activity)context).finish();
            }
        });
    }

    @Override
    public void qqFriendsClickWhenSentHttpImg() {
        super.qqFriendsClickWhenSentHttpImg();
    }

    @Override
    public void qqFriendsClickWhenSentLocalImg() {
        super.qqFriendsClickWhenSentLocalImg();
    }

    @Override
    public void WeiXinClick(int type) {
        // An http image whose download has not finished blocks the whole share, with a toast
        // asking the user to wait.
        if (isHttpImage && !imageDownDone) {
            Toast.makeText(mContext,"图片尚未下载完成，请稍等",Toast.LENGTH_LONG).show();
        }else{
            // Type 1 is tagged wxtimeline and also tags the hidden content; type 0 is tagged wx
            // and leaves the hidden content alone. Any other type skips tagging but is still sent,
            // with the type as the scene.
            if(type == 1) {
                mHideContent = contentMessage.getHideContent();
                if(!android.text.TextUtils.isEmpty(mWapUrl)){
                    if(mWapUrl.contains("?")) {
                        mWapUrl =  mWapUrl + "&appshare=wxtimeline";
                    }else {
                        mWapUrl =  mWapUrl + "?appshare=wxtimeline";
                    }
                }
                contentMessage.setWapUrl(mWapUrl);

                if(!android.text.TextUtils.isEmpty(mUrl)){
                    if(mUrl.contains("?")) {
                        mUrl =  mUrl + "&appshare=wxtimeline";
                    }else {
                        mUrl =  mUrl + "?appshare=wxtimeline";
                    }
                }
                contentMessage.setUrl(mUrl);

                if(!android.text.TextUtils.isEmpty(mHideContent)){
                    if(mHideContent.contains("?")) {
                        mHideContent =  mHideContent + "&appshare=wxtimeline";
                    }else {
                        mHideContent =  mHideContent + "?appshare=wxtimeline";
                    }
                }
                contentMessage.setHideContent(mHideContent);
                Log.v("hjz", "微信朋友圈");
            } else if (type == 0) {
                if(!android.text.TextUtils.isEmpty(mWapUrl)){
                    if(mWapUrl.contains("?")) {
                        mWapUrl =  mWapUrl + "&appshare=wx";
                    }else {
                        mWapUrl =  mWapUrl + "?appshare=wx";
                    }
                }
                contentMessage.setWapUrl(mWapUrl);

                if(!android.text.TextUtils.isEmpty(mUrl)){
                    if(mUrl.contains("?")) {
                        mUrl =  mUrl + "&appshare=wx";
                    }else {
                        mUrl =  mUrl + "?appshare=wx";
                    }
                }
                contentMessage.setUrl(mUrl);
                Log.v("hjz", "微信分享");
            }
            File imageFile = null;
            // An http image is read from the single cache file; any other image path is opened as
            // a local file.
            if (contentMessage.getImage() != null) {
                if (isHttpImage) {
                    imageFile = new File(getCachUrl());
                } else {
                    imageFile = new File(contentMessage.getImage());
                }
            }
            boolean isInstalledAndSupported = api.isWXAppInstalled();
            if (!isInstalledAndSupported) {
                Toast.makeText(mContext,"您尚未安装微信或微信版本过低",Toast.LENGTH_LONG).show();
            } else {
                WXWebpageObject appdata = new WXWebpageObject();
                // WeChat receives the wap link, not mUrl, as the page address.
                appdata.webpageUrl = contentMessage.getWapUrl();
                WXMediaMessage msg = new WXMediaMessage();
                if (imageFile != null) {
                    Bitmap tmp = BitmapFactory.decodeFile(imageFile.getPath());
                    // The decoded image is cut to a 150×150 thumbnail for the message preview.
                    msg.setThumbImage(ThumbnailUtils.extractThumbnail(tmp, 150, 150));
                }
                msg.title = contentMessage.getTitle();
                if(contentMessage.getDescription()!=null){
                    msg.description = contentMessage.getDescription();
                }
                msg.mediaObject = appdata;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds gives each request a distinct transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // The type passed in becomes the scene, so type 0 and type 1 select different
                // WeChat targets.
                req.scene = type;
                api.sendReq(req);
                // The listener is told of success as soon as the request is sent; the real outcome
                // arrives later in wxShareCallback.
                if (type == 1) {
                    if(shareListener!=null){
                        shareListener.onWeiXinFriendsSucceeded(mContext);
                    }
                } else if (type == 0) {
                    if(shareListener!=null){
                        shareListener.onWeiXinSucceeded(mContext);
                    }
                }
            }
        }
    }

    @Override
    public void wxShareCallback(BaseResp resp){

        SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp) resp;
        if (shareResp.errCode == BaseResp.ErrCode.ERR_OK) {
            if(shareListener!=null) {
                // wechatType 1 or 0 selects the same listener callbacks that WeiXinClick uses for
                // type 1 or 0.
                if (wechatType == 1) {
                    shareListener.onWeiXinFriendsSucceeded(context);
                } else if (wechatType == 0) {
                    shareListener.onWeiXinSucceeded(context);
                }
                ToastUtils.show(context, "分享成功");
                shareListener.onSucceeded(context);
            }
        } else if (shareResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            // With no listener, no toast is shown in any branch, but the hosting activity is still
            // finished below.
            if(shareListener!=null) {
                ToastUtils.show(context, "分享取消");
                shareListener.onFailed(context, "mf_share_cancel");
            }
        } else {
            if(shareListener!=null) {
                ToastUtils.show(context, "分享失败");
                shareListener.onFailed(context, "mf_share_failed");
            }
        }
        ((Activity)context).finish();
    }

    @Override
    public String buildTransaction(String type) {
        return super.buildTransaction(type);
    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    /**
     * A URL that matches the cached one is treated as already downloaded; otherwise a download
     * starts. A non-http path counts as local and is ready at once.
     */
    private void setImage(String path) {
        if (path.startsWith("http") || path.startsWith("https")) {
            isHttpImage = true;
            if (getCach(path)) {
                imageDownDone = true;
            } else {
                DownloadTask d = new DownloadTask();

                d.execute(path);
            }
        } else {
            imageDownDone = true;
        }
    }

    /**
     * Saves the image off the main thread and records its URL as cached before returning the file
     * path; onPostExecute sets the done flag on the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            File f = MFSnsUtil.saveImage(mContext, params[0]);
            setCach(params[0]);
            return f.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.equals("")) {
                imageDownDone = true;
            }
        }
    }

    /**
     * Keeps a one-entry cache: only the last downloaded URL is stored, so a new image replaces the
     * marker. Mode 0 is Context.MODE_PRIVATE.
     */
    private void setCach(String pic) {

        SharedPreferences sPreferences = mContext.getSharedPreferences(
                "uploadImage", 0);
        SharedPreferences.Editor e = sPreferences.edit();
        e.putString("imageUrl", pic);
        e.apply();
    }

    /**
     * True only when pic exactly equals the stored URL.
     */
    private boolean getCach(String pic) {
        SharedPreferences sPreferences = mContext.getSharedPreferences(
                "uploadImage", 0);
        String cachUrl = sPreferences.getString("imageUrl", "");
        return pic.equals(cachUrl);
    }

    /**
     * Fixed file shareImg.cache in the app-private "cacheImg" directory; WeiXinClick reads http
     * images from this path.
     */
    private String getCachUrl() {
        String imagepath = mContext.getDir("cacheImg",
                Context.MODE_PRIVATE).getAbsolutePath().toString() + "/shareImg.cache";

        return imagepath;
    }
}

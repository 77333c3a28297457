/*
 * Shows a sheet of share targets for one piece of content from the launching intent, then sends
 * that content to the platform the user picks. Weibo targets go to MFSnsUploadActivity, after an
 * SSO login when the platform is not yet authorized. QQ and Qzone go through the Tencent SDK.
 * WeChat goes through the IWXAPI, and its result comes back later through wxShareCallback. A
 * remote image is cached in the background when the screen opens, and the WeChat path waits for
 * that download, tracked by isHttpImage and imageDownDone; outcomes go to one static
 * MFSnsShareListener that is also handed on to MFSnsUploadActivity.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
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

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class MFSnsSelectPlatformActivity extends Activity {

    //布局信息
    private LinearLayout topLayout;
    /**
     * Registered with the click listener, but no branch in onClick matches its id, so a tap on it
     * does nothing.
     */
    private LinearLayout bottomLayout;
    private Button QQWeiBoBtn;
    private Button webChatBtn;
    private Button webChatFriendsBtn;
    private Button sinaBtn;
    private Button QQBtn;
    private Button QzoneBtn;
    private Button copyBtn;
    private Button cancleBtn;

    private MFSnsShareContent contentMessage = null;
    /**
     * True only when the image string starts with "http", which also covers "https"; set once by
     * setImage during initView.
     */
    private boolean isHttpImage = false;//判断要分享的媒体图片，是否是网络上的
    /**
     * Gates WeChat sharing of a remote image. It is set true at once for a local image or a cache
     * hit; otherwise DownloadTask sets it when it finishes, to false if the save or cache check
     * fails.
     */
    private boolean imageDownDone = false;//用来指定图片下载是否完成
    private IWXAPI api = null;
    /**
     * Static, so it is shared by every instance and outlives this activity. setShareListener must
     * be called before the user picks a target, or every callback is skipped by its null check.
     */
    protected static MFSnsShareListener shareListener = null;//保存用户实现的接口
    /**
     * Kept in a field so onActivityResult can forward login results to it; stays null until a
     * Weibo target needs a login.
     */
    private MFSnsSSOLogin ssoLogin;
    private Tencent mTencent;

    //点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids are compared against views looked up by name at runtime, and each view is
            // null-checked because the layout may not contain it.
            final int id = v.getId();
            if(topLayout != null && (id == topLayout.getId())){
                back();
            }
            else if(QQWeiBoBtn != null && (id == QQWeiBoBtn.getId())){
                // Platform code 2 is used for the QQ Weibo button and 1 for the Sina button;
                // MFSnsUtil.isAuthorized and MFSnsSSOLogin receive the same code.
                shareToWeibo(2);
            }
            else if(webChatFriendsBtn != null && (id == webChatFriendsBtn.getId())){
                // The value becomes the SendMessageToWX scene: 1 for this button and 0 for the
                // chat button below, as WeiXinClick's doc describes.
                WeiXinClick(1);
            }
            else if(webChatBtn != null && (id == webChatBtn.getId())){
                WeiXinClick(0);
            }
            else if(sinaBtn != null && (id == sinaBtn.getId())){
                shareToWeibo(1);
            }
            else if(QzoneBtn != null && (id == QzoneBtn.getId())){
                shareToQzone();
            }
            else if(QQBtn != null && (id == QQBtn.getId())){
                qqFriendsClick();
            }
            else if(copyBtn != null && (id == copyBtn.getId())){
                // Copying is left entirely to the listener; with no listener set, nothing happens.
                if(shareListener != null) shareListener.onTextSharedCopy(MFSnsSelectPlatformActivity.this);
            }
            else if(cancleBtn != null && (id == cancleBtn.getId())){
                back();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题

        // The launching intent must carry a MFSnsShareContent under "content", because initView
        // calls getImage on it without a null check.
        contentMessage = (MFSnsShareContent)getIntent().getSerializableExtra("content");
        if(MFSnsConfig.NIGHTMODE){
            // The layout is resolved by name through reflection, so both the night and day layouts
            // must define the view ids that initView looks up.
            setContentView(MFSnsConfig.getIdByReflection(this, "layout", "velrelin_weibo_select_platform_activity_night"));
        }
        else{
            setContentView(MFSnsConfig.getIdByReflection(this, "layout", "velrelin_weibo_select_platform_activity"));
        }
        // Runs before the WeChat and Tencent clients exist, which works because it only binds
        // views and may start the image download, and neither step uses those clients.
        initView();

        //配置微信Ap
        api = WXAPIFactory.createWXAPI(this, MFSnsConfig.CONSUMER_WEIXIN_APPID , true);
        // Registration with the app id must happen before sendReq is called in WeiXinClick.
        api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID );

        mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, getApplicationContext());
    }

    /**
     * 初始化视图
     */
    private void initView(){
        topLayout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_top_layout"));
        bottomLayout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_bottom_layout"));
        QQWeiBoBtn = (Button)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_qq_weibo"));
        webChatFriendsBtn = (Button)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_webchat"));
        webChatBtn = (Button)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_weixin"));
        sinaBtn = (Button)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_sina"));
        QzoneBtn = (Button)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_qzone"));
        QQBtn = (Button)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_qqfriends"));
        copyBtn = (Button)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_copy"));
        cancleBtn = (Button)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_cancle"));

        // Starting the download here gives a remote image time to arrive before the user taps a
        // WeChat button.
        if(contentMessage.getImage() != null && !contentMessage.getImage().equals("")){
            setImage(contentMessage.getImage());
        }
        if(topLayout != null) topLayout.setOnClickListener(clickListener);
        if(bottomLayout != null) bottomLayout.setOnClickListener(clickListener);
        if(QQWeiBoBtn != null) QQWeiBoBtn.setOnClickListener(clickListener);
        if(webChatFriendsBtn != null) webChatFriendsBtn.setOnClickListener(clickListener);
        if(webChatBtn != null) webChatBtn.setOnClickListener(clickListener);
        if(sinaBtn != null) sinaBtn.setOnClickListener(clickListener);
        if(QzoneBtn != null) QzoneBtn.setOnClickListener(clickListener);
        if(QQBtn != null) QQBtn.setOnClickListener(clickListener);
        if(copyBtn != null) copyBtn.setOnClickListener(clickListener);
        if(cancleBtn != null) cancleBtn.setOnClickListener(clickListener);
    }

    /**
     * 分享至新浪和腾讯微博
     */
    protected void shareToWeibo(final int type){
        // If the platform is authorized, the upload screen opens at once; if not, a login runs
        // first and the upload screen opens from the auth callback.
        if (MFSnsUtil.isAuthorized(this, type)) {
            Intent intent = new Intent(this, MFSnsUploadActivity.class);
            intent.putExtra("content", contentMessage);
            intent.putExtra("platform", type);
            // The listener travels through a static setter rather than the intent extras.
            MFSnsUploadActivity.setShareListener(shareListener);
            startActivity(intent);
            overridePendingTransition(MFSnsConfig.getIdByReflection(this, "anim", "bottom_fade_in"),
                    MFSnsConfig.getIdByReflection(this, "anim", "velrelin_current_out"));
            //延迟结束当前Activity
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after the new activity starts, so this screen stays beneath it
                    // while the transition set above plays.
                    MFSnsSelectPlatformActivity.this.finish();
                }
            }, 500);
        }
        else {
            // These are copies captured by the callback, so a later setShareListener call does not
            // change which listener the upload screen receives.
            final int platf = type;
            final MFSnsShareContent cont = contentMessage;
            final MFSnsShareListener listener = shareListener;
            MFSnsAuthListener authListener = new MFSnsAuthListener() {
                // Assumes the Context passed in is an Activity, which is finished before the
                // upload screen starts; the cast fails for any other Context.
                @Override
                public void onSucceeded(Context context, MFSnsUser openUser) {
                    ((Activity)context).finish();//结束当前Activity
                    Intent intent = new Intent(context, MFSnsUploadActivity.class);
                    intent.putExtra("platform", platf);
                    intent.putExtra("content", cont);
                    MFSnsUploadActivity.setShareListener(listener);
                    context.startActivity(intent);
                    // The transition is applied to this activity, the one that started the login,
                    // whatever context the callback received.
                    overridePendingTransition(MFSnsConfig.getIdByReflection(MFSnsSelectPlatformActivity.this, "anim", "bottom_fade_in"),
                            MFSnsConfig.getIdByReflection(MFSnsSelectPlatformActivity.this, "anim", "velrelin_current_out"));
                }
                // A failed login is ignored: the selection screen stays open and no listener
                // callback fires.
                @Override
                public void onFail(Context context, String errMessage) {
                }
            };
            ssoLogin = new MFSnsSSOLogin();
            // The login activity's result comes back through onActivityResult, which forwards it
            // via the ssoLogin field assigned just above.
            ssoLogin.SSOLogin(this, type, authListener);
        }
    }

    /**
     * 设置分享接口
     */
    public static void setShareListener(MFSnsShareListener listener){
        // Replaces the listener for all instances, including one already on screen.
        shareListener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume applies the dimmed backdrop (alpha 0xb0 over dark grey) after 500 ms; back()
        // resets it to fully transparent before finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topLayout.setBackgroundColor(Color.parseColor("#b0222222"));
            }
        }, 500);
        if(shareListener != null) shareListener.onSelectedResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(shareListener != null) shareListener.onSelectedPause(this);
    }

    /**
     * 分享到QQ空间
     */
    protected void shareToQzone(){
        String image = contentMessage.getImage();
        String url = contentMessage.getWapUrl();
        // Qzone needs either an image or a wap URL, so plain text falls through to the toast
        // below. A non-http image is refused, so only remote images reach the SDK.
        if((image != null && image.length() > 0) || (url != null && url.length() > 0)) {
            if(image != null && image.length() > 0 && !image.startsWith("http")){//分享本地图片
                showToast("qq空间暂不支持本地图片分享");
            }
            else {
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", contentMessage.getTitle());
                if(contentMessage.getDescription() != null && !contentMessage.getDescription().equals("")){
                    params.putString("summary", contentMessage.getDescription());
                }
                // targetUrl comes from getUrl, while the check above tests getWapUrl.
                params.putString("targetUrl", contentMessage.getUrl());
                if(contentMessage.getImage() != null && !contentMessage.getImage().equals("")){
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(contentMessage.getImage());
                    params.putStringArrayList("imageUrl", imageUrls);

                }else{
                    params.putInt("req_type", 0);
                }
                mTencent.shareToQzone(this, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        if(shareListener != null) {
                            shareListener.onFailed(MFSnsSelectPlatformActivity.this, "mf_share_cancel");
                        }
                    }
                    @Override
                    public void onError(UiError e) {
                        if(shareListener != null) {
                            shareListener.onFailed(MFSnsSelectPlatformActivity.this, "mf_share_failed");
                            // Only the Qzone path passes the raw UiError on to onTencentFailed; QQ
                            // friend shares report only the failure key.
                            shareListener.onTencentFailed(MFSnsSelectPlatformActivity.this, e);
                        }
                    }
                    @Override
                    public void onComplete(Object response) {
                        if(shareListener != null) {
                            shareListener.onTencentQzoneSucceeded(MFSnsSelectPlatformActivity.this);
                            shareListener.onSucceeded(MFSnsSelectPlatformActivity.this);
                        }
                    }
                });
            }
        }else {
            showToast("qq空间暂不支持纯文本格式");
        }
    }

    /**
     * QQ好友分享。
     * 这里分享可以采用两种方式：分享本地图片或者网络图片。
     */
    protected void qqFriendsClick(){
        String image = contentMessage.getImage();
        String url = contentMessage.getWapUrl();
        // Uses the same check as Qzone, but a local path is accepted here and sent through the
        // local-image request; anything starting with "http" goes the remote way.
        if((image != null && image.length() > 0) || (url != null && url.length() > 0)) {
            if(image != null && image.length() > 0 && !image.startsWith("http")){
                qqFriendsClickWhenSentLocalImg();
            }else {
                qqFriendsClickWhenSentHttpImg();
            }
        }else {
            showToast("qq分享好友暂不支持纯文本格式");
        }
    }

    //分享发送链接图片的方式
    protected void qqFriendsClickWhenSentHttpImg(){
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", contentMessage.getTitle());
        if (contentMessage.getImage() != null && !contentMessage.getImage().equals(""))
        {
            ArrayList<String> imageUrl = new ArrayList<String>();
            imageUrl.add(contentMessage.getImage());
            params.putStringArrayList("imageUrl",imageUrl);
            // A Bundle holds one value per key, so this putString replaces the list stored just
            // before it, and the request carries the URL as a single string.
            params.putString("imageUrl",
                    contentMessage.getImage());
        }
        else{
            // With no image, req_type drops to 0, and only the title, targetUrl and summary are
            // sent.
            params.putInt("req_type", 0);
        }
        params.putString("targetUrl",
                contentMessage.getUrl());
        if (contentMessage.getDescription() != null && !contentMessage.getDescription().equals(""))
        {
            params.putString("summary",
                    contentMessage.getDescription());
        }
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onCancel() {
                if(shareListener != null) {
                    shareListener.onFailed(MFSnsSelectPlatformActivity.this, "mf_share_cancel");
                }
            }
            @Override
            public void onError(UiError e) {
                if(shareListener != null) {
                    shareListener.onFailed(MFSnsSelectPlatformActivity.this, "mf_share_failed");
                }
            }
            @Override
            public void onComplete(Object response) {
                if(shareListener != null) {
                    shareListener.onTencentQQSucceeded(MFSnsSelectPlatformActivity.this, response);
                    shareListener.onSucceeded(MFSnsSelectPlatformActivity.this);
                }
            }
        });
    }

    //分享发送本地或sdcard中图片的方式
    protected void qqFriendsClickWhenSentLocalImg(){
        final Bundle params = new Bundle();
        // Sends only the local file path with req_type 5; the title, summary and target URL are
        // not part of this request.
        params.putString("imageLocalUrl", contentMessage.getImage());
        params.putString("appName" , "");
        params.putInt("req_type", 5);
        params.putInt("cflag", 2);

        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onCancel() {
                if(shareListener != null) {
                    shareListener.onFailed(MFSnsSelectPlatformActivity.this, "mf_share_cancel");
                }
            }
            @Override
            public void onError(UiError e) {
                if(shareListener != null) {
                    shareListener.onFailed(MFSnsSelectPlatformActivity.this, "mf_share_failed");
                }
            }
            @Override
            public void onComplete(Object response) {
                if(shareListener != null) {
                    shareListener.onTencentQQSucceeded(MFSnsSelectPlatformActivity.this, response);
                    shareListener.onSucceeded(MFSnsSelectPlatformActivity.this);
                }
            }
        });
    }

    /**
     * 微信分享
     *
     * @param type 1为朋友圈 0 为朋友
     */
    protected void WeiXinClick(int type){
        // Only installation is checked; the flag is passed to the listener, where it is always
        // false.
        boolean isInstalledAndSupported = api.isWXAppInstalled();
        if(!isInstalledAndSupported){
            if(shareListener != null) shareListener.onWeiXinNoSupported(this, isInstalledAndSupported);
            return;
        }
        // A remote image that is not cached yet blocks the share, and the user must tap again
        // after DownloadTask completes.
        if(isHttpImage && !imageDownDone){
            showToast("图片尚未下载完成，请稍等");
            return;
        }
        File file = null;
        WXMediaMessage.IMediaObject pmo = null;
        String transaction = null;
        // The content decides the media object. A remote image becomes a webpage with the wap URL
        // plus a thumbnail from the cache file, and a local image becomes the file itself plus its
        // thumbnail. With no image, no wap URL means text, and a wap URL means a webpage without a
        // thumbnail.
        if(contentMessage.getImage() != null){//有传图片
            if(isHttpImage){//文件外链分享
                // The cached copy saved by DownloadTask is used only for the thumbnail; what is
                // shared is the wap URL page.
                file = new File(MFSnsUtil.getCachUrl(this));
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = contentMessage.getWapUrl();//文件外链地址
                pmo = webpage;
                transaction = buildTransaction("webpage");
            }
            else{//本地图片分享。
                file = new File(contentMessage.getImage());
                WXImageObject image = new WXImageObject();
                image.imagePath = contentMessage.getImage();//本地文件地址
                pmo = image;
                transaction = buildTransaction("imgshareappdata");
            }
        }
        else if(contentMessage.getWapUrl() == null) {//无图片，无链接，纯文本分享
            WXTextObject textObject = new WXTextObject();

            textObject.text = contentMessage.getContent();
            pmo = textObject;
            transaction = buildTransaction("textshare");
        }
        else{//无图片,有链接,网页分享
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = contentMessage.getWapUrl();//文件外链地址
            pmo = webpage;
            transaction = buildTransaction("webpage");
        }
        WXMediaMessage msg = new WXMediaMessage();
        // When both id and path are set, mini-program data replaces the media object chosen above,
        // but the thumbnail, title and description below still apply.
        if(!TextUtils.isEmpty(contentMessage.getAppPath()) && !TextUtils.isEmpty(contentMessage.getAppId())){
            //如果bean中设置了miniprogam参数
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.userName = contentMessage.getAppId();  //小程序原始id
            miniProgram.webpageUrl = contentMessage.getWapUrl();
            miniProgram.path = contentMessage.getAppPath();            //小程序页面路径

            msg = new WXMediaMessage(miniProgram);
            transaction = buildTransaction("miniProgram");
        }
        else{
            msg.mediaObject = pmo;
        }
        if(file != null){//有分享图片的情况，添加小缩略图片
            Bitmap tmp = BitmapFactory.decodeFile(file.getPath());
            // extractThumbnail scales and centre-crops to 150×150. For example, a 600×400 bitmap
            // is scaled to 225×150 and trimmed to its middle 150 columns.
            msg.setThumbImage(ThumbnailUtils.extractThumbnail(tmp, 150, 150));
        }
        msg.title = contentMessage.getTitle();
        if(contentMessage.getDescription() != null){
            msg.description = contentMessage.getDescription();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // The scene is the type passed from onClick: 0 for chat, 1 for the other button.
        req.scene = type;
        // A true return only means the request was handed to WeChat, and the outcome arrives later
        // through wxShareCallback; so only a false return is reported here.
        boolean isSuccess = api.sendReq(req);
        if(!isSuccess && shareListener != null) shareListener.onFailed(this, "mf_share_failed");
    }

    /**
     * 微信分享回调
     */
    public void wxShareCallback(BaseResp resp){
        // Callers must pass a SendMessageToWX.Resp, because any other BaseResp subclass fails this
        // cast.
        SendMessageToWX.Resp sendResp = (SendMessageToWX.Resp)resp;
        // errCode 0 is success and -2 is a user cancel; any other code counts as failure. On
        // success, getType 1 fires onWeiXinFriendsSucceeded and 0 fires onWeiXinSucceeded, and
        // onSucceeded follows in every success case.
        if(sendResp.errCode == 0){
            if(shareListener != null){
                if(sendResp.getType() == 1)
                    shareListener.onWeiXinFriendsSucceeded(this);
                else if(sendResp.getType() == 0)
                    shareListener.onWeiXinSucceeded(this);
                shareListener.onSucceeded(this);
            }
        }
        else if(sendResp.errCode == -2){
            if(shareListener != null) shareListener.onFailed(this, "mf_share_cancel");
        }
        else {
            if(shareListener != null) shareListener.onFailed(this, "mf_share_failed");
        }
    }

    /**
     * back处理，带动画效果的finish
     */
    private void back(){
        // Clears the dim overlay first, so the backdrop is transparent while the exit animation
        // plays.
        topLayout.setBackgroundColor(Color.parseColor("#00222222"));
        finish();
        // Must follow finish(). The 0 gives the revealed screen no enter animation, while this
        // screen plays its exit animation.
        overridePendingTransition(0, MFSnsConfig.getIdByReflection(this, "anim", "velrelin_center_out"));
    }
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 初始化图片缓存设置
     */
    private void setImage(String image){
        // Any string not starting with "http" is treated as a local path and counted as ready at
        // once.
        if(image.startsWith("http")){
            isHttpImage = true;
            // A cache hit is decided by URL alone: getCach compares against the last URL stored in
            // preferences and does not check that the file still exists.
            if(this.getCach(image))
                this.imageDownDone = true;
            else{
                //图片下载
                DownloadTask task = new DownloadTask();
                task.execute(image);
            }
        }
        else{
            isHttpImage = false;
            imageDownDone = true;
        }
    }

    /**
     * 获取与此次图片下载url，比较是否是与上次图片下载的，如果是上次下载的，用本地图片，不从新下载
     */
    private boolean getCach(String url){
        SharedPreferences prefs = this.getSharedPreferences("uploadImage", Context.MODE_PRIVATE);
        String imageUrl = prefs.getString("imageUrl", "");
        if(url.equals(imageUrl))
            return true;
        else
            return false;
    }

    /**
     * Downloads off the main thread; onPostExecute runs back on the main thread, so imageDownDone
     * is written only there.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // A missing or empty URL yields false without any download.
            if (params != null && params[0] != null && !params[0].isEmpty()) {
                MFSnsUtil.saveImage(MFSnsSelectPlatformActivity.this, params[0]);//将图片存到在本地
                // Success is judged by MFSnsUtil.getCach after saving, so imageDownDone becomes
                // true only if that check passes; otherwise WeiXinClick keeps showing the wait
                // toast.
                return MFSnsUtil.getCach(MFSnsSelectPlatformActivity.this, params[0]);
            } else return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            MFSnsSelectPlatformActivity.this.imageDownDone = result;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only after a Weibo login has started; otherwise the result goes only to super.
        if(ssoLogin != null){
            ssoLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showToast(String str){
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    //创建唯一的标识transaction
    private String buildTransaction(final String type) {
        // For example, type "webpage" yields "webpage" followed by the current millisecond count.
        // Two calls in the same millisecond with the same type return equal strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}

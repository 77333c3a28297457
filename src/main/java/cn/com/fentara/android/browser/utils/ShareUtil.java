/*
 * Shares content through the MFSns share service and sends web-page links through the WeChat open
 * SDK. shareExt stores the content and the caller's listener in static fields, then starts the
 * share with the class's own `lisenter`, whatever listener was passed. That listener's callbacks
 * show toasts, finish the host Activity and copy the stored URL, so shareExt must run first for
 * the copy callback to have a URL. WeixinShareClass builds a link message with an optional 150x150
 * thumbnail and sends it for scene 0 or 1, then reports to its own static listener.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.widget.Toast;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShare;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsShareService;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class ShareUtil {
    private static MFSnsShareContent contentMessage = null;
    private static MFSnsShareListener shareListener = null;

    /**
     * 分享
     */
    public static void shareExt(Context context, MFSnsShareContent content, MFSnsShareListener listener) {
        // Both fields are static, so each call overwrites the values left by the previous one, and
        // the callbacks read whatever was stored last.
        contentMessage = content;
        shareListener = listener;
        MFSnsShare mfsnsShare = MFSnsShareService.getMfSnsShare();
        // 回调始终使用本类的默认监听
        MFSnsService.shareOri(context, content, mfsnsShare, lisenter, null, null);
    }


    /**
     * Passing `lisenter` as the listener makes shareListener non-null, which is what lets
     * onTextSharedCopy finish the Activity after copying.
     */
    public static void shareCallback(Context context, MFSnsShareContent content) {
        shareExt(context, content, lisenter);
    }

    /**
     * Several callbacks cast the Context to Activity, so the share must be started from an
     * Activity context; callbacks with empty bodies do nothing.
     */
    public static MFSnsShareListener lisenter = new MFSnsShareListener() {

        @Override
        public void onTencentWeiBoSucceeded(Context context) {
        }

        @Override
        public void onTencentQzoneSucceeded(Context mBase) {
        }

        @Override
        public void onSucceeded(Context mBase) {
            // After the success toast the hosting Activity is closed; onFailed below only toasts
            // and leaves it open.
            ToastUtils.show(mBase, "分享成功");
            ((Activity) mBase).finish();
        }

        @Override
        public void onSinaSucceeded(Context context) {
        }

        @Override
        public void onRenrenSucceeded(Context mBase) {
        }

        @Override
        public void onFailed(Context mBase, String type) {
            Logs.d("fuckshare", type);
            ToastUtils.show(mBase, "分享失败");
        }

        @Override
        public void onTencentFailed(Context mBase, Object obj) {
        }

        @Override
        public void onWeiXinSucceeded(Context context) {
            Log.i("shareutil", "onWeiXinSucceeded");
        }

        @Override
        public void onWeiXinFriendsSucceeded(Context context) {
            Log.i("shareutil", "onWeiXinFriendsSucceeded");
        }

        @Override
        public void onWeiXinNoSupported(Context context, boolean isClipBoard) {
        }

        @Override
        public void onTextSharedCopy(Context context) {
            String contentUrl;
            if (contentMessage != null) {
                contentUrl = contentMessage.getUrl();
                if (contentUrl.indexOf("?appshare") != -1) {
                    contentUrl = contentUrl.substring(0, contentUrl.indexOf("?appshare"));
                }
                contentUrl = contentUrl + "?appshare=";
                // 复制
                android.content.ClipboardManager cmb = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets a null label, and its only content is the rebuilt URL.
                android.content.ClipData clip = android.content.ClipData.newPlainText(null, contentUrl);
                cmb.setPrimaryClip(clip);
                // The copy happens either way; the toast and the finish happen only when a
                // listener was stored by shareExt.
                if (shareListener != null) {
                    Toast.makeText(context, "链接已复制", Toast.LENGTH_LONG).show();
                    ((Activity) context).finish();
                }
            } else {
                // Reached when shareExt has not stored any content yet, so nothing is copied.
                Log.v("ShareUtil", "The Url doesn`t delivered!");
            }
        }

        @Override
        public void onPause(Context context) {
            Mofang.onPause((Activity) context);
        }

        @Override
        public void onResume(Context context) {
            // The fixed string is passed as the page label for this resume event.
            Mofang.onResume((Activity) context, "论坛-分享页");
        }

    };

    public static class WeixinShareClass {
        /**
         * This static field is separate from the outer class's shareListener and is shared by
         * every instance; it is set only through setShareListener.
         */
        private static MFSnsShareListener shareListener = null;
        private IWXAPI api = null;
        private boolean isHttpImage = false;
        private boolean imageDownDone = false;
        private MFSnsShareContent contentMessage = null;
        Context mBase;

        public WeixinShareClass() {

        }

        public WeixinShareClass(Context context, MFSnsShareContent contentMessages) {
            mBase = context;

            // The API object is created and the app id registered here, before any sendReq; the
            // no-argument constructor skips this and leaves api and mBase null.
            api = WXAPIFactory.createWXAPI(mBase, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
            api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);
            contentMessage = contentMessages;
            Log.e("tag", "classssss--");
        }

        public static void setShareListener(MFSnsShareListener lisenter) {
            shareListener = lisenter;
        }

        public SharedPreferences getSharedPreferences(String path, int mode) {
            return mBase.getSharedPreferences(path, mode);
        }

        public File getDir(String git, int mode) {
            return mBase.getDir(git, mode);
        }


        /**
         * Returns true only when url equals the "imageUrl" value saved in the "uploadImage"
         * preferences.
         */
        private boolean getCach(String url) {
            SharedPreferences sharedPreferences = getSharedPreferences("uploadImage", Context.MODE_PRIVATE);
            String url_cash = sharedPreferences.getString("imageUrl", "");
            return url.equals(url_cash);
        }

        /**
         * 获取分享图片的缓存路径
         *
         * @return 缓存文件路径
         */
        private String getCachUrl() {
            // The file lives in the app-private "cacheImg" directory, and every call returns the
            // same shareImg.cache path.
            String url = getDir("cacheImg", Context.MODE_PRIVATE).getAbsolutePath().toString() + "/shareImg.cache";
            return url;
        }


        private void WeiXinClick(int type) {
            Log.e("tags", ".....11");
            // With a remote image still downloading, the click is dropped rather than queued.
            if (isHttpImage && !imageDownDone) {
                Log.e("tags", "图片尚未完成");
                return;
            }
            Log.e("tags", "图片");
            File file = null;
            // A remote image is read from the cache file; otherwise the image string is used
            // directly as a local file path.
            if (contentMessage.getImage() != null) {
                if (isHttpImage) {
                    file = new File(getCachUrl());
                    Log.e("tags", "图片1");
                } else {
                    Log.e("tags", "图片2:" + contentMessage.getImage());
                    file = new File(contentMessage.getImage());
                }
                Log.e("tags", "获取图片");
            }
            // 初始化一个WXWebpageObject对象
            Log.e("tags", ".....22");
            WXWebpageObject appdata = new WXWebpageObject();
            Log.e("tags", ".....33");

            // The message links to getWapUrl, not the getUrl value that onTextSharedCopy copies.
            appdata.webpageUrl = contentMessage.getWapUrl();
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            if (file != null) {
                Log.e("tags", "图片3");
                Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
                Log.e("tags", "图片4");
                // The decoded bitmap is scaled and cropped to 150x150 before it becomes the
                // thumbnail.
                msg.setThumbImage(ThumbnailUtils.extractThumbnail(bmp, 150, 150));
                Log.e("tags", "图片5");
            }
            Log.e("tags", ".....44");
            msg.title = contentMessage.getTitle();
            Log.e("tags", "图片6");
            // Without a description the message keeps the SDK's default for that field.
            if (contentMessage.getDescription() != null) {
                msg.description = contentMessage.getDescription();
                Log.e("tags", "图片7");
            }
            msg.mediaObject = appdata;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
            req.message = msg;
            // SendMessageToWX.Req.WXSceneTimeline朋友圈;SendMessageToWX.Req.WXSceneSession微信好友；SendMessageToWX.Req.WXSceneFavorite微信收藏 ;
            req.scene = type;
            // 调用api接口发送数据到微信
            api.sendReq(req);
            Log.e("tags", ".....55");
            // The listener is told right after sendReq, whose boolean result is not checked, so
            // "succeeded" means the request was handed off.
            if (type == 0) {
                if (shareListener != null)
                    shareListener.onWeiXinFriendsSucceeded(mBase);
            } else if (type == 1) {
                if (shareListener != null)
                    shareListener.onWeiXinSucceeded(mBase);
            }
        }

        /**
         * 微信好友分享
         */
        public void shareWXFriend() {
            // Scene 0 leads to onWeiXinFriendsSucceeded in WeiXinClick.
            WeiXinClick(0);
        }

        /**
         * 微信朋友圈分享
         */
        public void shareWXcircleFriend() {
            // Scene 1 leads to onWeiXinSucceeded in WeiXinClick.
            WeiXinClick(1);
        }
    }
}

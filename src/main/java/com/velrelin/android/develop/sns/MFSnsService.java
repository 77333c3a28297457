package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformNewActivity;
import com.velrelin.android.develop.sns.activity.MFSnsUploadNewActivity;

/**
 * Entry points that start the authorization, upload and platform-selection screens. Listeners
 * reach the target activity through static setters called before startActivity, not through the
 * Intent, so each activity class keeps only the most recently set listener. Platform code and
 * content travel as Intent extras. The selection variants also store an MFSnsShare in
 * MFSnsShareService, then cast the context to Activity to apply a transition found by resource
 * name, so they need an Activity context.
 */
public class MFSnsService {

    /**
     * These codes are the values of the "platform" extra and the cases checked by
     * MFSnsConfig.init.
     */
    public static final int PLATFORM_SINA_WEIBO = 1; //新浪微博

    public static final int PLATFORM_QQ_WEIBO = 2; //QQ腾讯微博2.0

    public static final int PLATFORM_QQ_QZONE = 3; //QQ空间

    public static final int PLATFORM_RENREN = 4; // 人人网

    public static final int PLATFORM_WEIXIN = 5; // 微信

    public static void auth(Context context, int platform, MFSnsAuthListener authListener) {
        Intent intent = new Intent(context, MFSnsOAuthActivity.class);
        intent.putExtra("platform", platform);
        // The listener is stored before the launch so the activity already has it when it starts.
        MFSnsOAuthActivity.setAuthListener(authListener);
        context.startActivity(intent);
    }

    public static void share(Context context, int platform, final MFSnsShareContent content,final MFSnsShareListener shareListener) {
        // An authorized platform goes straight to the upload screen; otherwise authorization runs
        // first and the upload screen is chained from its success callback.
        if(MFSnsUtil.isAuthorized(context, platform)) {
            Intent intent = new Intent(context, MFSnsUploadNewActivity.class);
            intent.putExtra("platform", platform);
            intent.putExtra("content", content);
            MFSnsUploadNewActivity.setShareListener(shareListener);
            context.startActivity(intent);
        } else {
        	// These final copies let the anonymous listener capture the platform, content and
        	// share listener.
        	final int platf = platform;
        	final MFSnsShareContent cont = content;
        	final MFSnsShareListener listener = shareListener;
            MFSnsAuthListener authListener = new MFSnsAuthListener() {
                // The context given here is cast to Activity and finished, then used to start the
                // upload screen with the same extras and listener.
                @Override
                public void onSucceeded(Context context, MFSnsUser openUser) {
                	((Activity)context).finish();
                	Intent intent = new Intent(context, MFSnsUploadNewActivity.class);
                    intent.putExtra("platform", platf);
                    intent.putExtra("content", cont);
                    MFSnsUploadNewActivity.setShareListener(listener);
                    context.startActivity(intent);
                }

                // A failed authorization does nothing, so the share listener is not told.
                @Override
                public void onFail(Context context, String error) {
                }
            };
            auth(context, platform, authListener);
        }
    }
    
    public static void share(Context context, MFSnsShareContent content, MFSnsShareListener shareListener) {
    	Intent intent = new Intent(context, MFSnsSelectPlatformActivity.class);
    	intent.putExtra("content", content);
    	MFSnsSelectPlatformActivity.setShareListener(shareListener);
    	context.startActivity(intent);
    	((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim", "velrelin_center_in"), MFSnsConfig.getIdByReflection(context, "anim", "velrelin_center_out"));
   }
    public static void shareOri(Context context, MFSnsShareContent content, MFSnsShareListener shareListener) {
    	Intent intent = new Intent(context, MFSnsSelectPlatformNewActivity.class);
    	intent.putExtra("content", content);
    	MFSnsSelectPlatformNewActivity.setShareListener(shareListener);
    	// Each call installs a fresh MFSnsShare in MFSnsShareService, replacing whatever was
    	// stored there before.
    	MFSnsShareService.setMfSnsShare(new MFSnsShare());
    	context.startActivity(intent);
    	((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim", "bottom_fade_in"), MFSnsConfig.getIdByReflection(context, "anim", "bottom_fade_out"));
   }
    public static void shareOri(Context context, MFSnsShareContent content, MFSnsShareListener shareListener, String anim_in, String anim_out) {
    	Intent intent = new Intent(context, MFSnsSelectPlatformNewActivity.class);
    	intent.putExtra("content", content);
    	MFSnsSelectPlatformNewActivity.setShareListener(shareListener);
    	MFSnsShareService.setMfSnsShare(new MFSnsShare());
    	context.startActivity(intent);
    	((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim", anim_in), MFSnsConfig.getIdByReflection(context, "anim", anim_out));
   }
    
    public static void shareOri(Context context, MFSnsShareContent content, MFSnsShare mfSnsShare, MFSnsShareListener shareListener , String anim_in , String anim_out) {
    	Intent intent = new Intent(context, MFSnsSelectPlatformNewActivity.class);
    	intent.putExtra("content", content);
    	MFSnsSelectPlatformNewActivity.setShareListener(shareListener);
    	MFSnsShareService.setMfSnsShare(mfSnsShare);
    	context.startActivity(intent);
    	// The caller's animations are used only when both names are non-empty; if either is null
    	// or empty, both fall back to the bottom fade pair.
    	if(anim_in!= null && !anim_in.isEmpty() && anim_out!= null && !anim_out.isEmpty())
    		((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim", anim_in), MFSnsConfig.getIdByReflection(context, "anim", anim_out));
    	else ((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim", "bottom_fade_in"), MFSnsConfig.getIdByReflection(context, "anim", "bottom_fade_out"));
   }
   
}

/*
 * Shows a share screen where the user edits a text, previews an attached image and picks the web
 * platforms to post to, or hands the content to the WeChat SDK instead. onCreate inflates the
 * layout, and initView finds each view by resource name and routes all clicks through one shared
 * listener. Each platform toggle reads its state through checkPlatformState, changes it with login
 * or MFSnsUtil.savePlatformSelected, and repaints its icon through the matching init*State method.
 * A remote image is downloaded into one fixed cache file, and imageDownDone holds back both WeChat
 * sharing and submit until that file is ready. submit starts sendThread, which posts to every
 * selected platform, stores the result strings in fields and signals doresult; doresult then
 * reports to the static shareListener, shows a summary toast and finishes.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsHttpUtil;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

public class MFSnsUploadNewActivity extends Activity {
	/**
	 * Per-platform states come from checkPlatformState's tag: 0 becomes NONE (not authorized), 1
	 * becomes AUTHORIZE (authorized but not chosen) and 2 becomes SELECTED. sendThread and submit
	 * act only on SELECTED platforms.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_AUTHORIZE = 1;
	private static final int STATE_SELECTED = 2;	
	private IWXAPI api = null;
	private MFSnsShareContent contentMessage = null;
	/**
	 * Character budget for the user's text. initView subtracts the full-width length of the hidden
	 * suffix, so a suffix counted as 20 leaves 120.
	 */
	private int contentlength = 140;
	private FrameLayout subimt = null;
	private FrameLayout back = null;
	private EditText contentEditText = null;
	private ProgressBar weiboShareProgressBar = null;
	private TextView countTextView = null;
    /**
     * True when the image path starts with "http". Together with imageDownDone it blocks WeChat
     * sharing and submit while a download is still running.
     */
    private boolean isHttpImage = false;
    private boolean imageDownDone = false;
    /**
     * Static, so it is shared by every instance and stays set after this activity finishes. It
     * receives the per-platform success callbacks and the onResume/onPause calls.
     */
    private static MFSnsShareListener shareListener = null;
    private Tencent mTencent;
    private MFSnsSSOLogin ssoLogin;

	public static void setShareListener(MFSnsShareListener listener){
		shareListener = listener;
	}
    
	private int qq_weibo_state = STATE_NONE;
	private int qq_qzone_state = STATE_NONE;
	private int renren_state = STATE_NONE;
	private int sina_state = STATE_NONE;
	/**
	 * Written by sendThread on a worker thread and read, then cleared, by doresult on the main
	 * thread. "" means not attempted, "mf_share_success" means success, and any other value counts
	 * as a failure.
	 */
	private String qq_weibo_result = "";
	private String qq_qzone_result = "";
	private String renren_result = "";
	private String sina_result = "";
	
	private FrameLayout imageLayout = null;
	private ImageView shareImage = null;
	private ImageView qq_weibo_img = null;
	private ImageView qq_weibo_selected_img = null;
	private TextView qq_weibo_text = null;
	private RelativeLayout qq_weibo_layout = null;
	private ImageView qq_qzone_img = null;
	private ImageView qq_qzone_selected_img = null;
	private TextView qq_qzone_text = null;
	private RelativeLayout qq_qzone_layout = null;
	private ImageView sina_img = null;
	private ImageView sina_selected_img = null;
	private TextView sina_text = null;
	private RelativeLayout sina_layout = null;
	private LinearLayout weixin_layout = null;
	private LinearLayout weixin_friends_layout = null;
	private LinearLayout qq_friends_layout = null;
	private LinearLayout bottomLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(MFSnsConfig.NIGHTMODE){
			// Layouts, ids, drawables and animations are all looked up by name through
			// getIdByReflection, so each name used in this class must exist in the host app's
			// resources.
			setContentView(MFSnsConfig.getIdByReflection(this, "layout", "velrelin_weibo_share_new_activity_night"));
		}else{
			setContentView(MFSnsConfig.getIdByReflection(this, "layout", "velrelin_weibo_share_new_activity"));	
		}
		// initView needs the inflated layout, so it must follow setContentView.
		initView();
		// The WeChat API is created and registered here so that WeiXinClick can call sendReq
		// later.
		api = WXAPIFactory.createWXAPI(this, MFSnsConfig.CONSUMER_WEIXIN_APPID,true);
    	api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);
    	mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, getApplicationContext());
	}

	private void initView(){
		// The "content" extra has to hold an MFSnsShareContent, because the rest of this method
		// dereferences it.
		contentMessage = (MFSnsShareContent)getIntent().getSerializableExtra("content");
		// The budget reduction uses the hidden content meant for the qq weibo platform when it
		// exists, and the general hidden content otherwise.
		if(contentMessage != null && contentMessage.getQqWeiboHideContent()!=null){
			contentlength = contentlength - MFSnsUtil.lengthOfQuanJiao(contentMessage.getQqWeiboHideContent());
		}else{
			contentlength = contentlength - MFSnsUtil.lengthOfQuanJiao(contentMessage.getHideContent());
		}
		back = (FrameLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_activity_back"));
		subimt = (FrameLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_activity_submit"));
		contentEditText = (EditText)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_activity_content"));
		weiboShareProgressBar = (ProgressBar)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_refresh_loadprogress"));
		
		contentEditText.setText(contentMessage.getContent());
		imageLayout = (FrameLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_right_img_layout"));
		shareImage = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_image"));

		// An empty or null image hides the preview. isHttpImage then stays false, so the download
		// checks in WeiXinClick and submit pass.
		if(contentMessage.getImage()!=null && !contentMessage.getImage().equals("")){
			imageLayout.setVisibility(View.VISIBLE);
			setImage(contentMessage.getImage());	
		}else{
			imageLayout.setVisibility(View.GONE);
		}
			
		countTextView = (TextView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_count"));
		// Initial counter: with contentlength 120 and 125 characters of text it shows -5 in red.
		// It also turns red at exactly 0 remaining, whereas the watcher below turns red only once
		// the budget is exceeded. The count uses String.length(), while submit enforces
		// MFSnsUtil.lengthOfQuanJiao.
		int textLength = contentEditText.getText().toString().length();
		if (contentlength - textLength <= 0) {
			countTextView.setText((contentlength - textLength) + "");
			countTextView.setTextColor(Color.parseColor("#CF1111"));
		} else {
			countTextView.setText((contentlength - contentEditText.getText().toString().length()) + "");
			countTextView.setTextColor(Color.parseColor("#3C3C3C"));
		}	
		
		qq_weibo_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_img"));
		qq_weibo_selected_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_selected_img"));
		qq_weibo_text = (TextView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_text"));
		qq_weibo_layout = (RelativeLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_layout"));
		// All clickable rows and buttons share the single listener, which dispatches by view id.
		qq_weibo_layout.setOnClickListener(listener);
		
		qq_qzone_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_img"));
		qq_qzone_selected_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_selected_img"));
		qq_qzone_text = (TextView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_text"));
		qq_qzone_layout = (RelativeLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_layout"));
		qq_qzone_layout.setOnClickListener(listener);
		
		sina_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_img"));
		sina_selected_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_selected_img"));
		sina_text = (TextView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_text"));
		sina_layout = (RelativeLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_layout"));
		sina_layout.setOnClickListener(listener);
		
		weixin_layout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weixin_layout"));
		weixin_layout.setOnClickListener(listener);
		qq_friends_layout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_friends_layout"));
		qq_friends_layout.setOnClickListener(listener);
		weixin_friends_layout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weixin_friends_layout"));
		weixin_friends_layout.setOnClickListener(listener);
		bottomLayout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_bottom_layout"));
		bottomLayout.setOnClickListener(listener);
		
		// Recomputes the remaining count after every edit. The other two callbacks are required by
		// the interface and do nothing.
		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				int length = contentEditText.getText().toString().length();
				if (length > contentlength) {
					countTextView.setText((contentlength - length) + "");
					countTextView.setTextColor(Color.parseColor("#CF1111"));
				} else {
					countTextView.setText((contentlength - length) + "");
					countTextView.setTextColor(Color.parseColor("#3C3C3C"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		
				
		subimt.setOnClickListener(listener);
		back.setOnClickListener(listener);
		
		// These calls set images on the views found above, so they must run after the lookups.
		initQQWeiboState();
		initQQQzoneState();
		initSinaState();
		
	}

	/**
	 * Waits 300 ms, then finishes with a fade-out exit animation. overridePendingTransition must
	 * come right after finish for the animation to apply. The back button, the bottom area and the
	 * system back key all go through here.
	 */
	private void back() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				overridePendingTransition(0, MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "anim", "velrelin_top_fade_out"));
			}
		}, 300);
	}
	
	private void qqFriendsClick(){
	
	}
	
	/**
	 * Resolves each candidate id by name on every click, and the first match wins. The weixin row
	 * sends scene 0 and the weixin friends row sends scene 1.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			if (id == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_qq_weibo_layout")) {
				QQWeiBoClick();
			} else if (id == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_qq_qzone_layout")) {
				QQQzoneClick();
			} else if (id == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_sina_layout")) {
				SinaClick();
			} else if (id == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_weixin_friends_layout")){
				WeiXinClick(1);
			} else if (id == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_weibo_share_activity_submit")) {
				submit();
			} else if (id == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_weixin_layout")){
				WeiXinClick(0);
			} else if (id == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_qq_friends_layout")){
				qqFriendsClick();
			} else if (id == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_weibo_share_activity_back")) {
				back();
			} else if (id== MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_bottom_layout")){
				back();
			}

		}
	};
	
	
	
	/**
	 * Tags 0 and 1 both show the unauthorized logo with the unselected mark; only tag 2 shows the
	 * full logo and the selected mark. Any other tag leaves the state and icons unchanged.
	 */
	private void initQQWeiboState() {
		int qq_weibo_tag = checkPlatformState(2);
		if (qq_weibo_tag == 0) {
			qq_weibo_state = STATE_NONE;
			if(MFSnsConfig.NIGHTMODE){
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_unauth_night"));
			}else{
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_unauth"));
			}
			qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		} else if (qq_weibo_tag == 1) {
			qq_weibo_state = STATE_AUTHORIZE;
			if(MFSnsConfig.NIGHTMODE){
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_unauth_night"));
			}else{
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_unauth"));
			}
			qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		} else if (qq_weibo_tag == 2) {
			qq_weibo_state = STATE_SELECTED; 
			if(MFSnsConfig.NIGHTMODE){
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_night"));
			}else{
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo"));
			}
			qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_selected"));
		}

	}
	
	/**
	 * Same mapping from tag to state and icons as initQQWeiboState, for platform id 3.
	 */
	private void initQQQzoneState() {
		int qq_qzone_tag = checkPlatformState(3);
		if (qq_qzone_tag == 0) {
			qq_qzone_state = STATE_NONE;
			if(MFSnsConfig.NIGHTMODE){
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_unauth_night"));
			}else{
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_unauth"));
			}
			qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		} else if (qq_qzone_tag == 1) {
			qq_qzone_state = STATE_AUTHORIZE;
			if(MFSnsConfig.NIGHTMODE){
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_unauth_night"));
			}else{
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_unauth"));
			}
			qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		} else if (qq_qzone_tag == 2) {
			qq_qzone_state = STATE_SELECTED;
			
			if(MFSnsConfig.NIGHTMODE){
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_night"));
			}else{
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo"));
			}
			qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_selected"));
		}

	}
	
	/**
	 * Same mapping from tag to state and icons, for platform id 1.
	 */
	private void initSinaState() {
		int sina_tag = checkPlatformState(1);
		if (sina_tag == 0) {
			sina_state = STATE_NONE;
			if(MFSnsConfig.NIGHTMODE){
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_unauth_night"));
			}else{
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_unauth"));
			}
			sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		} else if (sina_tag == 1) {
			sina_state = STATE_AUTHORIZE;
			if(MFSnsConfig.NIGHTMODE){
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_unauth_night"));
			}else{
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_unauth"));
			}
			sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		} else if (sina_tag == 2) {
			sina_state = STATE_SELECTED;
			if(MFSnsConfig.NIGHTMODE){
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_night"));
			}else{
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo"));
			}
			sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_selected"));
		}

	}
	
	/**
	 * Cycles through three cases. If the platform is not authorized, an SSO login runs and selects
	 * it on success. If it is authorized but unselected, it is selected. If it is selected, it is
	 * deselected. Each branch repaints the row from the stored state.
	 */
	private void SinaClick() {
		int tag = checkPlatformState(1);
		if (tag == 0) {
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					MFSnsUtil.savePlatformSelected(MFSnsUploadNewActivity.this, 1, "on");
					showToast("登录成功，已绑定分享到新浪微博");
					initSinaState();
				}
				@Override
				public void onFail(Context context, String errMessage) {
					showToast(errMessage);
				}
			};
			// Kept in a field so that onActivityResult can forward the login result to it.
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(this, 1, listener);
		} else if (tag == 1) {
			MFSnsUtil.savePlatformSelected(this,1, "on");
			showToast("已绑定分享到新浪微博");
			initSinaState();
		} else if (tag == 2) {
			MFSnsUtil.savePlatformSelected(this,1, "off");
			showToast("已取消分享到新浪微博");
			initSinaState();
		}
	}

	/**
	 * Same cycle as SinaClick, for platform id 2. A successful login also writes the to_tencent
	 * flag and repaints both the id 2 and id 3 rows.
	 */
	private void QQWeiBoClick() {
		
		int tag = checkPlatformState(2);
		if (tag == 0) {
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					MFSnsUtil.savePlatformSelected(MFSnsUploadNewActivity.this, 2, "on");
					// This is the private savePlatformSelected, which writes to a separate
					// "to_tencent" preferences file, not to MFSnsUtil's per-platform selection.
					savePlatformSelected("on");
					showToast("登录成功，已绑定分享到腾讯微博");
					initQQWeiboState();
					initQQQzoneState();

				}
				@Override
				public void onFail(Context context, String errMessage) {
					showToast(errMessage);
				}
			};
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(this, 2, listener);
		} else if (tag == 1) {
			MFSnsUtil.savePlatformSelected(this,2, "on");
			showToast("已绑定分享到腾讯微博");
			initQQWeiboState();
		} else if (tag == 2) {
			MFSnsUtil.savePlatformSelected(this,2, "off");
			showToast("已取消分享到腾讯微博");
			initQQWeiboState();
		}
	}
	
	/**
	 * Same cycle for platform id 3. A successful login also writes the to_tencent flag and
	 * repaints both the id 2 and id 3 rows.
	 */
	private void QQQzoneClick() {
		int tag = checkPlatformState(3);
		if (tag == 0) {
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					MFSnsUtil.savePlatformSelected(MFSnsUploadNewActivity.this, 3, "on");
					savePlatformSelected("on");
					showToast("登录成功，已绑定分享到QQ空间");
					initQQWeiboState();
					initQQQzoneState();
				}
				@Override
				public void onFail(Context context, String errMessage) {
					showToast(errMessage);	
				}
			};
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(this, 3, listener);
		} else if (tag == 1) {
			MFSnsUtil.savePlatformSelected(this,3, "on");
			showToast("已绑定分享到QQ空间");
			initQQQzoneState();
		} else if (tag == 2) {
			MFSnsUtil.savePlatformSelected(this,3, "off");
			showToast("已取消分享到QQ空间");
			initQQQzoneState();
		}
	}
	
	/**
	 * Sends to WeChat right away without using the selection states. It builds a mini-program
	 * message when both the app path and the app id are non-empty, and a webpage message
	 * otherwise. A thumbnail is added when an image path exists.
	 */
	private void WeiXinClick(int type){
		if (isHttpImage && !imageDownDone) {
			showToast("图片尚未下载完成，请稍等");
		}else{
			File imageFile = null;
			// Remote images are read from the fixed cache file; local images are read from the
			// given path.
			if(contentMessage.getImage() != null){
				if(isHttpImage){
					imageFile = new File(getCachUrl());
				}else{
					imageFile= new File(contentMessage.getImage());
				}
			}			
			WXWebpageObject appdata = new WXWebpageObject();
			appdata.webpageUrl = contentMessage.getWapUrl();		
			String transaction = null;
			WXMediaMessage msg = new WXMediaMessage(); 
			if(!TextUtils.isEmpty(contentMessage.getAppPath()) && !TextUtils.isEmpty(contentMessage.getAppId())) {
				WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                miniProgram.userName = contentMessage.getAppId();
				miniProgram.webpageUrl = contentMessage.getWapUrl();
				miniProgram.path = contentMessage.getAppPath();
				// Replaces the message built above, so the webpage object is not used in this
				// branch, and tags the transaction with the "miniProgram" prefix.
				msg = new WXMediaMessage(miniProgram);
                transaction = buildTransaction("miniProgram");
            } else {
                msg.mediaObject = appdata;
            }
			if(imageFile!=null){
				Bitmap tmp = BitmapFactory.decodeFile(imageFile.getPath());
				// extractThumbnail center-crops and scales the decoded image to 150 by 150 pixels.
				msg.setThumbImage(ThumbnailUtils.extractThumbnail(tmp, 150,150)); 
			}	
			msg.title = contentMessage.getTitle();
			if(contentMessage.getDescription() != null){
				msg.description = contentMessage.getDescription();
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			if (TextUtils.isEmpty(transaction)) {
				req.transaction = String.valueOf(System.currentTimeMillis());
			} else {
				req.transaction = transaction;
			}
			req.message = msg;
			// In the WeChat SDK, 0 is WXSceneSession and 1 is WXSceneTimeline.
			req.scene = type;  
			api.sendReq(req);	
			// These callbacks fire right after sendReq returns; they do not wait for any reply
			// from WeChat.
			if(type == 1){
				if(shareListener!=null){
					shareListener.onWeiXinFriendsSucceeded(this);
				}
			}else if(type == 0){
				if(shareListener!=null){
					shareListener.onWeiXinSucceeded(this);
				}
			}
		}		
	}
	
    /**
     * With type "miniProgram" and a current time of 1234 ms this returns "miniProgram1234"; a null
     * type returns just "1234".
     */
    protected String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
}
	
	/**
	 * Created in a field initializer on the main thread, so it runs on the main looper, where it
	 * can touch views. It receives the single message from sendThread and ignores the message's
	 * content.
	 */
	private Handler doresult = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			weiboShareProgressBar.setVisibility(View.GONE);
			subimt.setEnabled(true);	
			
			// The per-platform callbacks fire only for successes, but onSucceeded fires whenever a
			// listener is set, even if some platforms failed.
			if(shareListener != null){
				if(qq_weibo_result.equals("mf_share_success")){
					shareListener.onTencentWeiBoSucceeded(MFSnsUploadNewActivity.this);
				}
				if(qq_qzone_result.equals("mf_share_success")){
					shareListener.onTencentQzoneSucceeded(MFSnsUploadNewActivity.this);
				}
				if(sina_result.equals("mf_share_success")){
					shareListener.onSinaSucceeded(MFSnsUploadNewActivity.this);
				}
				if(renren_result.equals("mf_share_success")){
					shareListener.onRenrenSucceeded(MFSnsUploadNewActivity.this);
				}
				if(shareListener != null){
					shareListener.onSucceeded(MFSnsUploadNewActivity.this);
				}
			}
			
			// Lists each platform that was attempted and did not succeed, then appends the failure
			// text. If only sina failed, the toast shows its name followed by the failure text; if
			// none failed, it shows the success text.
			String share_result = "";
			if(!qq_weibo_result.equals("") && !qq_weibo_result.equals("mf_share_success")){
				share_result += "腾讯微博 ";
			}
			if(!qq_qzone_result.equals("") && !qq_qzone_result.equals("mf_share_success")){
				share_result += "QQ空间  ";
			}
			if(!sina_result.equals("") && !sina_result.equals("mf_share_success")){
				share_result += " 新浪微博 ";
			}
			if(!renren_result.equals("") && !renren_result.equals("mf_share_success")){
				share_result += " 人人网 ";
			}
			if(share_result.equals("")){
				share_result = "分享成功";
			}else{
				share_result += "分享失败";
			}
			
			// Clears the results before the toast and finish, so stale values cannot be reported
			// again.
			qq_weibo_result = "";
			qq_qzone_result = "";
			sina_result = "";
			renren_result = "";			
			showToast(share_result);
			finish();
		}		
	};
	
	/**
	 * Checks run in order: network, image ready, at least one platform selected, non-blank text,
	 * then the full-width length within contentlength. sendThread is a single Thread object, and
	 * Java allows start() only once, so the submit button is disabled before starting it and
	 * doresult finishes the activity afterwards.
	 */
	private void submit(){
		if(MFSnsHttpUtil.isNetworkAvailable(this)){
			if (isHttpImage && !imageDownDone) {
				showToast("图片尚未下载完成，请稍等");
			} else if (qq_weibo_state != STATE_SELECTED && qq_qzone_state != STATE_SELECTED && sina_state != STATE_SELECTED && renren_state != STATE_SELECTED) {
				showToast("请至少选择一个分享平台");
			} else if ((contentEditText.getText().toString() == null || "".equals(contentEditText.getText().toString().trim()))) {
				showToast("内容不能为空");
			} else if (contentEditText.getText().toString()!=null && MFSnsUtil.lengthOfQuanJiao(contentEditText.getText().toString())<=contentlength) {
				weiboShareProgressBar.setVisibility(View.VISIBLE);
				subimt.setEnabled(false);	
				sendThread.start();
			} else {
				showToast("字数超过限制");
			}
		}else{
			showToast("没有找到可用网络");
		}	
	}
	
	/**
	 * Posts to the selected platforms one after another in a fixed order (ids 2, 3, 1, 4), then
	 * sends one message to doresult.
	 */
	private Thread sendThread = new Thread(new Runnable() {
		
		@Override
		public void run() {	
			if (qq_weibo_state == STATE_SELECTED) {
				qq_weibo_result = sendToPlatform(2);
			}
			if (qq_qzone_state == STATE_SELECTED) {
				qq_qzone_result = sendToPlatform(3);
			}
			if (sina_state == STATE_SELECTED) {
				sina_result = sendToPlatform(1);
			}
			if (renren_state == STATE_SELECTED) {
				renren_result = sendToPlatform(4);
			}			
			Message msg = new Message();
			msg.obj = "result";
			doresult.sendMessage(msg);
		}
	});
	
	/**
	 * Replaces any null field with "" and sends the edited text followed by the hidden content. Id
	 * 3 goes to addShare with the image URL, title, URL and the bare text. Id 4 goes to
	 * shareToRenRen with the URL. Ids 1 and 2 go to upload or uploadWithPic depending on the
	 * image. Any other id returns null.
	 */
	private String sendToPlatform(int platFormId) {
		// The access token and open id come from the stored user for this platform id.
		MFSnsUser user = MFSnsUtil.getOpenUser(this, platFormId);
		String result = null;
		String eidtTextString;
		if(contentEditText.getText() == null)
			eidtTextString = "";
		else
			eidtTextString = contentEditText.getText().toString();
		String hideMessage;
		if(contentMessage.getHideContent() == null)
			hideMessage = "";
		else
			hideMessage = contentMessage.getHideContent().toString();
		String imageUrl;
		if(contentMessage.getImage() == null)
			imageUrl = "";
		else
			imageUrl = contentMessage.getImage().toString();
		String tittle;
		if(contentMessage.getTitle() == null)
			tittle = "";
		else
			tittle = contentMessage.getTitle().toString();
		String tittleUrl;
		if(contentMessage.getUrl() == null)
			tittleUrl = "";
		else
			tittleUrl = contentMessage.getUrl().toString();
		
		if (platFormId == 3) {
			result = MFSnsUtil.addShare(eidtTextString+hideMessage, user.getAccessToken(), user.getOpenId(), imageUrl , tittle, tittleUrl, eidtTextString);
		} else if(platFormId == 4){
			result = MFSnsUtil.shareToRenRen(user.getAccessToken(), eidtTextString+hideMessage,tittleUrl);
		} else if (platFormId == 1) {		
			if ("".equals(imageUrl) || imageUrl.contains("http://")) {
				result = MFSnsUtil.upload(platFormId, eidtTextString + hideMessage, imageUrl, user.getAccessToken(), user.getOpenId());
			} else {
				File imageFile = null;
				if (isHttpImage) {
					imageFile= new File(getCachUrl());
				} else {
					imageFile = new File(contentMessage.getImage());
				}
				result = MFSnsUtil.uploadWithPic(platFormId, eidtTextString + hideMessage, user.getAccessToken(), user.getOpenId(),
						imageFile);
			}
		} else if (platFormId == 2) {
			if ("".equals(imageUrl) || imageUrl.contains("http://")) {
				result = MFSnsUtil.upload(platFormId, eidtTextString + hideMessage, imageUrl, user.getAccessToken(), user.getOpenId());
			} else {
				File imageFile = null;
				if (isHttpImage) {
					imageFile = new File(getCachUrl());
				} else {
					imageFile = new File(contentMessage.getImage());
				}
				result = MFSnsUtil.uploadWithPic(platFormId, eidtTextString + hideMessage, user.getAccessToken(), user.getOpenId(),
						imageFile);
			}
		}
		return result;
	}
	
	/**
	 * A path starting with "http" is treated as remote. If the cache already matches the URL, the
	 * preview is shown at once; otherwise the image is downloaded. Any other path is displayed
	 * directly and marked ready.
	 */
	private void setImage(String imageUrl){
		if (imageUrl.startsWith("http")) {
			isHttpImage = true;
			if (getCach(imageUrl)) {
				imageDownDone = true;
				viewSetImage(getCachUrl(), shareImage);	
			}else{
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.execute(imageUrl);
			}
		}else{
			imageDownDone = true;
			viewSetImage(imageUrl, shareImage);			
		}
	}
	
	/**
	 * Saves the image in the background, records the URL as cached and returns the saved file's
	 * path, which is used only for the preview. WeiXinClick and sendToPlatform read getCachUrl()
	 * instead. onPostExecute marks the image ready only for a non-empty path.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			File imageFile = MFSnsUtil.saveImage(MFSnsUploadNewActivity.this, params[0]);
		    setCach(params[0]);
			return imageFile.getAbsolutePath();
		}
		
		@Override
		protected void onPostExecute(String fileStr) {
			super.onPostExecute(fileStr);
			if(fileStr != null && !fileStr.equals("")){
				imageDownDone = true;
				viewSetImage(fileStr, shareImage);
			}
		}
	}
	
	/**
	 * Single-entry cache: it remembers only the most recent URL and compares just that string,
	 * without checking whether the file exists.
	 */
	private boolean getCach(String imageUrl){
		SharedPreferences sharedPreferences = this.getSharedPreferences("uploadImage", Context.MODE_PRIVATE);
		String preImageUrl = sharedPreferences.getString("imageUrl", "");
		if(imageUrl.equals(preImageUrl)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * commit writes synchronously; it runs on the DownloadTask worker thread.
	 */
	private void setCach(String imageUrl){
		SharedPreferences sharedPreferences = this.getSharedPreferences("uploadImage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("imageUrl", imageUrl);
        editor.commit();	
	}
	
	/**
	 * One fixed file path used for every remote image. getDir creates the directory if needed and
	 * prefixes its name with "app_".
	 */
	private String getCachUrl(){
		String url = getDir("cacheImg", Context.MODE_PRIVATE).getAbsolutePath().toString()+"/"+"shareImg.cache";
		return url;
	}
		
	// 0: not authorized, 1: authorized but not selected, 2: authorized and selected
	private int checkPlatformState(int platFormId){
		// The authorization check comes first, so an unauthorized platform is 0 whatever its
		// stored choice. The choice is read from the "platform_state" file under the key
		// "platform_state" plus the id, such as "platform_state1", and defaults to "off".
		int tag = 0;
		boolean isExisted = MFSnsUtil.isAuthorized(this, platFormId);
		if (isExisted) {
			SharedPreferences sharedPreferences = this.getSharedPreferences("platform_state", Context.MODE_PRIVATE);
			String to_tencentState = sharedPreferences.getString("platform_state" + platFormId, "off");
			if (to_tencentState.equals("on")) {
				tag = 2;
			} else {
				tag = 1;
			}
		} else {
			tag = 0;
		}
		return tag;
	}
	
	@Override
	protected void onResume() {
		// Lifecycle events are forwarded to the static listener before the superclass call.
		if(shareListener!=null){
			shareListener.onResume(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(shareListener!=null){
			shareListener.onPause(this);
		}
		super.onPause();
	}
	
	private void showToast(String toast){
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Writes the "to_tencent_state" key in the "to_tencent" preferences file. The only callers are
	 * the login-success paths for ids 2 and 3.
	 */
	private void savePlatformSelected(String onOrOff){
		SharedPreferences sharedPreferences = this.getSharedPreferences("to_tencent", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("to_tencent_state", onOrOff);	
		editor.commit();
	}
		
	private void viewSetImage(String filePath, ImageView iv) {
		// The bitmap is marked as 240 dpi, and setTargetDensity scales the drawable to the screen,
		// so on a 480 dpi display a 100-pixel image is drawn 200 pixels wide.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDensity = 240;
		BitmapDrawable icon = new BitmapDrawable(BitmapFactory.decodeFile(filePath, opts));
		icon.setTargetDensity(getApplicationContext().getResources().getDisplayMetrics());
		iv.setImageDrawable(icon);
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through the same delayed finish and animation as the back
		// button.
		back();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so that an SSO login started by a platform click can complete. ssoLogin
		// is null until a login has been started.
		if (ssoLogin != null) {
			ssoLogin.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Runs an OAuth login inside a WebView for the platform chosen by the "platform" intent extra,
 * then reports the outcome to a static listener. onCreate calls initData, which picks the
 * OauthBuilder and its request and redirect URLs, then initView, which builds the layout, then
 * initWebView, which installs the clients and loads the request URL. When a page starts loading at
 * the redirect URL, the token parameters are parsed and MyRun passes them to builder.doResult on a
 * background thread. The string that call returns goes through doResultHandler back to the UI
 * thread, which calls onFail or onSucceeded on the listener.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.OauthBuilder;
import com.velrelin.android.develop.sns.RenRenOauth;
import com.velrelin.android.develop.sns.SinaOauth;
import com.velrelin.android.develop.sns.TencentOauth;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 第三方平台OAuth授权页面
 */
public class MFSnsOAuthActivity extends Activity {

	private WebView webview;
	private ProgressBar progressBar;
	private String redirectUrl = "";
	private String requestUrl = "";
	private OauthBuilder builder;
	private int platform;
	/**
	 * One-shot guard so each activity instance starts at most one MyRun, even if the token
	 * redirect is seen more than once.
	 */
	private boolean tecentTag = true;
	private CookieManager cookieManager=null;


	/**
	 * 监听回调
	 */
	private static MFSnsAuthListener oauthListener;

	/**
	 * The listener is static and shared by every instance of this activity, so it must be set
	 * before the activity starts; a later call replaces it for all of them.
	 */
	public static void setAuthListener(MFSnsAuthListener authListener) {
		oauthListener = authListener;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initData();
		initView();
		initWebView();
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("deprecation")
	private void initData() {
		// Platform codes: 1 selects SinaOauth, 2 and 3 both select TencentOauth, 4 selects
		// RenRenOauth; the default 0 falls to the toast branch.
		platform = getIntent().getIntExtra("platform", 0);
		switch (platform) {
		case 1:
			builder = new SinaOauth(this);
			break;
		case 2:
			builder = new TencentOauth(this);
			break;
		case 3:
			builder = new TencentOauth(this);
			break;
		case 4:
			builder = new RenRenOauth(this);
            // For RenRen, cookies are switched off before the login page loads;
            // shouldOverrideUrlLoading switches them back on once the RenRen authorize page is
            // requested.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(false);
			break;
		default:
			toastMessage("没有配置该开放平台相关url即参数");
			break;
		}

		redirectUrl = builder.getRedirectUrl();
		requestUrl = builder.getRequestUrl();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// 设置根布局
		FrameLayout contentLayout = new FrameLayout(this);
		FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		contentLayout.setLayoutParams(frameParam);

		// 设置webview
		webview = new WebView(this);
		FrameLayout.LayoutParams webParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		webview.setLayoutParams(webParam);

		// 设置progressbar
		progressBar = new ProgressBar(this);
		FrameLayout.LayoutParams progressBarParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		progressBar.setLayoutParams(progressBarParam);

		// The progress bar is added after the WebView so it is drawn on top of it, centered.
		contentLayout.addView(webview);
		contentLayout.addView(progressBar);
		setContentView(contentLayout);

	}

	/**
	 * 进行WebView初始化oauth操作
	 */
	private void initWebView() {
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebViewClient(new WebViewClient() {

			/**
			 * 重定向url
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every navigation inside this
				// WebView instead of handing it to another app.
				webview.loadUrl(url);
		        if (url.contains("http://graph.renren.com/oauth/authorize?")) {
		            CookieManager cookieManager = CookieManager.getInstance();
		            cookieManager.setAcceptCookie(true);
		        }
				return true;
			}

			/**
			 * 页面开始加载时调用
			 */
			public void onPageStarted(final WebView view, final String url,
					Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				// A page starting at the redirect URL ends the login flow: without an access_token
				// the activity just closes, otherwise the token is extracted.
				if (url.startsWith(redirectUrl)) {
					if (!url.contains("access_token")) {
						finish();
					} else {
						webview.stopLoading();
						try {
							URL u = new URL(url);
							// Token parameters may arrive in the query or in the fragment, so both
							// are merged, and fragment values overwrite query values with the same
							// key; for example "?code=x#access_token=abc&expires_in=3600" yields
							// code, access_token and expires_in.
							Bundle b = decodeUrl(u.getQuery());
							b.putAll(decodeUrl(u.getRef()));
							if (tecentTag) {
								progressBar.setVisibility(View.VISIBLE);
								// The "uid" parameter is passed to MyRun as open_id; missing keys
								// come through as null.
								new Thread(new MyRun(b.getString("access_token"),
										b.getString("expires_in"), b
												.getString("uid"))).start();
								tecentTag = false;
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
				}
			}

			/**
			 * 页面加载完时调用
			 */
			public void onPageFinished(WebView view, String url) {
				// 加载完毕后隐藏进度条
				progressBar.setVisibility(View.GONE);
			}
		});

		webview.setWebChromeClient(new WebChromeClient()
		{  
	          
	        // Replaces the JavaScript confirm box with a native dialog; returning true tells the
	        // WebView the answer will come through result.confirm or result.cancel.
	        @Override
	        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	        {
	            AlertDialog.Builder b2 = new AlertDialog.Builder(MFSnsOAuthActivity.this)
	                    .setTitle(message)
	                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
	                    {  
	                       public void onClick(DialogInterface dialog, int which)
	                       {  
	                           result.confirm();  
	                       }  
	                    })
	                    .setNegativeButton("取消", new DialogInterface.OnClickListener()
	                    {  
	                       public void onClick(DialogInterface dialog, int which)
	                       {  
	                           dialog.cancel();
	                           result.cancel();  
	                       }  
	                    });  
	              
	              b2.show();
	            return true;  
	        }  
	          

	    });  
		
		Log.v("*******requestUrl", requestUrl);
		webview.loadUrl(requestUrl);

	}

	/**
	 * 解析url并返回url中的参数值
	 * 
	 * @param query
	 * @return
	 */
	private Bundle decodeUrl(String query) {
		Bundle params = new Bundle();
		if (query != null && !query.trim().equals("")) {
			// Pairs are split on '&' and then on '='; "a=1&b" gives a="1" and b="", and for
			// "t=ab=c" only "ab" is kept as the value.
			String array[] = query.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				params.putString(URLDecoder.decode(v[0]),
						v.length > 1 ? URLDecoder.decode(v[1]) : "");
			}
		}
		return params;
	}



	/**
	 * 显示toast消息
	 * 
	 * @param msg
	 */
	private void toastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * can touch views and call the listener.
	 */
	Handler doResultHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (null != oauthListener) {
				progressBar.setVisibility(View.VISIBLE);
				// The literal "failed" returned by doResult marks failure; any other result is
				// treated as success.
				if ("failed".equals(msg.obj)) {
					progressBar.setVisibility(View.GONE);
					oauthListener.onFail(MFSnsOAuthActivity.this, "获取用户信息失败");
				} else if (platform == 1) {
					oauthListener.onSucceeded(MFSnsOAuthActivity.this,
							MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this,
									platform));
				} else if (platform == 4) {
					oauthListener.onSucceeded(MFSnsOAuthActivity.this,
							MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this,
									platform));
				} else {
					// For platforms 2 and 3, the user stored under 3 is tried first, and the one
					// under 2 is used when its nickname is null or empty.
					MFSnsUser mfSnsUser = MFSnsUtil.getOpenUser(
							MFSnsOAuthActivity.this,
							3);
					if (mfSnsUser.getNickname() == null
							|| mfSnsUser.getNickname().equals("")) {
						mfSnsUser = MFSnsUtil.getOpenUser(
								MFSnsOAuthActivity.this,
								2);
					}
					oauthListener
							.onSucceeded(MFSnsOAuthActivity.this, mfSnsUser);
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Holds the token values so run can call builder.doResult off the UI thread.
	 */
	class MyRun implements Runnable {
		String access_token;
		String expires_in;
		String open_id;

		public MyRun(String access_token, String expires_in, String open_id) {
			this.access_token = access_token;
			this.expires_in = expires_in;
			this.open_id = open_id;
		}

		public void run() {
			String result = builder.doResult(access_token, expires_in, open_id);
			// The doResult string travels in Message.obj to doResultHandler.
			Message m = new Message();
			m.obj = result;
			doResultHandler.sendMessage(m);
		}
	}

	/**
	 * Only the default cleanup runs; the static listener is left set after the activity ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

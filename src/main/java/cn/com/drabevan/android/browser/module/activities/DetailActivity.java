package cn.com.drabevan.android.browser.module.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.webview.BaseWebView;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DetailActivity extends BaseFragmentActivity {
	private String TAG = "ActivityDetail";

	private BaseWebView contentWV;
	private ProgressBar progressBar;
	private CustomException exceptionTV;	
	/**
	 * Selects the referer branch in getUrl and is 20 when the extra is absent.
	 */
	private int type;
	private String modelId ="0",serialId = "0",areaId;
	private String id = "0";
	private Context mContext;
	private  String title="";
	/**
	 * Set by the error callbacks, cleared by the retry click, and read only in onPageFinished.
	 */
	private boolean isError = false;
	/**
	 * homeIn 2 gives the "my" title, and in type 22 it also selects getUrl's default branch, which
	 * is the only place myFlag becomes 1.
	 */
	private int homeIn = 0 ,myFlag = 0;
	private int modelId17,seriesId17,regionId;//17车接口字段
	private String name,phone;
	private String userName;
	private String userPhone;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.detail_activity);
	}

	@Override
	protected void findViewById() {
		progressBar = (ProgressBar) findViewById(R.id.progressPB);
		contentWV = (BaseWebView) findViewById(R.id.contentWV);
		exceptionTV = (CustomException) findViewById(R.id.exceptionTV);
		exceptionTV.setExcepitonIV(R.drawable.app_excepiton_img);
	}

	@Override
	protected void setListener() {
		
		actionBar.getActionLeftIV()
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DetailActivity.this.onBackPressed();
					}
				});
		exceptionTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag must be reset before reloading, or onPageFinished would show the error
				// view again even after a successful retry.
				isError = false;
				progressBar.setVisibility(View.VISIBLE);
				contentWV.setVisibility(View.GONE);
				exceptionTV.setVisibility(View.GONE);
				contentWV.loadUrl(getUrl());
			}
		});

	}

	@Override
	protected void init() {
		mContext = this;
		// These values come from an earlier sign-up, saved by the link handler below, and are
		// appended to the page address as name and tel so the form can be prefilled; they are read
		// only here.
		userName = SharedPrefenrencesUtils.load(mContext, "submit_name", "");
		userPhone = SharedPrefenrencesUtils.load(mContext, "submit_tel", "");
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getActionLeftIV().setText("返回");
		actionBar.getActionLeftIV()
		.setVisibility(View.VISIBLE);
		
		if(getIntent()!=null){
			// homeIn has to be known before getUrl runs at the end of init, since it picks both
			// the title and the referer.
			homeIn = getIntent().getIntExtra("homeIn", 0);
		}
		contentWV.setWebViewClient(new BaseWebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("pcaction://tuan-detail-click-result")){//如果 包含此字段 则是 提交报名信息
					CountUtils.incCounterAsyn(DetailActivity.this, 237);
					Logs.i("robin","url="+url);
					String spilitContent[] = url.split("=");
					String name = "";
					String telephone = "";
					String result = "";
					// With fewer than four pieces, name, telephone and result all stay empty, so
					// no toast is shown, but the empty values are still saved below.
					if(spilitContent.length>3){
						if(spilitContent[1].split("&").length>1){
							name = spilitContent[1].split("&")[0];
							try {
								name = URLDecoder.decode(name,"utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						if(spilitContent[2].split("&").length>1){
							telephone = spilitContent[2].split("&")[0];
						}
						result = spilitContent[3];
					}
					Logs.i("robin","urlSpilit:"+name+"--"+telephone+"--"+result);
					// A non-numeric result throws inside parseInt and is shown as a system error.
					// Numeric codes without a case show nothing.
					if(result.length()>0){
						try {
							int code = Integer.parseInt(result);
							switch(code){
							case 200:
								ToastUtils.show(mContext, "报名成功");
								// Only success closes the page; onBackPressed here also clears the
								// WebView cache.
								onBackPressed();
								break;
							case 204:
								ToastUtils.show(mContext, "表单必填参数不完整");
								break;
							case 205:
								ToastUtils.show(mContext, "活动结束，不能报名");
								break;
							case 206:
								ToastUtils.show(mContext, "活动未审核，不能报名");
								break;
							case 207:
								ToastUtils.show(mContext, "活动审核失败，不能报名");
								break;
							case 208:
								ToastUtils.show(mContext, "用户信息重复提交");
								break;
							case 500:
								ToastUtils.show(mContext, "系统错误");
								break;
							}
						} catch (Exception e) {
							ToastUtils.show(mContext, "系统错误");
						}
					}
			        // Saved even when empty, which overwrites any earlier name and phone.
			        SharedPrefenrencesUtils.save(mContext, "submit_name", name); 
			        SharedPrefenrencesUtils.save(mContext, "submit_tel",telephone);
				}else if(url.contains("pcaction://webview_tel/")){
					Log.i("qpx", "tel url:"+url);
					String index = url.replace("pcaction://webview_tel/", "");
					String[] telTitleNumberArgs= index.split("\\?");
					String number = telTitleNumberArgs[0];
					String title1 = "";
					if (telTitleNumberArgs.length>1) {
						title1 = telTitleNumberArgs[1];
					}
					try {
						showTelDialog(title1, number);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else if(url.startsWith("pcaction://information-statement")){
					Bundle bundle = new Bundle();
					bundle.putString("title", "个人信息保护声明");
					bundle.putString("url", "http://www1.portal.example/zt/gz20171127/declare/app.html");
					IntentUtils.startActivity(DetailActivity.this, WebViewActivity.class, bundle);
				}
				// This is the only return, so every link the page navigates to is consumed here,
				// including ones that match no branch.
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
				// Only the flag is set here; the visibility swap waits for onPageFinished.
				isError = true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				view.stopLoading();
				view.clearView();
				isError = true;

			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Every finished load hides the spinner, whether it succeeded or failed.
				progressBar.setVisibility(View.GONE);
				if (isError) {
					exceptionTV.setVisibility(View.VISIBLE);
					contentWV.setVisibility(View.GONE);
				} else {
					exceptionTV.setVisibility(View.GONE);
					contentWV.setVisibility(View.VISIBLE);
				}
			}
		});
		contentWV.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (contentWV.getVisibility() == View.VISIBLE) {
					view.requestFocus();
				}
			}
		});
		Intent it = getIntent();
		modelId = "0";
		id = "0";
		if (it != null) {
			// Missing extras fall back to type 20 and region 1. modelId and serialId are then
			// normalised to "0" when null or empty.
			type = it.getIntExtra("type", 20);
			modelId = it.getStringExtra("modelId");
			serialId = it.getStringExtra("serialId");
			areaId = it.getStringExtra("areaId");
			if(modelId == null || "".equals(modelId)){
				modelId = "0";
			}
			if(serialId == null || serialId.length() <=0){
				serialId = "0";
			}
			id = it.getStringExtra("id");
			title = it.getStringExtra("title");
			regionId = it.getIntExtra("regionId", 1);
			phone = it.getStringExtra("phone");
			modelId17 = it.getIntExtra("modelId17", 0);
			seriesId17 = it.getIntExtra("seriesId17", 0);
			name = it.getStringExtra("name");
		} else {
			Toast.makeText(this, "数据获取异常", Toast.LENGTH_SHORT).show();
		}

		
		if(homeIn == 2){
			actionBar.getTitleTV().setText("我的团购详情");
		}else {
			actionBar.getTitleTV().setText("团购详情");
		}
		
		String url = getUrl();
		contentWV.loadUrl(url);
	}
	
	private String getUrl(){
		// The default address is identical to the type 20 branch and is used for any type not
		// listed, so type 19, for example, differs only by the msum_gogroup referer.
		String url = String.format(HttpURLs.ACTIVITY_DETAIL, id)+"modelId="+modelId+"&serialId="+serialId+"&areaId="+SelectedConfig.getCurCity(this).getId()+"&dId="+Mofang.getDevId(this)+"&chId="+AppUtils.getAppChannel(this)+"&referer="+"sg_gogroup"+"&name="+userName+"&tel="+userPhone;
		if(type == 20){
			url = String.format(HttpURLs.ACTIVITY_DETAIL, id)+"modelId="+modelId+"&serialId="+serialId+"&areaId="+SelectedConfig.getCurCity(this).getId()+"&dId="+Mofang.getDevId(this)+"&chId="+AppUtils.getAppChannel(this)+"&referer="+"sg_gogroup"+"&name="+userName+"&tel="+userPhone;
		}else if(type == 19){
			url = String.format(HttpURLs.ACTIVITY_DETAIL, id)+"modelId="+modelId+"&serialId="+serialId+"&areaId="+SelectedConfig.getCurCity(this).getId()+"&dId="+Mofang.getDevId(this)+"&chId="+AppUtils.getAppChannel(this)+"&referer="+"msum_gogroup"+"&name="+userName+"&tel="+userPhone;
		}else if(type == 21){
			// This local id shadows the field. The format call below uses this.id for the page id,
			// while the local value fills areaId, taken from the areaId extra or from the current
			// city when that extra is empty.
			String id ;
			if (TextUtils.isEmpty(areaId)) {
				id = SelectedConfig.getCurCity(this).getId();
			}else {
				id = areaId;
			}
			url = String.format(HttpURLs.ACTIVITY_DETAIL, this.id)+"modelId="+modelId+"&serialId="+serialId+"&areaId="+id+"&dId="+Mofang.getDevId(this)+"&chId="+AppUtils.getAppChannel(this)+"&referer="+"indexfocus_buygroup"+"&name="+userName+"&tel="+userPhone;
		}else if(type == 22){
			// homeIn 0 and 1 use the current city and the stored user name and phone. Any other
			// value switches to the int ids, regionId, and the name and phone from the intent
			// extras, and appends myFlag=1.
			switch (homeIn) {
			case 0:
				url = String.format(HttpURLs.ACTIVITY_DETAIL, id)+"modelId="+modelId+"&serialId="+serialId+"&areaId="+SelectedConfig.getCurCity(this).getId()+"&dId="+Mofang.getDevId(this)+"&chId="+AppUtils.getAppChannel(this)+"&referer="+"lookcar_group_detail"+"&name="+userName+"&tel="+userPhone;
				break;
			case 1:
				url = String.format(HttpURLs.ACTIVITY_DETAIL, id)+"modelId="+modelId+"&serialId="+serialId+"&areaId="+SelectedConfig.getCurCity(this).getId()+"&dId="+Mofang.getDevId(this)+"&chId="+AppUtils.getAppChannel(this) + "&referer="+"buygroup_detail"+"&name="+userName+"&tel="+userPhone;
				break;
			default:
				myFlag = 1;
				url = String.format(HttpURLs.ACTIVITY_DETAIL, id)+"modelId="+modelId17+"&serialId="+seriesId17+"&areaId="+regionId+"&dId="+Mofang.getDevId(this)+"&chId="+AppUtils.getAppChannel(this)+"&referer="+"buygroup_detail"+"&name="+name+"&tel="+phone+"&myFlag="+myFlag;
				break;
			}
		}
		
		return url;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume(this, "团购详情页");
		
		// This runs on every resume, including the first one after init. getUrl is rebuilt here,
		// with the page id appended as uuid.
		CountUtils.incCounterAsyn(mContext,114,getUrl()+"&uuid="+id);
	}
	
	/** 打电话弹窗  */
	private void showTelDialog(String title, final String phoneNum) throws UnsupportedEncodingException{
		Mofang.onEvent(this, "Phone_inquiry", "团购页_"+AppUtils.getAppChannel(this));  //电话询价数据发送
		CountUtils.incCounterAsyn(this, 130);//全局的电话询价
		if (TextUtils.isEmpty(phoneNum)) {
			return ;
		}
		View view = getLayoutInflater().inflate(R.layout.dialog_carsersum_tel_layout, null);
		final Dialog dialog = DialogUtils.showCustomDialogNoTitle(this, view);
		TextView titleTV = (TextView) view.findViewById(R.id.textview_phone_title);
		TextView phoneTV = (TextView) view.findViewById(R.id.textview_phone_num);
		Button confirm = (Button) view.findViewById(R.id.button_comfirm);
		Button cancel = (Button) view.findViewById(R.id.button_cancel);
		if (title != null && title.length()>0) {
			titleTV.setVisibility(View.VISIBLE);
			// Decoding can throw UnsupportedEncodingException, which propagates to the link
			// handler that catches and logs it. The prefix "name=" left by the link format is
			// stripped for display.
			titleTV.setText(URLDecoder.decode(title, "utf-8").replace("name=", ""));
		}else {
			titleTV.setVisibility(View.GONE);
		}
		// The comma-to-"转" swap affects only the displayed text; the dial intent below uses the
		// raw phoneNum.
		phoneTV.setText(phoneNum.replace(",", "转"));
		confirm.setText("确定拨打");
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL dials immediately rather than opening the dialer, which requires the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneNum));
				startActivity(intent);
				Mofang.onEvent(DetailActivity.this, "Phone_inquirysure", "团购页_"+AppUtils.getAppChannel(DetailActivity.this));
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				
			}
		});
		if (dialog != null) { 
			dialog.show(); 
		}
	}
	
	@Override
	public void onBackPressed() {
		if(contentWV!=null){
			// Running before super means both the back button and the sign-up success path wipe
			// the WebView cache, with true also removing its disk files.
			contentWV.clearCache(true);
		}
		super.onBackPressed();
	}
}

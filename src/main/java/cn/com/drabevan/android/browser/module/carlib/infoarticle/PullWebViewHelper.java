/*
 * Pages through a multi-page article by alternating two pull-to-refresh web views. Pulling down on
 * the visible view loads the previous page into the hidden one, and pulling up loads the next
 * page. When a load finishes, the loaded view slides in and becomes current. Each page URL is the
 * base url with the page number appended. The page count and per-page titles come from a JSON
 * block embedded in view 1's content, and they drive the header and footer hints. One shared web
 * client routes callbacks from both views through onStarted, onFinished and onErroe, which read
 * and reset the shared isLoading, currentPageNo and selectPageNo state.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.drabevan.android.browser.R;
import cn.com.fentara.android.browser.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PullWebViewHelper {
	
	private static final String TAG = PullWebViewHelper.class.getSimpleName(); 
	
	private String                                  url;
	private PullWebView                             pullWebView1;
	private PullWebView                             pullWebView2;
	private PullWebView                             currentPullWebView;
	private JSONObject                              pageContentJson;
	private List<String>                            pageTitleList;
	private PullOnPageListener                   onPageListener;
	private GestureDetector.OnGestureListener       onGestureListener;
	private Activity                                activity;
	private ViewGroup                               addLayout;
	private ViewGroup.LayoutParams                  addLp;
	private ImageView                               exception;
	private boolean                                 isLoading;
	/**
	 * Stays 1 until the embedded metadata is parsed, which means pull-up and page selection are
	 * blocked until then; if the JSON lacks "pageCount", optInt makes it 0.
	 */
	private int                                     pageCount              = 1;
	/**
	 * 1-based page number, changed before a load starts, so during a load it already names the
	 * page being fetched.
	 */
	private int                                     currentPageNo          = 1;
	private boolean                                 isFirst;
	private boolean                                 isException;

	private Handler                                 handler                = new Handler();

	/**
	 * Sentinel meaning no explicit page selection is pending; any other value marks the next
	 * finished or failed load as a selection result.
	 */
	private final int                               SELECT_PAGENO          = -1;

	private int                                     selectPageNo           = SELECT_PAGENO;

	private FentaraRealWebView.FentaraWebClient     mWebViewClient;

	/* 不能滑动动画处理 */
	private boolean                                 isAnim                 = true;

	public PullWebViewHelper(Activity activity, ViewGroup addLayout, String url,
			PullOnPageListener onPageListener,
			GestureDetector.OnGestureListener onGestureListener) {
		super();
		this.activity = activity;
		this.addLayout = addLayout;
		this.url = url;
		this.onPageListener = onPageListener;
		this.onGestureListener = onGestureListener;
		exception = new ImageView(activity);
		exception.setScaleType(ImageView.ScaleType.FIT_XY);
		exception.setImageResource(R.drawable.app_exception_bg);
		init();
	}

	/**
	 * Adopts the first PullWebView child of addLayout as view 1, wires it, makes it current and
	 * starts loading page 1, then creates view 2; with no children nothing is set up.
	 */
	private void init() {
		isFirst = true;
		if (addLayout != null) {
			int len = addLayout.getChildCount();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					View v = addLayout.getChildAt(i);
					if (v != null && v instanceof PullWebView) {
						pullWebView1 = (PullWebView) v;
						break;
					}
				}
				if (addLayout != null && pullWebView1 != null) {
					addLp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					// Page 1 has no previous page, so the pull-down header is hidden.
					pullWebView1.setHeaderViewContent(null, true);
					pullWebView1.setWebClient(webViewClient);
					pullWebView1.setPullWebViewListener(loadListener1);
					setOnGestureListener(pullWebView1);
					setCurrentPullWebView(pullWebView1);
				}
				if (pullWebView1 != null) {
					// Set before the load so setSelectPageNo ignores selections until this load
					// finishes or fails.
					isLoading = true;
					pullWebView1.loadUrl(getUrl(1));
				}
				initPullWebView2();
			}
		}

	}

	/**
	 * 初始化标题内容
	 */
	private void onStarted() {
		// Runs on every page start but parses only once, because pageContentJson is kept after the
		// first successful parse.
		if (pageContentJson == null && pullWebView1 != null) {
			String content = pullWebView1.getContent();
			if (!TextUtils.isEmpty(content)) {
				int start = content.lastIndexOf("/*@_HTML_META_START_")
						+ "/*@_HTML_META_START_".length();
				int end = content.lastIndexOf("_HTML_META_END_@*/");
				if(start!=-1&&end!=-1&&start<=end){
					String pageContent = content.substring(start, end).replace(
							"_HTML_META_END_@*/", "");
					try {
						pageContentJson = new JSONObject(pageContent);
						if (pageContentJson != null) {
							pageCount = pageContentJson.optInt("pageCount");
						}
						initPageTitleList();
						// The listener gets the metadata, titles and count once, right after the
						// first parse.
						if (onPageListener != null) {
							onPageListener.onPageMsg(pageContentJson,
									pageTitleList, pageCount);
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Uses the "pages" array as titles when it is non-empty; otherwise it builds pageCount titles
	 * from "title" plus a 1-based number, e.g. title "Intro" and pageCount 3 give Intro1, Intro2,
	 * Intro3.
	 */
	private void initPageTitleList() {
		if (pageTitleList == null && pageContentJson != null) {
			pageTitleList = new ArrayList<String>();
			JSONArray jsonArrayTitle = (JSONArray) pageContentJson.opt("pages");
			int lenTitle;
			if (jsonArrayTitle != null) {
				if (jsonArrayTitle.length() > 0) {
					lenTitle = jsonArrayTitle.length();
					if (lenTitle > 0) {
						for (int i = 0; i < lenTitle; i++) {
							pageTitleList.add(jsonArrayTitle.optString(i));
						}
						return;
					}
				}
			}
			String title = pageContentJson.optString("title");
			for (int i = 0; i < pageCount; i++) {
				pageTitleList.add(title + (i + 1));
			}
		}
	}

	/**
	 * 加载成功的方法
	 */
	private void onFinished(WebView view, String url) {
		// The listener is told before the views are swapped; isLoading is cleared last so
		// selections stay blocked until the swap is done.
		if (onPageListener != null) {
			onPageListener.onPageSuccess(url, this.currentPageNo);
		}
		loadSuccessed(view, pullWebView1, pullWebView2, currentPageNo,
				addLayout);
		isLoading = false;
	}

	/**
	 * 加载失败的方法
	 */
	private void onErroe(WebView view, String url) {
		if (onPageListener != null) {
			onPageListener.onPageFailure(url, this.currentPageNo);
		}
		loadFailured(view, pullWebView1, pullWebView2);
		isLoading = false;
	}

	/**
	 * 获取一个含pageNo的url
	 */
	private String getUrl(int pageNo) {
		// Plain concatenation, so the base url must end where the number belongs, e.g. "...page="
		// plus 3.
		Logs.d(TAG, "url: " + url + pageNo);
		return url + pageNo;
	}

	/**
	 * 加载内容成功后设置刷新头尾内容，并切换显示加载完成的view。
	 */
	private void loadSuccessed(WebView view, PullWebView pullWebView1,
			PullWebView pullWebView2, int currentPageNo, ViewGroup addLayout) {
		// Finds which of the two views loaded by comparing the WebView it wraps; if neither
		// matches, temp stays null and only the selection state is updated.
		PullWebView temp = null;
		if (view != null) {
			if (pullWebView1 != null && view == pullWebView1.getWebView()) {
				temp = pullWebView1;
			} else if (pullWebView2 != null && view == pullWebView2.getWebView()) {
				temp = pullWebView2;
			}
			
			// A load started by setSelectPageNo reports onSelectSuccess and turns off the slide
			// animation for this swap.
			if (SELECT_PAGENO != selectPageNo) {
				if (this.onPageListener != null) {
					onPageListener.onSelectSuccess(currentPageNo);
				}
				isAnim = false;
			} else {
				isAnim = true;
			}
			setContent(temp, currentPageNo);
			// Reset after handling so later pull loads are not treated as selections.
			selectPageNo = SELECT_PAGENO;
			Log.e("xjzhao", "~~~~~~~~~~~~~~~~~~~currentPageNo = " + currentPageNo);
			if (temp != null && pullWebView1 != null && pullWebView2 != null) {
				if (temp == pullWebView1) {
					// The slide direction comes from the other, previously visible view's pull
					// state: a pull down there means the previous page, so the new view pushes
					// down in. If neither view is pulling, as after a selection loaded into the
					// same view, no animation runs and the view only becomes current.
					if (pullWebView2.isPullDowning()) {
						setAnimation(pullWebView1, pullWebView2, addLayout,
								R.anim.push_down_in, R.anim.push_down_out);
					} else if (pullWebView2.isPullUping()) {
						setAnimation(pullWebView1, pullWebView2, addLayout,
								R.anim.push_up_in, R.anim.push_up_out);
					}
					setCurrentPullWebView(pullWebView1);
				} else if (temp == pullWebView2) {
					if (pullWebView1.isPullDowning()) {
						setAnimation(pullWebView2, pullWebView1, addLayout,
								R.anim.push_down_in, R.anim.push_down_out);
					} else if (pullWebView1.isPullUping()) {
						setAnimation(pullWebView2, pullWebView1, addLayout,
								R.anim.push_up_in, R.anim.push_up_out);
					}
					setCurrentPullWebView(pullWebView2);
				}
			}
		}
	}

	/**
	 * 加载内容失败后更新当前的view。
	 */
	private void loadFailured(WebView view, PullWebView pullWebView1,
			PullWebView pullWebView2) {
		// Selection handling matches the success path, but the failed view is only made current
		// and visibility is left unchanged.
		if (SELECT_PAGENO != selectPageNo) {
			if (this.onPageListener != null) {
				onPageListener.onSelectFailure(currentPageNo);
			}
			isAnim = false;
		} else {
			isAnim = true;
		}
		selectPageNo = SELECT_PAGENO;
		if (view != null && pullWebView1 != null && pullWebView2 != null) {
			WebView webView1 = pullWebView1.getWebView();
			WebView webView2 = pullWebView2.getWebView();
			if (view == webView1) {
				setCurrentPullWebView(pullWebView1);
			} else if (view == webView2) {
				setCurrentPullWebView(pullWebView2);
			}
		}
	}

	/**
	 * 设置刷新头部和底部的内容
	 */
	private void setContent(PullWebView pullWebView, int currentPageNo) {
		// Example: pageCount 3, currentPageNo 2, titles [A, B, C] give header "上一页：A" (index 0)
		// and footer "下一页：C" (index 2); if the title list is too short, generic text is used. A
		// pageCount of 0 or less sets nothing.
		if (pullWebView != null) {
			if (1 == pageCount) {
				pullWebView.setHeaderViewContent(null, true);
				pullWebView.setFooterViewContent(null, true);
			} else if (pageCount > 1) {
				if (1 == currentPageNo) {
					pullWebView.setHeaderViewContent(null, true);
				} else if (currentPageNo > 1 && pageTitleList != null
						&& pageTitleList.size() > currentPageNo - 2) {
					pullWebView.setHeaderViewContent(
							"上一页：" + pageTitleList.get(currentPageNo - 2),
							false);
				} else {
					pullWebView.setHeaderViewContent("释放加载上一页", false);
				}
				// The footer is hidden on the last page, so no further pull-up hint is shown.
				if (pageCount == currentPageNo) {
					pullWebView.setFooterViewContent(null, true);
				} else if (pageTitleList != null
						&& pageTitleList.size() > currentPageNo) {
					pullWebView.setFooterViewContent(
							"下一页：" + pageTitleList.get(currentPageNo), false);
				} else {
					pullWebView.setFooterViewContent("释放加载下一页", false);
				}
			}
		}
	}

	/**
	 * 设置网页内容显示的动画
	 */
	private void setAnimation(PullWebView inView, PullWebView outView,
			ViewGroup layout, int inAnim, int outAnim) {
		// The first swap after an exception retry, and the very first display, only switch
		// visibility without animation, and each consumes its flag; when isAnim is false,
		// visibility is left unchanged.
		if (isException) {
			isException = false;
			inView.setVisibility(View.VISIBLE);
			outView.setVisibility(View.INVISIBLE);
		} else if (isFirst) {
			isFirst = false;
			inView.setVisibility(View.VISIBLE);
			outView.setVisibility(View.INVISIBLE);
		} else {
			if (!isAnim) {
				return;
			}
			if (activity != null && inView != null && outView != null
					&& layout != null) {
				inView.setVisibility(View.VISIBLE);
				Animation animIn = AnimationUtils.loadAnimation(activity, inAnim);
				inView.startAnimation(animIn);
				Animation animOut = AnimationUtils.loadAnimation(activity,
						outAnim);
				outView.startAnimation(animOut);
				outView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Attached to view 1, so a pull on view 1 loads into view 2 off-screen while view 1 stays
	 * visible; at page 1 or the last page the pull does nothing.
	 */
	private PullToRefreshBase.OnRefreshListener loadListener1 = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			if (currentPageNo > 1) {
				currentPageNo--;
				isLoading = true;
				pullWebView2.loadUrl(getUrl(currentPageNo));
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			Log.i("xjzhao", "onPullUpToRefresh1  currentPageNo = " + currentPageNo);
            if (currentPageNo < pageCount) {
				currentPageNo++;
				isLoading = true;
				pullWebView2.loadUrl(getUrl(currentPageNo));
			}
		}
	};

	/**
	 * Mirror of loadListener1: pulls on view 2 load the new page into view 1.
	 */
	private PullToRefreshBase.OnRefreshListener loadListener2 = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			Log.i("xjzhao", "onPullDownToRefresh2");
			if (currentPageNo > 1) {
				currentPageNo--;
				isLoading = true;
				pullWebView1.loadUrl(getUrl(currentPageNo));
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			Log.i("xjzhao", "onPullUpToRefresh2");
			if (currentPageNo < pageCount) {
				currentPageNo++;
				isLoading = true;
				pullWebView1.loadUrl(getUrl(currentPageNo));
			}
		}
	};

	/**
	 * Shared by both views; it runs the helper's own paging steps and then forwards each callback
	 * to the optional outer client mWebViewClient.
	 */
	private FentaraRealWebView.FentaraWebClient webViewClient = new FentaraRealWebView.FentaraWebClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true when no outer client is set.
			return mWebViewClient != null ? mWebViewClient
					.shouldOverrideUrlLoading(view, url) : true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Metadata is parsed before the outer client hears of the start.
			onStarted();
			if (mWebViewClient != null)
				mWebViewClient.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);
			onFinished(view, url);
			if (mWebViewClient != null) {
				mWebViewClient.onPageFinished(view, url);
			}
			// The page content reaches the listener 400 ms after the finish; the cast assumes the
			// view is a FentaraRealWebView.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (onPageListener != null) {
						onPageListener
								.onContent(((FentaraRealWebView) view).getContent());
					}
				}
			}, 400L);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// This method has no url parameter, so url here is the helper's base url field, not
			// failingUrl.
			onErroe(view, url);
			if (mWebViewClient != null)
				mWebViewClient.onReceivedError(view, errorCode, description,
						failingUrl);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			if (mWebViewClient != null)
				mWebViewClient.onLoadResource(view, url);
		}

		@Override
		public void shouldInterceptRequest(WebView view, String url) {
			// Forwarded to the outer client's onLoadResource.
			if (mWebViewClient != null)
				mWebViewClient.onLoadResource(view, url);
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg,
				Message continueMsg) {
			if (mWebViewClient != null)
				mWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			if (mWebViewClient != null)
				mWebViewClient.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			if (mWebViewClient != null)
				mWebViewClient.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			if (mWebViewClient != null)
				mWebViewClient.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			if (mWebViewClient != null)
				mWebViewClient.onReceivedHttpAuthRequest(view, handler, host,
						realm);
		}

		@Override
		public void shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			if (mWebViewClient != null)
				mWebViewClient.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			if (mWebViewClient != null)
				mWebViewClient.onUnhandledKeyEvent(view, event);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			if (mWebViewClient != null)
				mWebViewClient.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm,
				String account, String args) {
			if (mWebViewClient != null)
				mWebViewClient.onReceivedLoginRequest(view, realm, account,
						args);
		}
	};

	/**
	 * Creates view 1 only when none exists, at index 0 below view 2, with the same wiring that
	 * init gives an adopted view.
	 */
	private void initPullWebView1() {
		if (pullWebView1 == null) {
			pullWebView1 = new PullWebView(activity);
			setOnGestureListener(pullWebView1);
			addLayout.addView(pullWebView1, 0, addLp);
			pullWebView1.setPullWebViewListener(loadListener1);
			pullWebView1.setWebClient(webViewClient);
		}
	}

	/**
	 * View 2 goes at index 1 so it draws above view 1; it reuses addLp from init and
	 * loadListener2, so pulls on it load into view 1.
	 */
	private void initPullWebView2() {
		if (pullWebView2 == null) {
			pullWebView2 = new PullWebView(activity);
			setOnGestureListener(pullWebView2);
			addLayout.addView(pullWebView2, 1, addLp);
			pullWebView2.setPullWebViewListener(loadListener2);
			pullWebView2.setWebClient(webViewClient);
			// Retry after an error: setting isException makes the next successful swap show view 2
			// at once without animation, then the current page is reloaded into view 2.
			pullWebView2.setExceptionClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setIsException(true);
					pullWebView2.loadUrl(getUrl(currentPageNo));
				}
			});

		}
	}

	/**
	 * 选择指定页加载
	 * 
	 * @param selectPageNo
	 */
	public void setSelectPageNo(int selectPageNo) {
		// Ignored while a load runs. An out-of-range page still records selectPageNo without
		// loading, so the next pull load is reported as a selection. A valid page loads into the
		// current view, so no slide animation follows.
		Log.i("xjzhao", "点击选择是否加载：" + (!isLoading) + "  --  "
				+ (selectPageNo > 0 && selectPageNo <= pageCount));
		if (!isLoading) {
			this.selectPageNo = selectPageNo;
			if (selectPageNo > 0 && selectPageNo <= pageCount) {
				isLoading = true;
				currentPageNo = selectPageNo;
				currentPullWebView.loadUrl(url + selectPageNo);
			}
		}
	}

	public void setCurrentPullWebView(PullWebView currentPullWebView) {
		this.currentPullWebView = currentPullWebView;
	}

	public PullWebView getCurrentPullWebView() {
		return this.currentPullWebView;
	}

	public int getCurrentPageNo() {
		return this.currentPageNo;
	}

	private void setOnGestureListener(PullWebView pullWebView) {
		if (pullWebView != null) {
			pullWebView.setOnGestureListener(onGestureListener);
		}
	}

	public FentaraRealWebView.FentaraWebClient getWebViewClient() {
		return webViewClient;
	}

	/**
	 * Receives every callback the shared client forwards; it may be set at any time.
	 */
	public void setFentaraWebClient(FentaraRealWebView.FentaraWebClient webViewClient) {
		this.mWebViewClient = webViewClient;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIsException(boolean isException) {
		this.isException = isException;
	}

}

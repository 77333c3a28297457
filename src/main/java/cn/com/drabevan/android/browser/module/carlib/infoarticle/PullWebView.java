/*
 * Pull-to-refresh container that scrolls vertically around a FentaraWebView. Pulling down is
 * allowed only at the very top, and pulling up only near the bottom. The refresh ends when the
 * page reports 100% progress. Paging calls go to a PullWebViewHelper built by initPageWebView, and
 * page-number queries return 1 until it exists. isFirst and isLast only mirror the flags last
 * passed with the header and footer text.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class PullWebView extends PullToRefreshBase<FentaraWebView> {
	/**
	 * Set by setFooterViewContent and never changed by scrolling.
	 */
	private boolean isLast;
	private boolean isFirst;
	/**
	 * Null until initPageWebView is called; the paging methods check it and do nothing without it.
	 */
	private PullWebViewHelper helper;
	/**
	 * The same instance createRefreshableView returns; setExceptionClickListener uses it.
	 */
	private FentaraWebView fentaraWebView;
	private final WebChromeClient defaultWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			// Only full progress ends the refresh, so a page that never reaches 100 leaves the
			// refreshing state on.
			if (newProgress == 100) {
				onRefreshComplete();
			}

		}
	};

	public PullWebView(final Context context) {
		super(context);
		init(context);
	}

	public PullWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullWebView(Context context, Mode mode) {
		super(context, mode);
		init(context);
	}

	public PullWebView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		init(context);
	}

	private void init(Context context) {
		// Runs after super returns, so the base constructor must have set mRefreshableView by
		// then; it is dereferenced here without a check.
		this.mRefreshableView.getWebView().setWebChromeClient(defaultWebChromeClient);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public boolean isLast() {
		return isLast;
	}

	@Override
	protected FentaraWebView createRefreshableView(Context context, AttributeSet attrs) {
		fentaraWebView = new FentaraWebView(context);
		return fentaraWebView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Ready only when the inner web view sits exactly at scroll 0; false if any view is
		// missing.
		return mRefreshableView != null && mRefreshableView.getWebView() != null ? mRefreshableView.getWebView().getScrollY() == 0 : false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		boolean result = false;
		if (mRefreshableView != null && mRefreshableView.getWebView() != null) {
			// getContentHeight is in unscaled page units, so it is multiplied by the zoom scale
			// before being compared with pixel scroll values.
			float exactContentHeight = mRefreshableView.getWebView().getContentHeight();// WebView的整个页面高度
			float contentHeightVal = (float) Math.floor(exactContentHeight * mRefreshableView.getWebView().getScale());
			// 10 px of slack. For example, height 1000 at scale 1.5 gives 1500; with an 800 px
			// view the limit is 700, so scrollY 690 gives 700 >= 700 and the view is ready.
			result = mRefreshableView.getWebView().getScrollY() + 10 >= contentHeightVal - mRefreshableView.getWebView().getHeight();
		}
		return result;
	}

	@Override
	protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
		// The base state is written first, then the web view history goes into the same bundle.
		super.onPtrRestoreInstanceState(savedInstanceState);
		if (mRefreshableView != null && mRefreshableView.getWebView() != null) {
			mRefreshableView.getWebView().restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onPtrSaveInstanceState(Bundle saveInstanceState) {
		super.onPtrSaveInstanceState(saveInstanceState);
		if (mRefreshableView != null && mRefreshableView.getWebView() != null) {
			mRefreshableView.getWebView().saveState(saveInstanceState);
		}
	}

	public void setPullWebViewListener(final OnRefreshListener onRefreshListener) {
		setOnRefreshListener(onRefreshListener);
	}

	public FentaraRealWebView getWebView() {
		return mRefreshableView.getWebView();
	}

	public void setHeaderViewContent(String result, boolean bool) {
		// The flag is stored as isFirst and also passed to the header, which picks its text from
		// it.
		isFirst = bool;
		if (mHeaderLayout != null) {
			mHeaderLayout.setDownTextView(result, bool);
		}
	}

	public void setFooterViewContent(String result, boolean bool) {
		isLast = bool;
		if (mFooterLayout != null) {
			mFooterLayout.setDownTextView(result, bool);
		}
	}

	public boolean isPullDowning() {
		// Reports whether a pull down could start now, not whether a pull is in progress.
		return isReadyForPullStart();
	}

	public boolean isPullUping() {
		return isReadyForPullEnd();
	}

	public void initPageWebView(Activity activity, ViewGroup layout, String url, final PullOnPageListener onPageListener, GestureDetector.OnGestureListener onGestureListener) {
		// Each call replaces the previous helper, which then no longer receives any of the calls
		// below.
		helper = new PullWebViewHelper(activity, layout, url, onPageListener, onGestureListener);
	}

	public void setPageWebViewWebViewClient(FentaraRealWebView.FentaraWebClient webViewClient) {
		if (helper != null) {
			helper.setFentaraWebClient(webViewClient);
		}
	}

	public int getPageWebViewPageNo() {
		// Defaults to page 1 when no helper exists; getPageNo behaves the same.
		return helper != null ? helper.getCurrentPageNo() : 1;
	}

	public void onSelectPage(int selectPageNo) {
		if (helper != null) {
			helper.setSelectPageNo(selectPageNo);
		}
	}

	public FentaraRealWebView getPageWebViewCurrentWebView() {
		// Null when there is no helper or it has no current page view.
		return helper != null && helper.getCurrentPullWebView() != null ? helper.getCurrentPullWebView().getWebView() : null;
	}

	public PullWebView getPageWebViewCurrentPullWebView() {
		return helper != null ? helper.getCurrentPullWebView() : null;
	}

	public String getContent() {
		return mRefreshableView != null ? mRefreshableView.getContent() : null;
	}

	public void setWebClient(FentaraRealWebView.FentaraWebClient webViewClient) {
		if (mRefreshableView != null) {
			mRefreshableView.setFentaraWebClient(webViewClient);
		}
	}

	public void loadUrl(String url) {
		if (mRefreshableView != null) {
			// Goes through loadcomplexUrl rather than the plain loadUrl.
			mRefreshableView.loadcomplexUrl(url);
		}
	}

	public void setOnGestureListener(GestureDetector.OnGestureListener onGestureListener) {
		if (mRefreshableView != null) {
			mRefreshableView.setOnGestureListener(onGestureListener);
		}
	}

	public void setExceptionClickListener(View.OnClickListener listener) {
		if (fentaraWebView != null) {
			fentaraWebView.setExceptionClickListener(listener);
		}
	}

	public void setOnPullEventListener(
			cn.com.drabevan.android.browser.module.carlib.infoarticle.PullToRefreshBase.OnPullEventListener<FentaraWebView> event) {

	}

	public void setUrl(String url) {
		if (helper != null) {
			helper.setUrl(url);
		}
	}

	public void setIsException(boolean exception) {
		if (helper != null) {
			helper.setIsException(exception);
		}
	}

	public int getPageNo() {
		return helper != null ? helper.getCurrentPageNo() : 1;
	}

}

/*
 * Wraps a FentaraRealWebView in a full-size frame, together with its progress bar and an image
 * used as an error overlay. initView stacks them as web view, then overlay, then spinner, so later
 * children draw above earlier ones. The overlay starts hidden, and clicking it reloads the page.
 * Almost every public method forwards to the inner web view behind a null guard, returning null,
 * false or 0 when it is absent.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;

public class FentaraWebView extends FrameLayout {
	/**
	 * Inner view that does the real loading; all three child views come from it or are handed to
	 * it in initView.
	 */
	private FentaraRealWebView mWebView;
	private ProgressBar mProgressBar;
	private View mExceptionView;

	public FentaraWebView(Context context) {
		super(context);
		initView(context, null);
	}

	public FentaraWebView(Context context, GestureDetector.OnGestureListener gestureListener) {
		super(context);
		initView(context, gestureListener);
	}

	public FentaraWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, null);
	}

	public FentaraWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, null);
	}

	private void initView(Context context, GestureDetector.OnGestureListener gestureListener) {
		// Fill the parent in both directions so the overlay and the centred spinner can cover the
		// whole page area.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
		mWebView = new FentaraRealWebView(context, gestureListener);
		if (mWebView != null) {
			// Clears any touch listener on the inner view; callers attach one later through this
			// class's setOnTouchListener.
			mWebView.setOnTouchListener(null);
			// The spinner belongs to the inner view and may be null, which is why it is added
			// through mAddView and sized only when present.
			mProgressBar = mWebView.getProgressBar();
			mExceptionView = new ImageView(context);
			((ImageView) mExceptionView).setScaleType(ImageView.ScaleType.FIT_XY);
			// The overlay is registered with the inner view before setExceptionModel runs, so that
			// call has a view to work with.
			mWebView.setExceptionView(mExceptionView);
			mWebView.setExceptionModel();
			if (mProgressBar != null) {
				// Square spinner whose side comes from the round_progress_bar_size dimension,
				// centred in the frame.
				FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.round_progress_bar_size), (int) getResources().getDimension(R.dimen.round_progress_bar_size));
				progressBarLayoutParams.gravity = Gravity.CENTER;
				mProgressBar.setLayoutParams(progressBarLayoutParams);
			}
			if (mExceptionView != null) {
				FrameLayout.LayoutParams exceptionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				mExceptionView.setLayoutParams(exceptionLayoutParams);
				mExceptionView.setVisibility(View.VISIBLE);
			}
		}
		mAddView(mWebView);
		mAddView(mExceptionView);
		// Added last so the spinner sits on top of both the page and the overlay.
		mAddView(mProgressBar);
		mWebView.setExceptionViewVisible(false);
		initClick();
	}

	/**
	 * Default overlay action: hide the overlay, then reload the page. setExceptionClickListener
	 * replaces this handler.
	 */
	private void initClick() {
		if (mExceptionView != null) {
			mExceptionView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebView != null) {
						mWebView.setExceptionViewVisible(false);
						mWebView.reLoadData();// 重新加载
					}

				}
			});
		}
	}

	/**
	 * Replaces the default reload-on-click. On click it hides the overlay, shows the spinner, then
	 * calls the listener, so a null listener fails only at click time.
	 */
	public void setExceptionClickListener(final View.OnClickListener listener) {
		if (mExceptionView != null) {
			mExceptionView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebView.setExceptionViewVisible(false);
					FentaraWebView.this.setProgressBarVisible(true);
					listener.onClick(v);
				}
			});
		}
	}

	/**
	 * Adds a child only when it is non-null; the spinner and overlay can both be missing.
	 */
	public void mAddView(View view) {
		if (view != null) {
			addView(view);
		}
	}

	public void setOnGestureListener(final GestureDetector.OnGestureListener onGestureListener) {
		if (mWebView != null) {
			mWebView.setGestureListener(onGestureListener);
		}
	}

	public FentaraRealWebView getWebView() {
		return mWebView;
	}

	/**
	 * Same object as getWebView.
	 */
	public FentaraRealWebView getView() {
		return mWebView;
	}

	public void setBackColor(int colorId) {
		if (mWebView != null) {
			mWebView.setBackColor(colorId);
		}
	}

	public void setOpenHistroy(boolean flag) {
		if (mWebView != null) {
			mWebView.setOpenHistory(flag);
		}
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		if (mWebView != null) {
			mWebView.setOnTouchListener(l);
		}
	}

	public String getUrl() {
		return mWebView != null ? mWebView.getUrl() : null;
	}

	public String getoriginalUrl() {
		return mWebView != null ? mWebView.getoriginalUrl() : null;
	}

	/**
	 * Plain load. PullWebView.loadUrl uses loadcomplexUrl instead.
	 */
	public void loadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}

	public void loadcomplexUrl(String url) {
		if (mWebView != null) {
			mWebView.loadcomplexUrl(url);
		}
	}

	/**
	 * 重新加载数据
	 */
	public void reLoadData() {
		if (mWebView != null) {
			mWebView.reLoadData();// 重新加载
		}
	}

	public void setDisplayBlandWhenError(boolean bool) {
		if (mWebView != null) {
			mWebView.setDisplayBlandWhenError(bool);
		}
	}

	public String getContent() {
		return mWebView != null ? mWebView.getContent() : null;
	}

	public void onKeyDownBack() {
		if (mWebView != null) {
			mWebView.onKeyDownBack();
		}
	}

	public void setWebViewClientEnable(boolean flag) {
		if (mWebView != null) {
			mWebView.setWebViewClientEnable(flag);
		}
	}

	public void setStorageEnable(boolean flag) {
		if (mWebView != null) {
			mWebView.setStorageEnable(flag);
		}
	}

	public boolean isTop() {
		return mWebView != null ? mWebView.isTop() : false;
	}

	public boolean isBottom() {
		return mWebView != null ? mWebView.isBottom() : false;
	}

	public void setFentaraWebClient(FentaraRealWebView.FentaraWebClient webClient) {
		if (mWebView != null) {
			mWebView.setFentaraWebClient(webClient);
		}
	}

	/**
	 * Only the inner view's reference changes; the spinner added to this frame in initView stays
	 * as a child.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		if (mWebView != null) {
			mWebView.setProgressBar(progressBar);
		}
	}

	public ProgressBar getProgressBar() {
		if (mWebView != null) {
			return mWebView.getProgressBar();
		}
		return null;
	}

	/**
	 * As with setProgressBar, the new overlay is not added to this frame and gets none of the
	 * click handling from initClick.
	 */
	public void setExceptionView(View exceptionView) {
		if (mWebView != null) {
			mWebView.setExceptionView(exceptionView);
		}
	}

	public View getExceptionView() {
		if (mWebView != null) {
			return mWebView.getExceptionView();
		}
		return null;
	}

	public void setProgressBarVisible(boolean bool) {
		if (mWebView != null) {
			mWebView.setProgressBarVisible(bool);
		}
	}

	public void setExceptionViewVisible(boolean bool) {
		if (mWebView != null) {
			mWebView.setExceptionViewVisible(bool);
		}
	}

	/**
	 * True only when a spinner exists and is VISIBLE right now; INVISIBLE and GONE both count as
	 * false.
	 */
	public boolean getProgressBarVisible() {
		if (mWebView != null) {
			ProgressBar progressBar = mWebView.getProgressBar();
			return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
		}
		return false;
	}

	public boolean getExceptionVisible() {
		if (mWebView != null) {
			return mWebView.getExceptionVisible();
		}
		return false;
	}

	public boolean canGoBack() {
		return mWebView != null ? mWebView.canGoBack() : false;
	}

	public void goBack() {
		if (mWebView != null) {
			mWebView.goBack();
		}
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		if (mWebView != null) {
			mWebView.setOnKeyListener(l);
		}
	}

	public void setJavaScriptEnabled(boolean flag) {
		if (mWebView != null) {
			mWebView.getSettings().setJavaScriptEnabled(flag);
		}
	}

	public void addJavascriptInterface(Object object, String name) {
		if (mWebView != null) {
			mWebView.addJavascriptInterface(object, name);
		}
	}

	public int getContentHeight() {
		return mWebView != null ? mWebView.getContentHeight() : 0;
	}

	public float getScale() {
		// Returns 0 when there is no inner view, which makes any height multiplied by it zero.
		return mWebView != null ? mWebView.getScale() : 0;
	}

	public void restoreState(Bundle savedInstanceState) {
		if (mWebView != null) {
			mWebView.restoreState(savedInstanceState);
		}
	}

	public void saveState(Bundle outState) {
		if (mWebView != null) {
			mWebView.saveState(outState);
		}
	}
}

/*
 * Shows the owner-review page of one car model inside the base web-view fragment by fetching the
 * page HTML itself and loading it with the fetched URL as base. pieceUrl builds the address from
 * the model id, and loadUrl fetches curUrl, then shows either the page or the error text.
 * handleUrl keeps links under the same path inside this fetch loop. curUrl is the shared state: it
 * stays empty until the first load and is replaced on every intercepted link.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.drabevan.android.browser.module.carlib.CarLibBaseWebViewFragment;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.fentara.android.browser.utils.Logs;

import com.velrelin.android.basic.Mofang;

public class CarModelCommentFragment extends CarLibBaseWebViewFragment {
	private static final String TAG = CarModelCommentFragment.class.getSimpleName();

	private String mCarModelId = "";
	private String curUrl = "";


	/**
	 * 创建一个实例
	 * 
	 * @param seriesId 车系id
	 * @param modelId 车型id
	 * @param modelName 车型名称
	 */
	public static CarModelCommentFragment newInstance(String seriesId, String modelId, String modelName) {
		CarModelCommentFragment fragment = new CarModelCommentFragment();
		Bundle args = new Bundle();
		args.putString("seriesId", seriesId);
		args.putString("modelId", modelId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The arguments come from newInstance or reloadData; without a bundle the id stays
			// empty.
			mCarModelId = bundle.getString("modelId");
		}
	}

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup containerView) {

	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void init() {
	}

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume(mActivity, "车主点评页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(mActivity);
	}

	@Override
	public String pieceUrl() {
		String url = String.format(HttpURLs.URL_CARMODEL_COMMENT, mCarModelId);
		if (Env.isNightMode) {
			url += "&night";
		}
		Logs.d(TAG, "url: " + url);
		return url;
	}

	public void reloadData(String seriesId, String modelId, String modelName) {
		this.mCarModelId = modelId;
		// Writing the id into the arguments as well keeps it when the fragment is recreated and
		// onCreate reads them again; the page is refetched only once a view exists.
		getArguments().putString("modelId", modelId);

		if (view != null) {
			refreshWebView();
		}
	}

	private void refreshWebView() {
		curUrl = pieceUrl();
		loadUrl();
	}

	@Override
	protected boolean handleUrl(String url) {
		// Only the part before '?' is compared. With curUrl a/list?page=1, a click on
		// a/list?page=2 is fetched here and reported handled, while any other URL returns false.
		// curUrl takes the clicked URL in both cases.
		String baseUrl = curUrl.indexOf("?") >= 0 ? curUrl.substring(0, curUrl.indexOf("?")) : curUrl;

		boolean handle = false;
		curUrl = url;

		if (url.startsWith(baseUrl)) {
			loadUrl();
			handle = true;
		}

		return handle;
	}

	@Override
	protected String setRequestTag() {
		return null;
	}

	@Override
	protected void loadUrl() {
		// curUrl is built lazily, so the first load works without refreshWebView.
		if (TextUtils.isEmpty(curUrl)) {
			curUrl = pieceUrl();
		}
		mProgressBar.setVisibility(View.VISIBLE);

		HttpManager.getInstance().asyncRequest(curUrl, new RequestCallBackHandler() {
			@Override
			public Object doInBackground(HttpManager.PCResponse response) {
				return null;
			}

			@Override
			public void onResponse(Object result, HttpManager.PCResponse response) {
				if (response != null && response.getCode() == 200) {
					String html = response.getResponse();

					// Passing curUrl as the base URL lets relative links in the fetched HTML
					// resolve against that page.
					mWebView.loadDataWithBaseURL(curUrl, html, "text/html", "UTF-8", curUrl);
					mProgressBar.setVisibility(View.GONE);
					exceptionTV.setVisibility(View.GONE);

				} else {
					// A null response or a code other than 200 is handled like a network failure:
					// the progress bar is hidden and the error text shown.
					mProgressBar.setVisibility(View.GONE);
					exceptionTV.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFailure(int errorCode, Exception e) {
				mProgressBar.setVisibility(View.GONE);
				exceptionTV.setVisibility(View.VISIBLE);
			}
		} , curUrl);

	}

}

/*
 * Web-view tab for a car model's discounts that gives the base fragment a fixed page address, with
 * a night flag added in night mode. It claims no link clicks, because handleUrl always returns
 * false. newInstance packs series, model, name and compare flag into the arguments, and onCreate
 * copies them into fields.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.com.drabevan.android.browser.module.carlib.CarLibBaseWebViewFragment;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.Logs;

public class CarModelDiscountFragment extends CarLibBaseWebViewFragment {
	private static final String TAG = CarModelDiscountFragment.class.getSimpleName();

	private String mCarseriesId = "";
	private String mCarModelId = "";
	private String mCarTitle = "";
	private int mIsCompare = 0;

	/**
	 * 创建一个实例
	 * 
	 * @param seriesId 车系id
	 * @param modelId 车型id
	 * @param modelName 车型名称
	 * @param isCompare
	 */
	public static CarModelDiscountFragment newInstance(String seriesId, String modelId, String modelName,
			int isCompare) {
		CarModelDiscountFragment fragment = new CarModelDiscountFragment();
		Bundle args = new Bundle();
		args.putString("seriesId", seriesId);
		args.putString("modelId", modelId);
		args.putString("modelName", modelName);
		args.putInt("isCompare", isCompare);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCarseriesId = bundle.getString("seriesId");
			mCarModelId = bundle.getString("modelId");
			mCarTitle = bundle.getString("carseriesTitle");
			// getInt yields 0 when isCompare is absent, which matches the field's default.
			mIsCompare = bundle.getInt("isCompare");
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
	public String pieceUrl() {
		String url = "http://wap.baidu.com";
		if (Env.isNightMode) {
			// The address has no query yet, so the night flag starts one with '?'.
			url += "?night";
		}
		Logs.d(TAG, "url: " + url);
		return url;
	}

	@Override
	protected boolean handleUrl(String url) {
		return false;
	}

	@Override
	protected String setRequestTag() {
		return null;
	}
}

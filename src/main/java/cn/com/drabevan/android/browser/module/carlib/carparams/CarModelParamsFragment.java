/*
 * Shows the full parameter list of a single car model, with no header row and one value column. It
 * fetches that model's parameters for the currently selected city. It also scrolls to a section
 * when a guide event arrives on the event bus, where it stays registered from onCreate to
 * onDestroy.
 */
package cn.com.drabevan.android.browser.module.carlib.carparams;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.drabevan.android.browser.bean.CarParams;
import cn.com.drabevan.android.browser.bean.event.CarModelParamGuideEvent;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.HttpURLs;

import com.velrelin.android.basic.Mofang;

public class CarModelParamsFragment extends CarParamsBaseFragment {
	protected static final String TAG = CarModelParamsFragment.class.getSimpleName();

	public static CarModelParamsFragment newInstance(String ids) {
		CarModelParamsFragment carModelParamsFragment = new CarModelParamsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ids", ids);
		carModelParamsFragment.setArguments(bundle);
		return carModelParamsFragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so guide events can reach onEvent as soon as the
		// fragment exists; onDestroy unregisters it.
		BusProvider.getEventBusInstance().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	void initUrl() {
		// mActivity may not be set yet when this runs, so the fragment's own activity is used for
		// the city lookup.
		if (mActivity == null) {
			mActivity = getActivity();
		}
		// The ids are formatted into the URL template, and the selected city's id is appended as
		// areaId.
		url = String.format(HttpURLs.URL_CARMODEL_PARAM, ids) + "fmt=json&areaId=" + SelectedConfig.getCurCity(mActivity).getId();
		Log.i(TAG, "Url = " + url);
	}

	@Override
	void getData() {
		OkHttpUtils.getGson(url, true, new GsonHttpHandler<CarParams.CarModelParams>(CarParams.CarModelParams.class) {
			@Override public void onSuccess(CarParams.CarModelParams response) {
				if (response == null || response.equals("")) {
					return;
				}
				allParams = CarParamsHelper.parseSingleCarModelParams(response);
				// A single model gives a column count of one.
				length = 1;
				onGetParamsSuccess();
			}

			@Override public void onFailure(Exception error) {
				super.onFailure(error);
				mProgressBar.setVisibility(View.GONE);
				exceptionTV.setVisibility(View.VISIBLE);
			}
		});
	}

	public void onEvent(CarModelParamGuideEvent event) {
		// Jumps the list to the first row of the section that the guide event names.
		listView.setSelection(adapter.getPositionForSection(event.getIndex()));
	}

	@Override public void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {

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
	void initTableTitle() {
		// With only one model there is no header to show or to scroll in step with, so the header
		// is hidden and the list's horizontal scroll listener is cleared.
		tableTitleLayout.setVisibility(View.GONE);
		listView.setHorizontalScrollListener(null);
	}

	@Override
	void notifyTableTitleDataChanged(boolean isSubscribe, String carModelId) {

	}

	@Override
	void deleteTableTitleCarModel(int oldPosition, String carModelId) {
	}


	@Override
	protected String setRequestTag() {
		return TAG;
	}

	@Override public void onResume() {
		super.onResume();
		// The page label passed to Mofang.onResume here is paired with the Mofang.onPause call in
		// onPause.
		Mofang.onResume(mActivity, "车型参配页");
	}

	@Override public void onPause() {
		super.onPause();
		Mofang.onPause(mActivity);
	}

}

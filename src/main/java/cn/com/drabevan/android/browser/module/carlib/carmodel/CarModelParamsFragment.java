/*
 * Shows one car model's detail page in a web view and turns the page's custom-scheme links into
 * changes to the local subscription database. onCreate reads the model id from the arguments and
 * registers on the event bus. pieceUrl builds the page address from that id, and reloadData swaps
 * the id and loads the page again. Delete links go straight to the database, while add links first
 * fetch the model's details over the network and then store them, and both report the new state
 * back to the page through setSubscribed.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import android.os.Bundle;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.event.CarModelParamGuideEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.carlib.CarLibBaseWebViewFragment;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesParamsFragment;
import cn.com.drabevan.android.browser.volleytoolbox.GsonRequest;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLDecoder;
import java.util.Map;

public class CarModelParamsFragment extends CarLibBaseWebViewFragment {

	private static final String TAG = CarModelParamsFragment.class
			.getSimpleName();
	/**
	 * Starts empty, so without arguments the page URL ends right after the last slash; onCreate
	 * and reloadData replace it.
	 */
	private String mCarModelId = "";

	/**
	 * onCreate reads back only "modelId" from these arguments; the series id and name are stored
	 * but not read in this class.
	 */
	public static CarModelParamsFragment newInstance(String carseriesId,
			String carModelId, String carModelName) {
		CarModelParamsFragment cmf = new CarModelParamsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("seriesId", carseriesId);
		bundle.putString("modelId", carModelId);
		bundle.putString("modelName", carModelName);
		cmf.setArguments(bundle);
		return cmf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Undone in onDestroy so the bus stops delivering guide events once the fragment is gone.
		BusProvider.getEventBusInstance().register(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCarModelId = bundle
					.getString("modelId");
		}
		setShouldStop(false);
	}

	@Override
	public String pieceUrl() {
		String url = "http://api.carprice.example/buy/price/modelDetail/"
				+ mCarModelId;
		if (Env.isNightMode) {
			// Uses "?" because the model URL has no query yet, unlike the series page, which
			// already carries one and appends "&night".
			url += "?night";
		}

		Logs.d(TAG, "url: " + url);
		return url;
	}

	/**
	 * Only the model id is used here; the series id and name are ignored before the page reloads
	 * through loadUrl.
	 */
	public void reloadData(String carseriesId, String carModelId,
			String carModelName) {
		mCarModelId = carModelId;
		refreshWebView();
	}

	/** 刷新 */
	private void refreshWebView() {
		loadUrl();
	}

	@Override
	protected boolean handleUrl(String originalUrl) {
		boolean b = false;
		// Decoded first so that encoded links still match the contains checks and their parameters
		// parse.
		String url = URLDecoder.decode(originalUrl);
		Logs.d(TAG, "should url: " + url);
		// Returns true only when the link was consumed: an exception from addSubscribe leaves b
		// false, while a delete link is always reported as handled, even when nothing was deleted.
		if (url.contains("pcautobuy://addSubscribed")) { // 订阅
			try {
				addSubscribe(url);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url.contains("pcautobuy://deleteSubscribed")) { // 取消订阅
			Map<String, String> map = UrlUtils.getParams(url);
			String id = "";
			// A link without modelId leaves id empty, and that empty string is still passed to
			// deleteSubCarModel.
			if (map.containsKey("modelId"))
				id = map.get("modelId");
			boolean success = InfoSubsDBManager.getInstance(getActivity())
					.deleteSubCarModel(id);
			if (success) {
				try {
					// The trim lets " 123 " parse to 123; a non-numeric id skips the page update,
					// although the database delete has already returned success.
					long modelId = Long.parseLong(id.trim());
					String js = "javascript:setSubscribed(" + modelId + ",0)";
					loadJSFunction(js);
				} catch (NumberFormatException e) {
					Logs.e(TAG, "url获取id失败");
				}
			}
			b = true;
		}
		return b;
	}

	// 订阅
	private void addSubscribe(String url) {
		Map<String, String> map = UrlUtils.getParams(url);
		Logs.d(TAG, "订阅: " + map);
		String id = "";
		final SubscribeCarModel model = new SubscribeCarModel();
		try {
			// id is assigned before parsing, so a non-numeric value still goes into the request
			// URL while the model's id stays unset.
			id = map.get("modelId");
			model.setCarModelId(Long.valueOf(map.get("modelId")));
		} catch (Exception e) {
			Logs.e(TAG, "url获取id失败");
		}
		GsonRequest<CarSeriesParamsFragment.ModelBean> gsonResult = new GsonRequest<CarSeriesParamsFragment.ModelBean>(
				Request.Method.GET, "http://api.carprice.example/buy/price/modelMessage/" + id,
				CarSeriesParamsFragment.ModelBean.class, null,
				new Response.Listener<CarSeriesParamsFragment.ModelBean>() {

					@Override
					public void onResponse(
							CarSeriesParamsFragment.ModelBean response) {
						// The id comes from the link and every other field from the response.
						SubscribeCarModel bean = new SubscribeCarModel();
						bean.setCarModelId(model.getCarModelId());
						bean.setKind(response.getKind());
						bean.setMinPrice(response.getPrice());
						bean.setLogo(response.getPhoto());
						bean.setTitle(response.getModelName());
						bean.setCarModelName(response.getModelName());
						try {
							// A non-numeric serialId leaves the series id unset, but the bean is
							// still stored.
							bean.setCarSeriesId(Integer.valueOf(response
									.getSerialId()));
						} catch (Exception e) {
							Logs.e(TAG, "update model detail:" + e.toString());
							e.printStackTrace();
						}
						bean.setCarSeriesName(response.getSerialName());
						// For example, series "A", kind "B" and manufacturer "C" give the section
						// "A/B/C".
						bean.setSection(response.getSerialName() + "/"
								+ response.getKind() + "/"
								+ response.getManufacturer());
						addToDB(bean);
						Logs.d(TAG, "订阅bean: " + bean);
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or parse failure only shows a toast, and the page's subscribe
						// state is left unchanged.
						ToastUtils.show(getActivity(), R.string.subs_failure_txt);
					}
				});
		// The tag lets Volley cancel this request together with others under the same tag, and
		// caching lets a repeat lookup for the same model be answered from the cache.
		gsonResult.setTag(getRequestTag());
		gsonResult.setShouldCache(true);
		requestQueue.add(gsonResult, true);
	}

	private void addToDB(SubscribeCarModel bean) {
		// Only the returned code decides whether the page is told the model is now subscribed.
		int code = InfoSubsDBManager.getInstance(getActivity())
				.updateSubsCarModel(bean, 0, true);
		// codes 1 and 2 mean the model was stored, so mark it subscribed on the page
		if (code == 1
				|| code == 2) {
			String js = "javascript:setSubscribed(" + bean.getCarModelId()
					+ ",1)";
			loadJSFunction(js);
		}
	}

	@Override
	protected String setRequestTag() {
		return TAG;
	}

	public void onEvent(CarModelParamGuideEvent event) {
		// A null event scrolls the page to position 0.
		String js = "javascript:setPosition("
				+ (event == null ? 0 : event.getIndex()) + ")";
		this.loadJSFunction(js);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}
}

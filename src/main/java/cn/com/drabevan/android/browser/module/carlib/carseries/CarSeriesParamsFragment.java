/*
 * Shows a car series' parameter page in a web view and keeps its subscribe buttons in step with
 * the local subscription database. pieceUrl sends the ids of models that are already subscribed
 * along with the page request, so the page can mark them. handleUrl intercepts page links. A
 * delete link removes the model from the database and calls setSubscribed(id,0). An add link
 * fetches the model's details, turns the ModelBean reply into a SubscribeCarModel, stores it and
 * calls setSubscribed(id,1). Guide events from the bus move the page with setPosition, and the
 * model detail page reuses ModelBean for the same lookup.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.os.Bundle;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.bean.event.CarSeriesParamGuideEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.carlib.CarLibBaseWebViewFragment;
import cn.com.drabevan.android.browser.volleytoolbox.GsonRequest;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import java.net.URLDecoder;
import java.util.Map;

public class CarSeriesParamsFragment extends CarLibBaseWebViewFragment {
	private static final String TAG = CarSeriesParamsFragment.class
			.getSimpleName();
	/**
	 * Set from the "carseriesId" argument in onCreate, and empty until then.
	 */
	private String mCarseriesId = "";
	/**
	 * Null when the one-argument factory was used, because no "bean" key is put in that case.
	 */
	private SubscribeCarSeries mCarseriesBean = null;
	/**
	 * Holds the most recent subscribe request, and each add link replaces it.
	 */
	private GsonRequest<ModelBean> gsonResult = null;

	public static CarSeriesParamsFragment newInstance(String carseriesId) {
		CarSeriesParamsFragment cpf = new CarSeriesParamsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("carseriesId", carseriesId);
		cpf.setArguments(bundle);
		return cpf;
	}

	/**
	 * The series bean travels with the arguments and is read back in onCreate under the "bean"
	 * key.
	 */
	public static CarSeriesParamsFragment newInstance(
			SubscribeCarSeries carseries, String carseriesId) {
		CarSeriesParamsFragment cpf = new CarSeriesParamsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("carseriesId", carseriesId);
		bundle.putSerializable("bean",
				carseries);
		cpf.setArguments(bundle);
		return cpf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Undone in onDestroy so that guide events stop once the fragment is destroyed.
		BusProvider.getEventBusInstance().register(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCarseriesBean = (SubscribeCarSeries) bundle
					.get("bean");
			mCarseriesId = bundle
					.getString("carseriesId");
		}
		setShouldStop(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}

	public void onEvent(CarSeriesParamGuideEvent event) {
		// A null event scrolls the page to position 0.
		String js = "javascript:setPosition("
				+ (event == null ? 0 : event.getIndex()) + ")";
		this.loadJSFunction(js);
	}

	@Override
	public String pieceUrl() {
		// The subscribed ids already start a query, so night mode appends "&night" instead of
		// "?night".
		String url = "http://api.carprice.example/buy/price/serialDetail/"+mCarseriesId
				+ "?subscributedIds=" + getsubsIds();
		if (Env.isNightMode) {
			url += "&night";
		}
		Logs.d(TAG, "url: " + url);
		return url;
	}

	// 获取已关注的车型id
	private String getsubsIds() {
		// Read every time the URL is built, so each reload reflects the database as it is at that
		// moment.
		String id = InfoSubsDBManager.getInstance(getActivity())
				.getSubCarModelIds();
		return id;
	}

	@Override
	protected boolean handleUrl(String originalUrl) {
		boolean b = false;
		// Decoded first so that encoded links still match the checks and their parameters parse.
		String url = URLDecoder.decode(originalUrl);
		Logs.d(TAG, "should url: " + url);
		// b stays false when addSubscribe throws, but a delete link always returns true, whatever
		// the database result.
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
			// A missing modelId leaves id empty, and the delete is still attempted with it.
			if (map.containsKey("modelId"))
				id = map.get("modelId");
			boolean success = InfoSubsDBManager.getInstance(getActivity())
					.deleteSubCarModel(id);
			if (success) {
				try {
					// The trim lets " 42 " parse to 42; an unparsable id skips the page update
					// after a successful delete.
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
			// The raw string is kept even when Long.valueOf fails, so it still forms the request
			// URL while the model's id stays unset.
			id = map.get("modelId");
			model.setCarModelId(Long.valueOf(map.get("modelId")));
		} catch (Exception e) {
			Logs.e(TAG, "url获取id失败");
		}

		gsonResult = new GsonRequest<CarSeriesParamsFragment.ModelBean>(
				Request.Method.GET, "http://api.carprice.example/buy/price/modelMessage/" + id,
				ModelBean.class, null,
				new Response.Listener<CarSeriesParamsFragment.ModelBean>() {

					@Override
					public void onResponse(ModelBean response) {
						// Every field except the id, which comes from the link, is copied from the
						// response.
						SubscribeCarModel bean = new SubscribeCarModel();
						bean.setCarModelId(model.getCarModelId());
						bean.setKind(response.getKind());
						bean.setMinPrice(response.getPrice());
						bean.setLogo(response.getPhoto());
						bean.setTitle(response.getModelName());
						bean.setCarModelName(response.getModelName());
						try {
							// If serialId is not an integer, the series id is left unset and the
							// rest of the bean is stored anyway.
							bean.setCarSeriesId(Integer.valueOf(response
									.getSerialId()));
						} catch (Exception e) {
							Logs.e(TAG, "update model detail:" + e.toString());
							e.printStackTrace();
						}
						bean.setCarSeriesName(response.getSerialName());
						// Series "A", kind "B" and manufacturer "C" give the section "A/B/C".
						bean.setSection(response.getSerialName() + "/"
								+ response.getKind() + "/"
								+ response.getManufacturer());
						Logs.d(TAG, "订阅bean: " + bean);
						addToDB(bean);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only shows a toast, and the database and page stay as
						// they were.
						ToastUtils.show(getActivity(), R.string.subs_failure_txt);
					}
				});
		// The request tag lets Volley cancel requests by tag, and caching allows repeated lookups
		// of one model to be served from the cache.
		gsonResult.setTag(getRequestTag());
		gsonResult.setShouldCache(true);
		requestQueue.add(gsonResult, true);
	}

	private void addToDB(SubscribeCarModel bean) {
		// The page is updated only for the codes named below; any other code leaves it unchanged.
		int code = InfoSubsDBManager.getInstance(getActivity())
				.updateSubsCarModel(bean, 0, true);
		// codes 1 and 2 mean the model was stored, so mark it subscribed on the page
		if ((code == 1)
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

	/**
	 * 车型详细数据
	 */
	public static class ModelBean {
		String bbsId = "";
		@SerializedName("brand")
		String brandName = "";
		String brandId = "";
		String kind = "";
		String manufacturer = "";
		@SerializedName("modelName")
		String modelName = "";
		/**
		 * If the response has no price key, this initial value is what onResponse stores as the
		 * minimum price.
		 */
		String price = "29.1";
		String productYear = "";
		@SerializedName("serialGroup")
		String serialName = "";
		@SerializedName("serialId")
		String serialId = "";
		String state = "";
		String total = "";
		@SerializedName("url")
		String photo = "";

		public String getKind() {
			return kind;
		}

		public void setKind(String kind) {
			this.kind = kind;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		/**
		 * Kept as a string, and the subscribe callbacks parse it to an integer themselves.
		 */
		public String getSerialId() {
			return serialId;
		}

		public void setSerialId(String serialId) {
			this.serialId = serialId;
		}

		public String getSerialName() {
			return serialName;
		}

		public void setSerialName(String serialName) {
			this.serialName = serialName;
		}

		public String getBbsId() {
			return bbsId;
		}

		public void setBbsId(String bbsId) {
			this.bbsId = bbsId;
		}

		public String getBrandName() {
			return brandName;
		}

		public void setBrandName(String brandName) {
			this.brandName = brandName;
		}

		public String getBrandId() {
			return brandId;
		}

		public void setBrandId(String brandId) {
			this.brandId = brandId;
		}

		public String getManufacturer() {
			return manufacturer;
		}

		public void setManufacturer(String manufacturer) {
			this.manufacturer = manufacturer;
		}

		public String getProductYear() {
			return productYear;
		}

		public void setProductYear(String productYear) {
			this.productYear = productYear;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

	}
}

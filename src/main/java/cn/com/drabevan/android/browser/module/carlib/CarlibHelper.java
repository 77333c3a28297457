/*
 * Static helpers for the car-model comparison list stored through InfoSubsDBManager. addToCompare
 * builds a SubscribeCarModel from the query parameters of a model URL and writes it to the
 * comparison table. On a result of 1 or 2 it also signals the handler, saves the model as a
 * subscribed model, posts an AddToCompareEvent and calls onSuccess; any other result calls
 * onFailure. initCompare only checks whether a model is already in the comparison table and
 * reports the answer through InitDBCallback.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.content.Context;
import android.os.Handler;

import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.event.AddToCompareEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.fentara.android.browser.utils.UrlUtils;

import java.util.Map;

/**
 * 车库辅助类
 */
public class CarlibHelper {

	/**
	 * The `what` value sent to the caller's Handler after a successful comparison write.
	 */
	public static final int UPDATE_COMPARE_COUNT = 0;

	/**
	 * Same as the five-argument form, with no series title, so the title is just the model name.
	 */
	public static void addToCompare(final String CarModelUrl, final Context mContext, final Handler mHandler, final DBCallback callback) {
		addToCompare(null, CarModelUrl, mContext, mHandler, callback);
	}
	
	public static void addToCompare(final String carseriesTitle, final String CarModelUrl, final Context mContext,
			final Handler mHandler, final DBCallback callback) {
		UrlUtils.getParams(CarModelUrl);
		// Reads the modelId, modelName and image parameters from the URL's query.
		Map<String,String> map = UrlUtils.getParams(CarModelUrl);
		final SubscribeCarModel model = new SubscribeCarModel();
		
		try {
				// A missing or non-numeric modelId throws NumberFormatException before any
				// database write; the exception is caught below, and neither callback is then
				// called.
				model.setCarModelId(Long.valueOf(map.get("modelId")));
				// The series title is prefixed only when the model name does not already contain
				// it. For example, "Alpha" with "2020 1.5T" gives "Alpha 2020 1.5T", while "Alpha
				// 1.5T" is kept as is.
				if (carseriesTitle == null) {
					model.setTitle(map.get("modelName"));
				}else{
					if (!map.get("modelName").contains(carseriesTitle)) {
						model.setTitle(carseriesTitle+" "+map.get("modelName"));
					}else{
						model.setTitle(map.get("modelName"));
					}
				}
				model.setLogo(map.get("image"));
				model.setAddVs(true);
				int insert = InfoSubsDBManager.getInstance(mContext).updateCarModelContrast(model, 0, true);
				// Only the results 1 and 2 count as success; any other value from
				// updateCarModelContrast leads to onFailure.
				if (insert == 1 || insert ==2) {
					mHandler.sendEmptyMessage(UPDATE_COMPARE_COUNT);
					// 添加到车款订阅数据库
					InfoSubsDBManager.getInstance(mContext).updateSubsCarModel(model, 1);
					BusProvider.getEventBusInstance().post(
							new AddToCompareEvent(1, model.getCarModelId() + ""));
					callback.onSuccess(model);
				} else {
					callback.onFailure();
				}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			model.setCarModelId(0L);
		}
	}
	
	public static void initCompare(String carseriesTitle, CarModel.CarModelItem item, final Context mContext,
			final Handler mHandler, final InitDBCallback callback) {
		SubscribeCarModel model = new SubscribeCarModel();
		
		try {
			model.setCarModelId(item.getId());
				model.setTitle(item.getTitle());
				model.setLogo(item.getPhoto());
				model.setAddVs(true);
				// Looks the model up by its id as a string; onSuccess is called only when the
				// model is already present, and onFailure otherwise.
				boolean isCarModelContrastExist = InfoSubsDBManager.getInstance(mContext).isCarModelContrastExist(model.getCarModelId()+"");
				if (isCarModelContrastExist) {
					callback.onSuccess(model, isCarModelContrastExist);
				}else{
					callback.onFailure();
				}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			model.setCarModelId(0L);
		}
		
	}

	/**
	 * Receives the result of addToCompare.
	 */
	public static interface DBCallback {

		public void onSuccess(SubscribeCarModel model);

		public void onFailure();
	}
	
	/**
	 * Receives the result of initCompare; onSuccess is only ever called with true as its flag.
	 */
	public static interface InitDBCallback {

		public void onSuccess(SubscribeCarModel model, boolean isCarModelContrastExist);

		public void onFailure();
	}
}

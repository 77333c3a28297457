/*
 * Builds a side-by-side parameter comparison for several car models, shown as a header row of
 * model columns over a list that the base class fills. Model ids arrive as one comma-separated
 * argument. The first request fetches up to three models together, and getNextData then fetches
 * any remaining ones one at a time, appending each to the shared mCarParams. addVs adds one more
 * model later, and the header buttons delete models or toggle their subscription. Header column
 * order follows the order of mCarParams' detail array, and the position lookups rely on this.
 */
package cn.com.drabevan.android.browser.module.carlib.carparams;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarParams;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.CarModelContrastResultActivity;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomHorizontalScrollView;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import java.util.ArrayList;

public class CarModelContrastResultFragment extends CarParamsBaseFragment {
	protected static final String TAG = CarModelContrastResultActivity.class.getSimpleName();
	/**
	 * Every requested model id, in the order passed in; it grows in addVs and shrinks when a
	 * header column is deleted.
	 */
	private ArrayList<String> vsIds;
	private LinearLayout layout;
	/**
	 * Set once every requested model has been fetched; until then the header delete buttons do
	 * nothing, so the id list that getNextData walks by index is not changed underneath it.
	 */
	private boolean hasLoadAllData;

	public static CarModelContrastResultFragment newInstance(String ids) {
		CarModelContrastResultFragment carModelContrastResultFragment = new CarModelContrastResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ids", ids);
		carModelContrastResultFragment.setArguments(bundle);
		return carModelContrastResultFragment;
	}

	/**
	 * Scrolls the parameter list so it starts at the first row of the given section.
	 */
	public void onParamsChangedEvent(int section) {
		listView.setSelection(adapter.getPositionForSection(section));
	}

	@Override
	void initUrl() {
		parseIds();
		// The url ends with an empty modelIds value, so later calls only need to append one or
		// more ids to it.
		url = HttpURLs.URL_CARMODEL_COMPARE_RESULT + "subscributedIds=" + getsubsIds() + "&modelIds=";
		Log.i(TAG, "Url = " + url);
	}

	private void parseIds() {
		vsIds = new ArrayList<>();
		// For example "11,22,33,44" gives four entries; no trimming or de-duplication is done.
		String[] idsStrings = ids.split(",");
		for (int i = 0;i < idsStrings.length;i++) {
			vsIds.add(idsStrings[i]);
		}
	}

	/**
	 * Joins at most the first three ids with commas and no trailing comma: [11,22,33,44] gives
	 * "11,22,33", [11,22] gives "11,22", and a null or empty list gives an empty string.
	 */
	private String getFirstIdString() {
		String firstIdString = "";
		if (vsIds != null && vsIds.size() > 0) {
			for (int i = 0;i < vsIds.size() && i < 3;i++) {
				if (i == vsIds.size() - 1 || i == 2) {
					firstIdString += vsIds.get(i);
				} else {
					firstIdString += vsIds.get(i) + ",";
				}
			}
		}
		return firstIdString;
	}

	@Override
	void getData() {
		OkHttpUtils.getGson(url + getFirstIdString(), true, new GsonHttpHandler<CarParams>(CarParams.class) {
			@Override public void onSuccess(CarParams response) {
				if (response == null || response.equals("")) {
					return;
				}
				mCarParams = response;
				allParams = CarParamsHelper.parseParams(response, false);
				// The column count is one more than the number of models returned, e.g. 4 for
				// three models.
				length = response.getDetailArray().size() + 1;

				// With more than three ids, the three already fetched are recorded so that
				// getNextData knows the index of the next id to fetch; otherwise the first
				// response already holds every model.
				if (vsIds.size() > 3) {
					curModelIdsList = new ArrayList<>();
					curModelIdsList.add(vsIds.get(0));
					curModelIdsList.add(vsIds.get(1));
					curModelIdsList.add(vsIds.get(2));

					getNextData();
				} else {
					hasLoadAllData = true;
				}
				// Shows the first batch straight away, whether or not further models are still
				// being fetched.
				onGetParamsSuccess();
			}

			@Override public void onFailure(Exception exception) {
				mProgressBar.setVisibility(View.GONE);
				exceptionTV.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Adds a model to an already shown comparison. Its id is appended to vsIds before the request;
	 * on success its single detail entry is appended and all parameters are re-parsed, so the list
	 * shows every parameter again rather than only the differing ones.
	 */
	public void addVs(String modelId) {
		vsIds.add(modelId);
		String nextUrl = url + modelId;
		Logs.i(TAG, nextUrl);
		OkHttpUtils.getGson(nextUrl, true, new GsonHttpHandler<CarParams>(CarParams.class) {
			@Override public void onSuccess(CarParams response) {
				if (response == null || response.equals("")) {
					return;
				}
				// curModelIdsList is only extended when it exists, and getData creates it only
				// when more than three ids were given.
				if (curModelIdsList != null) {
					curModelIdsList.add(modelId);
				}
				mCarParams.getDetailArray().add(response.getDetailArray().get(0));
				allParams = CarParamsHelper.parseParams(mCarParams, false);
				length = mCarParams.getDetailArray().size() + 1;
				onGetParamsSuccess();
			}

			@Override public void onFailure(Exception exception) {
				mProgressBar.setVisibility(View.GONE);
				exceptionTV.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Fetches vsIds in order, one request at a time, starting at the index equal to how many
	 * models are already loaded. With five ids, the first batch loads three, this call fetches
	 * index 3, then index 4, and then it finishes.
	 */
	private void getNextData() {
		final String curModelId = vsIds.get(curModelIdsList.size());
		String nextUrl = url + curModelId;
		Logs.i(TAG, nextUrl);
		OkHttpUtils.getGson(nextUrl, true, new GsonHttpHandler<CarParams>(CarParams.class) {
			@Override public void onSuccess(CarParams response) {
				if (response == null || response.equals("")) {
					return;
				}
				mCarParams.getDetailArray().add(response.getDetailArray().get(0));
				curModelIdsList.add(curModelId);
				// Each success triggers the next request, so models are appended in the same order
				// as vsIds, and the header and list are rebuilt only after the last one arrives.
				if (curModelIdsList.size() < vsIds.size()) {
					getNextData();
				} else {
					// Keeps the current view mode: if the list was showing all parameters it keeps
					// doing so, otherwise the differing-only set is recomputed over the full model
					// list.
					if (params.equals(allParams)) {
						allParams = CarParamsHelper.parseParams(mCarParams, false);
						params = allParams;
					} else {
						allParams = CarParamsHelper.parseParams(mCarParams, false);
						differentParams = CarParamsHelper.parseDifferentParams(allParams);
						params = differentParams;
					}

					length = mCarParams.getDetailArray().size() + 1;
					initTableTitle();
					adapter.notifyDataChanged(params, length);
					hasLoadAllData = true;
				}
			}

			@Override public void onFailure(Exception exception) {
				mProgressBar.setVisibility(View.GONE);
				exceptionTV.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	void initTableTitle() {
		tableTitleLayout.setVisibility(View.VISIBLE);
		tableTitleScrollView.removeAllViews();
		// Horizontal scrolling of the header is forwarded to the adapter so that the list columns
		// can follow it.
		tableTitleScrollView.setOnScrollChangedListener(new CustomHorizontalScrollView.OnScrollChangedListener() {
			@Override public void onScrollChanged(int l, int t, int oldl, int oldt) {
				adapter.notifyOnscrollChanged(l, t, oldl, oldt);
			}
		});
		layout = new LinearLayout(mActivity);

		// 动态添加表头列
		for (int i = 0;i < length - 1;i++) {
			// Builds one column per model, length - 1 in all, in detail-array order, so a header
			// child's index equals the model's position; notifyTableTitleDataChanged and
			// deleteTableTitleCarModel rely on this.
			RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.carparams_tabletitle_item, null);
			TextView c_c_carmodelname_tv = (TextView) itemView.findViewById(R.id.carparams_tabletitle_carmodelname);
			final TextView c_c_subscribe_tv = (TextView) itemView.findViewById(R.id.carparams_tabletitle_subscribe_tv);
			final LinearLayout c_c_subscribe_btn = (LinearLayout) itemView.findViewById(R.id.carparams_tabletitle_subscribe_btn);
			final ImageView deleteCarModelBtn = (ImageView) itemView.findViewById(R.id.carParams_deleteCarModel_btn);
			c_c_carmodelname_tv.setText(mCarParams.getDetailArray().get(i).getModelName());
			// The label and a 15dp icon drawn to its left show whether the model is already
			// subscribed; the icon is skipped when mContext is null.
			boolean hasSubscributed = mCarParams.getDetailArray().get(i).isSubscributed();
			final String carModelIdString = mCarParams.getDetailArray().get(i).getModelId();
			if (hasSubscributed) {
				c_c_subscribe_tv.setText("已收藏");
				if (mContext != null) {
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.carparams_subscribe_delete);
					drawable.setBounds(0, 0, DisplayUtils.convertDIP2PX(mActivity, 15), DisplayUtils.convertDIP2PX(mActivity, 15));// 设置图片宽高
					c_c_subscribe_tv.setCompoundDrawables(drawable, null, null, null); // 画在左边
				}
			} else {
				c_c_subscribe_tv.setText("收藏");
				if (mContext != null) {
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.carparams_subscribe_add);
					drawable.setBounds(0, 0, DisplayUtils.convertDIP2PX(mActivity, 15), DisplayUtils.convertDIP2PX(mActivity, 15));// 设置图片宽高
					c_c_subscribe_tv.setCompoundDrawables(drawable, null, null, null); // 画在左边
				}
			}
			deleteCarModelBtn.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Deleting is ignored until every model has loaded, and the id is removed from
					// vsIds only after the base class has dropped the model's parameters.
					if (hasLoadAllData) {
						deleteCarModelParams(carModelIdString, false);
						vsIds.remove(carModelIdString);
					}
				}
			});
			c_c_subscribe_btn.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The position is looked up at click time rather than captured from the loop,
					// because deleting an earlier column shifts the later ones.
					int position = getPositionByCarModelId(carModelIdString);
					if (position >= 0) {
						if (mCarParams.getDetailArray().get(position).isSubscributed()) {
							deleteSubscribe(carModelIdString);
						} else {
							addSubscribe(carModelIdString, position);
						}
					}
				}
			});
			// Each column is a third of the screen width, so three columns fit across and any more
			// scroll horizontally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Env.screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.addView(itemView, params);
		}
		// A final column with an add button is always appended after the model columns; its click
		// casts the host to CarModelContrastResultActivity and asks it to add another model.
		LinearLayout addCarModelLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.carparams_contrast_addcarmodel_layout, null);
		LinearLayout c_c_subscribe_btn = (LinearLayout) addCarModelLayout.findViewById(R.id.carparams_tabletitle_subscribe_btn);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Env.screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(addCarModelLayout, params);
		c_c_subscribe_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				((CarModelContrastResultActivity) mActivity).addVs();
			}
		});
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		tableTitleScrollView.addView(layout, layoutParams);
	}

	/**
	 * *************************************************************************
	 * 
	 * 方法说明：更新表头收藏状态
	 * 
	 **************************************************************************
	 */
	@Override
	void notifyTableTitleDataChanged(boolean isSubscribe, String carModelId) {
		// Header children are in detail-array order, so the same index addresses both the column
		// view and the model entry. An unknown id, or a header not yet built, leaves everything
		// unchanged.
		int position = getPositionByCarModelId(carModelId);// 在表头的位置
		if (layout != null && position >= 0) {
			TextView c_c_subscribe_tv = (TextView) layout.getChildAt(position).findViewById(R.id.carparams_tabletitle_subscribe_tv);

			if (isSubscribe) {
				// The model entry's flag is updated as well, so the next click on its button
				// correctly chooses between removing and adding the subscription.
				mCarParams.getDetailArray().get(position).setSubscributed(true);
				c_c_subscribe_tv.setText("已收藏");
				if (mContext != null) {
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.carparams_subscribe_delete);
					drawable.setBounds(0, 0, DisplayUtils.convertDIP2PX(mActivity, 15), DisplayUtils.convertDIP2PX(mActivity, 15));// 设置图片宽高
					c_c_subscribe_tv.setCompoundDrawables(drawable, null, null, null); // 画在左边
				}
			} else {
				mCarParams.getDetailArray().get(position).setSubscributed(false);
				c_c_subscribe_tv.setText("收藏");
				if (mContext != null) {
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.carparams_subscribe_add);
					drawable.setBounds(0, 0, DisplayUtils.convertDIP2PX(mActivity, 15), DisplayUtils.convertDIP2PX(mActivity, 15));// 设置图片宽高
					c_c_subscribe_tv.setCompoundDrawables(drawable, null, null, null); // 画在左边
				}
			}
		}
	}

	/**
	 * *************************************************************************
	 * 
	 * 方法说明：取消车型对比选中并删除表头列
	 * 
	 **************************************************************************
	 */
	@Override
	void deleteTableTitleCarModel(int oldPosition, String carModelId) {
		// The model's compare selection is cleared in the database even when no column is removed.
		InfoSubsDBManager.getInstance(mActivity.getApplicationContext()).updateCarModeConstrastSelected(carModelId, false);
		// A negative position means the model has no column, so only the database is updated.
		if (oldPosition >= 0) {
			layout.removeViewAt(oldPosition);
		}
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
	protected String setRequestTag() {
		return TAG;
	}
}

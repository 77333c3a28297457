/*
 * Base fragment for the car-parameter comparison table. Subclasses supply the URL, the loading,
 * the table title and the title edits, while this class owns the list, the all/different toggle
 * and changes to subscriptions. onCreate reads "ids" and builds the URL. onCreateView inflates the
 * view once, finds its views and starts loading, and onGetParamsSuccess then shows allParams. Each
 * switch of params, whether to the full table, to differing rows only or after a column is
 * deleted, goes through notifyDataSetChanged. That method builds a fresh CarParamsAdapter and
 * passes the section list and current group to a CarParamsInterface host. Which mode is showing is
 * known only from the map that params equals.
 */
package cn.com.drabevan.android.browser.module.carlib.carparams;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarParams;
import cn.com.drabevan.android.browser.bean.ModelBean;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.carparams.CarParamsHelper.Row;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.CustomHorizontalScrollView;
import cn.com.drabevan.android.browser.widget.ItemHorizonScrollListView;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 二维表格基类
 */
public abstract class CarParamsBaseFragment extends BaseFragment implements
		View.OnClickListener {
	protected static final String TAG = CarParamsBaseFragment.class
			.getSimpleName();
	protected View view;
	protected ItemHorizonScrollListView listView;
	protected Context mContext;
	protected Activity mActivity;
	protected ProgressBar mProgressBar = null;
	protected CarParamsAdapter adapter;
	/**
	 * Every row grouped by section title, parsed from mCarParams.
	 */
	protected LinkedHashMap<String, List<Row>> allParams;
	/**
	 * Rows derived from allParams by parseDifferentParams; they are recomputed each time the
	 * different mode is chosen.
	 */
	protected LinkedHashMap<String, List<Row>> differentParams;
	/**
	 * The map currently displayed, which is either allParams or differentParams; onClick and
	 * deleteCarModelParams tell the mode by comparing against them.
	 */
	protected LinkedHashMap<String, List<Row>> params;
	protected TextView showAll, showDifferent;
	protected LinearLayout paramsShowAllLayout, paramsShowDifferentLayout;
	protected ImageView toastImageView, leftScrollButton, rightScrollButton;
	protected CustomException exceptionTV;
	protected LinearLayout tableTitleLayout;
	protected CustomHorizontalScrollView tableTitleScrollView;
	/**
	 * The hint image fades in only once per fragment instance, on the first load that returns
	 * data.
	 */
	private boolean needShowToast = true;
	/**
	 * Last section passed to the host, so that repeated reports of the same section are skipped.
	 */
	private int curSection;
	/**
	 * Index in mCarParams' detail array of the column removed last; it is passed to
	 * deleteTableTitleCarModel.
	 */
	protected int deleteCarmodelPosition;
	/**
	 * Column count; it sets the number of cells per row, and the scroll buttons show only when it
	 * exceeds 2.
	 */
	protected int length;
	protected String url;
	protected String ids;
	protected ArrayList<String> curModelIdsList;
	protected CarParams mCarParams;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity is declared as Activity, but this cast throws ClassCastException if the host
		// is not a FragmentActivity.
		this.mActivity = (FragmentActivity) activity;
		this.mContext = activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			ids = bundle.getString("ids");
		}
		// initUrl runs after ids is read, so the URL reflects the arguments.
		initUrl();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Returns null when there is no container. The view is built and loaded only once and then
		// reused, so recreating the view does not fetch again.
		if (container != null) {
			if (this.view == null) {
				this.view = inflater.inflate(R.layout.carseries_params_fragment, null);
				findView();
				getParams();
			}
			view = this.view;
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the hint was left visible but has already been shown, it is hidden on resume.
		if (toastImageView.getVisibility() == View.VISIBLE) {
			if (!needShowToast) {
				toastImageView.setVisibility(View.GONE);
			}
		}
	}
	
	public void reloadData(String ids) {
		this.ids = ids;
		// Writing ids into the arguments means a later onCreate sees the new ids; data is fetched
		// here only if the view exists, otherwise onCreateView fetches it.
		Bundle bundle = getArguments();
		if (bundle != null) {
			bundle.putString("ids", ids);
		}
		if (view != null) {
			initUrl();
			getParams();
		}
	}
	
	/**
	 * 获取参配数据
	 */
	protected void getParams() {
		// The spinner is shown before fetching; onGetParamsSuccess hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		getData();
	}

	protected void onGetParamsSuccess() {
		mProgressBar.setVisibility(View.GONE);
		exceptionTV.setVisibility(View.GONE);
		// With data, the exception view is set up as a tap-to-retry prompt but kept hidden; with
		// none, it shows a no-data message and is not clickable.
		if (allParams != null && allParams.size() > 0) {
			exceptionTV.setExcepitonHitTV("加载失败,点击尝试重新加载.");
			exceptionTV.setOnClickListener(this);
			exceptionTV.setVisibility(View.GONE);
		} else {
			exceptionTV.setExcepitonHitTV("暂无参配数据");
			exceptionTV.setOnClickListener(null);
			exceptionTV.setVisibility(View.VISIBLE);
		}
		if (needShowToast && allParams != null && allParams.size() > 0) {
			needShowToast = false;
			toastImageView.setVisibility(View.VISIBLE);
			// Fades from alpha 1 to 0 over 2000 ms; fillAfter keeps it transparent until the end
			// callback sets it to GONE.
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(2000);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					toastImageView.setVisibility(View.GONE);
				}
			});
			toastImageView.startAnimation(alphaAnimation);
		} else {
			toastImageView.setVisibility(View.GONE);
		}
		// The icons mark the full table as selected, because params is reset to allParams just
		// below.
		if (mContext != null) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.carparams_showmode_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			showAll.setCompoundDrawables(drawable, null, null, null);
			drawable = mContext.getResources().getDrawable(
					R.drawable.carparams_showmode_default);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			showDifferent.setCompoundDrawables(drawable, null, null, null);
		}
		// Every successful load returns to the full-table mode.
		params = allParams;
		initTableTitle();
		notifyDataSetChanged();
		// Registers the adapter that notifyDataSetChanged has just created as the list's scroll
		// listener.
		listView.setOnScrollListener(adapter);
	}
	
	/**
	 * 设置详细参数header
	 */
	abstract void initTableTitle();

	/**
	 * 获取参配数据
	 */
	abstract void getData();

	/**
	 * 初始化url
	 */
	abstract void initUrl();

	/**
	 * 通过车型id获取CarModelParams在mCarParams中的位置
	 */
	protected int getPositionByCarModelId(String carModelId) {
		// Returns -1 when no column has this id; mCarParams must not be null.
		int position = -1;
		for (int i = 0; i < mCarParams.getDetailArray().size(); i++) {
			if (mCarParams.getDetailArray().get(i).getModelId().equals(carModelId)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * 删掉某车型对应的列
	 */
	protected  void deleteCarModelParams(String carModelId, boolean addEmptyList) {
		if (mCarParams != null) {
			// Removes only the first matching column and decrements length once; when nothing
			// matches, length is unchanged and deleteCarmodelPosition keeps its previous value.
			for (int i = 0; i < mCarParams.getDetailArray().size(); i++) {
				if (mCarParams.getDetailArray().get(i).getModelId().equals(carModelId)) {
					mCarParams.getDetailArray().remove(i);
					deleteCarmodelPosition = i;
					length -- ;
					break;
				}
			}
			// The mode is kept by reparsing. LinkedHashMap.equals compares contents, so when every
			// row differs the different map equals the full one and is handled as the full mode.
			if (params.equals(allParams)) {
				allParams = CarParamsHelper.parseParams(mCarParams, addEmptyList);
				params = allParams;
			} else {
				allParams = CarParamsHelper.parseParams(mCarParams, addEmptyList);
				differentParams = CarParamsHelper.parseDifferentParams(allParams);
				params = differentParams;
			}
			notifyDataSetChanged();
			deleteTableTitleCarModel(deleteCarmodelPosition, carModelId);
		}
	}
	
	/**
	 * 删掉标题中的某列
	 */
	abstract void deleteTableTitleCarModel(int deleteCarmodelPosition, String modelId);
	
	/**
	 * 获取本地订阅车型id
	 */
	protected String getsubsIds() {
		// Reads the subscribed model ids from the local database.
		String id = InfoSubsDBManager.getInstance(mActivity
				.getApplicationContext()).getSubCarModelIds();
		return id;
	}

	private void findView() {
		listView = (ItemHorizonScrollListView) view
				.findViewById(R.id.pinnedheader_listview);
		listView.setPinnedHeaderView(mActivity.getLayoutInflater().inflate(
				R.layout.carparams_pinnedheaderlistview_header_layout, listView,
				false));
		tableTitleLayout = (LinearLayout) view.findViewById(R.id.carserise_params_title_layout);
		tableTitleScrollView = (CustomHorizontalScrollView) view.findViewById(R.id.carserise_params_content_sv_title);
		
		// Touches on the list are replayed on the title scroller so that the headers scroll with
		// the rows; any exception from that is only printed.
		listView.setHorizontalScrollListener(new ItemHorizonScrollListView.HorizontalScrollListener() {
			

			@Override
			public void onTouchEvent(MotionEvent event) {
				if (tableTitleScrollView != null && tableTitleScrollView.getChildCount() > 0) {
					try {
						tableTitleScrollView.onTouchEvent(event);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		toastImageView = (ImageView) view.findViewById(R.id.carparams_toast);
		exceptionTV = (CustomException) view.findViewById(R.id.exception_view);
		exceptionTV.setExcepitonHitTV(getResources().getString(
				R.string.hit_reload));
		mProgressBar = (ProgressBar) view.findViewById(R.id.app_progressbar);
		leftScrollButton = (ImageView) view.findViewById(R.id.carparams_leftscroll_btn);
		rightScrollButton = (ImageView) view.findViewById(R.id.carparams_rightscroll_btn);
		showAll = (TextView) view.findViewById(R.id.carparams_tabletitle_showall);
		showDifferent = (TextView) view.findViewById(R.id.carparams_tabletitle_showdifferent);
		paramsShowAllLayout = (LinearLayout) view.findViewById(R.id.carparams_tabletitle_showall_layout);
		paramsShowDifferentLayout = (LinearLayout) view.findViewById(R.id.carparams_tabletitle_showdifferent_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Uses the same width formula as the adapter's label cell, so the toggle buttons line up
		// with the label column.
		params.width =  Env.screenWidth / 3
				- DisplayUtils.convertDIP2PX(mActivity, 1)
				+ Env.screenWidth % 3;
		params.weight = 1;
		paramsShowAllLayout.setLayoutParams(params);
		paramsShowDifferentLayout.setLayoutParams(params);
		paramsShowAllLayout.setOnClickListener(this);
		paramsShowDifferentLayout.setOnClickListener(this);
		exceptionTV.setOnClickListener(this);
		leftScrollButton.setOnClickListener(this);
		rightScrollButton.setOnClickListener(this);
	}

	private void notifyDataSetChanged() {
		// The label and two value cells fill one screen width, so scroll buttons are needed only
		// beyond two columns.
		if (length > 2) {
			leftScrollButton.setVisibility(View.VISIBLE);
			rightScrollButton.setVisibility(View.VISIBLE);
		} else {
			leftScrollButton.setVisibility(View.GONE);
			rightScrollButton.setVisibility(View.GONE);
		}
		// A new adapter is built on each call, so the row strips start unscrolled; the title is
		// reset to 0 at the end to match.
		adapter = new CarParamsAdapter(mActivity, params, length);
		listView.setAdapter(adapter);
		if (mActivity instanceof CarParamsInterface) {
			((CarParamsInterface) mActivity).setModelParamGuide(adapter
					.getSectionsList());
		}
		adapter.setOnSelectChangedListener(new CarParamsAdapter.OnSelectChangedListener() {

			@Override
			public void changed(final int section) {//标题改变
				// Only a change of section is forwarded, posted through a Handler on the current
				// looper so the host is called after this call returns.
				if (section != curSection) {
					curSection = section;
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							if (mActivity instanceof CarParamsInterface) {
								((CarParamsInterface) mActivity).onGroupChanged(section);
							}
						}
					});
				}
			}
		});
		// A new adapter starts at the top, so the host is told group 0.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (mActivity instanceof CarParamsInterface) {
					((CarParamsInterface) mActivity).onGroupChanged(0);
				}
			}
		});
		tableTitleScrollView.scrollTo(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exception_view:
			getParams();
			break;
		case R.id.carparams_tabletitle_showall_layout:
			// Switches to the full table only when the differing rows are currently shown.
			if (params != null && differentParams != null
					&& params.equals(differentParams) && allParams != null) {
				params = allParams;
				notifyDataSetChanged();
				if (mContext != null) {
					Drawable drawable = mContext.getResources().getDrawable(
							R.drawable.carparams_showmode_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					showAll.setCompoundDrawables(drawable, null, null, null);
					drawable = mContext.getResources().getDrawable(
							R.drawable.carparams_showmode_default);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					showDifferent.setCompoundDrawables(drawable, null, null,
							null);
				}
			}
			break;
		case R.id.carparams_tabletitle_showdifferent_layout:
			// Differing rows are recomputed from allParams on each switch, so they follow any
			// columns deleted since the last switch.
			if (params != null && allParams != null && params.equals(allParams)) {
				differentParams = CarParamsHelper.parseDifferentParams(allParams);
				params = differentParams;
				notifyDataSetChanged();
				if (mContext != null) {
					Drawable drawable = mContext.getResources().getDrawable(
							R.drawable.carparams_showmode_select);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					showDifferent.setCompoundDrawables(drawable, null, null,
							null);
					drawable = mContext.getResources().getDrawable(
							R.drawable.carparams_showmode_default);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					showAll.setCompoundDrawables(drawable, null, null, null);
				}
			}
			break;
		case R.id.carparams_leftscroll_btn:
			// Each button moves the title by one column width, a third of the screen.
			tableTitleScrollView.smoothScrollBy(-Env.screenWidth / 3, 0);
			break;
		case R.id.carparams_rightscroll_btn:
			tableTitleScrollView.smoothScrollBy(Env.screenWidth / 3, 0);
			break;
		}
	}

	/**
	 * 更新二维表的标题
	 */
	abstract void notifyTableTitleDataChanged(boolean isAdd, String carModelId);
	
	/**
	 * 添加订阅车型
	 */
	protected void addSubscribe(String carmodelId, final int position) {
		final SubscribeCarModel model = new SubscribeCarModel();
		// Long.valueOf throws NumberFormatException when carmodelId is not numeric.
		model.setCarModelId(Long.valueOf(carmodelId));
		// The model id fills the format string, and the current city's id is appended as areaId.
		final String url = String.format(HttpURLs.URL_MODEL_DETAIL, carmodelId) + "areaId="
				+ SelectedConfig.getCurCity(mActivity).getId();
		OkHttpUtils.getGson(url, true,
				new GsonHttpHandler<ModelBean>(ModelBean.class) {

					@Override
					public void onSuccess(ModelBean response) {
						// A fresh bean is filled from the response, and only the model id is taken
						// from the request.
						SubscribeCarModel bean = new SubscribeCarModel();
						bean.setCarModelId(model.getCarModelId());
						bean.setKind(response.getKind());
						bean.setPrice(response.getPrice());
						bean.setMinPrice(response.getMinPrice());
						bean.setLogo(response.getPhoto());
						bean.setTitle(response.getModelName());
						bean.setCarModelName(response.getModelName());
						try {
							// A series id that does not parse is logged, and the bean keeps its
							// default series id.
							bean.setCarSeriesId(Integer.valueOf(response
									.getSerialId()));
						} catch (Exception e) {
							Logs.e(TAG, "update model detail:" + e.toString());
							e.printStackTrace();
						}
						bean.setCarSeriesName(response.getSerialName());
						// Removes the series name and a following space from the model name; e.g.
						// model "Alpha 1.5T" with series "Alpha" gives "1.5T", replacing the title
						// set above.
						String title = response.getModelName().replace(
								response.getSerialName() + " ", "");
						bean.setTitle(title);
						// The section reads series/kind/manufacturer, joined by slashes.
						bean.setSection(response.getSerialName() + "/"
								+ response.getKind() + "/"
								+ response.getManufacturer());
						addToDB(bean);
						Logs.d(TAG, "订阅bean: " + bean);
					}

					@Override
					public void onFailure(Exception exception) {
						ToastUtils.show(mActivity,
								R.string.subs_failure_txt);
					}
				});
	}

	/**
	 * 删除订阅车型
	 */
	protected void deleteSubscribe(String carmodelId) {
		// The title columns are updated only when the database reports that the delete succeeded.
		boolean state = InfoSubsDBManager.getInstance(mActivity)
				.deleteSubCarModel(carmodelId);
		if (state) {
			notifyTableTitleDataChanged(false, carmodelId);
		}
	}

	/**
	 * 将订阅车型添加到数据库
	 */
	private void addToDB(SubscribeCarModel bean) {
		int code = 0;
		code = InfoSubsDBManager.getInstance(mActivity)
				.updateSubsCarModel(bean, 0, true);
		// Return codes 1 and 2 refresh the title with the added model; any other code leaves the
		// title unchanged.
		switch (code) {
		case 1:
		case 2:
			notifyTableTitleDataChanged(true, bean.getCarModelId() + "");
			break;
		default:
			break;
		}
	}
}

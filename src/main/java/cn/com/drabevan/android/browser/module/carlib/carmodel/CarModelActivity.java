/*
 * Car model detail screen that shows one model in five tabbed pages (summary, discount,
 * parameters, comments, dealers) inside a ViewPager. loadViewLayout reads the model and series ids
 * from the Intent. init builds the fragments and requests the model's details; whether that
 * request succeeds or fails, it then loads the series' model list into a drop-down popup under the
 * title. Picking a model there replaces the ids, reloads every fragment and fetches the details
 * again. Page changes go through mHandler, which restyles the right action button and sets
 * orientation; that button either opens city selection or toggles a sliding grid of parameter
 * groups.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.ModelBean;
import cn.com.drabevan.android.browser.bean.event.CarModelParamGuideEvent;
import cn.com.drabevan.android.browser.bean.event.CityChangedEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseDataAdapter;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.carlib.CarDealerListFragment;
import cn.com.drabevan.android.browser.module.carlib.carparams.CarModelParamsFragment;
import cn.com.drabevan.android.browser.module.carlib.carparams.CarParamsInterface;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesPageAdapter;
import cn.com.drabevan.android.browser.module.discount.DiscountFragment;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.FentaRaLocationService;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.pageindicator.TabPageIndicator;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:车型内页
 */
public class CarModelActivity extends BaseFragmentActivity implements View.OnClickListener, CarParamsInterface {
	private static final String TAG = CarModelActivity.class.getSimpleName();
	/**
	 * Source type passed to DiscountFragment both when it is created and whenever it is reloaded.
	 */
	public static final int modelFromType = 1000;
	/**
	 * Keys of the Intent extras read in loadViewLayout; CURRENT chooses the tab opened first, and
	 * IS_COMPARE is stored in mIsCompare.
	 */
	public static final String CARSERIES_ID = "carSeriesId";
	public static final String CARSERIES_NAME = "carSeriesName";
	public static final String CARMODEL_ID = "carModelId";
	public static final String CARMODEL_TITLE = "carModelTitle";
	public static final String IS_COMPARE = "isCompare";
	public static final String CURRENT = "current";
	public static final String CARMODEL_BRANDID = "brandId";
	private String mCarSeriesId = "";
	private String mCarSeriesName = "";
	private String mCarModelId = "";
	private String mCarModelName = "";
	private String mModelPhotoUrl = "";
	private int mIsCompare = 0;
	private ArrayList<Fragment> fragmentList = null;
	/**
	 * Order must match fragmentList in init, because tab indexes are hard-coded elsewhere: 0
	 * summary, 1 discount, 2 parameters, 3 comments, 4 dealers, in the page listener,
	 * refreshFragments, onClick and mHandler.
	 */
	private String[] indicatorTitle = { "综述", "优惠", "参配", "点评","经销商" };
	private TabPageIndicator mIndicator = null;
	private ViewPager mPager = null;
	private CarSeriesPageAdapter mPageAdapter = null;
	private SlidingLayer mSlidingLayer = null;
	private GridView mGridView = null;
	private ParamGridAdapter mModelParamAdapter = null;
	private TextView mTitleTV = null;
	private Button mTopLeftBtn = null;
	private Button mTopRightBtn = null;
	/**
	 * Selected tab index, kept by onPageSelected; onClick reads it to choose what the right button
	 * does.
	 */
	private int mCurIndex = 0;
	private PopupWindow mModelPop = null;
	/**
	 * Models of every section of the series, flattened into one list by initPopupDatas; popup row
	 * positions index straight into it.
	 */
	private ArrayList<CarModel.CarModelItem> modelList = new ArrayList<CarModel.CarModelItem>();
	/**
	 * Model currently shown; popup rows whose id equals its id are drawn in blue.
	 */
	private CarModel.CarModelItem curModelParam = new CarModel.CarModelItem();
	private ParamPopwindow paramPop = null;

	private Dialog dialog;

	private MyListViewAdapter mParamAdapter = null;
	private ProgressBar appProgressBar;
	/**
	 * Parameter group names supplied by the parameters fragment; curPosition is the index of the
	 * group whose name labels the right button.
	 */
	private List<String> paramsGuideStrings;
	private int curPosition;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_carmodel_layout);
		BusProvider.getEventBusInstance().register(this);
		Intent intent = getIntent();
		if (intent != null) {
			mCarSeriesId = intent.getStringExtra(CARSERIES_ID);
			mCarSeriesName = intent.getStringExtra(CARSERIES_NAME);
			mCarModelId = intent.getStringExtra(CARMODEL_ID);
			mCarModelName = intent.getStringExtra(CARMODEL_TITLE);
			// Missing extras fall back to 0 for both int values, so the activity opens on the
			// summary tab by default.
			mIsCompare = intent.getIntExtra(IS_COMPARE, 0);
			brandId = intent.getStringExtra(CARMODEL_BRANDID);
			mCurIndex = intent.getIntExtra(CURRENT, 0);

			// A null or non-numeric model id makes Integer.valueOf throw; the exception is only
			// printed, so the id stays unset while the title is still applied.
			try {
				curModelParam.setId(Integer.valueOf(mCarModelId));
			} catch (Exception e) {
				e.printStackTrace();
			}
			curModelParam.setTitle(mCarModelName);

		}

	}

	@Override
	protected void findViewById() {
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps one page on each side of the current one alive when swiping.
		mPager.setOffscreenPageLimit(1);
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getActionLeftIV().setText("返回");
		mTitleTV = (TextView) findViewById(R.id.titleTV);
		mTitleTV.setMaxEms(6);
		mTitleTV.setSingleLine();
		mTitleTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// Both branches show the down arrow; only clickability differs, because the model popup
		// needs a series id (onClick checks this as well).
		if (!TextUtils.isEmpty(mCarSeriesId)) {
			Drawable imgDrawable = getResources().getDrawable(R.drawable.app_arrow_down_icon);
			imgDrawable.setBounds(0,0,imgDrawable.getMinimumWidth(),imgDrawable.getMinimumHeight());
			mTitleTV.setCompoundDrawables(null, null, imgDrawable, null);
			mTitleTV.setClickable(true);
		} else {
			Drawable imgDrawable = getResources().getDrawable(R.drawable.app_arrow_down_icon);
			imgDrawable.setBounds(0,0,imgDrawable.getMinimumWidth(),imgDrawable.getMinimumHeight());
			mTitleTV.setCompoundDrawables(null, null, imgDrawable, null);
			mTitleTV.setClickable(false);
		}
		mTopLeftBtn = (Button) findViewById(R.id.actionLeftIV);
		mTopRightBtn = (Button) findViewById(R.id.actionRightIV);
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
		mSlidingLayer.setStickTo(-1);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
		// Anchors the sliding layer to the right edge and offsets it 70 dp from the left.
		rlp.setMargins(DisplayUtils.convertDIP2PX(getApplicationContext(), 70), 0, 0, 0);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSlidingLayer.setLayoutParams(rlp);

		mTopLeftBtn.setVisibility(View.VISIBLE);
		mTopRightBtn.setVisibility(View.VISIBLE);
		mTopRightBtn.setSingleLine();

 	}

	@Override
	protected void setListener() {
		mTitleTV.setOnClickListener(this);
		mTopLeftBtn.setOnClickListener(this);
		mTopRightBtn.setOnClickListener(this);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
					// The position is sent as the message code, so mHandler restyles the right
					// button for the new tab.
					mCurIndex = position;
					mHandler.sendEmptyMessage(position);
					switch (position) {
					case 0:                      //综述
						// Counter 103 records a summary view, using the fragment's URL plus the
						// model id; counter 104 records a discount view, using the fragment's
						// count URL.
						CountUtils.incCounterAsyn(getApplicationContext(), 103, ((CarModelSummarizeFragment)fragmentList.get(0)).getUrl()+"&uuid="+mCarModelId);
						break;
					case 1:                       //优惠
						CountUtils.incCounterAsyn(getApplicationContext(), 104, ((DiscountFragment)fragmentList.get(1)).getCountUrl(CarModelActivity.this));
						break;
					case 2:                       //参配
						break;
					case 3:                       //点评
						break;
					default:
						break;
					}
				
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	@Override
	protected void init() {
		// Message 0 gives the right button its city style before any page has been selected.
		mHandler.sendEmptyMessage(0);
		// The popup and its adapter must exist before updataModelDetail runs, because its callback
		// calls initPopupDatas, which uses mParamAdapter and appProgressBar.
		initPopupWindow();
		// The location callback reads fragmentList, which is filled in the lines that follow.
		location();
		mTitleTV.setText(mCarModelName);
		fragmentList = new ArrayList<Fragment>();
		// Fragment order here fixes the hard-coded indexes used by the casts in the rest of the
		// class.
		fragmentList.add(CarModelSummarizeFragment.newInstance(mCarSeriesId, mCarSeriesName, mCarModelId, mCarModelName));
		fragmentList.add(DiscountFragment.newInstance(modelFromType, mCarSeriesId, mCarModelId, mModelPhotoUrl, 1));
		fragmentList.add(CarModelParamsFragment.newInstance(mCarModelId));
		fragmentList.add(CarModelCommentFragment.newInstance(mCarSeriesId, mCarModelId, mCarModelName));
		fragmentList.add(CarDealerListFragment.newInstance(false,mCarModelId));
		mPageAdapter = new CarSeriesPageAdapter(this, getSupportFragmentManager(), fragmentList, indicatorTitle);
		// The detail callback reads fragmentList.get(1), so the list is filled before the request
		// starts.
		updataModelDetail();
		mPager.setAdapter(mPageAdapter);
		mIndicator.setViewPager(mPager);

		mGridView = (GridView) findViewById(R.id.gridview);
		mModelParamAdapter = new ParamGridAdapter(getApplicationContext());
		mGridView.setAdapter(mModelParamAdapter);
		mGridView.setOnItemClickListener(paramLayerItemListener);
		// Jumps without animation to the tab given by the CURRENT extra.
		setViewPageCurrrent(mCurIndex);
 	}

	@Override
	public void setModelParamGuide(List<String> data) {
		paramsGuideStrings = data;
		mModelParamAdapter.resetData(data);
		mModelParamAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGroupChanged(int curPosition) {
		// Acts only while the parameters tab (index 2) is showing. The label falls back to the
		// default text when the index is out of range; for example, with 3 names and curPosition 5
		// it shows param_guide_txt. curPosition is kept so the handler's case 2 restores the same
		// label when the user returns to this tab.
		if (mPager.getCurrentItem() == 2) {

			mTopRightBtn.setCompoundDrawables(null, null, null, null);
			if (paramsGuideStrings != null && paramsGuideStrings.size() > 0) {
				if(paramsGuideStrings.size()>curPosition){
					mTopRightBtn.setText(paramsGuideStrings.get(curPosition));
				}else{
					mTopRightBtn.setText(R.string.param_guide_txt);
				}
			} else {
				mTopRightBtn.setText(R.string.param_guide_txt);
			}
			this.curPosition=curPosition;
			mModelParamAdapter.setCurPosition(this.curPosition);
			mModelParamAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置标题
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		mTitleTV.setText(title);
	}

	AdapterView.OnItemClickListener paramLayerItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mModelParamAdapter != null) {
				// Posts the clicked grid position on the event bus as a CarModelParamGuideEvent,
				// then closes the layer.
				BusProvider.getEventBusInstance().post(new CarModelParamGuideEvent(position));
			}
			mSlidingLayer.closeLayer(true);
		}
	};

	private String brandId;


	private void initPopupDatas() {
		// The series id is formatted into the URL, so this list depends on mCarSeriesId at the
		// moment of the call.
		String url = String.format(HttpURLs.car_model_list, mCarSeriesId);
		Logs.d(TAG, "initParamsData url: " + url);
		OkHttpUtils.getGson(url,true,new GsonHttpHandler<CarModel>(CarModel.class) {
			@Override
			public void onSuccess(CarModel response) {
				// Posting to the bar's view runs the visibility change on the UI thread.
				appProgressBar.post(new Runnable() {
					@Override
					public void run() {
						appProgressBar.setVisibility(View.GONE);
					}
				});
				// The list object is reused because the adapter and getView both read it. For
				// example, sections holding 3 and 2 models give 5 rows, with positions 0 to 4
				// running across the sections.
				if (modelList != null)
					modelList.clear();
				else
					modelList = new ArrayList<CarModel.CarModelItem>();

				List<CarModel.CarModelSection> carModelSections = response.getSections();
				if (carModelSections != null) {
					int len = carModelSections.size();
					for (int i = 0; i < len; i++) {
						List<CarModel.CarModelItem> models = carModelSections.get(i).getData();
						modelList.addAll(models);
					}
				}
				mParamAdapter.resetData(modelList);
				mParamAdapter.notifyDataSetChanged();
				Logs.d(TAG, "modelList: " + String.valueOf(modelList));
			}
			@Override
			public void onFailure(Exception exception) {
				appProgressBar.post(new Runnable() {
					@Override
					public void run() {
						appProgressBar.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	private void updataModelDetail() {
		// The formatted model URL has the current city's id appended directly as areaId.
		String url = String.format(HttpURLs.URL_MODEL_DETAIL, mCarModelId) + "areaId=" + SelectedConfig.getCurCity(this).getId();
		OkHttpUtils.getGson(url,true,new GsonHttpHandler<ModelBean>(ModelBean.class) {
			@Override
			public void onSuccess(ModelBean response) {
				// Series id, name and photo are replaced with the server's values before
				// initPopupDatas, so the popup lists the server's series for this model.
				mCarSeriesId = response.getSerialId();
				mCarSeriesName = response.getSerialName();
				mModelPhotoUrl = response.getPhoto();
				setTitle(response.getShortName());
				DiscountFragment frag=(DiscountFragment) fragmentList.get(1);
				Logs.d(TAG,"frag: "+frag);
				initPopupDatas();
			}

			@Override
			public void onFailure(Exception exception) {
				// The model list is still requested on failure, using whatever series id is
				// already known.
				initPopupDatas();

			}
		});
	}


	private void initPopupWindow() {

		// A new adapter is made on every call, but the popup is built only once; the list view
		// keeps the adapter it was given then.
		mParamAdapter = new MyListViewAdapter(getApplicationContext());
		if (mModelPop == null) {

			View view = this.getLayoutInflater().inflate(R.layout.price_show_layout, null);
			appProgressBar = (ProgressBar) view.findViewById(R.id.app_progressbar);
			ListView listView = (ListView) view.findViewById(R.id.popupwindow_listview);
			if (Env.isNightMode) {
			}
			View backgroundView = view.findViewById(R.id.gray_backgroud);
			try {
				listView.setAdapter(mParamAdapter);
				mParamAdapter.notifyDataSetChanged();
				listView.setOnItemClickListener(mPopItemClickListener);

			} catch (Exception e) {

			}

			// Touching the gray area dismisses the popup; returning false leaves the touch
			// unconsumed.
			backgroundView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mModelPop != null) {
						mModelPop.dismiss();
					}
					return false;
				}
			});

			// Full width and content height; focusable and outside-touchable, so taps outside also
			// dismiss it. The black background at alpha 125 out of 255 is about half transparent.
			mModelPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mModelPop.setAnimationStyle(R.style.ChannelModeOutAndIn);
			mModelPop.setFocusable(true);
			mModelPop.setTouchable(true);
			mModelPop.setOutsideTouchable(true);
			mModelPop.setBackgroundDrawable(getResources().getDrawable(R.color.black));
			mModelPop.getBackground().setAlpha(125);
			mModelPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Every dismissal, whether by selection or by touch, restores the down arrow
					// that showParamPop changed to an up arrow.
					dismissPopAndResetCurParam2Default();
				}
			});
		}
	}

	AdapterView.OnItemClickListener mPopItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			try {

				// Switches to the chosen model: title, ids and highlight change, and all fragments
				// reload with the new ids. refreshFragments still uses the old series id until
				// updataModelDetail's response replaces it.
				curModelParam = modelList.get(position);
				mTitleTV.setText(curModelParam.getTitle());
				mCarModelId = "" + modelList.get(position).getId();
				mCarModelName = modelList.get(position).getTitle();

				mParamAdapter.notifyDataSetChanged();
				refreshFragments();
				updataModelDetail();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Records a view of the current tab for the newly chosen model, as onPageSelected
			// does.
			if(mPager.getCurrentItem()==0) {                     //综述
				CountUtils.incCounterAsyn(getApplicationContext(), 103, ((CarModelSummarizeFragment)fragmentList.get(0)).getUrl()+"&uuid="+mCarModelId);
			}else if(mPager.getCurrentItem()==1) {               //优惠
				CountUtils.incCounterAsyn(getApplicationContext(), 104, ((DiscountFragment)fragmentList.get(1)).getCountUrl(CarModelActivity.this));
			}

			mModelPop.dismiss();
		}
	};

	private class MyListViewAdapter extends BaseDataAdapter<CarModel.CarModelItem> {

		public MyListViewAdapter(Context mCtx) {
			super(mCtx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.car_photo_listview_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.car_photo_listview_item_title);
				convertView.setBackgroundResource(R.drawable.car_listview_item_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarModel.CarModelItem item = modelList.get(position);
			// Blue marks the row whose id matches curModelParam; every other row is black.
			if (curModelParam.getId() == item.getId()) {
				holder.title.setTextColor(getResources().getColor(R.color.blue));
			} else {
				holder.title.setTextColor(getResources().getColor(R.color.black));
			}
			if (null != item) {
				holder.title.setText(item.getTitle());
			}

			return convertView;
		}

		private final class ViewHolder {

			private TextView title;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page to the Mofang library under the name "车型页".
		Mofang.onResume(this, "车型页");
		// Counts a view on every resume. The summary count uses pieceUrl, which builds a URL when
		// the fragment has none yet.
		if (mPager.getCurrentItem()==0) {          //综述
			CountUtils.incCounterAsyn(getApplicationContext(), 103, pieceUrl()+"&uuid="+mCarModelId);
		}else if (mPager.getCurrentItem()==1) {           //优惠
			CountUtils.incCounterAsyn(getApplicationContext(), 104, ((DiscountFragment)fragmentList.get(1)).getCountUrl(CarModelActivity.this));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the bus that loadViewLayout registered with, which stops the
		// CityChangedEvent callbacks.
		BusProvider.getEventBusInstance().unregister(this);
	}

	/**
	 * Only puts back the title's down arrow; failures are printed and ignored.
	 */
	protected void dismissPopAndResetCurParam2Default() {
		try {
			Drawable imgDrawable = getResources().getDrawable(R.drawable.app_arrow_down_icon);
			imgDrawable.setBounds(0,0,imgDrawable.getMinimumWidth(),imgDrawable.getMinimumHeight());
			mTitleTV.setCompoundDrawables(null, null, imgDrawable, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All five fragments are reloaded in tab order. A single try means an exception in one stops
	 * the reload of the fragments after it.
	 */
	protected void refreshFragments() {

		try {
			CarModelSummarizeFragment f = (CarModelSummarizeFragment) fragmentList.get(0);
			f.reloadData(mCarSeriesId, mCarModelId, mCarModelName);
			DiscountFragment frag = (DiscountFragment) fragmentList.get(1);
			frag.reloadData(modelFromType, mCarSeriesId, mCarModelId);
			CarModelParamsFragment fr = (CarModelParamsFragment) fragmentList.get(2);
			fr.reloadData(mCarModelId);
			CarModelCommentFragment fra = (CarModelCommentFragment) fragmentList.get(3);
			fra.reloadData(mCarSeriesId, mCarModelId, mCarModelName);
			CarDealerListFragment carDealerListFragment = (CarDealerListFragment) fragmentList.get(4);
			carDealerListFragment.reloadData(false,mCarModelId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void location() {
		FentaRaLocationService.startLocation(getApplicationContext(), new FentaRaLocationService.LocationSuccessListener() {

			@Override
			public void onLocationResult(FentaRaLocationService.LocationResult result) {
				// A null result tells the summary fragment that location failed. A result with a
				// city gives the fragment the coordinates as floats. A result without a city is
				// ignored.
				if (result != null) {
					String cityName = result.getCity();
					if (cityName != null) {
						if (cityName.contains("市")) {
							cityName = cityName.split("市")[0];
						}
						CarModelSummarizeFragment f = (CarModelSummarizeFragment) fragmentList.get(0);
						f.getLocation((float) result.getLatitude(), (float) result.getLngitude());
					}
				} else {
					((CarModelSummarizeFragment) fragmentList.get(0)).failLcation();
				}

			}

		});
	}

	/**
	 * When the selected city changes, every fragment is reloaded with the current ids.
	 */
	public void onEvent(CityChangedEvent event) {
		Log.i("wjdlike", "onEvent回调");
		refreshFragments();
	}

	private void showParamPop(View layout) {

		// Flips the title arrow up while the popup hangs below the action bar.
		Drawable imgDrawable = getResources().getDrawable(R.drawable.app_arrow_up_icon);
		imgDrawable.setBounds(0,0,imgDrawable.getMinimumWidth(),imgDrawable.getMinimumHeight());
		mTitleTV.setCompoundDrawables(null, null, imgDrawable, null);
		mModelPop.showAsDropDown(layout, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleTV:

			// The model popup opens only when a series id is known.
			if (!TextUtils.isEmpty(mCarSeriesId)) {
				showParamPop(actionBar);
			}
			break;
		case R.id.actionLeftIV:
			finish();
			break;
		case R.id.actionRightIV:
			Logs.d(TAG, "click right " + mCurIndex);
			// Tabs 0, 1 and 4 open city selection, tab 2 opens or closes the parameter grid, and
			// tab 3 does nothing (mHandler hides the button there).
			if (mCurIndex == 0 || mCurIndex == 1 || mCurIndex == 4) {
				IntentUtils.startActivity(CarModelActivity.this, CityLocationActivity.class, null);
			} else if (mCurIndex == 2) {
				if (mSlidingLayer.isOpened()) {
					mSlidingLayer.closeLayer(true);
				} else {
					mSlidingLayer.openLayer(true);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("ImageLoaderTabActionBar", "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode);
		// Result code 20 shows a confirmation dialog. The dialog is kept in a field so its button
		// listener can dismiss it.
		if (resultCode == 20) {
			dialog = DialogUtils.showSimpleDialog(this, 0, "砍价发送成功，可在‘我的-消息’中查看经销商回复",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			dialog.show();
		}
	}

	/**
	 * The null check matters only if this runs before findViewById has set mPager.
	 */
	private void setViewPageCurrrent(int current) {
		if (mPager != null) {
			mPager.setCurrentItem(current, false);
		}
	}

	/**
	 * Returns the summary fragment's URL if it has one. Otherwise it builds one from the model id,
	 * current city, the 1/0 compare and subscription flags, app version and coordinates, adding
	 * "&night" in night mode.
	 */
	public String pieceUrl() {                                      //综述
		String url;
		if (((CarModelSummarizeFragment)fragmentList.get(0)).getUrl()!= null) {
			url= ((CarModelSummarizeFragment)fragmentList.get(0)).getUrl();
		} else {
			url = HttpURLs.URL_CARMODEL_SUMMARIZE_15 + "modelId=" + mCarModelId + "&" + "areaId=" + SelectedConfig.getCurCity(this).getId() +
					"&isCompared=" + isCompared() + "&isSubscribed=" + hasSubscribed() + "&v=" + Env.versionName + "&lat=" + Env.lat + "&lng=" + Env.lng;

			if (Env.isNightMode) {
				url = url + "&night";
			}
		}
		return url;

	}

	private int hasSubscribed() {
		// Returns 1 if the model is stored as a subscription in the local database, otherwise 0.
		boolean hasSubed = InfoSubsDBManager.getInstance(this).isSubCarModelExist(mCarModelId);
		return hasSubed ? 1 : 0;
	}

	private int isCompared() {
		int code;
		// Returns 1 if the model is in the local comparison list, otherwise 0.
		boolean isCompared = InfoSubsDBManager.getInstance(this).isCarModelContrastExist(mCarModelId + "");
		if (isCompared) {
			code = 1;
		} else {
			code = 0;
		}
		return code;
	}
	
	/**
	 * The message code is the tab index. Any tab change first closes the parameter layer. Tabs 0,
	 * 1 and 4 lock portrait and show the city name with a location icon. Tab 2 allows user
	 * rotation and shows the group label. Tab 3 hides the button at once, without animation. Any
	 * other code fades the button out. For example, moving from tab 3 to tab 2 finds the button
	 * INVISIBLE and fades it back in.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mSlidingLayer.isOpened()){
				mSlidingLayer.closeLayer(true);
			}
			switch (msg.what) {
			case 0:
			case 1:
			case 4:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (mTopRightBtn.getVisibility() == View.INVISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.animation_alpha_in );
					mTopRightBtn.startAnimation(anim);
					mTopRightBtn.setVisibility(View.VISIBLE);
				}
				mTopRightBtn.setText(SelectedConfig.getCurCity(getApplicationContext()).getName());
				Drawable imgDrawable = getResources().getDrawable(R.drawable.location_button_black);
				imgDrawable.setBounds(0,0,imgDrawable.getMinimumWidth(),imgDrawable.getMinimumHeight());
				mTopRightBtn.setCompoundDrawables(imgDrawable, null, null, null);
				mTopRightBtn.setCompoundDrawablePadding(5);
 				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				if (mTopRightBtn.getVisibility() == View.INVISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.animation_alpha_in );
					mTopRightBtn.startAnimation(anim);
					mTopRightBtn.setVisibility(View.VISIBLE);
				}
				mTopRightBtn.setCompoundDrawables(null, null, null, null);
				if (paramsGuideStrings != null && paramsGuideStrings.size() > curPosition) {
					mTopRightBtn.setText(paramsGuideStrings.get(curPosition));
				}else{
					mTopRightBtn.setText(R.string.param_guide_txt);
				}
 				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mTopRightBtn.setVisibility(View.INVISIBLE);
				mTopRightBtn.setText("");
 				break;
				
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (mTopRightBtn.getVisibility() == View.VISIBLE) {
					Animation anima = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.animation_alpha_out);
					mTopRightBtn.startAnimation(anima);
					mTopRightBtn.setVisibility(View.INVISIBLE);
					mTopRightBtn.setText("");
				}
 				break;
			}
		};
	};
	


}

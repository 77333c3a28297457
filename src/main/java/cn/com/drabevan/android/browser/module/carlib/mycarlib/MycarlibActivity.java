/*
 * Hosts two ViewPager tabs, car models and car series, each a subscription fragment tied to a
 * TabPageIndicator. The right action button opens CarSelectorActivity in mode 1 or 2 depending on
 * the current tab. It is refused with a toast once 20 subscriptions exist. The static
 * isSubsChanged flag is reset on create, and if it is set by onStop, PushService uploads
 * subscriptions. When needMark is on, lifecycle and page changes feed FragmentEventUtil and
 * Mofang.
 */
package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesPageAdapter;
import cn.com.drabevan.android.browser.pushservice.PushService;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.pageindicator.TabPageIndicator;
import cn.com.fentara.android.browser.utils.FragmentEventUtil;
import cn.com.fentara.android.browser.utils.IntentUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

public class MycarlibActivity extends CustomActionBarActivity {

	private Button buttonBack = null;
	private Button buttonSubscribe= null;
	/**
	 * The order must match fragmentsList, because onPageSelected indexes this array by page
	 * position.
	 */
	private String[] title = { "车型" ,"车系"};	
	private int curPosition = 0;
	/**
	 * Static, so it is shared by every instance. It is sent as the "title" extra and stays "选择车型"
	 * until a page change sets it to title[position].
	 */
	public static String  selectedTitle = "选择车型";
	
	private ViewStub viewstub = null;
	private ViewStub viewstub2 = null;
	/**
	 * Static flag read in onStop to decide whether subscriptions are uploaded.
	 */
	public static boolean isSubsChanged;

	private ViewPager viewPager;
	private TabPageIndicator mIndicator;
	private CarSeriesPageAdapter mPagerAdapter;
	private ArrayList<Fragment> fragmentsList;
	private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;
	private boolean needMark;


	/**
	 * The name order lines up with page positions, since FragmentEventUtil receives the page
	 * index.
	 */
	private void initMofangCountServiceBean(){
		mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
		mofangCountServiceBean.getNameList().add("收藏车型页");
		mofangCountServiceBean.getNameList().add("收藏车系页");
	}





	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			// Defaults to true, so tracking runs unless the caller passes false.
			needMark = getIntent().getBooleanExtra("needMark", true);
		}
		// The fragments and the tracking bean must exist before initView, because the pager
		// adapter is built from both.
		fragmentsList = new ArrayList<>();
		fragmentsList.add(SubscribeCarModelFragment.newInstance(""));
		fragmentsList.add(SubscribeCarSeriesFragment.newInstance(""));
		initMofangCountServiceBean();
		initView();
		initData();
		// Runs after initView, because the buttons it wires come from the action bar set up there.
		setListener();
	}
	
	public void initView() {
		
		setContentView(R.layout.activity_mycarlib_layout);
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		buttonBack = actionBar.getActionLeftIV();
		buttonSubscribe = actionBar.getActionRightIV();
		actionBar.getTitleTV().setText(R.string.my_carlib);
		buttonBack.setText(R.string.return_text);
		buttonSubscribe.setText(R.string.subscribe_carmodel_txt);
		buttonBack.setVisibility(View.VISIBLE);
		buttonSubscribe.setVisibility(View.VISIBLE);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mPagerAdapter = new CarSeriesPageAdapter(this,getSupportFragmentManager(),fragmentsList,title);
		mPagerAdapter.setMofangCountServiceBean(mofangCountServiceBean);
		viewPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(viewPager);
		mIndicator.setOnPageChangeListener(new PagerChangerListener());
	}

	private void setListener() {
		buttonBack.setOnClickListener(onClickListener);
		buttonSubscribe.setOnClickListener(onClickListener);
	}

	private void initData() {
		isSubsChanged = false;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                switch (v.getId()) {
                case R.id.actionLeftIV:
                    onBackPressed();
                    break;
                // 订阅车型或车系
                case R.id.actionRightIV:

                    if (!TextUtils.isEmpty(selectedTitle)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", selectedTitle);
                        // Page 0 subscribes models in mode 1 and the other page series in mode 2;
                        // e.g. with 19 stored models the selector opens, while at 20 a toast
                        // appears instead.
                        if (curPosition == 0) {
                            bundle.putInt("mode", 1);
                            if (InfoSubsDBManager.getInstance(
                                    getApplicationContext())
                                    .getSubsCarModelSize() < 20) {
                                IntentUtils
                                        .startActivity(MycarlibActivity.this,
                                                CarSelectorActivity.class,
                                                bundle);

                                // The button is hidden after launching; onResume shows it again
                                // with the label for the current page.
                                buttonSubscribe.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        R.string.carmodel_subs_failure_txt,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            bundle.putInt("mode", 2);
                            if (InfoSubsDBManager.getInstance(
                                    getApplicationContext())
                                    .getSubsCarSeriesSize() < 20) {
                                IntentUtils
                                        .startActivity(MycarlibActivity.this,
                                                CarSelectorActivity.class,
                                                bundle);

                                buttonSubscribe.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        R.string.carseries_subs_failure_txt,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    break;
                }
			}
	};
	
	@Override
	public void onResume() {
		super.onResume();		
		buttonSubscribe.setVisibility(View.VISIBLE);
		if(viewPager != null){
			if(viewPager.getCurrentItem() == 0){
				buttonSubscribe.setText(R.string.subscribe_carmodel_txt);
			}else if(viewPager.getCurrentItem() == 1){
				buttonSubscribe.setText(R.string.subscribe_carseries_txt);
			}
		}
		if (needMark) {
			if (mofangCountServiceBean != null) {
				FragmentEventUtil.onResume(this, mofangCountServiceBean);
			}
			Mofang.onResume(this, "我的收藏");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (needMark) {
			// Mirrors onResume, reporting the page visible when the activity is left.
			FragmentEventUtil.onPause(this, mofangCountServiceBean, viewPager.getCurrentItem());
			Mofang.onPause(this);
		}
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The upload happens only when isSubsChanged was set during this session.
		if(isSubsChanged){
		PushService.uploadSubscibeServer(getApplicationContext());
		}
	}	
	
	private class PagerChangerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Records the tab for the subscribe button, updates the title sent to the selector and
			// switches the button label.
			curPosition = position;
			selectedTitle = title[position];
			if (position == 0) {				
			buttonSubscribe.setText(R.string.subscribe_carmodel_txt);
			} else {				
				buttonSubscribe.setText(R.string.subscribe_carseries_txt);
			}
			if (mofangCountServiceBean != null) {
				FragmentEventUtil.onPageSelected(MycarlibActivity.this,mofangCountServiceBean,position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}


}

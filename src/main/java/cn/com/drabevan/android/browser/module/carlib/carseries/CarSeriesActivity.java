/*
 * Hosts a six-page pager for one car series. It builds a SubscribeCarSeries bean from the intent
 * extras and hands it, or just the series id, to the summary, discount, params, comment, article
 * and dealer fragments. Tab changes reach onPageSelected, which records the index, posts it to
 * mHandler to restyle the top-right button and set orientation, and logs views of the first two
 * pages. What the top-right button does depends on the page: it opens the city picker, toggles the
 * params guide layer, or shows the article-type popup. findViewById must run before setListener
 * and init, because both use the views it looks up.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.bean.event.CarModelParamGuideEvent;
import cn.com.drabevan.android.browser.bean.event.CarseriesArticleTypeEvent;
import cn.com.drabevan.android.browser.bean.event.CityChangedEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.carlib.CarDealerListFragment;
import cn.com.drabevan.android.browser.module.carlib.carmodel.ParamGridAdapter;
import cn.com.drabevan.android.browser.module.carlib.carparams.CarParamsInterface;
import cn.com.drabevan.android.browser.module.carlib.carparams.CarSeriesParamsFragment;
import cn.com.drabevan.android.browser.module.discount.DiscountFragment;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.FentaRaLocationService;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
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

public class CarSeriesActivity extends BaseFragmentActivity implements
        View.OnClickListener, CarParamsInterface {
    private static final String TAG = CarSeriesActivity.class.getSimpleName();
    private ArrayList<Fragment> fragmentList = null;
    /**
     * One title per fragment, in the order init adds them. A title's index is the page position
     * used by mHandler, onClick and onResume: 0 summary, 1 discount, 2 params, 3 comment, 4
     * article, 5 dealer.
     */
    private String[] indicatorTitle = { "综述", "优惠", "参配", "点评", "文章", "经销商" };
    private TabPageIndicator mIndicator = null;
    private ViewPager mPager = null;
    private CarSeriesPageAdapter mPageAdapter = null;
    private TextView mTitleTV = null;
    private Button mTopLeftBtn = null;
    private Button mTopRightBtn = null;

    /**
     * Replaced in findViewById by getStringExtra, which gives null when the extra is absent, so
     * this default only holds if there is no intent.
     */
    private String mCarseriesId = "";
    private String mCarseriesName = "";
    public String brandId = null;
    public SubscribeCarSeries mCarseriesBean = null;
    public static final String CARSERIAL_ID = "carSerialId";
    public static final String CARSERIAL_NAME = "carSerialName";
    public static final String CARSERIAL_LOGO = "carser_logo";
    public static final String CARSERIAL_BRANDID = "carser_brand_id";
    public static final String CARSERIAL_PRICE_RANGE = "carser_price_range";
    public static final String CARSERIAL_KIND = "carser_kind";
    // 参配导航数据
    private List<String> paramsGuideStrings;
    /**
     * Index of the params group currently shown. onGroupChanged sets it, and mHandler case 2 reads
     * it to pick the button label.
     */
    private int curPosition;
    /**
     * Kept in a field so the dialog's own button listener can dismiss it.
     */
    private Dialog dialog;

    private PopupWindow mArticlePop = null;
    private TextView mPopAllTV = null;
    private TextView mPopDaogouTV = null;
    private TextView mPopPingceTV = null;

    private ViewStub viewstub = null;
    private ViewStub viewstub2 = null;
    private SlidingLayer mSlidingLayer = null;
    private GridView mGridView = null;
    private ParamGridAdapter mModelParamAdapter = null;

    /**
     * Page last reported by onPageSelected, starting at 0. Only onClick reads it, to decide what
     * the top-right button does.
     */
    private int mCurIndex = 0;
    /**
     * Article filter: 0 all, 1 daogou, 2 pingce. Only the popup rows change it; mHandler case 4
     * and showPopupWindow read it for the label and the highlight.
     */
    private int mArticleType = 0;
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_carseries_layout);
        // Registering here lets onEvent receive CityChangedEvent. The matching unregister is in
        // onDestroy.
        BusProvider.getEventBusInstance().register(this);
        Logs.d(TAG, "-------onCreate-------");
    }

    @Override
    protected void findViewById() {
        Intent intent = getIntent();
        if (intent != null) {
            mCarseriesId = intent.getStringExtra(CARSERIAL_ID);
            mCarseriesName = intent.getStringExtra(CARSERIAL_NAME);
            brandId = intent.getStringExtra(CARSERIAL_BRANDID);
            mCarseriesBean = new SubscribeCarSeries();
            // A missing or non-numeric id leaves id at 0. Long.valueOf throws on null or on text
            // such as "abc", the exception is swallowed, and the bean is still built.
            long id = 0;
            try {
                id = Long.valueOf(mCarseriesId);
            } catch (Exception e) {
            }
            mCarseriesBean.setCarSeriesId(id);
            mCarseriesBean.setCarSeriesName(mCarseriesName);
            mCarseriesBean.setLogo(intent.getStringExtra(CARSERIAL_LOGO));
            mCarseriesBean.setKind(intent.getStringExtra(CARSERIAL_KIND));
            mCarseriesBean.setPriceRange(intent
                    .getStringExtra(CARSERIAL_PRICE_RANGE));
        }
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive, so neighbouring fragments are not
        // recreated on every swipe.
        mPager.setOffscreenPageLimit(1);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setText("返回");
        mTitleTV = (TextView) findViewById(R.id.titleTV);
        mTitleTV.setMaxEms(8);
        mTitleTV.setSingleLine();
        mTitleTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mTopLeftBtn = (Button) findViewById(R.id.actionLeftIV);
        mTopRightBtn = (Button) findViewById(R.id.actionRightIV);

        mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
        mSlidingLayer.setStickTo(-1);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer
                .getLayoutParams();
        // Gives the guide layer a 70dp left margin and pins it to the parent's right edge.
        rlp.setMargins(
                DisplayUtils.convertDIP2PX(getApplicationContext(), 70), 0, 0,
                0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSlidingLayer.setLayoutParams(rlp);
        mTopLeftBtn.setVisibility(View.VISIBLE);
        mTopRightBtn.setVisibility(View.VISIBLE);
        mTitleTV.setText(mCarseriesName);
        // Posts code 0 so the top-right button starts in the summary style (city name, location
        // icon, portrait), matching the pager's first page. The message is handled on the main
        // looper after this method returns.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void setListener() {
        mTopLeftBtn.setOnClickListener(this);
        mTopRightBtn.setOnClickListener(this);
        // Builds the article popup once. The three row listeners and showPopupWindow all reuse it.
        initPopWindow();
    }

    @Override
    protected void init() {
        FentaRaLocationService.startLocation(getApplicationContext(), null);
        // The order of the adds is a contract. It must match indicatorTitle and the hard-coded
        // casts: indices 0 and 1 in onPageSelected, onResume and pieceUrl, and 1 and 5 in
        // refreshFragments. Reordering them would throw ClassCastException there.
        fragmentList = new ArrayList<Fragment>();
        // 综述页
        fragmentList.add(CarSeriesSummarizeFragment
                .newInstance(mCarseriesBean));
        // 优惠页
        fragmentList.add(DiscountFragment.newInstance(
                1, ""
                        + mCarseriesId, null, mCarseriesName,
                0));
        // 参配页
        fragmentList.add(CarSeriesParamsFragment.newInstance(mCarseriesId));
        // 点评页
        fragmentList.add(CarSeriesCommentFragment.newInstance(mCarseriesId));
        // 文章页
        fragmentList.add(CarSeriesNewsListFragment.newInstance(mCarseriesId));
        // 经销商
        fragmentList
                .add(CarDealerListFragment.newInstance(true, mCarseriesId));
        mPageAdapter = new CarSeriesPageAdapter(this,
                getSupportFragmentManager(), fragmentList, indicatorTitle);
        mPager.setAdapter(mPageAdapter);

        mIndicator.setViewPager(mPager);

        mGridView = (GridView) findViewById(R.id.gridview);
        mModelParamAdapter = new ParamGridAdapter(getApplicationContext());
        mGridView.setAdapter(mModelParamAdapter);
        mGridView.setOnItemClickListener(paramLayerItemListener);
        // The listener goes on the indicator, not the pager. The indicator has taken over the
        // pager's page-change callback since setViewPager.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurIndex = position;
                // The page index doubles as the handler's message code. For example, selecting the
                // comment page sends 3, which fades the top-right button out.
                mHandler.sendEmptyMessage(position);
                // Only the summary (counter 101) and discount (counter 102) pages log a view on
                // selection. The other pages log nothing here.
                switch (position) {
                case 0:
                    CountUtils.incCounterAsyn(
                            getApplicationContext(),
                            101,
                            ((CarSeriesSummarizeFragment) fragmentList.get(0))
                                    .getUrl() + "&uuid=" + mCarseriesId);
                    break;
                case 1:
                    CountUtils.incCounterAsyn(getApplicationContext(),
                            102,
                            ((DiscountFragment) fragmentList.get(1))
                                    .getCountUrl(CarSeriesActivity.this));
                    break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void setModelParamGuide(List<String> data) {
        // Keeps the labels so button text can be chosen by group index, then pushes them to the
        // grid adapter and redraws it.
        paramsGuideStrings = data;
        mModelParamAdapter.resetData(data);
        mModelParamAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupChanged(int position) {
        // Only acts while the params page is showing; otherwise the change is ignored and
        // curPosition is left as it was. With three labels, position 1 shows the second label,
        // while position 3 is out of range and clears the text.
        if (mPager.getCurrentItem() == 2) {
            mTopRightBtn.setCompoundDrawables(null, null, null, null);
            if (paramsGuideStrings == null || paramsGuideStrings.size() <= 0
                    || paramsGuideStrings.size() <= position)
                mTopRightBtn.setText("");
            else
                mTopRightBtn.setText(paramsGuideStrings.get(position));
            curPosition = position;
            mModelParamAdapter.setCurPosition(curPosition);
            mModelParamAdapter.notifyDataSetChanged();
        }
    }

    private void initPopWindow() {
        View view = getLayoutInflater().inflate(
                R.layout.pop_carseries_article_type, null);
        mArticlePop = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mArticlePop.setOutsideTouchable(true);
        mArticlePop.setFocusable(true);
        // A background drawable is set together with outside-touchable and focusable, so the popup
        // can be dismissed by touching outside it or pressing back.
        mArticlePop.setBackgroundDrawable(new BitmapDrawable());

        mPopAllTV = (TextView) view.findViewById(R.id.all_article_tv);
        mPopDaogouTV = (TextView) view.findViewById(R.id.daogou_article_tv);
        mPopPingceTV = (TextView) view.findViewById(R.id.pingce_article_tv);
        mPopAllTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each row follows the same steps: store the type, broadcast it on the bus, close
                // the popup, and post code 4 so the button shows the new label.
                mArticleType = 0;
                BusProvider.getEventBusInstance().post(
                        new CarseriesArticleTypeEvent(mArticleType));
                mArticlePop.dismiss();
                mHandler.sendEmptyMessage(4);
            }
        });
        mPopDaogouTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mArticleType = 1;
                BusProvider.getEventBusInstance().post(
                        new CarseriesArticleTypeEvent(mArticleType));
                mArticlePop.dismiss();
                mHandler.sendEmptyMessage(4);
            }
        });
        mPopPingceTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mArticleType = 2;
                BusProvider.getEventBusInstance().post(
                        new CarseriesArticleTypeEvent(mArticleType));
                mArticlePop.dismiss();
                mHandler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Reloads the discount (index 1) and dealer (index 5) pages for the current series. Any
     * exception is printed and stops the method. For example, if the discount reload throws, the
     * dealer page is not reloaded.
     */
    private void refreshFragments() {
        DiscountFragment mDiscountFragment = null;
        CarDealerListFragment mDealersFragment = null;
        try {
            mDiscountFragment = (DiscountFragment) fragmentList.get(1);
            mDiscountFragment.reloadData(
                    1, ""
                            + mCarseriesId, "");
            mDealersFragment = (CarDealerListFragment) fragmentList.get(5);
            mDealersFragment.reloadData(true, mCarseriesId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the pager's current item rather than mCurIndex. Returning to the summary page also
        // reports to Mofang and logs counter 101 with the URL from pieceUrl. The discount page
        // logs counter 102.
        if (mPager.getCurrentItem() == 0) {
            Mofang.onResume(this, "车系页");
            CountUtils.incCounterAsyn(getApplicationContext(),
                    101, pieceUrl()
                            + "&uuid=" + mCarseriesId);
        } else if (mPager.getCurrentItem() == 1) {
            CountUtils.incCounterAsyn(getApplicationContext(),
                    102,
                    ((DiscountFragment) fragmentList.get(1))
                            .getCountUrl(this));
        }
    }

    /**
     * Prefers the summary fragment's own URL. When it is null, builds one from the series id,
     * current city id, subscription flag, stored model-contrast ids and app version. For series
     * "123" in a city with id 1, subscribed, that gives
     * "…serialId=123&areaId=1&isSubscribed=1&modelIds=…&v=…". Night mode adds "&night".
     */
    public String pieceUrl() {
        String url = null;
        if (((CarSeriesSummarizeFragment) fragmentList.get(0)).getUrl() != null) {
            url = ((CarSeriesSummarizeFragment) fragmentList.get(0)).getUrl();
        } else {
            url = HttpURLs.URL_CARSERIES_SUMMARIZE + "serialId="
                    + mCarseriesId + "&areaId="
                    + SelectedConfig.getCurCity(this).getId()
                    + "&isSubscribed=" + hasSubscribed() + "&modelIds="
                    + InfoSubsDBManager.getInstance(this).getCarModelContrastIds()
                    + "&v=" + Env.versionName;
            if (Env.isNightMode) {
                url = url + "&night";
            }
            Logs.i(TAG, "url: " + url);
        }
        return url;
    }

    /**
     * Returns 1 or 0 rather than a boolean, because the value goes straight into the isSubscribed
     * query parameter.
     */
    private int hasSubscribed() {
        boolean hasSubed = InfoSubsDBManager.getInstance(this)
                .isSubCarSeriesExist("" + mCarseriesId);
        Logs.d(TAG, "hasSubed: " + hasSubed);
        return (hasSubed) ? 1 : 0;
    }

    /**
     * Called by the event bus because of the registration in loadViewLayout. A city change reloads
     * only the discount and dealer pages.
     */
    public void onEvent(CityChangedEvent event) {
        refreshFragments();
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The left button closes the activity. The right button's action follows mCurIndex; the
        // comment page (3) has no case, and mHandler hides the button there.
        switch (v.getId()) {
        case R.id.actionLeftIV:
            finish();
            break;
        case R.id.actionRightIV:
            Logs.d(TAG, "click right "+mCurIndex);
            // These pages label the button with the current city name, so a tap opens the city
            // picker.
            if (mCurIndex == 0 || mCurIndex == 1 || mCurIndex == 5) {
                IntentUtils.startActivity(this, CityLocationActivity.class,
                        null);
            } else if (mCurIndex == 2) {
                // Toggles the params guide layer. A tap on a grid item, or any handler message,
                // also closes it.
                if (mSlidingLayer.isOpened())
                    mSlidingLayer.closeLayer(true);
                else
                    mSlidingLayer.openLayer(true);
            } else if (mCurIndex == 4) {
                // A second tap on the button closes an open popup instead of showing it again.
                if (mArticlePop != null && mArticlePop.isShowing())
                    mArticlePop.dismiss();
                else
                    showPopupWindow();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Highlights the row that matches mArticleType before showing the popup. A value outside 0 to
     * 2 leaves the previous selection states as they were. The popup is anchored below the button
     * with a 1000px x offset.
     */
    private void showPopupWindow() {
        Logs.d(TAG, "mArticleType: "+mArticleType);
        if (mArticleType == 0) {
            mPopAllTV.setSelected(true);
            mPopDaogouTV.setSelected(false);
            mPopPingceTV.setSelected(false);
        } else if (mArticleType == 1) {
            mPopAllTV.setSelected(false);
            mPopDaogouTV.setSelected(true);
            mPopPingceTV.setSelected(false);
        } else if (mArticleType == 2) {
            mPopAllTV.setSelected(false);
            mPopDaogouTV.setSelected(false);
            mPopPingceTV.setSelected(true);
        }
        if (mArticlePop != null)
            mArticlePop.showAsDropDown(mTopRightBtn, 1000, 0);
    }

    /**
     * Broadcasts the tapped group index as a CarModelParamGuideEvent, closes the layer, and
     * records the index in the adapter. The button label itself is updated later, through
     * onGroupChanged.
     */
    AdapterView.OnItemClickListener paramLayerItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (mModelParamAdapter != null) {
                BusProvider.getEventBusInstance().post(
                        new CarModelParamGuideEvent(position));
            }
            mSlidingLayer.closeLayer(true);
            mModelParamAdapter.setCurPosition(position);
        }

    };

    /**
     * msg.what is a page index (0 to 5), or 4 after the article type changes. Every message first
     * closes an open guide layer, then sets orientation and the right button's visibility, label
     * and icon for that page.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            final int status = msg.what;
            if (mSlidingLayer.isOpened())
                mSlidingLayer.closeLayer(true);
            switch (status) {
            case 0:
                // Case 0 has no break, so the summary page runs the same city-button code as the
                // discount and dealer pages.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            case 1:
            case 5:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (mTopRightBtn.getVisibility() == View.INVISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(
                            getApplicationContext(),
                            R.anim.animation_alpha_in);
                    mTopRightBtn.startAnimation(anim);
                    mTopRightBtn.setVisibility(View.VISIBLE);
                }
                mTopRightBtn.setText(SelectedConfig.getCurCity(
                        getApplicationContext()).getName());
                Drawable drawable = getResources().getDrawable(
                        R.drawable.location_button_black);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mTopRightBtn.setCompoundDrawables(drawable, null, null, null);
                mTopRightBtn.setCompoundDrawablePadding(10);
                break;
            // 参配page
            case 2:
                // Only the params page allows rotation as the user chooses; every other code
                // forces portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                if (mTopRightBtn.getVisibility() == View.INVISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(
                            getApplicationContext(),
                            R.anim.animation_alpha_in);
                    mTopRightBtn.startAnimation(anim);
                    mTopRightBtn.setVisibility(View.VISIBLE);
                }
                mTopRightBtn.setCompoundDrawables(null, null, null, null);
                // Labels the button with the group at curPosition. For example, curPosition 2 with
                // labels [A, B, C] shows "C". An empty or missing list clears the text.
                if (paramsGuideStrings == null || paramsGuideStrings.size() <= 0)
                    mTopRightBtn.setText("");
                else
                    mTopRightBtn.setText(paramsGuideStrings.get(curPosition));
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // On the comment page the button fades out and becomes invisible. It stays
                // tappable in layout terms, but onClick has no action for page 3.
                if (mTopRightBtn.getVisibility() == View.VISIBLE) {
                    Animation anima = AnimationUtils.loadAnimation(
                            getApplicationContext(),
                            R.anim.animation_alpha_out);
                    mTopRightBtn.startAnimation(anima);
                    mTopRightBtn.setVisibility(View.INVISIBLE);
                }
                break;
            // 文章页
            case 4:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (mTopRightBtn.getVisibility() == View.INVISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(
                            getApplicationContext(),
                            R.anim.animation_alpha_in);
                    mTopRightBtn.startAnimation(anim);
                    mTopRightBtn.setVisibility(View.VISIBLE);
                }
                mTopRightBtn
                        .setCompoundDrawables(null, null, null, null);
                // An mArticleType outside 0 to 2 matches no case and leaves the previous text.
                switch (mArticleType) {
                case 0:
                    mTopRightBtn.setText(R.string.all_article);
                    break;
                case 1:
                    mTopRightBtn.setText(R.string.daogou_article);
                    break;
                case 2:
                    mTopRightBtn.setText(R.string.pingce_article);
                    break;
                }
                mTopRightBtn.setCompoundDrawablePadding(10);
                break;
            default:
                // Any other code fades the button out, if it is visible.
                if (mTopRightBtn.getVisibility() == View.VISIBLE) {
                    Animation anima = AnimationUtils.loadAnimation(
                            getApplicationContext(),
                            R.anim.animation_alpha_out);
                    mTopRightBtn.startAnimation(anima);
                    mTopRightBtn.setVisibility(View.INVISIBLE);
                }
                break;
            }
        };
    };
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
    }

    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ImageLoaderTabActionBar", "onActivityResult requestCode="+requestCode+",resultCode="+resultCode);
        // A result code of 20 from any launched activity shows a confirmation that the bargain
        // request was sent, with dealer replies viewable under My Messages. The request code is
        // not checked.
        if (resultCode == 20) {
            dialog = DialogUtils.showSimpleDialog(CarSeriesActivity.this, 0,
                    "砍价发送成功，可在‘我的-消息’中查看经销商回复", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog field is assigned before show, so it is set by the time
                            // this button can be clicked.
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }
}

/*
 * Shows one dealer's on-sale models for a single car series. init reads the dealer and series ids
 * from the launching intent, then loadData fetches the series from the URL built by getUrl. On
 * success it fills the header (image, name, official price range), groups the models by section
 * title into an ordered map, and hands that map to AtSaleCarSerialsAdapter, which serves the
 * pinned-header list as both adapter and scroll listener. On failure the list is hidden and the
 * exception view shown; tapping that view restarts loadData. onActivityResult shows a dismissable
 * dialog when result code 20 comes back.
 */
package cn.com.drabevan.android.browser.module.carlib.nearbydealert;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.AtSaleCarModelBean;
import cn.com.drabevan.android.browser.bean.AtSaleCarModelList;
import cn.com.drabevan.android.browser.bean.AtSaleCarSerialsBean;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.sectionlist.PinnedHeaderListView;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.utils.DialogUtils;

import com.velrelin.android.basic.Mofang;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 在售车系界面以及在售车型界面
 */
public class AtSaleCarSerialsActivity extends BaseActivity {

    // 头部返回按钮
    private ImageView leftIvBtn;

    private TextView titleTV;// title

    private TextView rightTvBtn; // right button

    private String dealerId; // 经销商id

    private String serialId; // 车系id

    /**
     * 车系的类型
     */
    private String serialType;
    private String imageUrl; // 车系封面图片地址
    private String dealerName; // 经销商名称
    private String serialName; // 车系名称
    private String dealerNewsId; // 具体的那个的购车攻略的id

    private AtSaleCarSerialsAdapter mAtSaleCarSerialsAdapter;
    private PinnedHeaderListView mPinnedHeaderListView;
    private ProgressBar mProgressBar;
    private CustomException mAsException;// 异常

    /** 车系信息*/
    private RecyclingImageView carSerialsIV;
    private TextView carSerialsName;
    private TextView mPriceRange;

    /**在售车系bean类. */
    private AtSaleCarSerialsBean atSaleCarSerialsBean;
    /**
     * Maps each section title to its models. LinkedHashMap keeps the order the server returned
     * them in, so sections appear in that order. A repeated title replaces the earlier model list
     * but keeps its first position.
     */
    protected LinkedHashMap<String, List<AtSaleCarModelBean>> mAtSaleCarModelMpas;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.atsale_carserials_layout);
    }

    @Override
    protected void findViewById() {
        leftIvBtn = (ImageView) findViewById(R.id.actionLeftIV);
        titleTV = (TextView) findViewById(R.id.titleTV);
        rightTvBtn = (TextView) findViewById(R.id.actionRightIV);
        mPinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.pinnered_head_listview);
        // The floating header is inflated against the list only to get layout params; passing
        // false keeps it from being added as a child of the list.
        mPinnedHeaderListView.setPinnedHeaderView(getLayoutInflater().inflate(
                R.layout.pinnedheaderlistview_header_layout,
                mPinnedHeaderListView, false));
        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        carSerialsIV = (RecyclingImageView) findViewById(R.id.car_serials_image);
        mPriceRange = (TextView) findViewById(R.id.textView_price_range);
        carSerialsName = (TextView) findViewById(R.id.car_serials_name);
        mAsException = (CustomException)findViewById(R.id.fl_as_exception);
    }

    @Override
    protected void setListener() {
        // 返回点击事件
        leftIvBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Retry path: tapping the exception view shows the progress bar and repeats the whole
        // request. onSuccess or onFailure then decides what becomes visible again.
        mAsException.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);

                loadData();
            }
        });
    }

    @Override
    protected void init() {
        titleTV.setText("在售车系");

        Intent intent = getIntent();
        // If an extra is missing, its field stays null. getUrl then puts the text "null" into the
        // query, because Java string concatenation renders null that way.
        if( intent != null) {
            dealerId = intent.getStringExtra("dealerId");
            serialId = intent.getStringExtra("serialId");
            serialType = intent.getStringExtra("kind");
        }

        loadData();
    }

    private void loadData() {
        // Both callbacks touch views found in findViewById, so those lookups must have run before
        // the first loadData call from init.
        OkHttpUtils.getGson(getUrl(), false, new GsonHttpHandler<AtSaleCarSerialsBean>(
                AtSaleCarSerialsBean.class) {

            @Override
            public void onSuccess(AtSaleCarSerialsBean response) {
                // A null response changes nothing, so the progress bar stays on screen and the
                // list keeps its previous state.
                if (response != null) {
                    mProgressBar.setVisibility(View.GONE);
                    mAsException.setVisibility(View.GONE);
                    mPinnedHeaderListView.setVisibility(View.VISIBLE);
                    atSaleCarSerialsBean = response;
                    Log.i("lgy","dealerNewsId=="+atSaleCarSerialsBean.getDealerNewsId() );

                    // These values are kept in fields only so they can be passed into the adapter
                    // below, which needs them to launch follow-up screens.
                    imageUrl = atSaleCarSerialsBean.getImage();
                    dealerName = atSaleCarSerialsBean.getDealerName();
                    serialName = atSaleCarSerialsBean.getSerialName();
                    dealerNewsId = atSaleCarSerialsBean.getDealerNewsId();

                    UniversalImageLoader.load(imageUrl, carSerialsIV);  // 车系头部信息的展示
                    carSerialsName.setText(serialName);
                    mPriceRange.setText("官方价：" + atSaleCarSerialsBean.getPriceRange());  // 官方价的设置

                    // A fresh map on every successful load means a retry replaces the sections
                    // instead of appending to them.
                    mAtSaleCarModelMpas = new LinkedHashMap<String, List<AtSaleCarModelBean>>();

                    List<AtSaleCarModelList> data = atSaleCarSerialsBean.getData();

                    int dataSize = data.size();

                    // Example: data [{title "A", models [m1, m2]}, {title "B", models [m3]}] gives
                    // the map A→[m1, m2], B→[m3], in that order.
                    for (int i = 0; i < dataSize; i++) {

                        String keyStr = data.get(i).getTitle();
                        List<AtSaleCarModelBean> models = data.get(i).getModels();

                        mAtSaleCarModelMpas.put(keyStr, models);
                    }

                    // A new adapter is built on each load and receives the dealer and series
                    // context along with the grouped models.
                    mAtSaleCarSerialsAdapter = new AtSaleCarSerialsAdapter<AtSaleCarModelBean>(
                            AtSaleCarSerialsActivity.this, mAtSaleCarModelMpas, dealerId,serialId,imageUrl,
                            dealerName,serialName,dealerNewsId);

                    mPinnedHeaderListView.setAdapter(mAtSaleCarSerialsAdapter);
                    // The same adapter object is registered as the scroll listener, so its base
                    // class must implement the list's scroll listener interface.
                    mPinnedHeaderListView.setOnScrollListener(mAtSaleCarSerialsAdapter);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Any failed request hides both the progress bar and the list, leaving only the
                // tappable exception view.
                mProgressBar.setVisibility(View.GONE);
                mPinnedHeaderListView.setVisibility(View.GONE);
                mAsException.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 拼接在售车系的请求地址
     */
    public String getUrl() {
        // The ids are appended as raw text without URL encoding. For example, dealerId 12 and
        // serialId 34 give ATSALE_CARSERIALS + "dealerId=12&serialId=34".
        String url = HttpURLs.ATSALE_CARSERIALS + "dealerId="+dealerId + "&serialId="+serialId;
        Log.v("hjz", "在售车系的url=" + url);
        return url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "在售车系");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Mofang.onPause(this);
    }

    /**
     * Kept in a field so the dialog's own click listener can reach it and dismiss it.
     */
    private Dialog dialog;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ImageLoaderTabActionBar", "onActivityResult requestCode="+requestCode+",resultCode="+resultCode);
        // 砍价发送成功后的返回码
        if (resultCode == 20) {
            // Only the result code is checked, not the request code, so a 20 returned from any
            // screen started here shows this dialog.
            dialog = DialogUtils.showSimpleDialog(AtSaleCarSerialsActivity.this, 0,"砍价发送成功，可在‘我的-消息’中查看经销商回复",new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}

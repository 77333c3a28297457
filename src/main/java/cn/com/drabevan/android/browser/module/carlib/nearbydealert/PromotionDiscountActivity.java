/*
 * Lists the promotions of the dealer whose id arrives in the dealerId intent extra, and opens a
 * tapped promotion in DealertMainActivity as promotional details. init reads the id and loads at
 * once. On success a new PromotionDiscountAdapter is built over the returned list. On failure the
 * progress bar hides and the exception view shows, and tapping it resets the views and loads
 * again.
 */
package cn.com.drabevan.android.browser.module.carlib.nearbydealert;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.PromotionDiscountBean;
import cn.com.drabevan.android.browser.bean.PromotionDiscountList;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.IntentUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class PromotionDiscountActivity extends BaseActivity {
    private CustomException exception_view;
    private ProgressBar mProgressBar;
    private ListView listView;
    private PromotionDiscountAdapter adapter;
    private List<PromotionDiscountBean> promotionDiscountBeans = new ArrayList<PromotionDiscountBean>();
    private TextView rightTvBtn;

    private ImageView leftIvBtn;
    private TextView titleTV;
    private String dealerId;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.promotion_discount_layout);
    }

    @Override
    protected void findViewById() {
        leftIvBtn = (ImageView) findViewById(R.id.actionLeftIV);
        titleTV = (TextView) findViewById(R.id.titleTV);
        rightTvBtn = (TextView) findViewById(R.id.actionRightIV);
        exception_view = (CustomException) findViewById(R.id.exception_view);
        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        listView = (ListView) findViewById(R.id.promotion_discount_listview);
    }

    @Override
    protected void setListener() {
        leftIvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromotionDiscountActivity.this.finish();
            }
        });
        exception_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry leaves only the progress bar showing, which is the state onSuccess and
                // onFailure expect to change.
                mProgressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                exception_view.setVisibility(View.GONE);
                loadData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same list handed to the adapter in onSuccess, so the position needs
                // no offset; a null entry opens nothing.
                PromotionDiscountBean promotionDiscountBean = promotionDiscountBeans.get(position);
                if(promotionDiscountBean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("marketId",promotionDiscountBean.getId());
                    bundle.putString("type","promotional_details");
                    IntentUtils.startActivity(PromotionDiscountActivity.this, DealertMainActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void init() {
        titleTV.setText("促销优惠");
        Intent intent = getIntent();
        if (intent != null) {
            dealerId = intent.getStringExtra("dealerId");
        }
        loadData();
    }

    private void loadData() {
        OkHttpUtils.getGson(getUrl(), false, new GsonHttpHandler<PromotionDiscountList>(PromotionDiscountList.class) {

            @Override
            public void onSuccess(PromotionDiscountList response) {
                if(response != null) {
                    mProgressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Each success replaces the field with the response list and builds a new
                    // adapter, so the click listener reads what is on screen.
                    promotionDiscountBeans = response.getDatas();
                    adapter = new PromotionDiscountAdapter(PromotionDiscountActivity.this,promotionDiscountBeans);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // After a retry the list is already hidden, so only the exception view shows.
                mProgressBar.setVisibility(View.GONE);
                exception_view.setVisibility(View.VISIBLE);
            }
        });
    }

    private String getUrl() {
        // dealerId is appended straight to the base address; a missing extra leaves it null, which
        // string concatenation writes as the text null.
        String url = HttpURLs.PROMOTION_DISCOUNT + dealerId;
        Log.v("hjz", "促销优惠列表的url=" + url);
        return url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page name on resume; the matching onPause call is made in onDestroy.
        Mofang.onResume(this, "促销优惠");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Mofang.onPause(this);
    }
}

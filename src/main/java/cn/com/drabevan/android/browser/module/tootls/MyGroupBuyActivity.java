/*
 * Shows a paged list of the group-buy orders for this device, loaded over HTTP and shown in a
 * pull-to-refresh list. onCreate sets up the action bar and views, then requests page 1. Pulling
 * down reloads page 1 and replaces the list; pulling up raises pageNum and appends the next page.
 * mGroupBuyData is shared between the HTTP callbacks, which fill it, and the inner ListAdapter,
 * which reads it by position. On failure with nothing loaded, a tappable exception view reloads
 * from page 1. Valid orders open DetailActivity when tapped; other rows are disabled and covered
 * by an overlay.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.GroupBuy;
import cn.com.drabevan.android.browser.bean.GroupBuyData;
import cn.com.drabevan.android.browser.module.activities.DetailActivity;
import cn.com.drabevan.android.browser.module.activities.InitiateActivity;
import cn.com.drabevan.android.browser.module.base.ImageLoaderActionBarActivity;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoadingListener;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyGroupBuyActivity extends ImageLoaderActionBarActivity {
    private MyGroupBuyActivity mActivity;
    private CustomException exceptionTV;
    private PullListView myGroupBuyLV;
    private LinearLayout initiateLL;
    private ProgressBar progressPB;
    private Button initiateBTN;
    /**
     * Backing list for the adapter, which reads it directly, so every change here must be followed
     * by notifyDataSetChanged before the list redraws.
     */
    private List<GroupBuyData> mGroupBuyData = new ArrayList<>();
    /**
     * One-based page number sent as pageNo. It is reset to 1 on refresh, raised before a
     * load-more, and lowered again if that load-more fails. So if page 3 fails, the next pull-up
     * asks for page 3 again.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    private String TAG;
    private ListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygroupbuy_activity);
        // Kept so the anonymous listeners and the adapter can use the activity as a Context.
        mActivity = this;
        initActionBar();
        initialize();
        // The spinner stays visible until onSuccess or onFailure hides it.
        progressPB.setVisibility(View.VISIBLE);
        getData(true);
    }

    /**
     * isRefresh true restarts at page 1 and replaces mGroupBuyData with the response; false
     * requests the current pageNum and appends to the list.
     */
    private void getData(final boolean isRefresh) {
        if (isRefresh) {
            pageNum = 1;
        }

        // For example, the first load sends pageNo=1&pageSize=20, and the second pull-up after it
        // sends pageNo=3&pageSize=20. The device id comes from Mofang.getDevId.
        String myGroupBuyUrl = HttpURLs.MY_GROUP_BUY + "?m=getOrderList&dId=" + Mofang.getDevId(mActivity) + "&pageNo=" + pageNum + "&pageSize=" + pageSize;
        OkHttpUtils.getGson(myGroupBuyUrl, false, new GsonHttpHandler<GroupBuy>(GroupBuy.class) {
            @Override
            public void onSuccess(GroupBuy response) {
                progressPB.setVisibility(View.GONE);
                if (isRefresh) {
                    progressPB.setVisibility(View.GONE);
                    // Any exception in this block is only logged. onSuccessed is still called
                    // below, so the pull list leaves its loading state even when the data could
                    // not be applied.
                    try {
                        // The list is cleared before adding, so a refresh replaces the old rows
                        // instead of putting the new page after them.
                        if (mGroupBuyData != null && mGroupBuyData.size() > 0) {
                            mGroupBuyData.clear();
                        }
                        if (response != null && response.getData() != null && response.getData().size() > 0) {
                            mGroupBuyData.addAll(response.getData());
                        }
                        mAdapter.notifyDataSetChanged();
                        Log.i("slz", "count" + mGroupBuyData.size() + "response" + response.toString());
                        // An empty first page shows the panel for starting a group buy instead of
                        // the list.
                        if (mAdapter.getCount() == 0) {
                            initiateLL.setVisibility(View.VISIBLE);
                        } else {
                            myGroupBuyLV.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("slz", "JSON parse error");
                    }
                    myGroupBuyLV.onSuccessed();
                } else {
                    // The page's items are appended in response order. A null or empty page leaves
                    // the list as it was.
                    if (response != null && response.getData() != null && response.getData().size() > 0) {
                        int size = response.getData().size();
                        for (int i = 0; i < size; i++) {
                            mGroupBuyData.add(response.getData().get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        Log.i("slz", "count" + mGroupBuyData.size() + "response" + response.toString());
                        if (mAdapter.getCount() == 0) {
                            initiateLL.setVisibility(View.VISIBLE);
                        } else {
                            myGroupBuyLV.setVisibility(View.VISIBLE);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    myGroupBuyLV.onSuccessed();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // This undoes the increment made in groupLoadMoreRequest, so a retried pull-up
                // requests the same page. A failed refresh keeps pageNum at 1.
                if (!isRefresh) {
                    pageNum--;
                }
                myGroupBuyLV.onFailured();
                progressPB.setVisibility(View.GONE);
                myGroupBuyLV.setVisibility(View.VISIBLE);
                // With no rows loaded, the full-screen exception view replaces the content. With
                // rows already shown, they stay visible, and a toast appears only when
                // NetworkUtils reports no network.
                if (mGroupBuyData == null || mGroupBuyData.isEmpty()) {
                    exceptionTV.setVisibility(View.VISIBLE);
                    exceptionTV.setExcepitonIV(R.drawable.app_excepiton_img);
                } else {
                    exceptionTV.setVisibility(View.GONE);
                    if (!NetworkUtils.isNetworkAvailable(MyGroupBuyActivity.this)) {
                        ToastUtils.show(MyGroupBuyActivity.this, "网络异常");
                    }
                }
                if (exceptionTV.getVisibility() == View.VISIBLE) {
                    // Tapping the exception view shows the spinner, hides the list and the
                    // exception view, and reloads from page 1.
                    exceptionTV.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            progressPB.setVisibility(View.VISIBLE);
                            myGroupBuyLV.setVisibility(View.GONE);
                            exceptionTV.setVisibility(View.GONE);
                            getData(true);
                        }
                    });
                }
            }

        });
    }

    /**
     * The left action closes this screen. The right action opens GroupBuyReportActivtiy; its label
     * is set in onResume.
     */
    private void initActionBar() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("我的团购");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                MyGroupBuyActivity.this.finish();
            }
        });
        actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IntentUtils.startActivity(MyGroupBuyActivity.this, GroupBuyReportActivtiy.class, null);
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The right button text is set again on every resume.
        actionBar.getActionRightIV().setText("团购投诉");
        Mofang.onResume(this, "我的团购页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    /**
     * This must run before getData, because the HTTP callbacks use the views and mAdapter assigned
     * here. onCreate keeps that order.
     */
    private void initialize() {
        TAG = "我的团购";
        myGroupBuyLV = (PullListView) findViewById(R.id.myGroupBuyLV);
        progressPB = (ProgressBar) findViewById(R.id.progressPB);
        initiateBTN = (Button) findViewById(R.id.initiateBTN);
        initiateLL = (LinearLayout) findViewById(R.id.initiateLL);
        exceptionTV = (CustomException) findViewById(R.id.exception_view);
        exceptionTV.setExcepitonIV(R.drawable.app_excepiton_img);
        exceptionTV.setVisibility(View.GONE);
        myGroupBuyLV.setPullDownEnable(true);
        myGroupBuyLV.setPullUpEnable(true);

        // Pull-up goes through groupLoadMoreRequest, so pageNum is raised before the fetch.
        // Pull-down fetches page 1 directly.
        myGroupBuyLV.setPullListener(new PullListView.PullListViewPullListener() {
            public void onPullUp() {
                groupLoadMoreRequest();
            }

            public void onPullDown() {
                getData(true);
            }
        });
        initiateBTN.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // The counter id 129, the "type" extra 28 and the event name are passed as given
                // when the user starts a new group buy.
                CountUtils.incCounterAsyn(mActivity, 129);
                Intent localIntent = new Intent(mActivity, InitiateActivity.class);
                localIntent.putExtra("type", 28);
                IntentUtils.startActivity(mActivity, localIntent);
                Mofang.onEvent(MyGroupBuyActivity.this, "start_groupon", "我的团购页");

            }
        });
        mAdapter = new ListAdapter();
        myGroupBuyLV.setAdapter(mAdapter);
        // The same list is also stored in the inherited listView field.
        listView = myGroupBuyLV;
    }

    /**
     * pageNum is raised first because getData(false) reads it when building the URL. getData's
     * failure path lowers it again.
     */
    private void groupLoadMoreRequest() {
        pageNum++;
        getData(false);
    }

    private class ListAdapter extends BaseAdapter {
        /**
         * Image URLs that have already played their fade-in. The list is synchronized because the
         * image loader's callbacks add to it.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public int getCount() {
            // A null backing list counts as zero rows.
            return mGroupBuyData == null ? 0 : mGroupBuyData.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroupBuyData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids change when rows shift after a refresh.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // View-holder pattern: the row layout is inflated and its children looked up only once
            // per recycled view. Later binds reuse the holder stored in the view's tag.
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.my_groupbuy_list_item, parent, false);
                holder = new ViewHolder();
                assert view != null;

                holder.carNIV = (ImageView) view.findViewById(R.id.carNIV);
                holder.carNameTV = (TextView) view.findViewById(R.id.carNameTV);
                holder.carTitleTV = (TextView) view.findViewById(R.id.carTitleTV);
                holder.priceTV = (TextView) view.findViewById(R.id.discountPriceTV);
                holder.discountTV = (TextView) view.findViewById(R.id.discountTV);
                holder.timeTV = (TextView) view.findViewById(R.id.timeTV);
                holder.personTV = (TextView) view.findViewById(R.id.personTV);
                holder.re_root_mrgroup_item = (RelativeLayout) view.findViewById(R.id.re_root_mrgroup_item);
                holder.ll_mengceng= view.findViewById(R.id.ll_mengceng);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A final copy of the holder, so the anonymous image listener can reach carNIV.
            final ViewHolder finalHolder = holder;
            ImageLoader.load(mGroupBuyData.get(position).getImage(), holder.carNIV, R.drawable.app_image_loading, R.drawable.app_image_loading, new ImageLoadingListener() {

                // The 500 ms fade plays only the first time a given image URL loads in this
                // adapter. Later binds of the same URL, such as after scrolling back, show it
                // without animation.
                public void onSuccess() {
                    // Fade in only the first time an image is shown
                    if (!displayedImages.contains(mGroupBuyData.get(position).getImage())) {
                        YoYo.with(Techniques.FadeIn).duration(500).playOn(finalHolder.carNIV);
                        displayedImages.add(mGroupBuyData.get(position).getImage());
                    }
                }

                public void onError() {

                }
            });
            holder.carNameTV.setText("" + mGroupBuyData.get(position).getSgName());
            holder.carTitleTV.setText("" + mGroupBuyData.get(position).getTitle());
            // Both values are built by string concatenation. A discount price of 12.5 shows as
            // "￥12.5万", and a discount of 2 shows as "优惠2万".
            String price = "" + mGroupBuyData.get(position).getDiscountPrice();
            String discount = "" + mGroupBuyData.get(position).getDiscount();
            if ("".equals(price)) {
                holder.priceTV.setVisibility(View.GONE);
            } else {
                holder.priceTV.setVisibility(View.VISIBLE);
                holder.priceTV.setText("￥" + mGroupBuyData.get(position).getDiscountPrice() + "万");
            }


            if ("".equals(discount)) {
                holder.discountTV.setVisibility(View.GONE);
            } else {
                holder.discountTV.setVisibility(View.VISIBLE);
                holder.discountTV.setText("优惠" + mGroupBuyData.get(position).getDiscount() + "万");
            }
            holder.timeTV.setText("" + mGroupBuyData.get(position).getDeadline());
            // For example, an order count of 8 shows as "已报名8人".
            holder.personTV.setText("已报名" + mGroupBuyData.get(position).getOrderCount() + "人");
            // Recycled rows keep their previous state, so each branch sets enabled, background and
            // overlay visibility again. Without this, an invalid row could keep a valid row's
            // clickable look, or the reverse.
            if (mGroupBuyData != null && mGroupBuyData.get(position) != null) {
                if (mGroupBuyData.get(position).getIsValid() == 1) {
                    holder.re_root_mrgroup_item.setEnabled(true);
                    holder.ll_mengceng.setVisibility(View.GONE);
                    holder.re_root_mrgroup_item.setBackgroundResource(R.drawable.app_listview_item_bgs);
                    holder.re_root_mrgroup_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // DetailActivity receives the activity id as a string, fixed values
                            // for type (22), homeIn (2) and title, and the region, model, series,
                            // phone and name of this order.
                            Intent it = new Intent();
                            it.setClass(mActivity, DetailActivity.class);
                            it.putExtra("id", "" + mGroupBuyData.get(position).getAcId());
                            it.putExtra("type", 22);
                            it.putExtra("homeIn", 2);
                            it.putExtra("title", "我的团购详情");
                            it.putExtra("regionId", mGroupBuyData.get(position).getRegionId());
                            it.putExtra("modelId17", mGroupBuyData.get(position).getModelId());
                            it.putExtra("seriesId17", mGroupBuyData.get(position).getSgId());
                            it.putExtra("phone", mGroupBuyData.get(position).getPhone());
                            it.putExtra("name", mGroupBuyData.get(position).getName());
                            IntentUtils.startActivity(mActivity, it);
                        }
                    });
                }else{
                    // An order whose isValid is not 1 is disabled, gets a plain white background,
                    // and shows the ll_mengceng overlay on top.
                    holder.re_root_mrgroup_item.setEnabled(false);
                    holder.re_root_mrgroup_item.setBackgroundResource(R.color.white);
                    holder.ll_mengceng.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }

        /**
         * Caches the child views of one row so getView does not call findViewById on every bind.
         */
        class ViewHolder {
            ImageView carNIV;
            TextView carNameTV;
            TextView carTitleTV;
            TextView priceTV;
            TextView discountTV;
            TextView timeTV;
            TextView personTV;
            RelativeLayout re_root_mrgroup_item;
            View ll_mengceng;
        }
    }

}

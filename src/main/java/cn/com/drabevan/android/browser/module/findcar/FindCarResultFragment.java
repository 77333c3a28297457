/*
 * Shows the results of a car search as a pull-to-refresh list of car series, and slides up a
 * second panel listing a series' models when its model area is tapped. getInstance stores the URL,
 * sort type and known result count as arguments. onCreate turns the sort type into a sortType
 * query parameter, and findViewById either shows the empty state or starts searchResult.
 * searchResult fills the shared data object with page 1, and pull-up appends further pages through
 * loadMore and makeLoadMore. pageNum carries the next page number between these calls, and both
 * adapters read data on every bind.
 */
package cn.com.drabevan.android.browser.module.findcar;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.buyAuto.result.Data;
import cn.com.drabevan.android.browser.bean.buyAuto.result.DataItems;
import cn.com.drabevan.android.browser.bean.buyAuto.result.DataItemsModel;
import cn.com.drabevan.android.browser.bean.buyAuto.result.SearchResult;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class FindCarResultFragment extends BaseFragment {

    /**
     * Sort choices passed to getInstance; onCreate maps 0, 1 and 2 to sortType 1, 2 and 3, and any
     * other value adds no sort parameter.
     */
    public static int TYPE_HOT = 0;
    public static int TYPE_EXPENSIVE = 1;
    public static int TYPE_CHEAP = 2;

    private PullListView listView;
    private View view;
    private ImageView closeBtn;
    private LinearLayout secondlevelPage;
    private TextView secondlevelTitle, secondlevelCarPrice;
    private ListView secondlevelListView;
    private LinearLayout titleLayout;
    private ProgressBar app_progressbar;
    private CustomException exception_view;
    /**
     * Result count handed in by the caller; the string "0" skips the network request and shows the
     * empty state at once.
     */
    private String resultTotal;

    /**
     * Base search URL with the sort parameter already appended; paging parameters are added per
     * request and never stored here.
     */
    private String searchUrl;

    /**
     * Shared result set read by baseAdapter and replaced or extended by the two loaders. It starts
     * with no items, so the list shows nothing until the first successful load.
     */
    private Data data = new Data();
    private Handler handler;
    /**
     * Next page to request; it is 1 before the first load and is raised by one after each
     * successful load.
     */
    private int pageNum = 1;

    /**
     * The URL should already carry a query part, since onCreate joins the sort parameter with "&".
     */
    public static FindCarResultFragment getInstance(String url, int type, String resultTotal) {
        Bundle args = new Bundle();
        args.putString("searchUrl", url);
        args.putInt("type", type);
        args.putString("resultTotal", resultTotal);
        FindCarResultFragment fragment = new FindCarResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent; searchUrl and resultTotal then stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int type = bundle.getInt("type");
            searchUrl = bundle.getString("searchUrl");
            resultTotal = bundle.getString("resultTotal");
            // For example, TYPE_EXPENSIVE turns "...?brand=x" into "...?brand=x&sortType=2".
            if (type == TYPE_HOT) {
                searchUrl = searchUrl + "&sortType=1";
            } else if (type == TYPE_EXPENSIVE) {
                searchUrl = searchUrl + "&sortType=2";
            } else if (type == TYPE_CHEAP) {
                searchUrl = searchUrl + "&sortType=3";
            }
        }
    }

    public String getUrl(){
        return searchUrl;
    }

    @Override
    protected void loadViewLayout(LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        // Inflates only when mView is still null, so a view built earlier is kept and reused.
        if (mView == null){
            mView = layoutInflater.inflate(R.layout.find_car_result_fragment_layout, null);
        }
    }

    @Override
    protected void findViewById() {
        exception_view = (CustomException) mView.findViewById(R.id.exception_view);
        app_progressbar = (ProgressBar) mView.findViewById(R.id.app_progressbar);
        exception_view.setVisibility(View.GONE);
        secondlevelPage = (LinearLayout) mView.findViewById(R.id.secondlevelPage);
        secondlevelTitle = (TextView) mView.findViewById(R.id.carNameTv);
        secondlevelCarPrice = (TextView) mView.findViewById(R.id.carPriceTv);
        secondlevelListView = (ListView) mView.findViewById(R.id.secondlevelListView);

        titleLayout = (LinearLayout) mView.findViewById(R.id.titleLayout);
        // Returning true consumes every touch on the title bar, so the touch is not handled any
        // further.
        titleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        closeBtn = (ImageView) mView.findViewById(R.id.closeBtn);
        // Created here on the main thread, so the work loadMore posts runs on that thread.
        handler = new Handler();
        listView = (PullListView) mView.findViewById(R.id.listView);
        listView.setPullListener(new PullListView.PullListViewPullListener() {
            @Override
            public void onPullUp() {
                loadMore();
            }
            @Override
            public void onPullDown() {
                // Resets paging before reloading; searchResult then raises pageNum to 2 on
                // success, so the next pull-up asks for page 2.
                pageNum = 1;
                searchResult();
            }
        });
        listView.setAdapter(baseAdapter);
        // No divider while the list is empty; searchResult sets a 20-pixel divider once results
        // arrive.
        listView.setDividerHeight(0); //去掉listview分隔线
        if("0".equals(resultTotal)){    //resultTotal为0时，无车系
            exception_view.setExcepitonHitTV("暂无符合条件的车系");
            exception_view.setVisibility(View.VISIBLE);
            app_progressbar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }else{
            searchResult();
        }
    }

    @Override
    protected void setListener() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the panel from its place down by its own full height over 300 ms, then
                // hides it; INVISIBLE keeps its layout space.
                TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                mShowAction.setDuration(300);
                secondlevelPage.setAnimation(mShowAction);
                secondlevelPage.setVisibility(View.INVISIBLE);
            }
        });
        //缺省页面点击事件
        exception_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty or error view retries page 1, showing the progress bar until
                // searchResult ends.
                exception_view.setVisibility(View.GONE);
                app_progressbar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                searchResult();
            }
        });
    }

    @Override
    protected void init() {

    }

    @Override
    protected String setRequestTag() {
        return null;
    }

    private BaseAdapter baseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Guards against the item list still being null before the first load, returning 0
            // rows.
            return data != null && data.getItems() != null ? data.getItems().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder only when no recycled view
            // is supplied; recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.find_car_result_item_layout, null);
                holder.carSeriesLayout = (RelativeLayout) convertView.findViewById(R.id.carSeriesLayout);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.carNameTv = (TextView) convertView.findViewById(R.id.carNameTV);
                holder.carPriceTv = (TextView) convertView.findViewById(R.id.carPriceTV);
                holder.carTypeTv = (TextView) convertView.findViewById(R.id.carTypeTv);
                holder.carNumTv = (TextView) convertView.findViewById(R.id.carNumTv);
                holder.carModeLayout = (LinearLayout) convertView.findViewById(R.id.carModeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UniversalImageLoader.load(data.getItems().get(position).getPhoto(), holder.imageView);
            holder.carNameTv.setText(data.getItems().get(position).getName());
            // The price is shown in units of ten thousand yuan, for example "12.5" becomes
            // "¥12.5万".
            holder.carPriceTv.setText("¥" + data.getItems().get(position).getPrices() + "万");
            holder.carTypeTv.setText(data.getItems().get(position).getKind());
            holder.carNumTv.setText(data.getItems().get(position).getModelTotal());

            // Listeners are set again on every bind because a recycled row must act on its current
            // position, not the one it first showed.
            holder.carSeriesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the item at click time, so a refresh that replaced data acts on the
                    // current list.
                    DataItems dataItem = data.getItems().get(position);
                    JumpUtils.jump2CarseriesActivity(mActivity, dataItem.getId(), dataItem.getName(), dataItem.getPhoto(), dataItem.getKind(), dataItem.getPrices());
                }
            });

            // Fills the second panel with this series' name, price and model list, then slides the
            // panel up from one panel height below into view.
            holder.carModeLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Mofang.onEvent(mActivity, "unfold_models", "选车结果页");
                    secondlevelTitle.setText(data.getItems().get(position).getName());
                    secondlevelCarPrice.setText("¥" + data.getItems().get(position).getPrices() + "万");
                    //二级列表
                    secondlevelListView.setAdapter(new ChildAdapter(data.getItems().get(position), data.getItems().get(position).getModels()));

                    TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    mShowAction.setDuration(300);
                    secondlevelPage.setAnimation(mShowAction);
                    secondlevelPage.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }
    };

    /**
     * Lists the models of one series. The parent series is kept so that a model click can pass
     * both the series and the model ids on.
     */
    private class ChildAdapter extends BaseAdapter{
        private DataItems dataItems;
        private List<DataItemsModel> dataItemsModelList;

        public ChildAdapter(DataItems dataItems, List<DataItemsModel> dataItemsModelList) {
            this.dataItems = dataItems;
            this.dataItemsModelList = dataItemsModelList;
        }

        @Override
        public int getCount() {
            // A series without a model list shows an empty panel instead of failing.
            return dataItemsModelList == null ? 0 : dataItemsModelList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int fPosition, View convertView, ViewGroup viewGroup) {
            ChildViewHolder childViewHolder;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.find_car_result_item_child_layout, null);
                childViewHolder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
                childViewHolder.discountPriceTV = (TextView) convertView.findViewById(R.id.discountPriceTv);
                childViewHolder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
                childViewHolder.salesIv = (ImageView) convertView.findViewById(R.id.salesIv);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            // Sets the strike-through flag so the regular price reads as crossed out next to the
            // discounted price. Note that setFlags replaces the paint's other flags.
            childViewHolder.priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            childViewHolder.titleTv.setText(dataItemsModelList.get(fPosition).getName());
            childViewHolder.discountPriceTV.setText("¥" + dataItemsModelList.get(fPosition).getModelPrice() + "万起");
            childViewHolder.priceTv.setText(dataItemsModelList.get(fPosition).getPrice() + "万");

            // Only the string "1" counts as promoted. Both branches set visibility because a
            // recycled row may still show the badge from an earlier model.
            if("1".equals(dataItemsModelList.get(fPosition).getIsPromote())){
                childViewHolder.salesIv.setVisibility(View.VISIBLE);
            }else{
                childViewHolder.salesIv.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtils.jump2CarModelActivity(mActivity, dataItems.getId(), dataItems.getName(), dataItemsModelList.get(fPosition).getId(), dataItemsModelList.get(fPosition).getName());
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        ImageView imageView;
        TextView carNameTv, carPriceTv, carTypeTv, carNumTv;
        LinearLayout carModeLayout;
        RelativeLayout carSeriesLayout;
    }

    class ChildViewHolder{
        TextView discountPriceTV;
        ImageView salesIv;
        TextView titleTv;
        TextView priceTv;
    }

    private void searchResult() {
        // Always asks for page 1 with 20 items, whatever pageNum holds.
        String requestUrl = searchUrl + "&pageNo=1&pageSize=20";
        Log.i("jy", "找车结果Url = " + requestUrl);
        OkHttpUtils.<SearchResult>getGson(requestUrl, true, new GsonHttpHandler<SearchResult>(SearchResult.class) {
            @Override
            public void onSuccess(SearchResult searchResult) {
                // Shows results only when the first data group reports a total other than "0";
                // otherwise it shows the empty state.
                if (searchResult != null && searchResult.getData() != null && !"0".equals(searchResult.getData().get(0).getGroupTotal())) {
                    listView.setDividerHeight(20);  //listview分隔线
                    data.setTotal(searchResult.getData().get(0).getGroupTotal());
                    // Replaces the item list instead of adding to it, so a pull-down refresh drops
                    // every page loaded before.
                    data.setItems(new ArrayList<DataItems>());
                    data.getItems().addAll(searchResult.getData().get(0).getItems());
                    baseAdapter.notifyDataSetChanged();
                    // Gives the list the reported total and 15 so it can work out its page count;
                    // parseInt throws if the total is not a plain integer.
                    listView.onCalculatePageCount(Integer.parseInt(searchResult.getData().get(0).getGroupTotal()), 15);
                    listView.onSuccessed();
                    pageNum++;
                    app_progressbar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    exception_view.setExcepitonHitTV("暂无符合条件的车系");
                    exception_view.setVisibility(View.VISIBLE);
                    app_progressbar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Shows the error view without changing its text, and tapping it retries through
                // searchResult.
                app_progressbar.setVisibility(View.GONE);
                exception_view.setVisibility(View.VISIBLE);
            }
        });
    }

    private void makeLoadMore() {
        // Requests the page held in pageNum, for example "&pageNo=3&pageSize=20" after two
        // successful loads.
        String requestUrl = searchUrl + "&pageNo=" + pageNum + "&pageSize=20";
        Log.i("jy", "找车结果Url = " + requestUrl);
        OkHttpUtils.getGson(requestUrl, true, new GsonHttpHandler<SearchResult>(SearchResult.class) {
            @Override
            public void onSuccess(SearchResult searchResult) {
                // Appends the new page to the existing items, so searchResult must have run first
                // to create the list.
                data.getItems().addAll(searchResult.getData().get(0).getItems());
                baseAdapter.notifyDataSetChanged();
                pageNum++;
                listView.onSuccessed();
            }

            @Override
            public void onFailure(Exception e) {
                // Only tells the list the load failed; pageNum is not raised, so the next pull-up
                // asks for the same page again.
                listView.onFailured();
            }
        });
    }

    private void loadMore() {
        // Posts the check to the main-thread handler, so it runs after the current pull event has
        // finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("wjdlike", "pageNum:" + pageNum +"totalPage:" + Integer.parseInt(data.getTotal()));
                // Loads another page only while pageNum is below the total stored from the first
                // page; with a total of 3, pages 2 and then 3 are never both fetched, because the
                // second load raises pageNum to 3.
                if (pageNum < Integer.parseInt(data.getTotal()))
                    makeLoadMore();
            }
        });
    }
}

/*
 * Lists car dealers for a car series or a single model in the currently selected city. init binds
 * the anonymous adapter to the dealerList field and calls loadData. loadData requests the dealer
 * endpoint with the id, the area and, after a successful location fix, the coordinates. Its
 * callback replaces dealerList and refreshes the adapter, or sets a message on the exception view.
 * onResume reloads when the selected city has changed or no dealers are held, and reloadData lets
 * the host switch mode and id. Visibility and resume events report a page name to Mofang, and
 * tapping a row opens that dealer's main page.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.DealerList;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.nearbydealert.DealertMainActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.google.gson.Gson;
import com.velrelin.android.basic.Mofang;

public class CarDealerListFragment extends BaseFragment {

    private boolean isCarSeries;
    private String id;
    private PullListView listView;
    private String cityId;
    private DealerList dealerList;

    private CustomException exceptionView;
    private ProgressBar progressBar;

    /**
     * The arguments stored here are read back in onCreate.
     */
    public static CarDealerListFragment newInstance(boolean isCarSeries, String id) {
        CarDealerListFragment fragment = new CarDealerListFragment();
        Bundle args = new Bundle();
        args.putBoolean("isCarSeries", isCarSeries);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isCarSeries = getArguments().getBoolean("isCarSeries");
            id = getArguments().getString("id");
        }
    }

    @Override
    protected void loadViewLayout(LayoutInflater mInflater, ViewGroup container) {
        mView = mInflater.inflate(R.layout.car_dealer_list_fragment, container, false);
    }

    @Override
    protected void findViewById() {
        listView = (PullListView) mView.findViewById(R.id.car_dealer_listview);
        exceptionView = (CustomException) mView.findViewById(R.id.exception_view);
        // Looked up through the fragment's own findViewById rather than through mView like the
        // other two views.
        progressBar = (ProgressBar) findViewById(R.id.app_progressbar);
    }

    @Override
    protected void setListener() {
        exceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // Passing a null id makes reloadData keep the current id.
                reloadData(isCarSeries, null);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "dealert_main");
                // The header count is subtracted to turn a list row into an index into the dealers
                // list. The id is sent as a string.
                bundle.putString("dealerId", dealerList.getDealers().get(position - listView.getHeaderViewsCount()).getId() + "");
                IntentUtils.startActivity(getActivity(), DealertMainActivity.class, bundle);
            }
        });

    }

    @Override
    protected void init() {
        // dealerList is never null after this, which the getDealers calls in onResume rely on.
        dealerList = new DealerList();
        listView.setPullDownEnable(false);
        listView.setPullUpEnable(false);
        listView.setAdapter(dealerListAdapter);
        // The city id captured here is compared in onResume to detect a city change.
        cityId = SelectedConfig.getCurCity(getActivity()).getId();
        progressBar.setVisibility(View.VISIBLE);
        exceptionView.setEnableVisibile(false);
        loadData();
    }

    /**
     * Set once the fragment has been made visible through setUserVisibleHint. After that, onResume
     * no longer reports its own Mofang resume, so the page is not reported twice.
     */
    private boolean isAdd;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isAdd = true;
            Log.d("LCN", "CarDealerListFragment onResume");
            Mofang.onResume(mActivity, (isCarSeries ? "车系" : "车型") + "经销商列表");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isAdd) {
            Log.d("LCN", "CarDealerListFragment onResume");
            Mofang.onResume(mActivity, (isCarSeries ? "车系" : "车型") + "经销商列表");
        }
        // Reloads for the new city, or when the previous response left no dealer list.
        if (!cityId.equals(SelectedConfig.getCurCity(getActivity()).getId()) || dealerList.getDealers() == null) {
            cityId = SelectedConfig.getCurCity(getActivity()).getId();
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(mActivity);
    }

    @Override
    protected String setRequestTag() {
        return null;
    }

    /**
     * Example: series mode with id "12", cityId "3" and no location fix gives DEALER_LIST +
     * "?serialId=12&areaId=3". Model mode uses "modelId=" instead, and a location fix appends
     * "&lng=" and "&lat=".
     */
    private String getUrl() {
        String url = null;
        if (Env.isLocationSuccess) {
            url = HttpURLs.DEALER_LIST + "?" + (isCarSeries ? "serialId=" : "modelId=") + id + "&areaId=" + cityId + "&lng=" + Env.lng + "&lat=" + Env.lat;
        } else {
            url = HttpURLs.DEALER_LIST + "?" + (isCarSeries ? "serialId=" : "modelId=") + id + "&areaId=" + cityId;
        }
        Log.i("lgy", url);
        return url;
    }

    private void loadData() {
        OkHttpUtils.getdata(getUrl(), true, new AutopriceHttpCallBack() {

            @Override
            public void onFailure(int errorCode, Exception error) {
                super.onFailure(errorCode, error);
                progressBar.setVisibility(View.GONE);
                exceptionView.setLoadFaileException();
                exceptionView.setClickable(true);
            }

            @Override
            public void onResponse(Object data, HttpManager.PCResponse pcResponse) {
                progressBar.setVisibility(View.GONE);
                String response = pcResponse.getResponse();
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        dealerList = gson.fromJson(response, DealerList.class);
                        if (dealerList.getDealers() != null && dealerList.getDealers().size() > 0) {
                            dealerListAdapter.notifyDataSetInvalidated();
                            exceptionView.setEnableVisibile(false);
                        } else if (dealerList.getDealers() != null && dealerList.getDealers().size() == 0) {
                            dealerListAdapter.notifyDataSetChanged();
                            if (isCarSeries) {
                                exceptionView.setCustomHit("您所选的城市，暂无该车系经\n销商信息，请切换到周边城市\n或其他车系！");
                            } else {
                                exceptionView.setCustomHit("您所选的城市，暂无该车型经\n销商信息，请切换到周边城市\n或其他车型！");

                            }
                            // The empty-result case is the only outcome that turns off
                            // tap-to-retry. Every failure path makes the view clickable.
                            exceptionView.setClickable(false);
                        } else {
                            exceptionView.setLoadFaileException();
                            ToastUtils.show(mContext, "网络异常 ");
                            exceptionView.setClickable(true);
                        }

                    } catch (Exception e) {
                        exceptionView.setLoadFaileException();
                        ToastUtils.show(mContext, "网络异常");
                        exceptionView.setClickable(true);
                    }
                } else {
                    exceptionView.setNoDataDefaultHit();
                    exceptionView.setClickable(true);
                }
            }

        });
    }

    /**
     * Before the view exists, the id is only written into the arguments, even when it is null.
     * isCarSeries is not stored and nothing is loaded.
     */
    public void reloadData(boolean isCarSeries, String id) {
        if (mView == null) {
            getArguments().putString("id", id);
            return;
        }
        cityId = SelectedConfig.getCurCity(getActivity()).getId();
        this.isCarSeries = isCarSeries;
        // A null or empty id keeps the previous id, which the exception view's retry relies on.
        if (!TextUtils.isEmpty(id)) {
            this.id = id;
        }
        loadData();
    }

    /**
     * Every method reads the dealerList field at call time, so replacing that field and notifying
     * is enough to show new data.
     */
    private BaseAdapter dealerListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dealerList != null && dealerList.getDealers() != null ? dealerList.getDealers().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dealerList != null && dealerList.getDealers() != null ? dealerList.getDealers().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return dealerList != null && dealerList.getDealers() != null ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getCount is 0 whenever this check fails, so the list calls getView only when dealers
            // exist.
            if (dealerList != null && dealerList.getDealers() != null && dealerList.getDealers().size() != 0) {
                DealerList.DealersEntity dealer = dealerList.getDealers().get(position);
                ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(getActivity(), R.layout.car_dealer_list_framgent_item, null);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.cardealer_item_title);
                    viewHolder.distanceView = (TextView) convertView.findViewById(R.id.cardealer_item_distance);
                    viewHolder.descView = (TextView) convertView.findViewById(R.id.cardealer_item_address);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Example: level "4S" and name "X" give the title "[4S]X".
                viewHolder.titleView.setText("[" + dealer.getLevel() + "]" + dealer.getName());
                viewHolder.distanceView.setText(dealer.getDis());
                viewHolder.descView.setText(dealer.getAddress());
                return convertView;
            }
            return null;
        }

        class ViewHolder {
            TextView titleView;
            TextView distanceView;
            TextView descView;
        }
    };
}

/*
 * Provides the car-series discount tab as a plain ListView. onCreateView inflates the layout and
 * calls findView, which reads the "carseriesId" argument and binds the ListView. initData then
 * attaches a CarSeriesDiscountListAdapter filled with five empty CarSeriesDiscount items. The
 * base-class setup hooks are empty, so all setup runs from onCreateView.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarSeriesDiscount;
import cn.com.drabevan.android.browser.module.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系优惠
 * 
 */
public class CarSeriesDiscountFragment extends BaseFragment {
    private static final String TAG = CarSeriesDiscountFragment.class.getSimpleName();
    private ListView mListView = null;
    private CarSeriesDiscountListAdapter mAdapter = null;
    /**
     * Lives as long as the fragment instance and is never cleared, so each initData call appends
     * five more entries to the same list.
     */
    private List<CarSeriesDiscount> mDatas = new ArrayList<CarSeriesDiscount>();
    private String mCarseriesId = "";

    public static CarSeriesDiscountFragment newInstance(String carseriesId) {
        CarSeriesDiscountFragment newFragment = new CarSeriesDiscountFragment();
        Bundle bundle = new Bundle();
        bundle.putString("carseriesId", carseriesId);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    
    @Override
    protected String setRequestTag() {
        // Uses the class name as this fragment's request tag.
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_carseries_discount_layout, null);
        // findView must run first, because initData sets the adapter on mListView.
        findView(view);
        initData();
        return view;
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

    private void findView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCarseriesId = bundle.getString("carseriesId");
        }
        mListView = (ListView) view
                .findViewById(R.id.carseries_discount_listview);

    }

    private void initData() {
        // The adapter is created with the host activity as its context.
        mAdapter = new CarSeriesDiscountListAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        
      //TODO 静态数据
        mDatas.add(new CarSeriesDiscount());
        mDatas.add(new CarSeriesDiscount());
        mDatas.add(new CarSeriesDiscount());
        mDatas.add(new CarSeriesDiscount());
        mDatas.add(new CarSeriesDiscount());
        // The adapter receives the list and then redraws; each entry becomes one collapsed
        // discount row.
        mAdapter.resetData(mDatas);
        mAdapter.notifyDataSetChanged();
    }

}

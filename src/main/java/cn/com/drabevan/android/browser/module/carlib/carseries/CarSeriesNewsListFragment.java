/*
 * Shows a paged list of news articles for one car series, passed in as carseriesId, and opens an
 * article when a row is tapped. Pull-down and a tap on the exception view reload page 1, pull-up
 * asks for the next page, and a CarseriesArticleTypeEvent from the event bus switches the article
 * type and reloads. loadData builds each request from mCarseriesId, mPageNum, PAGE_COUNT and
 * reqType, then handleResopnse and refreshUI merge the returned page into mDatas and switch
 * between the list and the empty view. isLoading is set for each request and cleared by its
 * callback, so pull-up does not start a second request meanwhile.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.News;
import cn.com.drabevan.android.browser.bean.NewsData;
import cn.com.drabevan.android.browser.bean.event.CarseriesArticleTypeEvent;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.TerminalHelper;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class CarSeriesNewsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullListView.PullListViewPullListener, View.OnClickListener {

  private static final String TAG = CarSeriesNewsListFragment.class.getSimpleName();

  private PullListView mListView = null;

  private CarSeriesNewsListAdapter mAdapter = null;

  private CustomException mExceptionView = null;

  private List<News> mDatas = new ArrayList<News>();

  private List<News> tempList = new ArrayList<News>();

  private String mCarseriesId = "";

  private int reqType = 0;

  private boolean isLoading = false;

  private boolean isRefreshOrLoadMore = false;

  private boolean isLoadCompleted = false;

  private ProgressBar mProgressBar;

  View view = null;

  /**
   * The id is stored under "carseriesId", the same key onCreate reads back into mCarseriesId.
   */
  public static CarSeriesNewsListFragment newInstance(String carseriesId) {
    CarSeriesNewsListFragment newFragment = new CarSeriesNewsListFragment();
    Bundle bundle = new Bundle();
    bundle.putString("carseriesId", carseriesId);
    newFragment.setArguments(bundle);
    return newFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      mCarseriesId = bundle.getString("carseriesId");
    }
    // Registration lets onEvent receive article-type changes; onDestroy unregisters it.
    BusProvider.getEventBusInstance().register(this);
  }

  @Override
  protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
    // The view is inflated only once and reused when the fragment's view is rebuilt.
    if (mView == null) {
      mView = inflater.inflate(R.layout.fragment_carseries_news_layout, null);
    }
  }

  @Override
  protected void findViewById() {
    mExceptionView = (CustomException) mView.findViewById(R.id.exception_view);
    mExceptionView.setExcepitonHitTV(getString(R.string.hit_no_newslist_txt));

    mProgressBar = (ProgressBar) mView.findViewById(R.id.app_progressbar);
    mListView = (PullListView) mView.findViewById(R.id.carseries_news_listview);
  }

  @Override
  protected void setListener() {
    mExceptionView.setOnClickListener(this);
    mListView.setOnItemClickListener(this);
    mListView.setPullListener(this);

    setPullFeature(true, true);
  }

  @Override
  protected void init() {
    mAdapter = new CarSeriesNewsListAdapter(mActivity);
    // Starts the first load through the list's automatic pull-down.
    mListView.setAdapter(mAdapter);
    // 首次默认加载
    mListView.onAutoPullDown();
  }

  /**
   * Set when the page becomes visible in the pager and cleared on the next onResume, so one
   * showing is reported once, not by both callbacks.
   */
  private boolean isAdd;

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {    //当前viewpage展示这个fragment的时候 的调用这个函数
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      isAdd = true;
      Mofang.onResume(getActivity(), "资讯文章列表");
      Logs.d("LCN", "CarSeriesNewsListFragment onResume");    //统计分析代码，统计当前页面
    }
  }

  @Override
  public void onResume() {    //手动点进资讯文章列表的时候调用这个函数
    super.onResume();
    // Reports the page only when it is visible and setUserVisibleHint has not already reported it
    // just before this resume.
    if (getUserVisibleHint() && !isAdd) {
      Mofang.onResume(getActivity(), "资讯文章列表");
      Logs.d("LCN", "CarSeriesNewsListFragment onResume");
    }
    isAdd = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    Mofang.onPause(getActivity());
  }

  private void setPullFeature(boolean canPullDown, boolean canPullUp) {
    if (mListView != null) {
      mListView.setPullDownEnable(canPullDown);
      mListView.setPullUpEnable(canPullUp);
    }
  }

  private void loadData() {
    // The series id fills the URL template and the paging query is appended, e.g. page 2 of type 0
    // ends with "pageNo=2&pageSize=20&type=0".
    String url = String.format(HttpURLs.URL_CARSERIES_NEWS, mCarseriesId) + "pageNo=" + mPageNum + "&pageSize=" + PAGE_COUNT + "&type=" + reqType;
    Logs.d(TAG, "url: " + url);
    isLoading = true;
    mProgressBar.setVisibility(View.VISIBLE);
    OkHttpUtils.getGson(url,true,new GsonHttpHandler<NewsData>(NewsData.class) {
      @Override
      public void onSuccess(NewsData response) {
        Logs.i(TAG, "onResponse " + response);
        isLoading = false;
        handleResopnse(response);
        mProgressBar.setVisibility(View.GONE);
      }

      @Override
      public void onFailure(Exception error) {
        super.onFailure(error);
        mProgressBar.setVisibility(View.GONE);
        isLoading = false;
        // Rolls the page back so the next pull-up asks for the same page again, e.g. a failed page
        // 3 leaves mPageNum at 2; page 1 is never lowered.
        if (mPageNum > 1) {
          mPageNum--;
        }

        // The failure screen replaces the list only when nothing has been loaded yet; otherwise
        // the loaded rows stay visible.
        if (mDatas == null || mDatas.isEmpty()) {
          mExceptionView.setLoadFaileException();
        } else {
          mExceptionView.setVisibility(View.GONE);
        }
        
        mListView.onFailured();
      }
    });
  }

  private void handleResopnse(NewsData response) {
    if (response != null) {
      try {
        // tempList holds only the page just received; refreshUI decides whether it replaces or
        // extends mDatas.
        if (response.getNewsList() != null) {
          tempList.clear();
          tempList.addAll(response.getNewsList());
        }
        isLoading = false;

        refreshUI();

        // Pull-up stays enabled while fewer rows are held than the server total, e.g. total 45:
        // after page 2 there are 40, so more; after page 3 there are 45, so pull-up is turned off.
        if (mDatas.size() < response.getTotal()) {
          Logs.d(TAG, "还有数据");
          setPullFeature(true, true);
        } else {
          Logs.d(TAG, "加载结束");
          setPullFeature(true, false);
        }

        mListView.onSuccessed();
        mListView.onCalculatePageCount(response.getTotal(), PAGE_COUNT);
      } catch (Exception e) {
        e.printStackTrace();
        mListView.onFailured();
      }
    }
  }

  private void refreshUI() {
    if (mDatas != null && tempList != null) {
      // Page 1 replaces the whole list, and later pages are appended after the rows already shown.
      if (mPageNum == 1) {
        mDatas.clear();
      }
      mDatas.addAll(tempList);
    }
    mAdapter.resetData(mDatas);
    mAdapter.notifyDataSetChanged();

    // An empty result hides the list and shows the exception view with the no-news hint.
    if (mDatas == null || mDatas.isEmpty()) {
      mExceptionView.setExcepitonHitTV(getString(R.string.hit_no_newslist_txt));
      mExceptionView.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
      mListView.setVisibility(View.GONE);
    } else {
      mExceptionView.setVisibility(View.GONE);
      mProgressBar.setVisibility(View.GONE);
      mListView.setVisibility(View.VISIBLE);
    }
  }

  public void onEvent(CarseriesArticleTypeEvent event) {
    if (event != null) {
      // A new type restarts paging at page 1 and scrolls back to the top.
      mPageNum = 1;
      reqType = event.getType();
      mListView.onAutoPullDown();
      mListView.setSelection(0);
    }
  }

  private void loadFromFirstPage() {
    mPageNum = 1;
    loadData();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The list counts its header rows in the position, so they are subtracted to get the adapter
    // index.
    position = position - mListView.getHeaderViewsCount();// PullListView
    News news = mAdapter.getData(position);
    if (mAdapter != null) {
      // reqType is passed on so the article screen knows which article type the list showed.
      TerminalHelper.toInfoArticleActivity(mActivity, news, reqType);
    }
    Logs.d(TAG, "news: " + news);
  }

  @Override
  protected String setRequestTag() {
    return TAG;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    BusProvider.getEventBusInstance().unregister(this);
  }

  private static final int PAGE_COUNT = 20;

  private int mPageNum = 1;

  @Override
  public void onPullUp() {
    // Ignored while a request is running, so the page number is not advanced twice; the page is
    // increased before the request and loadData rolls it back on failure.
    if (!isLoading) {
      // 上拉加载更多
      Logs.d(TAG, "上拉加载更多");
      mPageNum++;
      loadData();
    }
  }

  @Override
  public void onPullDown() {
    Logs.d(TAG, "下拉刷新");
    loadFromFirstPage();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Tapping the failure or empty view retries from page 1.
      case R.id.exception_view:// 异常界面
        mProgressBar.setVisibility(View.VISIBLE);
        mPageNum = 1;
        loadData();
        break;

    }
  }

}

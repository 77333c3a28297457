package cn.com.drabevan.android.browser.module.carlib.quicksearch;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarSearchBean;
import cn.com.drabevan.android.browser.bean.CarSearchData;
import cn.com.drabevan.android.browser.bean.KeyWordsBean;
import cn.com.drabevan.android.browser.bean.KeyWordsData;
import cn.com.drabevan.android.browser.bean.SearchCarSeriesBean;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.viewgroup.RelativeLayoutExt;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.AsyncResonseHandler;
import cn.com.fentara.android.browser.utils.InternalStorageUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.pc.framwork.utils.app.SoftInputUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchCarActivity extends  BaseActivity implements View.OnLayoutChangeListener{

    private static final String TAG = SearchCarActivity.class.getSimpleName();
	
	/**返回图片*/
	private ImageView leftReturnIv = null;
	/**搜索按钮*/
	private Button buttonSearch = null;
	/**网络异常提示*/
	private CustomException exceptionview = null;
	/** 显示加载 */
	private ProgressBar progressBar = null;
	/**删除关键字按钮*/
	private ImageView imageViewClear = null;
	/**清除历史记录*/
	private TextView clearHistory = null;
	/**热词显示*/
	private CustomHotWordsLayout hotWordsLayout = null;
	/**热词布局*/
	private LinearLayout llayoutHotwords = null;
	/*存储非空历史记录,默认隐藏*/
	private RelativeLayout llayoutHistory = null;
	/**历史搜索关键词*/
	private CustomSearchHistoryLayout historyWordsLayout = null;
	/**搜索输入框*/
	private EditText edittextSearch = null;
	/**显示列表*/
	private ListView listView = null;
	/**搜索结果集合*/
	private List<CarSearchBean> listCar = new ArrayList<CarSearchBean>();
	/**从数据库中取出历史纪录集合*/
	private List<SearchCarSeriesBean> searchCarSeriesList = new ArrayList<SearchCarSeriesBean>();
	/**列表适配器*/
	private SearchCarListAdapter adapter;
	private boolean isFirst = true;
	private View activityRootView;
    private ListView listView_findtip;
    private LinearLayout ll_searchcar;
    private RelativeLayoutExt re_content;
    private boolean sLastVisiable = false;
	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0;// 小键盘高度
	private int srcHeight = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_search_car);
    }

    public void back(){
        SoftInputUtils.closedSoftInput(SearchCarActivity.this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchCarActivity.this.onBackPressed();
            }
        }, 300);
    }

    /**
	 * 事件监听器
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_return_iv:  //返回上一页面
				back();
				break;
				
			case R.id.imageview_clear:  //清除搜索关键字
				edittextSearch.setText("");  //清空关键字
				listCar.clear();
				adapter.notifyDataSetChanged();  //清空即时结果集合显示
				exceptionview.setVisibility(View.GONE);
				loadHistoryData();
				break;
				
			case R.id.button_search:  //搜索
				search();
				break;
				
			case R.id.exception_view:  //网络异常时,重新搜索
				search();
				break;
				
			case R.id.clear_history:
				final boolean flag = InfoSubsDBManager.getInstance(SearchCarActivity.this).deleteSearchCarSeries();
				if (flag) {
					loadHistoryData();
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
    protected void findViewById(){
    	leftReturnIv = (ImageView)findViewById(R.id.left_return_iv);
    	buttonSearch = (Button)findViewById(R.id.button_search);
    	imageViewClear = (ImageView)findViewById(R.id.imageview_clear);
    	clearHistory = (TextView)findViewById(R.id.clear_history);
    	edittextSearch = (EditText)findViewById(R.id.edittext_search);
		exceptionview = (CustomException) findViewById(R.id.exception_view);
		progressBar = (ProgressBar) findViewById(R.id.app_progressbar);
		listView = (ListView)findViewById(R.id.listView);
		llayoutHotwords = (LinearLayout)findViewById(R.id.llayout_hotwords);
		hotWordsLayout = (CustomHotWordsLayout)findViewById(R.id.hot_words_layout);
		llayoutHistory = (RelativeLayout)findViewById(R.id.llayout_history);
		historyWordsLayout = (CustomSearchHistoryLayout)findViewById(R.id.history_words_layout);
		ll_searchcar = (LinearLayout) findViewById(R.id.ll_searchcar);
        re_content = (RelativeLayoutExt) findViewById(R.id.re_content);
		progressBar.setVisibility(View.GONE);
    }
    
	@Override
    protected void setListener() {
    	leftReturnIv.setOnClickListener(onClickListener);
    	buttonSearch.setOnClickListener(onClickListener);
    	imageViewClear.setOnClickListener(onClickListener);
    	clearHistory.setOnClickListener(onClickListener);
    	edittextSearch.addTextChangedListener(textWatcher);
    	hotWordsLayout.setOnItemClickListener(onItemClickListener);
    	listView.setOnItemClickListener(itemClickListener);
		exceptionview.setOnClickListener(onClickListener);
    }
    
	@Override
    protected void init(){
    	screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
    	keyHeight= screenHeight/3;
		adapter = new SearchCarListAdapter(getApplicationContext(), listCar);
		listView.setAdapter(adapter);
    	loadHistoryData();  //加载历史记录
    	loadKeywordsData();  //加载关键字
    }
	
	/**
	 * 历史纪录添加到本地数据库
	 * @param object
	 */
	private void addSearchCarSeries(CarSearchBean object){
		SearchCarSeriesBean bean = new SearchCarSeriesBean();
		bean.setId(object.getId());
		bean.setKind(object.getKind());
		bean.setMaxPrice(object.getMaxPrice());
		bean.setMinPrice(object.getMinPrice());
		bean.setName(object.getName());
		bean.setPhoto(object.getPhoto());
		bean.setPrice(object.getPrice());
		bean.setPriceRange(object.getPriceRange());
		bean.setSerialId(object.getSerialId());
		bean.setTitle(object.getTitle());
		InfoSubsDBManager.getInstance(this).updateSearchCarSeriesBean(bean);
	}
	
	/**
	 * 加载历史数据
	 */
	private void loadHistoryData(){
		List<SearchCarSeriesBean> tempList = InfoSubsDBManager.getInstance(this).getSearchCarSeriesList(null, null, null, "updateTime desc ");
		Message msg = new Message();
		msg.what = 0;
		msg.obj = tempList;
		handlerHistory.sendMessage(msg);
	}
	
	/**
	 * 加载历史记录 handle
	 */
	private Handler handlerHistory = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					searchCarSeriesList = (List<SearchCarSeriesBean>)msg.obj;
					if (searchCarSeriesList != null && searchCarSeriesList.size() >0) {
						initSearchHistoryData(searchCarSeriesList);
					}else{
						llayoutHistory.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 初始化历史记录数据
	 */
	private void initSearchHistoryData(final List<SearchCarSeriesBean> searchCarList){
		final LayoutInflater mInflater = LayoutInflater.from(this);
		if(listView.getVisibility() == View.GONE){
			llayoutHistory.setVisibility(View.VISIBLE);
		}
		historyWordsLayout.removeAllViews();
		int num = 10;
		if(searchCarList.size() <= 10){
			num = searchCarList.size();
		}
		for(int i=0; i<num; i++){  //默认最多显示10条 
			String carSerierName = searchCarList.get(i).getName();
	    	if (carSerierName != null && !"".equals(carSerierName.trim())) {
	    		if(carSerierName.length() > 12){  //大于12个字符
	    			carSerierName = carSerierName.substring(0, 12) + "...";
	    		}
	    		final TextView tv = (TextView) mInflater.inflate(R.layout.search_history_item, historyWordsLayout, false);
	    		tv.setText(carSerierName);
	    		historyWordsLayout.addView(tv);
	    		final int item = i;
	    		tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SearchCarSeriesBean bean = searchCarList.get(item);
						if(bean != null){
							InfoSubsDBManager.getInstance(SearchCarActivity.this).updateSearchCarSeriesBean(bean);
							JumpUtils.jump2CarseriesActivity(SearchCarActivity.this, "" + bean.getSerialId(), bean.getName(), bean.getPhoto(), bean.getKind(), bean.getPriceRange());
						}
					}
				});
			}
		 }
	 }
	
    /**
	 * 从本地文件加载关键字数据
	 */
	protected void loadKeywordsData(){
		InternalStorageUtils.asynReadInternalFile(getApplicationContext(), "keywords.config",  
				new AsyncResonseHandler() {
					
					@Override
					protected void onSuccess(String content) {
						super.onSuccess(content);
						refreshKeywords(content);
					}
				});
	}
	
	/**
	 * 刷新关键字显示
	 */
	private void refreshKeywords(String response){
		if (response != null) {
			Gson gson = new Gson();
			KeyWordsData bean = gson.fromJson(response, new TypeToken<KeyWordsData>() {}.getType());
			List<KeyWordsBean> tempList = bean.getModelList();
			if (tempList != null && tempList.size() >0) {
				List<String> keyList = new ArrayList<String>();
				for (KeyWordsBean keyWordsBean : tempList) {
					keyList.add(keyWordsBean.getName());
				}
				hotWordsLayout.refreshUI(keyList);
			}
		}
	}
	
	/**
	 * 从服务器端加载数据
	 */
	private void loadListData(final String searchKey){
		progressBar.setVisibility(View.VISIBLE);
		exceptionview.setVisibility(View.GONE);
    	llayoutHotwords.setVisibility(View.GONE);
    	llayoutHistory.setVisibility(View.GONE);
    	listView.setVisibility(View.GONE);
		String keyWord = "";
		try {
			keyWord = URLEncoder.encode(searchKey, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url =  HttpURLs.SEARCH_CARSERIES_LIST + "q=" + keyWord + "&pageNo=1&pageSize=1000" ;
		Logs.i("hjz","发送数据的url = " + url);  
		OkHttpUtils.getGson(url, true, new GsonHttpHandler<CarSearchData>(CarSearchData.class){

			@Override
			public void onSuccess(CarSearchData response) {
				if (!searchKey.trim().equals(edittextSearch.getText().toString().trim())) {
					return;
				}
				refreshList(searchKey, response);
				progressBar.setVisibility(View.GONE);
				exceptionview.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Exception exception) {
				if (!searchKey.trim().equals(edittextSearch.getText().toString().trim())) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				exceptionview.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 执行搜索请求 
	 */
	private void search(){
		String searchKey = edittextSearch.getText().toString().trim();
		if (TextUtils.isEmpty(searchKey)) {
			 Toast.makeText(getApplicationContext(), R.string.no_search_key_txt, Toast.LENGTH_SHORT).show();
		}else{
			loadListData(searchKey);
		}
	}
	
	/**
	 * 刷新车系列表
	 */
	private void refreshList(String searchKey,CarSearchData response){
		if (response != null) {
			listCar.clear();
			List<CarSearchBean> tempList = response.getDatas();
			if(tempList.isEmpty()){
				CarSearchBean carSerach = new CarSearchBean();
				carSerach.setName("暂无 "+ searchKey +" 相关车系");
				carSerach.setCheck(false);
				listCar.add(carSerach);
			}else{
				listCar.addAll(tempList);
				listView.setSelection(0);
			}

			llayoutHotwords.setVisibility(View.GONE);
	    	llayoutHistory.setVisibility(View.GONE);
			handler.sendEmptyMessage(0);
		 }
	 }
	
	@Override
	public void onResume() {
		super.onResume();
		if(!isFirst){
			loadHistoryData();  //加载历史记录
		}
		isFirst = false;
		Mofang.onResume(this,"车系搜索");
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	/**
	 * 搜索框模糊匹配
	 */
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && s.length()>0) {
				loadListData(s.toString());
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = edittextSearch.getText().toString().trim();
			if ("".equals(str)) {
				imageViewClear.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				llayoutHotwords.setVisibility(View.VISIBLE);
				loadHistoryData();
				listView.setVisibility(View.GONE);
			}else {
				imageViewClear.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * 热词的点击事件
	 */
	private CustomHotWordsLayout.OnItemClickListener onItemClickListener =  new CustomHotWordsLayout.OnItemClickListener(){
		@Override
		public void OnItemClick(int position, String searchKey) {
			if (TextUtils.isEmpty(searchKey)) {
				Toast.makeText(getApplicationContext(), R.string.no_search_key_txt, Toast.LENGTH_SHORT).show();
			}else{
				edittextSearch.setText(searchKey);
			}
		}
	};
	
	/**
	 * 当点击条目时执行的操作
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			try {
				if (listCar != null && position < listCar.size()) {
					CarSearchBean bean = listCar.get(position);
					if(bean.isCheck()){
						addSearchCarSeries(bean);  //服务器请求数据处理后的结果
						JumpUtils.jump2CarseriesActivity(SearchCarActivity.this, "" + bean.getSerialId(), bean.getName(), bean.getPhoto(), bean.getKind(), bean.getPriceRange());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		};
	};

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			sLastVisiable = true;
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyHeight)) {
			sLastVisiable = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			SoftInputUtils.closedSoftInput(SearchCarActivity.this);
			break;
		}
		return super.onTouchEvent(event);
	}
}

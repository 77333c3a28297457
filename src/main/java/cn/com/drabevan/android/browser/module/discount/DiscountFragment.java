/*
 * Shows car discount offers as a grouped list with pull-to-refresh and load-more, plus a slide-up
 * page listing the dealers for one model. getUrl builds each request from the current city, the
 * brand, series and model ids, the sort code and the page, and OkHttpUtils returns a
 * DiscountBean15. combineDisCountData regroups that response into a LinkedHashMap, which
 * DiscountListAdapter renders. judge must run whenever the ids change, because it sets
 * discountType, pageSize, typType, ooType and iflag, which the URL and the grouping both read.
 * Sort popup picks, brand events, city changes and adapter callbacks each restart loading from
 * page 1.
 */
package cn.com.drabevan.android.browser.module.discount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.DiscountBean15;
import cn.com.drabevan.android.browser.bean.ModelBean;
import cn.com.drabevan.android.browser.bean.discount.CarType;
import cn.com.drabevan.android.browser.bean.discount.Dealer;
import cn.com.drabevan.android.browser.bean.discount.DiscountList;
import cn.com.drabevan.android.browser.common.CalcHelper;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulltorefreshpinnedheaderlistview.PullToRefreshPinnedHeaderListView;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DiscountListAdapter.OnSomeOneClickListener so that the list adapter can call back
 * into onSeeMore and jump2Model.
 */
public class DiscountFragment extends BaseFragment implements DiscountListAdapter.OnSomeOneClickListener {

    /**
     * Values for fromType. init hides the header bar and the filter row for 1 and 1000, and
     * onPause and the page-view reporting switch on the same values.
     */
    public static final int DISCOUNT_PAGE = 0;//底部标签 找优惠
    public static final int DISCOUNT_SERIALS_PAGE = 1;//车系页,车系优惠列表
    public static final int MODEL_DISCOUNT_PAGE = 1000;//车型页,车优惠列表

    private LinearLayout ll_popuwindow_show;//隐藏文字线性布局  点击显示第二级pw

    private ImageView closeBtn;
    private PullToRefreshPinnedHeaderListView listView;
    private LinearLayout secondlevelPage;
    private RelativeLayout customHeader;
    private TextView secondlevelPageTitle;
    private ListView secondlevelListView;
    private CustomException exceptionView;
    private ProgressBar app_progressbar;
    private TextView action_left_tv;
    private TextView action_right_tv;
    private TextView action_title_tv;
    private ImageView iv_app_top_banner;
    private TextView tv_select_condition; //筛选优惠条件 选车型
    private TextView tv_sort_condition; //排序名称
    private RelativeLayout re_all_brand;//全部品牌

    /**
     * City id recorded at the end of every onResume and compared on the next one. It stays null
     * until the first onResume, which is why isFirstIn skips the comparison that first time.
     */
    private String lastCityCode;
    private boolean isFirstIn = true;

    /**
     * Flat list of every section added in the current load. It is replaced by a new list on each
     * page-1 success and appended to by loadMoreData, which checks its size to decide whether more
     * pages remain.
     */
    private ArrayList<DiscountBean15.CarSection> discountContents;//主列表数据封装对象
    /**
     * Insertion-ordered grouping of sections, keyed by series or model name, that is handed to the
     * adapter's handlerData. It is replaced on each page-1 success and extended by load-more.
     */
    private LinkedHashMap<String, List<DiscountBean15.CarSection>> discountContentsMpas;
    private DiscountListAdapter<DiscountBean15.CarSection> discountListAdapter;//数据适配器

    private PopupWindow mPopupWindow = null;

    /**
     * Page to request next. loadDiscoutListData resets it to 1 and then raises it to 2 on success,
     * so the first loadMore asks for page 2.
     */
    private int pageNum = 1;
    /**
     * Model list read by the anonymous adapter below. When it is null that adapter reports zero
     * rows.
     */
    private DiscountList discountList;
    /**
     * Expanded state of each price-detail panel, keyed by row position, so that a recycled row
     * shows the right state when it is bound again. A missing key counts as collapsed.
     */
    private Map<Integer, Boolean> isShowMainDetail = new HashMap<>();
    /**
     * Same as isShowMainDetail but for dealer rows. The close button clears it, so the next dealer
     * list opens with every row collapsed.
     */
    private Map<Integer, Boolean> isShowChildDetail = new HashMap<>();

    private String seriesId = null;
    /**
     * getSgPhotoUrl only fetches a photo while this is true. onEvent sets it false for a specific
     * series and true again for the all-brands choice.
     */
    private boolean isAllBrand = true;
    private String mfId = null;//品牌id
    private String sgId = null;//车系id
    private String modelId = null;//车型id
    /**
     * Photo passed to the low-price enquiry screen. It comes either from the chosen series in
     * onEvent or from the model detail that getSgPhotoUrl fetches asynchronously.
     */
    private String sgPhoto;//车系图片

    private int fromType = DISCOUNT_PAGE;
    /**
     * Formats amounts to two decimals. onCreate switches it to HALF_UP, so 1234567 yuan / 10000 =
     * 123.4567 is shown as "123.46".
     */
    DecimalFormat df = new DecimalFormat("0.00");//格式化小数
    private String seriesName = "";

    /**
     * getUrl sends this value as the sort parameter, and each sort item in the popup sets it
     * before reloading.
     */
    private int sort = 3; //排序方式 综合排序3，降幅最大0，价格最低1，最新发布2
    /**
     * judge sets this and getUrl sends it as type. A series or model selection gives 1, and
     * brand-only or no selection gives 0.
     */
    private int discountType = 0;  //数据接口参数type:0 1 不用管指示数据类型
    /**
     * When this is 0, combineDisCountData keeps at most three sections per group. Any other value
     * keeps every section and keys them by model name.
     */
    private int typType = 0; //新接口返回的数据量两种外形
    /**
     * Chooses the map-key rule in combineDisCountData and is forwarded to the adapter. judge gives
     * 0 for brand or no filter, 1 for a series, and 2 for series plus model.
     */
    private int ooType = 0; //两种列表列表的指示
    /**
     * True only when judge sees a brand without a series or model. getUrl adds mfId only in that
     * case.
     */
    private boolean iflag = false;
    //标题栏图片Drawable
    private Drawable oranDefault;
    private Drawable oranDown;
    private Drawable oranPrice;
    private Drawable oranNew;
    //PopupWindow标题栏图片Drawable
    private Drawable whiteDefault;
    private Drawable whiteDown;
    private Drawable whitePrice;
    private Drawable whiteNew;
    /**
     * Holds all eight icons so that destoryDrawble can clear their callbacks in one loop.
     */
    private Drawable[] drawables;//Drawble数组

    private TextView tv_default_sort;
    private TextView tv_downmax_sort;
    private TextView tv_pricemin_sort;
    private TextView tv_new_sort;
    /**
     * Codes for the four sort items in popup order: default, biggest drop, lowest price, newest.
     * changePwItemTextColorSelector compares them with lastType.
     */
    private int[] types = {0, 1, 2, 3};//排序views的显示状态
    /**
     * Set by judge: 5 in most cases and 15 when both a series and a model are selected.
     */
    private int pageSize = 5;//每页请求的数据量
    /**
     * Starts at 0 because the default sort item is the initial selection, which matches lastPwTv
     * being set to tv_default_sort in initPopupWindow.
     */
    private int lastType = types[0];
    private TextView lastPwTv;//上次选中的排序textView
    /**
     * The dismiss listener also resets this flag, so closing the popup by an outside tap keeps the
     * toggle in step.
     */
    private boolean isPopuwindowOpen = false;//标记popuwindow是否打开

    private RelativeLayout ll_top_condition;

    /**
     * setUserVisibleHint sets this flag when it has already reported the page view. onResume reads
     * it to avoid reporting a second time and then clears it.
     */
    private boolean isAdd;

    /**
     * Renders one row per CarType in discountList. Each row shows the discounted price, the
     * original price struck through, a badge, the dealer count and an expandable cost breakdown.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Returns 0 while discountList is null. Once it is set, getModels must not return
            // null.
            return discountList == null ? 0 : discountList.getModels().size();
        }

        // Rows are addressed only by position, so item lookup and ids are not used.
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int i, final View view, ViewGroup viewGroup) {
            View thisView = null;
            ViewHolder holder = null;
            if (view == null) {
                thisView = LayoutInflater.from(mActivity).inflate(R.layout.discount_listview_item_layout, null);
                holder = new ViewHolder();
                //初始化控件
                //整体
                holder.itemLayout = (RelativeLayout) thisView.findViewById(R.id.itemLayout);
                //标题栏
                holder.titleTv = (TextView) thisView.findViewById(R.id.titleTv);
                holder.discountPriceTV = (TextView) thisView.findViewById(R.id.discountPriceTV);
                holder.zwfTv = (TextView) thisView.findViewById(R.id.zwfTv);
                holder.priceIv = (CheckBox) thisView.findViewById(R.id.priceIv);
                holder.arrow_up = (ImageView) thisView.findViewById(R.id.arrow_up);
                //价格栏
                holder.priceTV = (TextView) thisView.findViewById(R.id.priceTV);
                holder.downPriceTV = (TextView) thisView.findViewById(R.id.downPriceTV);
                holder.priceDetails = (LinearLayout) thisView.findViewById(R.id.priceDetails);
                holder.counterBtn = (TextView) thisView.findViewById(R.id.counterBtn);
                //价格详情栏
                holder.totalPriceTv = (TextView) thisView.findViewById(R.id.totalPriceTv);
                holder.firstPayTv = (TextView) thisView.findViewById(R.id.firstPayTv);
                holder.monthPayTv = (TextView) thisView.findViewById(R.id.monthPayTv);
                //词缀栏
                holder.dealerNumLayout = (LinearLayout) thisView.findViewById(R.id.dealerNumLayout);
                holder.dealerNumTv = (TextView) thisView.findViewById(R.id.dealerNumTv);
                holder.downPriceIV = (ImageView) thisView.findViewById(R.id.downPriceIV);
                thisView.setTag(holder);
            } else {
                thisView = view;
                holder = (ViewHolder) view.getTag();
            }
            // Restores the panel state saved by the toggle. The null check keeps a position that
            // was never toggled from unboxing null.
            if (isShowMainDetail.get(i) != null && isShowMainDetail.get(i)) {
                holder.arrow_up.setVisibility(View.VISIBLE);
                holder.priceDetails.setVisibility(View.VISIBLE);
            } else {
                holder.arrow_up.setVisibility(View.GONE);
                holder.priceDetails.setVisibility(View.GONE);
            }
            // setFlags replaces the paint flags with strike-through so the original price reads as
            // crossed out.
            holder.priceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            final CarType carType = discountList.getModels().get(i);
            holder.titleTv.setText(carType.getName());
            holder.discountPriceTV.setText("¥" + carType.getDiscountPrice() + "万起");
            holder.zwfTv.setText("¥" + carType.getDiscountPrice() + "万起");
            // When the list price equals the discounted price the original is hidden, and
            // INVISIBLE keeps its space in the layout. getPrice must not be null here.
            if (carType.getPrice().equals(carType.getDiscountPrice())) {
                holder.priceTV.setVisibility(View.INVISIBLE);
            } else {
                holder.priceTV.setVisibility(View.VISIBLE);
                holder.priceTV.setText("¥" + carType.getPrice() + "万");
            }
            // Badge priority: a price drop (discount present and prices differ), else a gift
            // package with a non-blank price, else the non-blank model-type text, else nothing.
            // For example, price "20.5", discount price "18.5" and discount "2.0" give the green
            // "2.0万" with the arrow icon.
            if (carType.getDiscount() != null && !carType.getPrice().equals(carType.getDiscountPrice())) {//降价
                holder.downPriceIV.setVisibility(View.VISIBLE);
                holder.downPriceTV.setVisibility(View.VISIBLE);
                holder.downPriceTV.setBackgroundResource(R.color.bg_gray_main);
                holder.downPriceTV.setTextColor(Color.parseColor("#3FB553"));
                holder.downPriceTV.setText(carType.getDiscount() + "万");
            } else if (carType.getGiftPackage2() != null && !carType.getGiftPackage2().getGiftPrice().trim().equals("")) {//礼包
                holder.downPriceTV.setVisibility(View.VISIBLE);
                holder.downPriceIV.setVisibility(View.INVISIBLE);
                holder.downPriceTV.setBackgroundResource(R.color.text_orange_main);
                holder.downPriceTV.setTextColor(Color.WHITE);
                holder.downPriceTV.setText("送" + carType.getGiftPackage2().getGiftPrice() + "元礼包");
            } else if (carType.getModelType() != null && !carType.getModelType().trim().equals("")) {//外形字段
                holder.downPriceTV.setVisibility(View.VISIBLE);
                holder.downPriceIV.setVisibility(View.INVISIBLE);
                holder.downPriceTV.setBackgroundResource(R.color.text_orange_main);
                holder.downPriceTV.setTextColor(Color.WHITE);
                holder.downPriceTV.setText(carType.getModelType());
            } else {//都没有
                holder.downPriceIV.setVisibility(View.INVISIBLE);
                holder.downPriceTV.setVisibility(View.INVISIBLE);
            }
            // Shows the number of dealers for this model. getDealers must not be null.
            holder.dealerNumTv.setText(carType.getDealers().size() + "");

            //跳转车型页面
            holder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtils.jump2CarModelActivity(mActivity, sgId, seriesName, carType.getModelId(), carType.getName());
                }
            });
            // Reports the click for fromType 0 or 1 only. It then fills the second-level page with
            // this model's dealers, starts the photo fetch and slides the page up from one full
            // height below its position to its place over 300 ms.
            holder.dealerNumLayout.setOnClickListener(new OnClickListener() {//车型下面的经销商列表 point
                @Override
                public void onClick(View v) {
                    //计数
                    if (fromType == 0) {//优惠页
                        Mofang.onEvent(mActivity, "unfold_dealers", "优惠页");
                        CountUtils.incCounterAsyn(mActivity, 111);
                    } else if (fromType == 1) {//车系优惠页
                        Mofang.onEvent(mActivity, "unfold_dealers", "车系页-优惠");
                        CountUtils.incCounterAsyn(mActivity, 111);
                    }
                    String ModelId = carType.getName();
                    secondlevelPageTitle.setText(ModelId);
                    ChildAdapter childAdapter = new ChildAdapter(carType);
                    secondlevelListView.setAdapter(childAdapter);//经销商列表适配
                    getSgPhotoUrl(carType.getModelId());//请求车型详情以取得图片
                    TranslateAnimation mShowAction = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    mShowAction.setDuration(300);
                    secondlevelPage.startAnimation(mShowAction);
                    secondlevelPage.setVisibility(View.VISIBLE);
                }
            });
            //展开收起价格详情
            final ViewHolder finalHolder = holder;
            final LinearLayout priceDetailLl = holder.priceDetails;
            holder.priceIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (priceDetailLl.getVisibility() == View.VISIBLE) {
                        priceDetailLl.setVisibility(View.GONE);
                        finalHolder.arrow_up.setVisibility(View.GONE);
                        isShowMainDetail.put(i, false);
                    } else {
                        finalHolder.arrow_up.setVisibility(View.VISIBLE);
                        priceDetailLl.setVisibility(View.VISIBLE);
                        isShowMainDetail.put(i, true);
                    }
                }
            });
            // The model is read again from discountList at click time, by the position captured at
            // bind time.
            holder.counterBtn.setOnClickListener(new OnClickListener() {// 保险计算器 point
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, InsuranceCalcActivity.class);
                    intent.putExtra("carid", discountList.getModels().get(i).getModelId());
                    intent.putExtra("name", discountList.getModels().get(i).getName());
                    intent.putExtra("price", discountList.getModels().get(i).getDiscountPrice());
                    intent.putExtra("paiLiang", discountList.getModels().get(i).getPaiLiang());
                    intent.putExtra("rjBzzw", discountList.getModels().get(i).getRjBzzw());
                    intent.putExtra("introduce", discountList.getModels().get(i).getIntroduce());
                    intent.putExtra("paiLiang", discountList.getModels().get(i).getPaiLiang());
                    Log.v("CalcTag", "+++++++++++++++++++车系页优惠页排量=" + discountList.getModels().get(i).getPaiLiang() + " +++++++++++++++++++");
                    mActivity.startActivity(intent);
                }
            });

            // Prices arrive as strings in 万 (10,000 yuan). Each is parsed, multiplied by 10000 and
            // truncated to whole yuan, so "12.58" becomes about 125800. CalcHelper receives the
            // literal "30" for the first payment and "3" together with that first payment for the
            // monthly payment. A non-numeric price makes parseFloat throw.
            double firstPrice = CalcHelper.getFirstPay("30", (int) (Float.parseFloat(discountList.getModels().get(i).getDiscountPrice()) * 10000));//首付价格
            double monthPrice = CalcHelper.getMonthPay("3", CalcHelper.getFirstPay("30", (int) (Float.parseFloat(discountList.getModels().get(i).getDiscountPrice()) * 10000)), (int) (Float.parseFloat(discountList.getModels().get(i).getDiscountPrice()) * 10000));//月供
            double totalPrice = CalcHelper.getDefaultTotalPriceWithDetail((int) (Float.parseFloat(discountList.getModels().get(i).getDiscountPrice()) * 10000), discountList.getModels().get(i).getPaiLiang(),
                    discountList.getModels().get(i).getRjBzzw(), discountList.getModels().get(i).getIntroduce());
            // Results come back in yuan and are divided by 10000 to show 万 with two decimals, so
            // 134567 yuan is shown as "13.46万".
            holder.totalPriceTv.setText(df.format(totalPrice / 10000) + "万");//总计花费
            holder.firstPayTv.setText(df.format(firstPrice / 10000) + "万");//首付
            holder.monthPayTv.setText(df.format(monthPrice / 10000) + "万");//月供
            return thisView;
        }
    };

    /**
     * Lists the dealers of one CarType on the second-level page. The dealer list reference is
     * taken once, in the constructor.
     */
    private class ChildAdapter extends BaseAdapter {
        private List<Dealer> dealers;
        private CarType carType;

        public ChildAdapter(CarType carType) {
            this.carType = carType;
            this.dealers = carType.getDealers();
        }

        @Override
        public int getCount() {
            // Returns zero rows when the model has no dealer list.
            return dealers == null ? 0 : dealers.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ChildViewHolder childViewHolder = null;
            if (view == null) {
                childViewHolder = new ChildViewHolder();
                view = LayoutInflater.from(mActivity).inflate(R.layout.discount_listview_child_item_layout, null);
                childViewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
                childViewHolder.titleTv = (TextView) view.findViewById(R.id.titleTv);
                childViewHolder.marketRangeTv = (TextView) view.findViewById(R.id.marketRangeTv);
                childViewHolder.addressTv = (TextView) view.findViewById(R.id.addressTv);
                childViewHolder.discountPriceTV = (TextView) view.findViewById(R.id.discountPriceTV);
                childViewHolder.zwfTv = (TextView) view.findViewById(R.id.zwfTv);
                childViewHolder.arrow_up = (ImageView) view.findViewById(R.id.arrow_up);
                childViewHolder.priceIv = (CheckBox) view.findViewById(R.id.priceIv);
                childViewHolder.priceDetailLl = (LinearLayout) view.findViewById(R.id.priceDetails);
                childViewHolder.counterBtn = (TextView) view.findViewById(R.id.counterBtn);
                childViewHolder.priceTV = (TextView) view.findViewById(R.id.priceTV);
                childViewHolder.downPriceTV = (TextView) view.findViewById(R.id.downPriceTV);
                childViewHolder.totalPriceTv = (TextView) view.findViewById(R.id.totalPriceTv);
                childViewHolder.firstPayTv = (TextView) view.findViewById(R.id.firstPayTv);
                childViewHolder.monthPayTv = (TextView) view.findViewById(R.id.monthPayTv);
                childViewHolder.callupBtn = (LinearLayout) view.findViewById(R.id.callupBtn);
                childViewHolder.discountCallImg = (ImageView) view.findViewById(R.id.discountCallImg);
                childViewHolder.callupTxt = (TextView) view.findViewById(R.id.callupTxt);
                childViewHolder.askPriceBtn = (LinearLayout) view.findViewById(R.id.askPriceBtn);
                view.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) view.getTag();
            }
            final Dealer dealer = dealers.get(i);
            childViewHolder.priceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // Prefixes the dealer name with "[4S]" or "[综合店]" according to is4s.
            if (dealer.is4s()) {
                childViewHolder.titleTv.setText("[4S]" + dealer.getName());
            } else {
                childViewHolder.titleTv.setText("[综合店]" + dealer.getName());
            }
            // Chooses the call label: "400电话" for 400 numbers, "电话咨询" for other numbers, and
            // "暂无电话" when the phone is null or empty.
            if (dealer.getPhone() != null && !"".equals(dealer.getPhone())) {
                if (dealer.is400()) {
                    childViewHolder.callupTxt.setText("400电话");
                    childViewHolder.discountCallImg.setImageResource(R.drawable.discount_call_nomal_13);
                } else {
                    childViewHolder.callupTxt.setText("电话咨询");
                    childViewHolder.discountCallImg.setImageResource(R.drawable.discount_call_nomal_13);
                }
            } else {
                childViewHolder.callupTxt.setText("暂无电话");
            }
            childViewHolder.marketRangeTv.setText(dealer.getNamelistRange());
            childViewHolder.addressTv.setText(dealer.getAddress());
            childViewHolder.discountPriceTV.setText("¥" + dealer.getDiscountPrice() + "万");//优惠价
            childViewHolder.zwfTv.setText("¥" + dealer.getDiscountPrice() + "万");
            // Hides the struck-through original price when it equals the discounted price, as in
            // the model rows.
            if (dealer.getDiscountPrice().equals(dealer.getPrice())) {
                childViewHolder.priceTV.setVisibility(View.INVISIBLE);
            } else {
                childViewHolder.priceTV.setVisibility(View.VISIBLE);
                childViewHolder.priceTV.setText("¥" + dealer.getPrice() + "万");
            }
            // Uses the same badge priority as the model rows. Only the price-drop case sets the
            // down-arrow compound drawable, and the gift and model-type cases clear it and apply 3
            // dp horizontal padding, so a recycled row does not keep the arrow.
            if (dealer.getDiscount() != null && !dealer.getPrice().equals(dealer.getDiscountPrice())) {//降价
                childViewHolder.downPriceTV.setVisibility(View.VISIBLE);
                childViewHolder.downPriceTV.setBackgroundResource(R.color.discount_page_bg);
                childViewHolder.downPriceTV.setTextColor(Color.parseColor("#3FB553"));
                childViewHolder.downPriceTV.setText(dealer.getDiscount() + "万");
                childViewHolder.downPriceTV.setCompoundDrawablesWithIntrinsicBounds
                        (mActivity.getResources().getDrawable(R.drawable.discount_fall_price_long_arrow_down), null, null, null);
            } else if (dealer.getGiftPackage2() != null && !dealer.getGiftPackage2().getGiftPrice().trim().equals("")) {//礼包
                childViewHolder.downPriceTV.setVisibility(View.VISIBLE);
                childViewHolder.downPriceTV.setBackgroundResource(R.color.text_orange_main);
                childViewHolder.downPriceTV.setTextColor(Color.WHITE);
                childViewHolder.downPriceTV.setText("送" + dealer.getGiftPackage2().getGiftPrice() + "元礼包");
                childViewHolder.downPriceTV.setPadding(
                        DisplayUtils.convertDIP2PX(mActivity, 3),
                        0,
                        DisplayUtils.convertDIP2PX(mActivity, 3),
                        0
                );
                childViewHolder.downPriceTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (dealer.getModelType() != null && !dealer.getModelType().trim().equals("")) {//外形字段
                childViewHolder.downPriceTV.setVisibility(View.VISIBLE);
                childViewHolder.downPriceTV.setBackgroundResource(R.color.text_orange_main);
                childViewHolder.downPriceTV.setTextColor(Color.WHITE);
                childViewHolder.downPriceTV.setText(dealer.getModelType());
                childViewHolder.downPriceTV.setPadding
                        (DisplayUtils.convertDIP2PX(mActivity, 3), 0, DisplayUtils.convertDIP2PX(mActivity, 3), 0);
                childViewHolder.downPriceTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {//都没有
                childViewHolder.downPriceTV.setVisibility(View.INVISIBLE);
            }
            //首付计算
            double firstPrice = CalcHelper.getFirstPay("30", (int) (Float.parseFloat(dealer.getDiscountPrice()) * 10000));//首付价格
            double monthPrice = CalcHelper.getMonthPay("3", CalcHelper.getFirstPay("30", (int) (Float.parseFloat(dealer.getDiscountPrice()) * 10000)), (int) (Float.parseFloat(dealer.getDiscountPrice()) * 10000));//月供
            double totalPrice = CalcHelper.getDefaultTotalPriceWithDetail((int) (Float.parseFloat(dealer.getDiscountPrice()) * 10000), carType.getPaiLiang(),
                    carType.getRjBzzw(), carType.getIntroduce());
            childViewHolder.totalPriceTv.setText(df.format(totalPrice / 10000) + "万");//总计花费
            childViewHolder.firstPayTv.setText(df.format(firstPrice / 10000) + "万");//首付
            childViewHolder.monthPayTv.setText(df.format(monthPrice / 10000) + "万");//月供
            final ChildViewHolder finalChildViewHolder = childViewHolder;
            final int fPosition = i;
            // Opens dealer detail using the dealer's news id and the parent model id.
            childViewHolder.itemLayout.setOnClickListener(new OnClickListener() {//经销商item跳转
                @Override
                public void onClick(View view) {
                    JumpUtils.jumpDiscountDealerDetailActivity(mActivity,
                            dealers.get(fPosition).getNewsId(),
                            carType.getModelId()
                    );
                }
            });
            // Restores the expanded state saved by this adapter's toggle, keyed by dealer
            // position.
            if (isShowChildDetail.get(fPosition) != null && isShowChildDetail.get(fPosition)) {
                childViewHolder.arrow_up.setVisibility(View.VISIBLE);
                childViewHolder.priceDetailLl.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.arrow_up.setVisibility(View.GONE);
                childViewHolder.priceDetailLl.setVisibility(View.GONE);
            }

            final LinearLayout priceDetailLl = childViewHolder.priceDetailLl;
            final ImageView arrow_up = childViewHolder.arrow_up;
            final CheckBox priceIv = childViewHolder.priceIv;
            priceIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (priceDetailLl.getVisibility() == View.VISIBLE) {
                        arrow_up.setVisibility(View.GONE);
                        priceDetailLl.setVisibility(View.GONE);
                        isShowChildDetail.put(fPosition, false);
                    } else {
                        arrow_up.setVisibility(View.VISIBLE);
                        priceDetailLl.setVisibility(View.VISIBLE);
                        isShowChildDetail.put(fPosition, true);
                    }
                }
            });

            // Opens the insurance calculator with this dealer's discounted price combined with the
            // parent model's id, name and displacement fields.
            childViewHolder.counterBtn.setOnClickListener(new OnClickListener() {// 保险计算器 point
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, InsuranceCalcActivity.class);
                    intent.putExtra("carid", carType.getModelId());
                    intent.putExtra("name", carType.getName());
                    intent.putExtra("price", dealers.get(fPosition).getDiscountPrice());
                    intent.putExtra("paiLiang", carType.getPaiLiang());
                    intent.putExtra("rjBzzw", carType.getRjBzzw());
                    intent.putExtra("introduce", carType.getIntroduce());
                    intent.putExtra("paiLiang", carType.getPaiLiang());
                    Log.v("CalcTag", "----------车系页优惠页经销售排量=" + carType.getPaiLiang() + " --------------");
                    mActivity.startActivity(intent);
                }
            });
            //点击电话弹出拨号对话框
            childViewHolder.callupBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //计数
                    CountUtils.incCounterAsyn(mActivity, 130);
                    showTelDialog(carType.getDealers().get(fPosition).getName(), carType.getDealers().get(fPosition).getPhone());
                }
            });
            //询底价
            childViewHolder.askPriceBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CountUtils.incCounterAsyn(mActivity, 132);
                    String currentPrice = dealers.get(fPosition).getDiscountPrice();
                    String disString = "";
                    if (dealers.get(fPosition).getDiscount() != null && !dealers.get(fPosition).getPrice().equals(dealers.get(fPosition).getDiscountPrice())) {//降价
                        disString = "购车直降" + dealers.get(fPosition).getDiscount() + "万";
                    } else if (dealers.get(fPosition).getGiftPackage2() != null && !dealers.get(fPosition).getGiftPackage2().getGiftPrice().trim().equals("")) {//礼包
                        disString = "送" + dealers.get(fPosition).getGiftPackage2().getGiftPrice() + "元礼包";
                    } else if (dealers.get(fPosition).getModelType() != null && !dealers.get(fPosition).getModelType().trim().equals("")) {//外形字段
                        disString = dealers.get(fPosition).getModelType();
                    }
                    if (fromType == DISCOUNT_PAGE) {
                        Mofang.onEvent(mActivity, "discount_button_click", "优惠模块列表");
                        JumpUtils.jump2QueryLowPriceActivity(mActivity,
                                dealers.get(fPosition).getDealerId(),
                                sgId,
                                carType.getModelId(),
                                carType.getName(),
                                sgPhoto,
                                5,
                                "",
                                currentPrice,
                                disString,
                                dealers.get(fPosition).getNewsId()
                        );
                    } else if (fromType == DISCOUNT_SERIALS_PAGE) {
                        Mofang.onEvent(mActivity, "discount_button_click", "车系优惠列表");
                        //车系优惠列表进车系传车系ID
                        JumpUtils.jump2QueryLowPriceActivity(mActivity,
                                dealers.get(fPosition).getDealerId(),
                                sgId,
                                carType.getModelId(),
                                carType.getName(),
                                sgPhoto,
                                2,
                                "",
                                currentPrice,
                                disString,
                                dealers.get(fPosition).getNewsId()
                        );
                    }
                }
            });
            return view;
        }
    }

    /**
     * Caches the dealer-row views so that rebinding skips findViewById.
     */
    class ChildViewHolder {
        RelativeLayout itemLayout;
        TextView titleTv;//标题
        TextView priceTV;//划去的价格
        CheckBox priceIv;//价格栏后面的展开 箭头图标  点击展开
        ImageView arrow_up;
        TextView totalPriceTv;//总计花费
        TextView marketRangeTv;//市场定位
        TextView firstPayTv;//首付替换内容
        TextView monthPayTv;//月供替换内容
        TextView counterBtn;//保险计算器
        TextView discountPriceTV;//折后价
        TextView downPriceTV;//降价、礼包、外形等信息
        LinearLayout priceDetailLl;//经销商详情布局
        TextView callupTxt;//拨打电话文本，根据400电话与手机号码更改
        ImageView discountCallImg;//电话拨打图标
        LinearLayout callupBtn;//拨打电话按钮
        LinearLayout askPriceBtn;//询低价
        TextView zwfTv;
        TextView addressTv;
    }

    /**
     * Caches the model-row views so that rebinding skips findViewById.
     */
    class ViewHolder {
        RelativeLayout itemLayout;
        TextView titleTv;//标题
        TextView priceTV;//划去的价格
        CheckBox priceIv;//价格栏后面的展开 箭头图标  点击展开
        ImageView arrow_up;
        TextView totalPriceTv;//总计花费
        TextView firstPayTv;//首付替换内容
        TextView monthPayTv;//月供替换内容
        LinearLayout dealerNumLayout;//点击后显示经销商列表
        TextView dealerNumTv;//几家有货
        TextView counterBtn;//保险计算器
        LinearLayout priceDetails;//价格详情栏
        TextView discountPriceTV;//折后价
        TextView downPriceTV;//降价、礼包、外形等信息
        ImageView downPriceIV;
        TextView zwfTv;
    }


    /**
     * 获取一个DiscountFragment 出现数据列表
     *
     * @param from
     * @param seriesId
     * @param modelId
     * @return
     */
    public static DiscountFragment newInstance(int from, String seriesId, String modelId, String seriesName, int typType) {
        DiscountFragment discountFragment = new DiscountFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("seriesId", seriesId);
        bundle.putString("modelId", modelId);
        bundle.putString("seriesName", seriesName);
        bundle.putInt("discountType", 1);
        bundle.putInt("typType", typType);
        discountFragment.setArguments(bundle);
        return discountFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 for a missing key, which makes the page behave as DISCOUNT_PAGE.
            fromType = bundle.getInt("from");//可能为空
            sgId = (String) getArguments().get("seriesId");
            modelId = (String) getArguments().get("modelId");
            seriesName = (String) this.getArguments().get("seriesName");
            discountType = bundle.getInt("discountType");// type:表示数据类型  0：   注意与fromType区分
            typType = bundle.getInt("typType");// type:表示数据类型  1：
            mfId = bundle.getString("mfId");
            judge(false, null);
        }
        // DecimalFormat.setRoundingMode exists only from API 9, so older devices keep the format's
        // default rounding.
        if (Build.VERSION.SDK_INT >= 9) {
            df.setRoundingMode(RoundingMode.HALF_UP);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        switch (fromType) {
            case DISCOUNT_PAGE:
                Mofang.onPause(mActivity);
                break;
            case DISCOUNT_SERIALS_PAGE:
                Mofang.onPause(mActivity);
                break;
        }
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.discount_main, null);
        }
    }

    @Override
    protected void findViewById() {
        customHeader = (RelativeLayout) findViewById(R.id.customHeader);
        action_left_tv = (TextView) findViewById(R.id.action_left_tv);
        action_title_tv = (TextView) findViewById(R.id.action_title_tv);
        iv_app_top_banner = (ImageView) findViewById(R.id.iv_app_top_banner);
        action_right_tv = (TextView) findViewById(R.id.action_right_tv);
        listView = (PullToRefreshPinnedHeaderListView) findViewById(R.id.listView);
        exceptionView = (CustomException) findViewById(R.id.exception_view);
        exceptionView.setVisibility(View.GONE);
        secondlevelPage = (LinearLayout) findViewById(R.id.discount_secondlevel_listview_page);
        secondlevelPageTitle = (TextView) findViewById(R.id.titleTv);
        app_progressbar = (ProgressBar) findViewById(R.id.app_progressbar);
        closeBtn = (ImageView) findViewById(R.id.closeBtn);
        secondlevelListView = (ListView) findViewById(R.id.secondlevelListView);
        ll_popuwindow_show = (LinearLayout) findViewById(R.id.ll_popuwindow_show);
        ll_top_condition = (RelativeLayout) findViewById(R.id.ll_top_condition);
        re_all_brand = (RelativeLayout) findViewById(R.id.re_all_brand);
        tv_select_condition = (TextView) findViewById(R.id.tv_select_condition);
        tv_sort_condition = (TextView) findViewById(R.id.tv_sort_condition);
        initDrawbles();//实例化drawables和drawables数组
        initPopupWindow();//第二级PopuWindow
    }

    @Override
    protected void setListener() {
        // Tapping the error view hides the list, shows the spinner and reloads page 1 without
        // cache.
        exceptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setVisibility(View.INVISIBLE);
                app_progressbar.setVisibility(View.VISIBLE);
                loadDiscoutListData(true, false);
            }
        });
        // Clears the dealer expanded states, then slides the second-level page down by its own
        // height over 300 ms before hiding it.
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowChildDetail.clear();
                TranslateAnimation mShowAction = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                mShowAction.setDuration(300);
                secondlevelPage.setAnimation(mShowAction);
                secondlevelPage.setVisibility(View.INVISIBLE);
            }
        });
        listView.setOnLoadMoreListener(new PullToRefreshPinnedHeaderListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData(false);
            }
        });
        // Pull-to-refresh resets to page 1 and re-runs judge. When offline it shows a toast and
        // stops the refresh indicator after 1500 ms instead of requesting.
        listView.setOnPullToReFreshListener(new PullToRefreshPinnedHeaderListView.OnPullToReFreshListener() {
            @Override
            public void onReFresh() {
                pageNum = 1;
                app_progressbar.setVisibility(View.GONE);
                judge(false, null);
                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    loadDiscoutListData(false, false);
                } else {
                    ToastUtils.show(mActivity, "网络异常");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopRefresh(true);
                        }
                    }, 1500);
                }
            }
        });
        // Toggles the sort popup below the filter row according to isPopuwindowOpen.
        ll_popuwindow_show.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PopTag", "" + isPopuwindowOpen);
                if (!isPopuwindowOpen) {
                    showPopdown(ll_top_condition);
                    isPopuwindowOpen = true;
                } else {
                    hidePopWindow();
                    isPopuwindowOpen = false;
                }
            }
        });

        //全部品牌跳转到车型选择
        re_all_brand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EventBus.getDefault().register(DiscountFragment.this);
                } catch (EventBusException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择车型");
                bundle.putInt("mode", 5);
                IntentUtils.startActivity(mActivity, CarSelectorActivity.class, bundle);
            }
        });

        // Each sort item follows the same sequence: update colours and icons, set the sort code
        // (default 3, biggest drop 0, lowest price 1, newest 2), scroll to the top, reload page 1,
        // then close the popup.
        tv_default_sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changePwItemTextColorSelector(view, types[0]);
                //设置序号
                sort = 3;
                listView.setSelection(0);
                app_progressbar.setVisibility(View.VISIBLE);
                judge(false, null);
                loadDiscoutListData(false, false);
                hidePopWindow();
            }
        });
        tv_downmax_sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changePwItemTextColorSelector(view, types[1]);
                sort = 0;
                listView.setSelection(0);
                app_progressbar.setVisibility(View.VISIBLE);
                judge(false, null);
                loadDiscoutListData(false, false);
                hidePopWindow();
            }
        });
        tv_pricemin_sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changePwItemTextColorSelector(view, types[2]);
                sort = 1;
                listView.setSelection(0);
                app_progressbar.setVisibility(View.VISIBLE);
                judge(false, null);
                loadDiscoutListData(false, false);
                hidePopWindow();
            }
        });
        tv_new_sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changePwItemTextColorSelector(view, types[3]);
                sort = 2;
                listView.setSelection(0);
                app_progressbar.setVisibility(View.VISIBLE);
                judge(false, null);
                loadDiscoutListData(false, false);
                hidePopWindow();
            }
        });

    }

    @Override
    protected void init() {

        if (mView != null && (fromType == 1 || fromType == 1000)) {
            customHeader.setVisibility(View.GONE);
            ll_top_condition.setVisibility(View.GONE);
            if (fromType == 1) {
                View header = mActivity.getLayoutInflater().inflate(R.layout.pinnedheaderlistview_header_layout, listView, false);
                listView.setPinnedHeaderView(header);
            }
        } else {
            View header = mActivity.getLayoutInflater().inflate(R.layout.pinnedheaderlistview_header_layout, listView, false);
            listView.setPinnedHeaderView(header);
        }


        app_progressbar.setVisibility(View.VISIBLE);
        loadDiscoutListData(false, true);
        action_title_tv.setText("优惠");
        Activity activity = mActivity;
        action_left_tv.setCompoundDrawables(null, null, null, null);
        action_left_tv.setVisibility(View.GONE);
        action_left_tv.setText("选择车型");
        iv_app_top_banner.setVisibility(View.VISIBLE);
        action_left_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EventBus.getDefault().register(DiscountFragment.this);
                } catch (EventBusException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择车型");
                bundle.putInt("mode", 5);
                IntentUtils.startActivity(mActivity, CarSelectorActivity.class, bundle);
            }
        });
        action_right_tv.setText(SelectedConfig.getCurCity(mActivity).getName());
        action_right_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCity();
            }
        });
        action_right_tv.setVisibility(View.VISIBLE);
        listView.setEnablePullRefresh(true);
        listView.setEnableLoadMore(true);


    }


    private DiscountBean15 moniData() {
        DiscountBean15 discountContents = DiscountDataUtils.parserDiscountData();
        return discountContents;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isAdd = true;
            Log.d("PageTag", "DiscountFragment" + " onResume");
            switch (fromType) {
                case DISCOUNT_PAGE: {
                    Mofang.onResume(mActivity, "优惠列表页");
                    if (ll_top_condition != null) {
                        ll_top_condition.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case DISCOUNT_SERIALS_PAGE: {
                    Mofang.onResume(mActivity, "车系优惠列表页");
                    break;
                }
                case MODEL_DISCOUNT_PAGE: {
                    Mofang.onResume(mActivity, "车型优惠列表页");
                    break;
                }
                default:

                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (action_right_tv != null) {
            action_right_tv.setText(SelectedConfig.getCurCity(mActivity).getName());
            action_right_tv.setVisibility(View.VISIBLE);
        }
        if (!isFirstIn) {
            // For example, lastCityCode "1" with current city "2" shows the spinner, hides the
            // list and reloads page 1.
            if (!lastCityCode.equals(SelectedConfig.getCurCity(mActivity).getId())) {
                app_progressbar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                loadDiscoutListData(false, false);
            }
        } else {
            isFirstIn = false;
        }
        lastCityCode = SelectedConfig.getCurCity(mActivity).getId();
        //本身是前台Fragment，且没有调用过setUserVisibleHint
        if (getUserVisibleHint() && !isAdd) {
            Log.d("PageTag", "DiscountFragment" + " onResume");
            switch (fromType) {
                case DISCOUNT_PAGE: {
                    Mofang.onResume(mActivity, "优惠列表页");
                    ll_top_condition.setVisibility(View.VISIBLE);
                    break;
                }
                case DISCOUNT_SERIALS_PAGE: {
                    Mofang.onResume(mActivity, "车系优惠列表页");
                    break;
                }
                case MODEL_DISCOUNT_PAGE: {
                    Mofang.onResume(mActivity, "车型优惠列表页");
                    break;
                }
                default:

                    break;
            }
        }
        isAdd = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destoryDrawble();
    }

    /**
     * Receives the BrandItem chosen in the car selector. A series id above 0 sets sgId and reads
     * the model id, and an id of 0 or less becomes null, so series 0 leaves only the brand filter.
     * A brand without a series clears mfId alone. The all-brands name resets sgId, modelId and
     * sgPhoto. Loading then restarts from page 1.
     */
    public void onEvent(BrandItem brandItem) {
        clearDatas();
        listView.setVisibility(View.INVISIBLE);
        secondlevelPage.setVisibility(View.INVISIBLE);
        exceptionView.setVisibility(View.GONE);
        app_progressbar.setVisibility(View.VISIBLE);
        if (brandItem != null && brandItem.getCurrCarserial() != null) {
            isAllBrand = false;
            int chexing = -1;
            int chexi = brandItem.getCurrCarserial().getId();
            // getCurrCarModel must be non-null whenever the series id is above 0.
            if (chexi > 0) chexing = brandItem.getCurrCarserial().getCurrCarModel().getId();
            if (chexi > 0) {
                sgPhoto = brandItem.getCurrCarserial().getPhoto();
            }
            mfId = brandItem.getId() + "";
            sgId = chexi <= 0 ? null : (chexi + "");
            modelId = chexing <= 0 ? null : (chexing + "");
        }
        if (brandItem != null && brandItem.getCurrCarserial() == null) {
            mfId = null;
        }
        if (brandItem != null && brandItem.getName().equals(mActivity.getString(R.string.all_brand))) {
            isAllBrand = true;
            sgId = null;
            modelId = null;
            sgPhoto = null;
        }
        judge(false, brandItem);

        // Empties the model list and refreshes the model adapter so that no stale rows remain.
        if (discountList != null && discountList.getModels() != null) {
            discountList.getModels().clear();
            adapter.notifyDataSetChanged();
        }
        app_progressbar.setVisibility(View.GONE);
        loadDiscoutListData(false, false);
        // Unregisters after handling, so each later selection needs a new registration from the
        // selector buttons.
        EventBus.getDefault().unregister(this);
        Log.i("UrlTag","车系回调");
    }

    /**
     * Sets request parameters from which ids are non-null. None set means all brands. Brand only
     * sets iflag so mfId is sent. A series without a model gives type 1 and ooType 1. Series plus
     * model gives pageSize 15 and typType and ooType 2. Other combinations keep the previous
     * values except iflag, which is reset. For example, mfId "7" alone gives type 0, pageSize 5
     * and iflag true.
     */
    private void judge(boolean ifd, BrandItem brandItem) {
        iflag = false;
        if (mfId == null && sgId == null && modelId == null) {
            tv_select_condition.setText("全部品牌");
            pageSize = 5;
            typType = 0;
            ooType = 0;
            discountType = 0;
        } else if (mfId != null && sgId == null && modelId == null) {
            // The filter label changes only when a BrandItem is given, so calls with null keep the
            // current label.
            if (brandItem != null) {
                tv_select_condition.setText(brandItem.getName());
            }
            discountType = 0;
            pageSize = 5;
            typType = 0;
            ooType = 0;
            iflag = true;
        } else if (sgId != null && modelId == null) {
            discountType = 1;
            if (brandItem != null)
                tv_select_condition.setText(brandItem.getCurrCarserial().getName());
            pageSize = 5;
            typType = 0;
            ooType = 1;
        } else if (sgId != null && modelId != null) {
            discountType = 1;
            if (brandItem != null)
                tv_select_condition.setText(brandItem.getCurrCarserial().getName() + " " + brandItem.getCurrCarserial().getCurrCarModel().getTitle());
            pageSize = 15;
            typType = 2;
            ooType = 2;
        }

    }

    @Override
    protected String setRequestTag() {
        return null;
    }

    /**
     * Orange icons mark the selected sort item and white icons mark the others, as applied in
     * changePwItemTextColorSelector.
     */
    private void initDrawbles() {
        Resources resources = getResources();
        //标题栏图片Drawable
        oranDefault = resources.getDrawable(R.mipmap.oran_default);
        oranDown = resources.getDrawable(R.mipmap.oran_down);
        oranPrice = resources.getDrawable(R.mipmap.oran_price);
        oranNew = resources.getDrawable(R.mipmap.oran_new);
        //PopupWindow标题栏图片Drawable
        whiteDefault = resources.getDrawable(R.mipmap.white_default);
        whiteDown = resources.getDrawable(R.mipmap.white_down);
        whitePrice = resources.getDrawable(R.mipmap.white_price);
        whiteNew = resources.getDrawable(R.mipmap.white_new);
        //Drawable数组
        drawables = new Drawable[]{oranDefault, oranDown, oranPrice, oranNew, whiteDefault, whiteDown, whitePrice, whiteNew};
    }

    /**
     * Detaches the cached drawables from their views. Any exception, such as drawables never
     * having been created, is caught and logged.
     */
    private void destoryDrawble() {//消除内存泄露的问题
        try {
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        } catch (Exception e) {
            Log.e("PopTag", "消除drawable引用失败");
        }

    }

    /**
     * 点击切换城市 按钮触发的动作
     */
    private void selectCity() {
        Intent intent = new Intent(mActivity, CityLocationActivity.class);
        startActivity(intent);
    }


    /**
     * Parameters are appended directly to the base constant. With city "1", type 0, sort 3,
     * brand-only mfId "7", page 1 and pageSize 5 the suffix is
     * "areaId=1&type=0&sort=3&mfId=7&pageNo=1&pageSize=5". The series id is sent as serialId.
     */
    private String getUrl() {
        String cityId = SelectedConfig.getCurCity(mActivity).getId();

        String url = HttpURLs.URL_DISCOUNT_LIST_15 + "areaId=" + cityId + "&type=" + discountType + "&sort=" + sort;

        //先判断品牌id
        if (mfId != null && !"".equals(mfId) && iflag) {
            url += "&mfId=" + mfId;
        }
        //再判断车系id
        if (sgId != null && !"".equals(sgId)) {
            url += "&serialId=" + sgId;
        }
        //最后判断车型id
        if (modelId != null && !"".equals(modelId)) {
            url += "&modelId=" + modelId;
        }
        url += "&pageNo=" + pageNum + "&pageSize=" + pageSize;
        Log.i("UrlTag",url);
        return url;
    }

    /**
     * Builds a different query from getUrl. It uses URL_DISCOUNT_LIST, sends mfId without checking
     * iflag, names the series parameter sgId, fixes pageSize at 15 and omits type and sort.
     */
    public String getCountUrl(Context context) {
        String cityId = SelectedConfig.getCurCity(context).getId();
        String url = HttpURLs.URL_DISCOUNT_LIST + "areaId=" + cityId;
        //先判断品牌id
        if (mfId != null && !"".equals(mfId)) {
            url += "&mfId=" + mfId;
        }
        //再判断车系id
        if (sgId != null && !"".equals(sgId)) {
            url += "&sgId=" + sgId;
        }
        //最后判断车型id
        if (modelId != null && !"".equals(modelId)) {
            url += "&modelId=" + modelId;
        }
        url += "&pageNo=" + pageNum + "&pageSize=15";
        Log.i("UrlTag",url);
        return url;
    }


    /**
     * Replaces the source type and ids while keeping mfId and sort, recomputes the parameters, and
     * reloads page 1 with the spinner shown.
     */
    public void reloadData(int from, String seriesId, String modelId) {
        this.fromType = from;
        this.sgId = seriesId;
        this.modelId = modelId;
        judge(false, null);
        listView.setVisibility(View.INVISIBLE);
        exceptionView.setVisibility(View.GONE);
        app_progressbar.setVisibility(View.VISIBLE);
        loadDiscoutListData(false, false);
    }

    /**
     * 加载主列表数据
     *
     * @param isClickExceptionView
     * @param shouldCache
     */
    private void loadDiscoutListData(boolean isClickExceptionView, boolean shouldCache) {
        listView.setEnablePullRefresh(true);
        listView.setEnableLoadMore(true);
        if (modelId != null) {
            listView.setPinnedHeaderView(null);
        } else {
            View header = mActivity.getLayoutInflater().inflate(R.layout.pinnedheaderlistview_header_layout, listView, false);
            listView.setPinnedHeaderView(header);
        }

        pageNum = 1;
        listView.setSelection(0);
        OkHttpUtils.getGson(getUrl(), shouldCache, new GsonHttpHandler<DiscountBean15>(DiscountBean15.class) {
            @Override
            public void onSuccess(DiscountBean15 response) {
                app_progressbar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // response may be null, so datas is read only when it exists.
                ArrayList<DiscountBean15.DiscountContent> discountContents1 = response == null ? null : response.getDatas();
                // A new list and map for each page-1 load drop every section from earlier pages
                // before combineDisCountData fills them again.
                discountContents = new ArrayList<>();
                discountContentsMpas = new LinkedHashMap<>();
                if (response == null || response.getDatas() == null || response.getDatas().size() == 0) {
                    exceptionView.setCustomHit("您所选的城市,暂无该车型的\n优惠信息,请切换到周边城市\n或其它车型!");
                    listView.stopRefresh(true);
                    clearDatas();
                    if (discountContents != null && discountContents.size() > 0) {
                        discountContents.clear();
                    }
                } else {
                    exceptionView.setVisibility(View.INVISIBLE);
                    if (discountContents != null && discountContents.size() > 0) {
                        discountContents.clear();
                    }
                    combineDisCountData(discountContents1);
                    // The adapter is created and wired once, as scroll listener and list adapter
                    // with the header count. Later loads only update its settings.
                    if (discountListAdapter == null) {
                        discountListAdapter = new DiscountListAdapter<DiscountBean15.CarSection>(mActivity, null, listView, null, null, 20, 20);
                        discountListAdapter.setOoType(ooType);
                        discountListAdapter.setListener(DiscountFragment.this);
                        listView.setOnScrollListener(discountListAdapter);
                        listView.setAdapter(discountListAdapter);
                        discountListAdapter.setHeaderCout(listView.getHeaderViewsCount());
                    }
                    // These settings are applied again on every load, because judge and the event
                    // handlers can change ooType, sgId and fromType between loads.
                    discountListAdapter.setOoType(ooType);
                    discountListAdapter.setSgId(sgId);
                    discountListAdapter.setFromType(fromType);
                    discountListAdapter.setSeriesName(seriesName);
                    discountListAdapter.handlerData(discountContentsMpas);
                    discountListAdapter.notifyDataSetChanged();
                    // With one page or fewer, load-more is stopped with false, the same call
                    // loadMoreData makes when a page comes back empty. pageNum then moves to 2 for
                    // the next loadMore.
                    if (response.getPageCount() <= 1) {
                        listView.stopRefresh(true);
                        listView.stopLoadMore(false);
                    } else {
                        listView.stopRefresh(true);
                    }
                    pageNum++;
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                app_progressbar.setVisibility(View.GONE);
                exceptionView.setLoadFaileException();
                listView.stopRefresh(false);
            }
        });
    }

    /**
     * Acts only once the adapter exists. It empties the adapter's data and enables both list
     * gestures again.
     */
    private void clearDatas() {
        if (discountListAdapter != null) {
            discountListAdapter.clearData();
            listView.setEnablePullRefresh(true);
            listView.setEnableLoadMore(true);
            discountListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-runs judge and then requests pageNum. New sections are appended to the existing list and
     * map, and the whole map is handed to the adapter again, which assumes a page-1 load has
     * already created the adapter.
     */
    private void loadMoreData(boolean shouldCache) {
        judge(false, null);
        OkHttpUtils.getGson(getUrl(), shouldCache, new GsonHttpHandler<DiscountBean15>(DiscountBean15.class) {
            @Override
            public void onSuccess(DiscountBean15 response) {
                if (response != null) {
                    /**
                     discountContents1 做判断两种数据模型，"datas" : [  {"carSections" : [{
                     */
                    ArrayList<DiscountBean15.DiscountContent> discountContents1 = response.getDatas();
                    if (discountContents1 != null) {
                        combineDisCountData(discountContents1);
                    }
                    discountListAdapter.handlerData(discountContentsMpas);
                    discountListAdapter.notifyDataSetChanged();
                    // Each branch decides whether the page advances. If the accumulated list is
                    // empty, load-more stays on and the page advances. A page with no groups, or
                    // whose first group has no sections, stops load-more and leaves the page
                    // unchanged. Otherwise, for example with three sections on page 2, the page
                    // advances from 2 to 3.
                    if (discountContents.size() <= 0) {
                        listView.stopLoadMore(true);
                        pageNum += 1;
                    } else if (discountContents1 == null || discountContents1.size() == 0) {
                        listView.stopLoadMore(false);
                    } else if (discountContents1.get(0).getCarSections().size() == 0) {
                        listView.stopLoadMore(false);
                    } else {
                        listView.stopLoadMore(true);
                        pageNum += 1;
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                // On failure the indicator stops and both gestures stay enabled. pageNum is
                // unchanged, so the next loadMore retries the same page.
                super.onFailure(error);
                listView.stopLoadMore(true);
                listView.setEnableLoadMore(true);
                listView.setEnablePullRefresh(true);
            }
        });
    }

    //typType  external type
    //disCountType 表示http请求参数type   与fromType区别开来
    private void combineDisCountData(ArrayList<DiscountBean15.DiscountContent> discountContents1) {
        String[] modelNames = new String[discountContents1.size()];
        int modelNameIncrease = 0;
        for (int i = 0; i < discountContents1.size(); i++) {//item数目
            int carId = discountContents1.get(i).getCarId();
            String carName=discountContents1.get(i).getCarName();
            String modelName = null;
            if (typType == 0) {
                String modelId =  discountContents1.get(i).getModelId();
                modelName = discountContents1.get(i).getModelName();
            }
            int carTotal = discountContents1.get(i).getCarTotal();
            // getCarSections must not be null for any group.
            ArrayList<DiscountBean15.CarSection> discountItems = discountContents1.get(i).getCarSections();
            Log.d("fff", discountItems.size()+"");
            ArrayList<DiscountBean15.CarSection> tmp = new ArrayList<>();
            if (typType == 0) {
                // A group with three or fewer sections is copied whole, and isVisible and total
                // are left as parsed.
                if (discountItems.size() <= 3) {
                    for (int k = 0; k < discountItems.size(); k++) {
                        //外形字段
                        if (ooType == 0 ) {
                            discountItems.get(k).setSerialGroupId(carId+"");
                            discountItems.get(k).setSerialGroupName(carName);
                        } else if (ooType == 1) {//车系 price
                             try {
                                if (sgId != null) {
                                    discountItems.get(k).setSerialGroupId(sgId);
                                }
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                        discountContents.add(discountItems.get(k));//放入总数组总
                        tmp.add(discountItems.get(k));
                        // Key rule: ooType 1 uses the section's model name. ooType 0 uses the
                        // model name when a series is selected and the group's car name otherwise.
                        // Any other ooType uses the car name.
                        if (ooType == 1) {
                            discountContentsMpas.put(discountItems.get(k).getModelName(), tmp);
                        } else if (ooType == 0) {
                            if (sgId != null){//车系下面带车型车系名为k值
                                discountContentsMpas.put(discountItems.get(k).getModelName(), tmp);
                            } else {
                                discountContentsMpas.put(discountContents1.get(i).getCarName(), tmp);
                            }
                        }else {
                            discountContentsMpas.put(discountContents1.get(i).getCarName(), tmp);
                        }
                    }
                } else {
                    // For example, a group "A" with five sections and carTotal 12 keeps sections 0
                    // to 2, marks section 2 visible with total 12 for the more entry, and drops
                    // sections 3 and 4. With ooType 0 and no sgId the map gets "A" → [s0, s1, s2].
                    for (int j = 0; j < discountItems.size(); j++) {
                        if (j < 3) {//最多展开3条
                            if (j == 2) {//index ==2  置第3个bean["是否显示更多"]为true，设置total个数  前两个设置false
                                discountItems.get(j).setIsVisible(true);
                                discountItems.get(j).setTotal(carTotal);
                            } else {
                                discountItems.get(j).setIsVisible(false);
                            }
                            //外形字段
                            if (ooType == 0) {
                                discountItems.get(j).setSerialGroupId(carId+"");
                                discountItems.get(j).setSerialGroupName(carName);
                            } else if (ooType == 1) {//车系 price
                                try {
                                    if (sgId != null) {
                                        discountItems.get(j).setSerialGroupId(sgId);
                                    }
                                } catch (Exception ex) {
                                    ex.getMessage();
                                }
                            }
                            discountContents.add(discountItems.get(j));
                            //最终只封包3条
                            tmp.add(discountItems.get(j));
                            if (ooType == 1) {
                                Log.d("fff", "puts:" + modelName);
                                discountContentsMpas.put(discountItems.get(j).getModelName(), tmp);
                            } else if (ooType == 0) {
                                Log.d("fff", "puts:" + modelName);
                                if (sgId != null){//车系下面带车型车系名为k值
                                    discountContentsMpas.put(discountItems.get(j).getModelName(), tmp);
                                } else {
                                    discountContentsMpas.put(discountContents1.get(i).getCarName(), tmp);
                                }
                            }else {
                                discountContentsMpas.put(discountContents1.get(i).getCarName(), tmp);
                            }
                        }
                    }
                }
            } else {
                // With typType other than 0, every section is kept without stamping and keyed by
                // its own model name.
                for (int k = 0; k < discountItems.size(); k++) {
                    discountContents.add(discountItems.get(k));
                    tmp.add(discountItems.get(k));
                    discountContentsMpas.put(
                            discountItems.get(k).getModelName(),//key为车型名
                            discountContents //整个集合
                    );
                    modelNameIncrease++;
                }
            }
        }
        Log.d("fff", discountContentsMpas.toString());
    }

    /**
     * 请求车型详情以取得图片
     *
     * @param modelId
     */
    private void getSgPhotoUrl(String modelId) {
        if (isAllBrand) {
            OkHttpUtils.getGson(String.format(HttpURLs.URL_MODEL_DETAIL, modelId) + "areaId=" + SelectedConfig.getCurCity(mActivity).getId(), false, new GsonHttpHandler<ModelBean>(ModelBean.class) {
                @Override
                public void onSuccess(ModelBean  response) {
                    sgPhoto = response.getPhoto();
                }

                @Override
                public void onFailure(Exception exception) {

                }
            });
        }
    }

    /**
     * The event is reported before the check, so a null or empty number records the tap but shows
     * no dialog. The dialog is guarded because DialogUtils may return null.
     */
    private void showTelDialog(String title, final String phoneNum) {
        Mofang.onEvent(mActivity, "Phone_inquiry", "优惠页" + "_" + AppUtils.getAppChannel(mActivity));
        if (!TextUtils.isEmpty(phoneNum)) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_carsersum_tel_layout, null);
            final Dialog dialog = DialogUtils.showCustomDialogNoTitle(mActivity, view);
            TextView titleTV = (TextView) view.findViewById(R.id.textview_phone_title);
            TextView phoneTV = (TextView) view.findViewById(R.id.textview_phone_num);
            Button confirmBtn = (Button) view.findViewById(R.id.button_comfirm);
            Button cancelBtn = (Button) view.findViewById(R.id.button_cancel);
            titleTV.setText(title);
            phoneTV.setText(phoneNum);
            confirmBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_CALL dials directly, and "转" becomes a comma, which pauses dialing
                    // before an extension, so "4000000000转123" becomes "tel:4000000000,123".
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNum.replace("转", ",")));
                    startActivity(intent);
                    if (dialog != null)
                        dialog.dismiss();
                    Mofang.onEvent(mActivity, "Phone_inquirysure", "优惠页" + "_" + AppUtils.getAppChannel(mActivity));
                }
            });
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            if (dialog != null)
                dialog.show();
        }
    }

    /**
     * 第二级筛选菜单上的文字
     */
    private void initPopupWindow() {
        if (null == mPopupWindow) {
            View conentView = mActivity.getLayoutInflater().inflate(R.layout.discount_popuwindow, null);
            tv_default_sort = (TextView) conentView.findViewById(R.id.tv_default_sort);
            tv_downmax_sort = (TextView) conentView.findViewById(R.id.tv_downmax_sort);
            tv_pricemin_sort = (TextView) conentView.findViewById(R.id.tv_pricemin_sort);
            tv_new_sort = (TextView) conentView.findViewById(R.id.tv_new_sort);
            lastPwTv = tv_default_sort;//初始上次选中的view就是tv_default_sort控件

            if(Env.isNightMode) {//暗黑模式
            }
            final int width = DisplayUtils.convertDIP2PX(mActivity, 160);
            mPopupWindow = new PopupWindow(conentView, width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnimationStyle(R.style.ChannelModeOutAndIn);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    isPopuwindowOpen = false;
                }
            });
        }

    }

    /**
     * Places the popup's right edge 10 dp from the screen edge. For example, a 1080 px screen at
     * density 2 gives 1080 - 320 - 20 = 740. y is the anchor top plus 50 dp plus getHeight plus 3
     * dp, and getHeight returns the WRAP_CONTENT value given at construction.
     */
    private void showPopdown(View v) {
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Log.d("PopTag", Env.screenWidth + "");
        Log.d("PopTag", mPopupWindow.getWidth() + "");
        Log.d("PopTag", (Env.screenWidth - mPopupWindow.getWidth() - DisplayUtils.convertDIP2PX(mActivity, 300)) + "");
        int left = Env.screenWidth - mPopupWindow.getWidth() - DisplayUtils.convertDIP2PX(mActivity, 10);
        Log.d("PopTag", left + "");
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, left,
                location[1] + DisplayUtils.convertDIP2PX(mActivity, 50) + mPopupWindow.getHeight() + DisplayUtils.convertDIP2PX(mActivity, 3));
    }

    /**
     * Dismissing also fires the dismiss listener, which resets isPopuwindowOpen.
     */
    private void hidePopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            if (null == mPopupWindow) {
                Log.e("MainActivity", "null == mPopupWindow");
            }
        }
    }


    /**
     * Turns the previous item white with its white icon, then turns the tapped item to the
     * selected colour with its orange icon, and updates the sort label. This order matters:
     * tapping the selected item again ends orange. The default icon changes only when moving to or
     * from the default item. For example, last 0 and tap 2 gives the default item a white icon and
     * shows "价格最低".
     */
    private void changePwItemTextColorSelector(View thisV, int type) {
        TextView tv = (TextView) thisV;
        lastPwTv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextColor(getResources().getColor(R.color.discount_pw_tc_selected));
        switch (lastType) {
            case 0:
                if (type != 0) {//点的文字不是默认排序，因此左上角图标改为白色
                    lastPwTv.setCompoundDrawablesWithIntrinsicBounds(whiteDefault, null, null, null);
                }
                break;
            case 1:
                lastPwTv.setCompoundDrawablesWithIntrinsicBounds(whiteDown, null, null, null);
                break;
            case 2:
                lastPwTv.setCompoundDrawablesWithIntrinsicBounds(whitePrice, null, null, null);
                break;
            case 3:
                lastPwTv.setCompoundDrawablesWithIntrinsicBounds(whiteNew, null, null, null);
                break;
        }
        switch (type) {
            case 0:
                if (lastType != 0) {//上次排序不是默认排序，因此左上角图标改为橙色
                    tv.setCompoundDrawablesWithIntrinsicBounds(oranDefault, null, null, null);
                }
                tv_sort_condition.setText("综合排序");
                break;
            case 1:
                tv.setCompoundDrawablesWithIntrinsicBounds(oranDown, null, null, null);
                tv_sort_condition.setText("降幅最大");
                break;
            case 2:
                tv.setCompoundDrawablesWithIntrinsicBounds(oranPrice, null, null, null);
                tv_sort_condition.setText("价格最低");
                break;
            case 3:
                tv.setCompoundDrawablesWithIntrinsicBounds(oranNew, null, null, null);
                tv_sort_condition.setText("最新发布");
                break;
        }
        lastPwTv = tv;
        lastType = type;
    }

    @Override
    public void onSeeMore(String sgIds, String modelIds, String select) {
        clearDatas();//清除列表中所有数据
        sgId = sgIds;
        modelId = modelIds;
        tv_select_condition.setText(select);
        reloadData(0, sgId, modelId);
    }


    @Override
    public void jump2Model(String modelId, String modelName) {
        JumpUtils.jump2CarModelActivity(mActivity, sgId + "", seriesName, modelId, modelName, 1);
    }
}

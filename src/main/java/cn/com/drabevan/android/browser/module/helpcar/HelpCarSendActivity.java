/*
 * Lets the user compose a car vote made of a text, a list of up to six selected car series and a
 * validity period in days, then posts it to the server. Series are chosen in CarSelectorActivity
 * and arrive as EventBus BrandItem events in onEvent. These feed reserverData, which appends to
 * mDatas, the list backing the adapter. Every add or delete reruns setSendbtnState and
 * isMoreThans, so the submit buttons (enabled from two series) and the add row (disabled at six)
 * follow the count. Submitting passes isWriteText, then sendVote, then getVoteModel, then
 * voteRequest, which opens the share screen when the reply carries a voteId. Registration with
 * EventBus in onCreate is paired with unregistration in onDestroy, and back navigation asks for
 * confirmation once any edit flag is set.
 */
package cn.com.drabevan.android.browser.module.helpcar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.baseadapter.CommonAdapter;
import cn.com.drabevan.android.browser.baseadapter.ViewHolder;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.bean.VoteModel;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.utils.ShareUtils;
import cn.com.drabevan.android.browser.okhttpservice.JsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.ListViewInScrollView;
import cn.com.drabevan.android.browser.widget.helpcar.CustomEditText;
import cn.com.drabevan.android.browser.widget.helpcar.EditTextViewGroup;
import cn.com.drabevan.android.browser.widget.helpcar.ValidityFlowLayout;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CommonUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.WindowUtils;

import com.google.gson.Gson;
import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements CustomEditText.TextWatcherCus so the editor's callbacks at the end of the class drive
 * the character counter and the length cap; the watcher is attached at the end of onCreate.
 */
public class HelpCarSendActivity extends CustomActionBarActivity implements CustomEditText.TextWatcherCus {

    private String TAG = "HelpCarSendActivity";
    private RelativeLayout addRelativeLayout;
    private RadioGroup radioGroup;
    /**
     * Validity period in days, sent as validTime: 3, 7, 14, 30 or 90 depending on the checked
     * radio button; it starts at 30 to match the one-month button preselected in initView.
     */
    private int keyMap;
    private String uploadUrl = "http://img.example/images/upload/upc/tx/auto5/1502/24/c4/3229137_3229137_1424770249236_120x90.jpg";

    /**
     * Character limit shown in the counter as "n/140" and enforced in afterTextChanged.
     */
    private int maxCount = 140;
    private int curCount = 0;
    /**
     * Id of the radio button currently drawn in the checked colour, so the listener can reset that
     * button before highlighting the new one.
     */
    private int lastCheckId = R.id.yxq_onemonth;
    private LinearLayout addSeriesLL;

    private ValidityFlowLayout cusValidity;
    private TextView tvSubmit, tvSubmitOverflow;
    //提交投票
    private RelativeLayout reSubmit, reSubmitOverflow;
    private ScrollView sendScroll;

    private CustomEditText customEditText;
    private ImageView uploadImg;
    private TextView textViewCount;
    private EditTextViewGroup viewGroup;
    private ListViewInScrollView addListView;
    private CommonAdapter commonAdapter;
    /**
     * Selected series in display order; this same list is handed to the CommonAdapter, and the
     * count checks all read it.
     */
    private ArrayList<CarserialList.CarSerialItem> mDatas;
    private Intent it = null;

    /**
     * Maximum number of series; at this count isMoreThan blocks opening the selector and
     * isMoreThans disables the add row.
     */
    private int maxLength = 6;
    private String text;
    private String deviceId;
    private String validTime;
    /**
     * City id copied into every car of the vote; onEvent refreshes it on each accepted series and
     * falls back to 1 when the current city has no id.
     */
    private int areaId;
    private boolean isMaxLength = false;
    /**
     * True while the in-flow submit row is hidden and the overflow row shown, so the layout
     * listener only toggles visibility when the state actually flips.
     */
    private boolean isChangeHeight = false;
    private Context context;
    /**
     * 52dp converted to pixels once in initView; setViewHeight restores the button to this height.
     */
    private int tvSubmitHeight;
    private boolean isSubmit = false;
    private ArrayList<CarserialList.CarSerialItem> mNull = new ArrayList<>();
    private int seriesCount = 0;
    /**
     * These three flags record text edits, series additions and validity changes; nothing in this
     * class resets them, so one edit keeps the back confirmation active.
     */
    private boolean textIsEdit;
    private boolean listIsEdit;
    private boolean valitityIsEdit;
    private ImageLoader imageLoader;
    private EditText test;
    /**
     * Reused for every submission; getVoteModel clears it first so a second send does not carry
     * the first send's cars twice.
     */
    private ArrayList<VoteModel.Cars> carsList = new ArrayList<>();
    private Gson gson = null;
    private CharSequence temp;//监听前的文本
    private int editStart;//光标开始位置
    private int editEnd;//光标结束位置
    private String defaultText;

    /**
     * is written in edit text
     */
    private enum CopyWriteState {
        /**
         * NONE for empty text, LESS5 for one to four characters, OK for five or more, as returned
         * by isWriteText.
         */
        NONE, LESS5, OK
    }

    /**
     * is selected carSeries
     */
    private enum SelectCarSeriesState {
        /**
         * NONE for no series, LESS for exactly one, OK for two or more, as returned by
         * isSelectCarSeries.
         */
        NONE,
        LESS,
        OK;
    }

    /**
     * curCount is only set in onCreate from the initial text; the live counter in onTextChanged
     * reads the text length directly and leaves this field unchanged.
     */
    public int getCurCount() {
        return curCount;
    }

    public void setCurCount(int curCount) {
        this.curCount = curCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the editor is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registered before any selection can arrive so onEvent receives BrandItem events;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.helpcar_sendlayout);
        context = this;
        initActionBar();
        // A fresh instance creates the list; an existing one is emptied so stale selections never
        // show.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        } else
            mDatas.clear();
        initView();
        customEditText = (CustomEditText) findViewById(R.id.custom_edit);//发起投票的编辑框
        CharSequence text = customEditText.getText();
        // Moves the cursor to the end of any preset text so typing appends rather than inserts.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        // An empty editor therefore shows "0/140".
        curCount = customEditText.getText().length();
        textViewCount = (TextView) findViewById(R.id.tv_count);
        textViewCount.setText(curCount + "/" + maxCount);
        // Attached last, after textViewCount exists, because onTextChanged writes to it.
        customEditText.setTextWatcherCus(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(HelpCarSendActivity.this, "发起投票页");
        // Increments an analytics counter asynchronously on every resume, not only on first open.
        CountUtils.incCounterAsyn(context, 1164);
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initView() {
        reSubmitOverflow = (RelativeLayout) findViewById(R.id.re_submit_overflow);
        tvSubmitOverflow = (TextView) findViewById(R.id.tv_submit_overflow);
        // The overflow submit button repeats tvSubmit's handler, because only one of the two rows
        // is visible at a time.
        tvSubmitOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text length is checked first; sendVote runs only for text of five or more
                // characters that is not a fast repeated click.
                if (isWriteText() != CopyWriteState.OK) {
                    ToastUtils.show(context, "还不到5个字，怎能让小伙伴帮你投出神圣的一票呢？！");
                } else if (!CommonUtils.isFastDoubleClick()) {
                    sendVote();
                    Mofang.onEvent(context, "choice_car", "发起投票");
                }
            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.ra_yxq);
        final RadioButton raThree = (RadioButton) radioGroup.findViewById(R.id.yxq_three);
        final RadioButton raOneweek = (RadioButton) radioGroup.findViewById(R.id.yxq_oneweek);
        final RadioButton raTwoweek = (RadioButton) radioGroup.findViewById(R.id.yxq_twoweek);
        final RadioButton raOnemonth = (RadioButton) radioGroup.findViewById(R.id.yxq_onemonth);
        final RadioButton raAll = (RadioButton) radioGroup.findViewById(R.id.yxq_all);
        // Checked before the listener is attached, so no callback fires and valitityIsEdit stays
        // false; keyMap and the highlight colour are therefore set here by hand.
        raOnemonth.setChecked(true);
        keyMap = 30;
        raOnemonth.setTextColor(context.getResources().getColor(R.color.send_tv_valitidy_checked_font));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resets the previously checked button's colour first. Switching from one month to
                // one week, for example, recolours one month, sets keyMap to 7 and records one
                // week as lastCheckId.
                RadioButton lastCheckRa = (RadioButton) group.findViewById(lastCheckId);
                lastCheckRa.setTextColor(context.getResources().getColor(R.color.send_tv_valitidy_custom_font));
                // Any change of period counts as an edit for the back confirmation.
                valitityIsEdit = true;
                switch (checkedId) {
                    case R.id.yxq_three:
                        keyMap = 3;
                        raThree.setTextColor(context.getResources().getColor(R.color.send_tv_valitidy_checked_font));
                        lastCheckId = R.id.yxq_three;
                        setCheckedFont(raThree, R.color.send_tv_valitidy_checked_font);
                        break;
                    case R.id.yxq_oneweek:
                        keyMap = 7;
                        lastCheckId = R.id.yxq_oneweek;
                        setCheckedFont(raOneweek, R.color.send_tv_valitidy_checked_font);
                        break;
                    case R.id.yxq_twoweek:
                        keyMap = 14;
                        lastCheckId = R.id.yxq_twoweek;
                        setCheckedFont(raTwoweek, R.color.send_tv_valitidy_checked_font);
                        break;
                    case R.id.yxq_onemonth:
                        keyMap = 30;
                        lastCheckId = R.id.yxq_onemonth;
                        setCheckedFont(raOnemonth, R.color.send_tv_valitidy_checked_font);
                        break;
                    case R.id.yxq_all:
                        keyMap = 90;
                        lastCheckId = R.id.yxq_all;
                        setCheckedFont(raAll, R.color.send_tv_valitidy_checked_font);
                        break;
                }
            }

            /**
             * set checked
             */
            private void setCheckedFont(RadioButton raChecked, int color) {
                raChecked.setTextColor(context.getResources().getColor(R.color.send_tv_valitidy_checked_font));
            }
        });
        addListView = (ListViewInScrollView) findViewById(R.id.helpcar_addlist);
        // Each row shows the series name, the price range prefixed with a yuan sign and the series
        // photo, plus a delete button.
        addListView.setAdapter(commonAdapter = new CommonAdapter<CarserialList.CarSerialItem>(context, mDatas, R.layout.helpcar_send_addlist_item) {
            @Override
            public void convert(ViewHolder helper, final CarserialList.CarSerialItem item) {
                helper.getView(R.id.item_res).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                helper.getView(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the adapter removes the item, setSendbtnState and isMoreThans
                        // recount mDatas. Going from two series to one disables submit, and from
                        // six to five re-enables the add row.
                        remove(item);
                        notifyDataSetChanged();
                        setSendbtnState();
                        isMoreThans();
                    }
                });

                TextView tvCarSeriesName = (TextView) helper.getView(R.id.carseries_name);
                TextView tvCarPrice = (TextView) helper.getView(R.id.car_price);
                tvCarSeriesName.setText(item.getName());
                tvCarPrice.setText("￥" + item.getPriceRange());
                ImageLoader.load(item.getPhoto(),
                        ((ImageView) helper.getView(R.id.car_ser_imgs)),
                        R.drawable.app_image_loading,
                        R.drawable.app_image_loading,
                        null);
            }
        });

        commonAdapter.notifyDataSetChanged();

        addRelativeLayout = (RelativeLayout) findViewById(R.id.add_re);
        // Opens the selector in mode 7 only while fewer than maxLength series are chosen. No
        // result is read here; mDatas grows only through reserverData, which onEvent calls.
        addRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMoreThan()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "选择车系");
                    bundle.putInt("mode", 7);
                    IntentUtils.startActivity(context, CarSelectorActivity.class, bundle);
                }
            }
        });
        // Reused by voteRequest as the intent for opening the share screen.
        it = new Intent();
        reSubmit = (RelativeLayout) findViewById(R.id.re_submit);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmitHeight = DisplayUtils.convertDIP2PX(context, 52.0F);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWriteText() != CopyWriteState.OK) {
                    ToastUtils.show(context, "还不到5个字，怎能让小伙伴帮你投出神圣的一票呢？！");
                } else if (!CommonUtils.isFastDoubleClick()) {
                    sendVote();
                    Mofang.onEvent(context, "choice_car", "发起投票");
                }
            }
        });
        sendScroll = (ScrollView) findViewById(R.id.send_scroll);
        ViewTreeObserver vto = sendScroll.getViewTreeObserver();
        // Runs on every layout pass. When the bottom of reSubmit falls below the screen height, it
        // is made INVISIBLE rather than GONE. That keeps its position, so later measurements stay
        // comparable. The overflow row is shown instead, and the swap reverses once reSubmit fits
        // again.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {  //true 超出一屏，false:没有
                boolean moreThanHeight = isMoreThanHeight(reSubmit);
                if (moreThanHeight) {
                    Log.i("isMoreThanHeight", "isMoreThanHeight....yes");
                    if (!isChangeHeight) {
                        isChangeHeight = true;
                        reSubmit.setVisibility(View.INVISIBLE);
                        reSubmitOverflow.setVisibility(View.VISIBLE);
                    }
                } else if (isChangeHeight) {
                    Log.i("isMoreThanHeight", "isMoreThanHeight....no");
                    isChangeHeight = false;
                    reSubmit.setVisibility(View.VISIBLE);
                    reSubmitOverflow.setVisibility(View.GONE);
                }
            }
        });
        // No series are chosen yet, so both submit buttons start disabled.
        setSendbtnState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeats, is routed to onBackEvent; returning true
        // stops the system from finishing the activity directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断提交按钮是不是超出屏幕
     */
    public boolean isMoreThanHeight(View view) {
        // The bottom edge is the on-screen top plus the view height. A top of 1800 with a height
        // of 150 gives 1950, which exceeds a 1920-pixel window height and returns true.
        boolean flag = false;//true 超出一屏，false:没有
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        int top_x_y = position[1];
        int view_Height = top_x_y + view.getHeight();
        // The instance returned here is discarded; the height is then read through the static
        // getHeight.
        WindowUtils.getIntance(context);
        if (view_Height > WindowUtils.getHeight()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 改变另一个按钮的高度，来控制是否单个或者俩个都总是出现在底部区域
     */
    public void setViewHeight(boolean flag) {
        // With flag true the button collapses to 1 pixel; otherwise it gets back its 52dp height.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tvSubmit.getLayoutParams();
        if (flag) {
            linearParams.height = 1;
            tvSubmit.setLayoutParams(linearParams);
        } else {
            linearParams.height = tvSubmitHeight;
            tvSubmit.setLayoutParams(linearParams);
        }
    }

    /**
     * send vote
     */
    private void sendVote() {
        Log.e(TAG, "click");
        // The series check and the text check each show their own toast. Whether the request is
        // built and sent depends on the text state and then on network availability.
        SelectCarSeriesState selectCarState = isSelectCarSeries();
        if (selectCarState == SelectCarSeriesState.NONE) {
            ToastUtils.show(context, "请至少选择两辆车辆");
        } else if (selectCarState == SelectCarSeriesState.LESS) {
            ToastUtils.show(context, "请至少选择两辆车辆");
        }
        CopyWriteState state = isWriteText();
        if (state == CopyWriteState.NONE) {
            ToastUtils.show(context, "文案不得低于5个字");
        } else if (state == CopyWriteState.LESS5) {
            ToastUtils.show(context, "文案不得低于5个字");
        } else {
            //编辑内容
            VoteModel vote = getVoteModel();
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
            if (!networkAvailable) {
                ToastUtils.show(this, "网络异常");
            } else {
                // forceRefresh is passed as false.
                voteRequest(vote, false);//网络请求
            }
        }
    }

    /**
     * init top action bar
     */
    private void initActionBar() {
        // The left action-bar button goes through onBackEvent, the same path as the hardware back
        // key.
        actionBar.getTitleTV().setText("发起投票");
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.GONE);
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackEvent();
            }
        });
    }

    /**
     * back event
     */
    private void onBackEvent() {
        // With any edit flag set, the user must confirm in a dialog. Otherwise the selections are
        // cleared and the screen finishes immediately.
        if (isUserEdit()) {
            showDialog("", "您有正在编辑的内容，返回后该内容将清空，确定要离开？");
        } else {
            if (mDatas != null) {
                mDatas.clear();
            }
            finish();
        }
    }

    /**
     * show exit dialog
     */
    private void showDialog(String title, String message) {
        // An empty message shows no dialog at all. Confirm clears mDatas and the adapter's data
        // before finishing; cancel only dismisses and keeps everything.
        if (!TextUtils.isEmpty(message)) {
            View view = LayoutInflater.from(context).inflate(R.layout.helpcar_customdialog, null);
            final Dialog dialog = DialogUtils.showCustomDialogNoTitle(context, view);
            TextView messageTV = (TextView) view.findViewById(R.id.message);
            TextView confirmBtn = (TextView) view.findViewById(R.id.positiveBtn);
            TextView cancelBtn = (TextView) view.findViewById(R.id.negativeBtn);
            messageTV.setText(message);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDatas != null) {
                        mDatas.clear();
                        Log.d("mDatas", "清空!");
                        commonAdapter.clearData();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * 订阅之后的回调函数
     */
    public void onEvent(BrandItem event) {
        // Marks the list as edited before the duplicate check, so even a rejected duplicate
        // triggers the back confirmation.
        listIsEdit = true;
        boolean selectedThisSeries = isSelectedThisSeries(event.getCurrCarserial().getId());
        if (selectedThisSeries) {
            ToastUtils.show(context, "已添加过该车系");
        } else {
            int id = event.getCurrCarserial().getId();
            //city id
            String aid = SelectedConfig.getCurCity(this.getApplicationContext()).getId();
            if (aid != null && !"".equals(aid)) {
                areaId = Integer.parseInt(aid);
            } else {
                areaId = 1;
            }
            // A trailing space is appended to the series name before it is stored and displayed.
            String carSelect = event.getCurrCarserial().getName() + " ";
            String carPrice = event.getCurrCarserial().getPriceRange();
            String photo = event.getCurrCarserial().getPhoto();
            //数据的保存与显示
            reserverData(id, carSelect, photo, carPrice);
        }
    }

    /**
     * is selected same carSeries
     */
    private boolean isSelectedThisSeries(int id) {
        // Linear scan by series id that stops at the first match; the list holds at most a few
        // items.
        boolean flag = false;
        for (int i = 0; i < mDatas.size(); i++) {
            int hisId = mDatas.get(i).getId();
            if (hisId == id) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * build the vote model from the entered text and selected carseries
     */
    private VoteModel getVoteModel() {
        // Rebuilds the payload from current state. text and deviceId are kept in fields because
        // voteRequest passes text to the share screen on success. Every car gets the same areaId,
        // and validTime is keyMap in days.
        carsList.clear();
        VoteModel vote = new VoteModel();
        text = customEditText.getText().toString();
        deviceId = Mofang.getDevId(context);
        for (int i = 0; i < mDatas.size(); i++) {
            VoteModel.Cars car = new VoteModel.Cars();
            car.setName(mDatas.get(i).getName());
            car.setAreaId(areaId);
            car.setImage(mDatas.get(i).getPhoto());
            car.setPrice(mDatas.get(i).getPriceRange());
            car.setSerialId(mDatas.get(i).getId());
            carsList.add(car);
        }
        vote.setDeviceId(deviceId);
        vote.setText(text);
        vote.setValidTime(keyMap);
        vote.setCars(carsList);
        Log.e(TAG, "return vote");
        return vote;
    }

    /**
     * help car vote request
     */
    private void voteRequest(VoteModel vote, boolean forceRefresh) {

        // Gson is created lazily once and reused for later submissions.
        String url = HttpURLs.HELPCAR_SENDVOTE;
        if (gson == null) {
            gson = new Gson();
        }
        String json = gson.toJson(vote);
        Log.e("sendjson:", json);

        // The form body carries the whole vote as JSON under "param", alongside the app key and
        // device id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("param", json);
        map.put("appKey", AppUtils.getAppKey(context));
        map.put("devId", Mofang.getDevId(context));

        Log.e(TAG, "postJson:" + map.get(""));
        OkHttpUtils.postJson(url, false, map, new JsonHttpHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e(TAG, "onsuccess" + response.toString());
                // optString yields an empty string for a missing key. So
                // {"code":"200","voteId":"42"} shows success and opens the share screen with the
                // text and id, while a missing voteId or any other code shows the retry toast.
                String code = response.optString("code");
                String msg = response.optString("msg");
                String voteId = response.optString("voteId");
                Log.i("voteId",
                        "voteId:" + voteId);
                if (code == null || "".equals(code)) {
                    Toast.makeText(context, "发起投票失败，请重试", Toast.LENGTH_SHORT).show();
                } else if (code.equals("200")) {
                    if (voteId != null && !"".equals(voteId)) {
                        Toast.makeText(context, "发起投票成功！", Toast.LENGTH_SHORT).show();
                        ShareUtils.gotoShareActivity(context, it, HelpShareWxActivity.class, text, voteId);
                    } else {
                        Toast.makeText(context, "发起投票失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "发起投票失败，请重试", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onFailure" + e.toString());
                // Transport failures show the same retry message as a rejected response.
                ToastUtils.show(context, "发起投票失败，请重试");
            }
        });
    }

    /**
     * is more than 6 carseries?
     */
    private boolean isMoreThan() {
        // True when mDatas is null or holds maxLength or more; for example, five series gives
        // false and six gives true.
        if (mDatas != null && mDatas.size() < maxLength) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * not more than 6 carseries
     */
    private void isMoreThans() {
        // Below maxLength the add row gets its normal background and is clickable; at the limit it
        // is greyed and disabled.
        if (mDatas != null) {
            if (mDatas.size() < maxLength) {
                addRelativeLayout.setBackgroundResource(R.drawable.app_listview_item_bg);
                addRelativeLayout.setEnabled(true);
            } else {
                addRelativeLayout.setBackgroundResource(R.drawable.btn_orange_enabled_false);
                addRelativeLayout.setEnabled(false);
            }
        } else {
            isMaxLength = false;
        }
    }

    /**
     * is selected carseries
     */
    private SelectCarSeriesState isSelectCarSeries() {
        // Exactly one series returns LESS, and two or more return OK.
        if (mDatas == null) {
            return SelectCarSeriesState.NONE;
        }
        if (mDatas.size() <= 0) {
            return SelectCarSeriesState.NONE;
        } else if (mDatas.size() > 0 && mDatas.size() < 2) {
            return SelectCarSeriesState.LESS;
        } else {
            return SelectCarSeriesState.OK;
        }
    }

    /**
     * is writen some content.
     */
    private CopyWriteState isWriteText() {
        // Counts raw characters including spaces, so five spaces already count as OK.
        String str = customEditText.getText().toString();
        if (str.length() <= 0) {
            return CopyWriteState.NONE;
        } else if (str.length() > 0 && str.length() < 5) {
            return CopyWriteState.LESS5;
        } else {
            return CopyWriteState.OK;
        }
    }

    /**
     * send button state
     */
    private void setSendbtnState() {
        // Both submit buttons change together because the layout listener shows only one of them
        // at a time.
        SelectCarSeriesState selectCarSeries = isSelectCarSeries();
        if (selectCarSeries == SelectCarSeriesState.OK) {
            tvSubmit.setEnabled(true);
            tvSubmit.setBackgroundResource(R.drawable.orange_btn_selector);
            //超出部分的发起投票按钮
            tvSubmitOverflow.setEnabled(true);
            tvSubmitOverflow.setBackgroundResource(R.drawable.orange_btn_selector);
        } else {
            tvSubmit.setEnabled(false);
            tvSubmit.setBackgroundResource(R.drawable.btn_orange_enabled_false);
            //超出部分的发起投票按钮
            tvSubmitOverflow.setEnabled(false);
            tvSubmitOverflow.setBackgroundResource(R.drawable.btn_orange_enabled_false);
        }
    }



    /**
     * 添加数据
     */
    public void reserverData(int id, String carSelect, String photo, String carPrice) {
        // Builds the row from the event's values and appends it. Adding the second series enables
        // submit, and adding the sixth disables the add row through isMoreThans.
        CarserialList.CarSerialItem item = new CarserialList.CarSerialItem();
        item.setId(id);
        item.setName(carSelect);
        item.setPhoto(photo);
        item.setPriceRange(carPrice);
        mDatas.add(item);
        commonAdapter.notifyDataSetChanged();
        setSendbtnState();
        isMoreThans();
    }

    /**
     * is user edit content.
     */
    private boolean isUserEdit() {
        // True once any of the text, list or validity flags has been set.
        boolean flag = false;
        if (textIsEdit || listIsEdit || valitityIsEdit) {
            flag = true;
        }
        return flag;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
        // Shows the new length, for example "12/140", and marks the text as edited.
        textIsEdit = true;
        textViewCount.setText(s.length() + "/" + maxCount);  //显示字数
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int after, int count) {
        // Keeps the text as it was before the change for the length check in afterTextChanged.
        temp = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cursor positions are read before any deletion, because the deletion shifts them.
        editStart = customEditText.getSelectionStart();   //光标位置
        editEnd = customEditText.getSelectionEnd();

        // When temp exceeds maxCount, the character just before the cursor through the selection
        // end is deleted. Typing a 141st character at the end with the cursor at 141 deletes range
        // 140 to 141. The editor is then reset and the cursor is restored to its earlier position.
        if (temp.length() > maxCount) {
            //当编辑字数大于预设最大值时，将多余字符删除
            ToastUtils.show(context, "你输入的字数已经超过了限制！", 0);
            s.delete(editStart - 1, editEnd);
            int tempSelection = editStart;
            customEditText.setText(s);
            customEditText.setSelection(tempSelection);
        }
    }
}

/*
 * Shows the result page of one vote and lets its owner close or delete it. The vote id and status
 * come from the launching Intent, and a GET request fills the header texts and two lists: per-car
 * results and per-voter tickets. Both lists are shared with the adapters built in moniAdapter.
 * initText derives the action-bar title, the right-button text and opId from a status. Pressing
 * the right button opens a confirm dialog, which posts voteId and opId to the state-update
 * endpoint. On response, updateText either moves an open vote to closed or finishes the page.
 */
package cn.com.drabevan.android.browser.module.helpcar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.baseadapter.CommonAdapter;
import cn.com.drabevan.android.browser.baseadapter.ViewHolder;
import cn.com.drabevan.android.browser.bean.Vote;
import cn.com.drabevan.android.browser.bean.VoteDetail;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.ListViewInScrollView;
import cn.com.drabevan.android.browser.widget.helpcar.CusRadiusProgress;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.MFSnsShareWrap;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 帮我选车查看投票页
 */
public class HelpCarLookActivity extends CustomActionBarActivity {
    private final String TAG = HelpCarLookActivity.class.getSimpleName();
    private Context context;
    /**
     * Shown when a load fails; tapping it repeats the load.
     */
    private CustomException exception ;//异常view
    private ProgressBar appProgressbar;	//数据加载中
    private ListViewInScrollView listview, detailListview;
    private CommonAdapter adapter, detailAdapter;
    private TextView tvCopywriter, tvDate, tvDetail, tvTolcount, tvDetailtip;
    private TextView tvSendFriend, tvSendCirfriend;
    private LinearLayout llSendFriend, llSendCirfriend;

    /**
     * status is 0 for open, 1 for manually closed and 2 for auto-ended. opId is the operation code
     * sent on confirm; voteStatus sets it to 1 (close) or 3 (delete). lastStatus starts as the
     * Intent status and is advanced by updateText after each successful update.
     */
    private int voteId, status,opId ,lastStatus;

    /**
     * The adapters are built over these two lists, so the loader clears and refills them in place
     * and then notifies the adapters.
     */
    private ArrayList<Vote.Cars> carVoteListData = new ArrayList<Vote.Cars>();
    private ArrayList<Vote.tickets> voteDetailList = new ArrayList<Vote.tickets>();
    /**
     * Written by voteStatus and read by initText right after; they start empty until a known
     * status is mapped.
     */
    private String tvStatusText = "", tvRightText = "" ;

    /**
     * Stays null until a load returns a vote with validTime; the share clicks in initView check
     * for null before using it.
     */
    private MFSnsShareWrap mfSnsShareWrap;
    /**
     * Holds only code, msg and a Vote with validTime, id, status and voterCount copied from the
     * last response.
     */
    private VoteDetail voteDetail;
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.helpcar_look);

        // Order matters: initActionBar reads status from obtainIntent, moniAdapter attaches
        // adapters to list views found by initView, and the load runs last because its callbacks
        // touch those views.
        obtainIntent();
        initActionBar();
        initView();
        moniAdapter();
        loadHelpCarLookData(false, false);
    }

    public void onResume() {
        super.onResume();
        Mofang.onResume(this,"查看投票页");
        // Reports counter 1165 with this vote's URL each time the page comes to the front.
        CountUtils.incCounterAsyn(context, 1165,getUrl());
    }

    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    private String getUrl(){
        // For example, voteId 42 gives HELPCAR_LOOK followed by "42"; the fetch appends its own
        // query string to the same base.
        return HttpURLs.HELPCAR_LOOK+voteId;
    }

    /**
     * Both callers pass false for both flags. shouldCache is handed to getGson, and the response
     * is parsed into a VoteDetail.
     */
    private void loadHelpCarLookData(boolean isClickExceptionView,boolean shouldCache) {
        Log.i(TAG, "click");
        Log.d("xsd", HttpURLs.HELPCAR_LOOK + voteId + "?devId=" + Mofang.getDevId(context) + "&appKey=" + AppUtils.getAppKey(context));

        // Adds the device id and app key as the devId and appKey query parameters.
        OkHttpUtils.getGson(HttpURLs.HELPCAR_LOOK + voteId + "?devId=" + Mofang.getDevId(context) + "&appKey=" + AppUtils.getAppKey(context),shouldCache, new GsonHttpHandler<VoteDetail>(VoteDetail.class) {

            @Override
            public void onSuccess(VoteDetail response) {
              // Any success, even a null body, hides both the error view and the spinner.
              exception.setVisibility(View.GONE);
                appProgressbar.setVisibility(View.GONE);
                // With no body, both lists are emptied and redrawn as empty rows, while the header
                // texts keep their previous values.
                if (response == null) {
                    if (carVoteListData != null && carVoteListData.size() > 0){
                        carVoteListData.clear();
                    }
                    if (voteDetailList != null && voteDetailList.size() > 0){
                        voteDetailList.clear();
                    }
                    updateData();
                } else {
                    if (carVoteListData != null && carVoteListData.size() > 0){
                        carVoteListData.clear();
                    }
                    if (voteDetailList != null && voteDetailList.size() > 0){
                        voteDetailList.clear();
                    }

                    // Header fields, status and the share wrapper change only when validTime is
                    // present. The car and ticket lists are refilled whenever a vote exists.
                    if (response != null && response.getVote()!=null) {
                        if(response.getVote().getValidTime() != null){
                            voteDetail = new VoteDetail();
                            voteDetail.setCode(response.getCode());
                            voteDetail.setMsg(response.getMsg());
                            Vote vote = new Vote();
                            vote.setValidTime(response.getVote().getValidTime());
                            vote.setId(response.getVote().getId());
                            vote.setStatus(response.getVote().getStatus());
                            vote.setVoterCount(response.getVote().getVoterCount());
                            voteDetail.setVote(vote);
                            // The server's status replaces the Intent status, and initText rebinds
                            // the right button so its dialog matches the new state.
                            status  = voteDetail.getVote().getStatus();
                             /*根据状态初始化标题和右键*/
                            initText(status);

                            tvCopywriter.setText(response.getVote().getText());//投票文案
                            text = response.getVote().getText();

                            mfSnsShareWrap = new MFSnsShareWrap(context, "http://img.example/app/vote.png", text, " #" + context.getResources().getString(R.string.app_name_share) + "#", "最后我在这几款车之间纠结，到底买哪款呢？快来帮帮我！", response.getVote().getId() + "");
                            // Shown as start + "至" + end.
                            tvDate.setText(response.getVote().getValidTime().getStart() + "至" + response.getVote().getValidTime().getEnd()); //投票起始日期
                            tvTolcount.setText(response.getVote().getVoterCount()+"");//参与总人数

                        }
                        ArrayList<Vote.Cars> cars = response.getVote().getCars();
                        ArrayList<Vote.tickets> tickets = response.getVote().getTickets();

                        if (cars != null){
                            for (int i = 0; i < cars.size(); i++) {
                                carVoteListData.add(cars.get(i));
                            }
                        }
                        // The detail heading is visible only when at least one ticket came back.
                        if (tickets != null && tickets.size()>0) {
                            tvDetailtip.setVisibility(View.VISIBLE);
                            for (int i = 0; i < tickets.size(); i++) {
                                voteDetailList.add(tickets.get(i));
                            }
                        }else{
                            tvDetailtip.setVisibility(View.GONE);
                        }
                        // One refresh covers both adapters after both lists are refilled.
                        updateData();
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                // On failure the lists and header keep whatever an earlier load left in them.
                appProgressbar.setVisibility(View.GONE);
                exception.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updateData() {

        Log.e(TAG, "........EWEWQ......");
        adapter.notifyDataSetChanged();
        detailAdapter.notifyDataSetChanged();
    }


    /**
     * Each adapter is created once (null guard) and then attached to its list view. This needs
     * initView to have run first so the list views are set. Both adapters read the shared lists
     * filled by the loader.
     */
    public void moniAdapter() {

        if (adapter == null) {//投票车型
            adapter = new CommonAdapter<Vote.Cars>(context, carVoteListData, R.layout.helpcar_include_additem) {
                @Override
                public void convert(ViewHolder helper, final Vote.Cars item) {
                    LinearLayout llLook = helper.getView(R.id.ll_look);
                    ImageView carSeriesImg = helper.getView(R.id.car_ser_imgs);
                    TextView tvCarName = helper.getView(R.id.carname);
                    TextView tvCarDetail = helper.getView(R.id.cardetail);
                    TextView tvCarPrice = helper.getView(R.id.carprice);
                    CusRadiusProgress progress = helper.getView(R.id.look_progress);
                    ImageLoader.load(item.getImage(), carSeriesImg, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
                    llLook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row tap opens the car series page with the serial id, name, image,
                            // kind and price of that row's car.
                            JumpUtils.jump2CarseriesActivity(HelpCarLookActivity.this,""+item.getSerialId(),item.getName(),item.getImage(),item.getKind(),item.getPrice());
                        }
                    });
                    tvCarName.setText(item.getName());
                    tvCarPrice.setText("￥" + item.getPrice());
                    // For example, ticketCount 3 and percent 25 show "3票25%". With max fixed at
                    // 100, the percent is used directly, so 25 fills a quarter of the bar.
                    tvCarDetail.setText(item.getTicketCount() + "票" + item.getPercent() + "%");
                    progress.setMaxCount(100.0f);
                    progress.setCurrentCount(item.getPercent());

                }
            };
        }

        if (detailAdapter == null) {//投票详情
            // Each ticket row shows the voter's image, name and time, the chosen car after "投票给了 "
            // and the reason after "支持理由: ".
            detailAdapter = new CommonAdapter<Vote.tickets>(context, voteDetailList, R.layout.helpcar_look_detail_item) {
                @Override
                public void convert(ViewHolder helper, final Vote.tickets item) {
                    ImageView detailImg = helper.getView(R.id.detail_item_img);
                    TextView detailName = helper.getView(R.id.detail_item_name);
                    TextView detailTime = helper.getView(R.id.detail_item_time);
                    TextView detailCar = helper.getView(R.id.detail_item_car);
                    TextView detailReason = helper.getView(R.id.detail_item_reason);
                    ImageLoader.load(item.getPicUrl(),detailImg, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
                    detailName.setText(item.getVoter());
                    detailTime.setText(item.getTime());
                    detailCar.setText("投票给了 " + item.getName());
                    detailReason.setText("支持理由: " + item.getReason());
                }
            };
        }


            listview.setAdapter(adapter);
            detailListview.setAdapter(detailAdapter);


    }

    /**
     * 设置btn点击监听
     */
    private void setBtnOnClickListener(View v,int state){
        VoteBtnListener voteBtnListener = new VoteBtnListener(state);
        v.setOnClickListener(voteBtnListener);
    }

    /**
     * Captures the state at creation. States other than 0, 1 or 2 open no dialog.
     */
    class VoteBtnListener implements View.OnClickListener{
        int state;

        /**
         * Instantiates a new Click listener.
         *
         * @param state the state 0 : 未结束 1:手动结束 2: 自动结束
         */
        public VoteBtnListener(int state){
            this.state = state;
        }

        @Override
        public void onClick(View v) {
            switch (state) {
                case 0:
                    showDialog("", "还未到截止日期，关闭投票后，好友们将无法再参与投票哦！");
                    break;
                case 1:
                case 2:
                    showDialog("", "删除投票后，您将无法查看投票结果哦！");
                    break;
            }
        }
    }

    /**
     * Returns without a dialog when message is empty. Confirm sends the update and dismisses;
     * cancel only dismisses.
     */
    private void showDialog(String title, String message){
        if(TextUtils.isEmpty(message))
            return ;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.helpcar_customdialog, null);
        final Dialog dialog = DialogUtils.showCustomDialogNoTitle(context, view);
        TextView messageTV = (TextView)view.findViewById(R.id.message);
        TextView confirmBtn = (TextView)view.findViewById(R.id.positiveBtn);
        TextView cancelBtn = (TextView)view.findViewById(R.id.negativeBtn);
        messageTV.setText(message);
        confirmBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // voteId and opId are read from the fields when confirm is pressed, so they
                // reflect the most recent voteStatus call.
                updateVotestate("",voteId,opId);
                if(dialog != null)
                    dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(dialog != null)
                    dialog.dismiss();
            }
        });
        if(dialog != null)
            dialog.show();
    }

    /**
     * The title and right button are first set from the Intent status, before any data arrives.
     * The left button reads "返回" and acts as back.
     */
    private void initActionBar(){
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        Log.e(TAG, tvStatusText);
             /*根据状态初始化标题和右键*/
        initText(status);
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }


    private void initView() {

        tvCopywriter = (TextView) findViewById(R.id.look_tv_copywrite);
        tvDate = (TextView) findViewById(R.id.look_tv_val);
        tvDetail = (TextView) findViewById(R.id.look_tv_occupy);
        tvTolcount = (TextView) findViewById(R.id.look_count);
        tvDetailtip = (TextView) findViewById(R.id.look_tv_detail_tip);
        tvSendFriend = (TextView) findViewById(R.id.look_sendfriend);
        tvSendCirfriend = (TextView) findViewById(R.id.look_sendcirfriend);

        llSendFriend = (LinearLayout) findViewById(R.id.ll_look_sendfriend);
        llSendCirfriend = (LinearLayout) findViewById(R.id.ll_look_sendcirfriend);
        exception = (CustomException) findViewById(R.id.exception_view);

        // While the first load runs, the spinner is visible and the error view hidden.
        exception.setVisibility(View.GONE);//异常view
        appProgressbar = (ProgressBar) findViewById(R.id.app_progressbar); //数据加载中
        appProgressbar.setVisibility(View.VISIBLE);
        exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 数据加载
                loadHelpCarLookData(false, false);
            }
        });

        listview = (ListViewInScrollView) findViewById(R.id.look_listview);//投票车型

        detailListview = (ListViewInScrollView) findViewById(R.id.look_votedetail);//投票详情
        // Before a successful load, the share does nothing, yet the click event is still logged.
        llSendFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mfSnsShareWrap != null) {
                    mfSnsShareWrap.WeiXinClick(0);
                }
                Mofang.onEvent(context,"choice_car","发给微信好友");

            }

        });
        llSendCirfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mfSnsShareWrap != null) {
                    mfSnsShareWrap.WeiXinClick(1);
                }
                Mofang.onEvent(context,"choice_car","发到朋友圈");
            }

        });

    }
    /**
     * Posts a single form field "params" holding JSON such as {"voteId":42,"opId":1}. A response
     * shows "成功" and runs updateText; failure goes to the base callback. Exceptions thrown while
     * building or sending are caught and printed, so neither callback runs.
     */
    private void updateVotestate(String url,int voteId,int opId){


        HashMap<String, String> map = new HashMap<String, String>();
                try {
                    JSONObject json = new JSONObject();
                    json.put("voteId", voteId);
                    json.put("opId", opId);
                    map.put("params", json.toString());
                    OkHttpUtils.postData(HttpURLs.HELPCAR_UPDATESTATE, false, map, new AutopriceHttpCallBack() {
                        @Override
                        public void onFailure(int i, Exception error) {
                            super.onFailure(i, error);
                        }
                        @Override
                        public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                            ToastUtils.show(context, "成功");
                            updateText();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
    }

    private void obtainIntent(){
        Intent intent = getIntent();
        // Missing extras default to 0, so a missing status is treated as an open vote.
        voteId = intent.getIntExtra("id", 0);
        status = intent.getIntExtra("status", 0);
        lastStatus = status;
        Log.e(TAG, "statuss:" + status);
    }

    /**
     * 根据状态给文本赋初值
     * @param status
     * @return
     */
    private String voteStatus(int status) {
        Log.e(TAG, "status:" + status);
        switch (status) {
            case 0:// 投票未结束
                tvStatusText = "投票进行中";
                tvRightText = "关闭投票";
                opId = 1;
                break;
            case 1:// 投票已关闭
                tvStatusText = "投票已关闭";
                tvRightText = "删除投票";
                opId = 3;
                break;
            case 2:
                tvStatusText = "投票已结束";
                tvRightText = "删除投票";
                opId = 3;
                break;
        }

        return tvStatusText;
    }

    /**
     * 初始化文本
     */
    private void initText(int status)
    {
        voteStatus(status);
        actionBar.getTitleTV().setText(tvStatusText);
        actionBar.getActionRightIV().setText(tvRightText);
        // The right button is always made visible, whatever the status.
        actionBar.getActionRightIV().setVisibility(View.VISIBLE);//显示右键
        setBtnOnClickListener(actionBar.getActionRightIV(),status);
    }

    /**
     * 更新文本
     */
    private void updateText()
    {
        // After a successful update, lastStatus 0 means a close succeeded, so the page switches to
        // the closed state with opId 3 and the next confirm deletes. Values 1 or 2 mean a delete
        // succeeded, so the page closes; any other value does nothing.
        switch (lastStatus){
            case 0:
                initText(1);
                lastStatus = 1;
                break;
            case 1:
            case 2:
                finish();
                break;
        }
    }

}

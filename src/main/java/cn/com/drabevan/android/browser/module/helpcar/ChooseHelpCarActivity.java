/*
 * Shows the device's friend-help-choose-car votes in a pull-down-to-refresh list and lets the user
 * share, close, delete or open each vote. Votes come from the vote list endpoint, keyed by the
 * device id, and land in the shared carVoteListData list that mainListAdapter renders. onResume
 * and each pull-down reload that list. Each row's action button carries the vote's status in a
 * VoteBtnListener, which opens a confirmation dialog; confirming posts updateVotestate, and a
 * "200" reply triggers another reload. Touching the row body tints it, and releasing opens
 * HelpCarLookActivity with the vote id and status.
 */
package cn.com.drabevan.android.browser.module.helpcar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.baseadapter.CommonAdapter;
import cn.com.drabevan.android.browser.baseadapter.ViewHolder;
import cn.com.drabevan.android.browser.bean.Vote;
import cn.com.drabevan.android.browser.bean.VoteList;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.JsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.helpcar.GridViewCarseries;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.MFSnsShareWrap;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.google.gson.Gson;
import com.velrelin.android.basic.MFStatInfo;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 好友帮选车列表
 */
public class ChooseHelpCarActivity extends BaseFragmentActivity implements View.OnClickListener {

    protected String TAG = ChooseHelpCarActivity.class.getSimpleName();
    private PullListView mainListview;
    private CustomException exception;
    private LinearLayout submitLL;
    private ProgressBar appProgressbar;
    /**
     * Written by getDataSise from the current size of carVoteListData.
     */
    private boolean isNoneData = false;
    private CommonAdapter mainListAdapter;
    /**
     * A single Intent reused for every navigation from this screen; each start retargets it with
     * setClass before launching.
     */
    private Intent it;
    /**
     * Filled from Mofang in init and used both in the list request URL and in the counter URL from
     * getUrl.
     */
    private String deviceId;
    private Context context;
    private MFSnsShareWrap mfSnsShareWrap;

    //投票列表存储到内存
    private ArrayList<Vote> carVoteListData = new ArrayList<>();
    private Gson gson = null;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.helpcar_main);
        // Stored here because init, the row handlers and the dialogs all use this field rather
        // than this.
        context = this;
        initActionBar();
        it = new Intent();

    }

    @Override
    protected void findViewById() {
        submitLL = (LinearLayout) this.findViewById(R.id.ll_send);
        mainListview = (PullListView) this.findViewById(R.id.main_listview);
        exception = (CustomException) this.findViewById(R.id.exception_view);
        // Until the first response arrives, the exception view stays hidden and only the progress
        // bar shows.
        exception.setVisibility(View.GONE);
        appProgressbar = (ProgressBar) this.findViewById(R.id.app_progressbar);
        appProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        submitLL.setOnClickListener(this);
        exception.setOnClickListener(this);
    }

    @Override
    protected void init() {
        deviceId = Mofang.getDevId(context);
        gson = new Gson();

        // Paging is off: only pull-down does anything, and it reloads the whole list without
        // cache.
        mainListview.setPullUpEnable(false);
        mainListview.setPullListener(new PullListView.PullListViewPullListener() {

            @Override
            public void onPullUp() {
            }

            @Override
            public void onPullDown() {
                loadHelpCarListData(false, false);
            }

        });

        // Binds each Vote to a helpcar_main_item row. The same carVoteListData instance is passed
        // so later in-place refills show up.
        mainListAdapter = new CommonAdapter<Vote>(this, carVoteListData,
                R.layout.helpcar_main_item) {

            @Override
            public void convert(ViewHolder helper, Vote vote) {
               Log.e(TAG, "..............");
                if (vote != null) {
                    ArrayList<Vote.Cars> cars = vote.getCars();

                    final TextView tvCopyWriter = helper.getView(R.id.car_name_pk);
                    final TextView tvState = helper.getView(R.id.state);
                    final TextView tvBtnVote = helper.getView(R.id.btn_vote);
                    final TextView tvStartEndTime = helper.getView(R.id.start_end_time);
                    final TextView tvSendFriend = helper.getView(R.id.send_friend);
                    final TextView tvSendCir = helper.getView(R.id.send_cirfriend);
                    final TextView tvTolcount = helper.getView(R.id.tolcount);
                    final TextView tol = helper.getView(R.id.tol);
                    final GridViewCarseries gvCarseries = helper
                            .getView(R.id.gv_carseries_img);
                    final LinearLayout llMainItem= helper.getView(R.id.ll_main_item);
                    final LinearLayout llMainll= helper.getView(R.id.ll_main_ll);
                    final LinearLayout llGrid = helper.getView(R.id.ll_grid);
                    final LinearLayout llSendFriend = helper.getView(R.id.ll_send_friend);
                    final LinearLayout llSendCir = helper.getView(R.id.ll_send_cirfriend);

                    // Each share click builds a new MFSnsShareWrap from the vote's text and id.
                    // The friend button passes 0 to WeiXinClick and the moments button passes 1,
                    // and each logs a matching choice_car event.
                    llSendFriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mfSnsShareWrap = new MFSnsShareWrap(context, "http://img.carshare.example/app/vote.png", vote.getText(), " #" + context.getResources().getString(R.string.app_name_share) + "#", "最后我在这几款车之间纠结，到底买哪款呢？快来帮帮我！", "" + vote.getId());
                            mfSnsShareWrap.WeiXinClick(0) ;
                            Mofang.onEvent(context, "choice_car", "发给微信好友");
                        }
                    });
                    llSendCir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mfSnsShareWrap = new MFSnsShareWrap(context, "http://img.carshare.example/app/vote.png", vote.getText(), " #" + context.getResources().getString(R.string.app_name_share) + "#", "最后我在这几款车之间纠结，到底买哪款呢？快来帮帮我！", "" + vote.getId());
                            mfSnsShareWrap.WeiXinClick(1) ;
                            Mofang.onEvent(context, "choice_car", "发到朋友圈");
                        }
                    });

                    // One listener per bind, tied to this row's holder and vote, so touches always
                    // open the vote currently shown in the row.
                    final OnTouchListeners listeners = new OnTouchListeners(helper, vote);
                    llMainll.setOnTouchListener(listeners);
                    // Joins the car names with "- " and no trailing separator. For example, cars
                    // A, B and C give "A- B- C", and a single car gives just its name.
                    String copyWriter = "";
                    for(int j=0; j<cars.size(); j++){
                        if(j == cars.size() - 1){
                            copyWriter += cars.get(j).getName();
                        }else{
                            copyWriter += cars.get(j).getName() + "- ";
                        }
                    }
                    tvCopyWriter.setText(copyWriter);
                    tvTolcount.setText("位参与");
                    //记录次数:参与投票人数
                    tol.setText( vote.getVoterCount()+"");
                    // Validity range shown as start, then 至, then end, using the values exactly as
                    // the server sends them.
                    tvStartEndTime.setText(vote.getValidTime().getStart()+"至"+ vote.getValidTime().getEnd());
                    // Status 0 (running) shows a close button. Statuses 1 and 2 show a delete
                    // button with different badges. Any other value leaves the badge, button text
                    // and listener untouched.
                    switch (vote.getStatus()) {
                        case 0:
                            tvState.setBackgroundResource(R.drawable.main_state_ing);
                            tvBtnVote.setText("关闭投票");
                            setBtnOnClickListener(tvBtnVote, 0, vote.getId());
                            tvBtnVote.setBackgroundResource(R.drawable.app_listview_item_white_to_gray_bg);
                            break;
                        case 1:
                            tvState.setBackgroundResource(R.drawable.main_state_closed);
                            tvBtnVote.setText("删除投票");
                            setBtnOnClickListener(tvBtnVote, 1, vote.getId());
                            tvBtnVote.setBackgroundResource(R.drawable.app_listview_item_white_to_gray_bg);
                            break;
                        case 2:
                            tvState.setBackgroundResource(R.drawable.main_state_end);
                            tvBtnVote.setText("删除投票");
                            setBtnOnClickListener(tvBtnVote, 2, vote.getId());
                            tvBtnVote.setBackgroundResource(R.drawable.app_listview_item_white_to_gray_bg);
                            break;
                        default:
                            break;
                    }

                    // A new grid adapter is built on every row bind, so the car images always
                    // match this row's vote.
                    CommonAdapter<Vote.Cars> gvAdapter = new CommonAdapter<Vote.Cars>(context,
                            vote.getCars(), R.layout.helpcar_send_gv_imgitem) {

                        @Override
                        public void convert(ViewHolder helper,
                                                     Vote.Cars item) {
                            // The grid and each image are disabled on every cell bind, so the grid
                            // offers no item clicks or press states of its own.
                            gvCarseries.setClickable(false);
                            gvCarseries.setPressed(false);
                            gvCarseries.setEnabled(false);
                            ImageView img = helper.getView(R.id.carseries_img);
                            // The loading drawable is used both while the image loads and when
                            // loading fails.
                            ImageLoader.load(item.getImage(), img, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
                            img.setEnabled(false);
                        }
                    };
                    gvCarseries.setAdapter(gvAdapter);
                    gvAdapter.notifyDataSetChanged();
                }

            }


            /**
             *  触摸投票背景颜色变化
             */
            class OnTouchListeners implements View.OnTouchListener {
                private Vote votes;
                private ViewHolder holder;

                /**
                 * The no-argument constructor leaves holder and votes null, so changeBg and the
                 * detail jump would have nothing to work on. Rows use the two-argument form.
                 */
                public OnTouchListeners(){}
                public OnTouchListeners(ViewHolder holder,Vote votes){
                    this.holder=holder;
                    this.votes=votes;
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Every event is consumed by returning true. DOWN highlights the row. UP
                    // restores it and opens the detail screen. CANCEL, for example when the list
                    // takes over the gesture to scroll, only restores the colours.
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN : changeBg(MotionEvent.ACTION_DOWN);
                            break;
                        case MotionEvent.ACTION_UP : changeBg(MotionEvent.ACTION_UP);
                            jump2HelpcarDetailActivity(votes);
                            break;
                        case MotionEvent.ACTION_CANCEL : changeBg(MotionEvent.ACTION_UP);
                            break;
                    }
                    return true;
                }

                /**
                 * Only ACTION_DOWN and ACTION_UP are handled, which is why onTouch maps CANCEL to
                 * ACTION_UP.
                 */
                private void changeBg(int type) {
                    switch (type)
                    {
                        case MotionEvent.ACTION_DOWN :
                            holder.getView(R.id.ll_main_ll).setBackgroundResource(R.color.bg_gray_item_selected);
                            holder.getView(R.id.btn_vote).setBackgroundResource(R.color.bg_gray_item_selected);
                            holder.getView(R.id.ll_grid).setBackgroundResource(R.color.bg_gray_item_selected);
                            break;
                        case MotionEvent.ACTION_UP :
                            holder.getView(R.id.ll_main_ll).setBackgroundResource(R.color.white);
                            // The button goes back to the same selector drawable convert gave it,
                            // not a flat colour, so its own press feedback keeps working.
                            holder.getView(R.id.btn_vote).setBackgroundResource(R.drawable.app_listview_item_white_to_gray_bg);
                            holder.getView(R.id.ll_grid).setBackgroundResource(R.color.white);
                            break;
                    }
                }

            }

        };
        mainListview.setAdapter(mainListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is refreshed after returning from the send or
        // detail screens.
        loadHelpCarListData(false, false);//cache = false
        Mofang.onResume(this, "好友帮选车页");
        // Counts the visit against getUrl, which carries only deviceId, unlike the fuller list
        // request URL.
        CountUtils.incCounterAsyn(context, 1163, getUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String getUrl() {
        return HttpURLs.HELPCAR_VOTELIST + "?" + "deviceId" + "=" + deviceId;
    }

    private void initActionBar() {
        actionBar.getTitleTV().setText("好友帮选车");
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.GONE);
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the send bar has a case here. The exception view is also registered in setListener,
        // but a click on it matches nothing until a load failure installs its own retry listener.
        switch (v.getId()) {
            case R.id.ll_send:
                it.setClass(this, HelpCarSendActivity.class);
                IntentUtils.startActivity(this, it);
                break;
        }
    }

    /**
     * 跳转到帮选车详情
     * @param vote
     */
    public void jump2HelpcarDetailActivity(Vote vote){
        it.setClass(context, HelpCarLookActivity.class);
        // The detail screen receives the vote id and its status, under the keys "id" and "status".
        it.putExtra("id", vote.getId());
        it.putExtra("status", vote.getStatus());
        Log.e(TAG,"status:"+vote.getStatus());
        IntentUtils.startActivity(context, it);
    }

    private void setBtnOnClickListener(View v, int state, int voteId) {
        // A new listener is attached on each bind, replacing the previous one, so a recycled
        // button never keeps an older vote's id or state.
        VoteBtnListener voteBtnListener = new VoteBtnListener(state, voteId);
        v.setOnClickListener(voteBtnListener);
    }

    class VoteBtnListener implements View.OnClickListener {

        int state;
        int voteId;

        public VoteBtnListener(int state, int voteId) {
            this.state = state;
            this.voteId = voteId;
        }

        @Override
        public void onClick(View v) {
            // Maps list status to the server operation. Status 0 asks to close (opId 1). Statuses
            // 1 and 2 ask to delete (opId 3). Any other state does nothing.
            switch (state) {
                case 0://关闭投票前先弹窗确认
                    showDialog("", "还未到截止日期，关闭投票后，好友们将无法再参与投票哦！", voteId, 1);
                    break;
                case 1:
                case 2:
                    showDialog("", "删除投票后，您将无法查看投票结果哦！", voteId, 3);
                    break;
            }
        }
    }

    private void showDialog(String title, final String message, final int voteId, final int state) {
        // An empty message returns early, so no dialog is built.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.helpcar_customdialog, null);
        final Dialog dialog;
        // The helper may return null, which is why every dismiss and show below is guarded.
        dialog = DialogUtils.showCustomDialogNoTitle(context, dialogView);
        TextView messageTV = (TextView) dialogView.findViewById(R.id.message);
        TextView confirmBtn = (TextView) dialogView.findViewById(R.id.positiveBtn);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.negativeBtn);
        messageTV.setText(message);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is sent before the dialog is dismissed. Its result arrives later
                // through the JsonHttpHandler, not here.
                updateVotestate(HttpURLs.HELPCAR_UPDATESTATE, voteId, state);
                if (dialog != null) {
                    dialog.dismiss();
                }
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

    /**
     * 更新投票状态
     * @param url    接口地址
     * @param voteId 投票id
     * @param opId   操作类型: 1 关闭, 3 删除
     */
    private void updateVotestate(String url, final int voteId, final int opId) {
        // Form fields: "params" holds a JSON string. For example, voteId 12 with opId 3 gives
        // {"voteId":12,"opId":3}. devId comes from MFStatInfo and appKey from Env.
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject();
            json.put("voteId", voteId);
            json.put("opId", opId);
            map.put("params", json.toString());
            map.put("devId", MFStatInfo.getString("dev_id", null));
            map.put("appKey", Env.mofang_appkey);
            OkHttpUtils.postJson(HttpURLs.HELPCAR_UPDATESTATE, false, map, new JsonHttpHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    String code = response.optString("code");
                    String msg = response.optString("msg");
                    // Only a code of exactly "200" counts as success: the list reloads and the
                    // server's msg is shown. Any other code shows a failure toast chosen by opId.
                    if (code != null && !"".equals(code) && code.equals("200")) {
                        loadHelpCarListData(false, false);
                        ToastUtils.show(context, msg);
                    } else if (opId == 1) {
                        ToastUtils.show(ChooseHelpCarActivity.this, "关闭失败");
                    } else if (opId == 3) {
                        ToastUtils.show(ChooseHelpCarActivity.this, "删除失败");
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    // Network failure gives the same toasts as a non-200 code. Any other opId
                    // shows nothing.
                    if (opId == 1) {
                        ToastUtils.show(ChooseHelpCarActivity.this, "关闭失败");
                    } else if (opId == 3) {
                        ToastUtils.show(ChooseHelpCarActivity.this, "删除失败");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载帮选车列表数据
     */
    private void loadHelpCarListData(boolean isClickExceptionView,
                                     boolean shouldCache) {

        // The query sends the device id twice, as deviceId and as devId, along with the app key
        // from AppUtils.
        OkHttpUtils.getGson(HttpURLs.HELPCAR_VOTELIST + "?deviceId=" + deviceId + "&appKey=" + AppUtils.getAppKey(context) + "&devId=" + deviceId, shouldCache, new GsonHttpHandler<VoteList>(VoteList.class) {
            @Override
            public void onSuccess(VoteList response) {
                // Any response hides the progress bar and shows the list before its contents are
                // checked.
                appProgressbar.setVisibility(View.GONE);
                mainListview.setVisibility(View.VISIBLE);
                // A null response only empties the stored list. The exception view, the adapter
                // and the pull state are left as they were.
                if (response == null) {
                    if (carVoteListData != null && carVoteListData.size() > 0) {
                        carVoteListData.clear();
                    }
                } else {
                    exception.setVisibility(View.INVISIBLE);
                    if (carVoteListData != null && carVoteListData.size() > 0) {
                        carVoteListData.clear();
                    }

                    Log.e(TAG, "列表:" + response.toString());
                    if (response != null) {
                        // Copies the server's votes one by one into the shared list that the
                        // adapter renders.
                        ArrayList<Vote> votes = response.getVotes();
                        for (int i = 0; i < votes.size(); i++) {
                            carVoteListData.add(votes.get(i));
                        }
                    }
                    // With no votes, the list is hidden and the exception view shows the
                    // helpcar_exception image with an empty hint text.
                    if (carVoteListData.size() > 0) {
                        mainListAdapter.notifyDataSetChanged();
                        mainListview.setVisibility(View.VISIBLE);
                    } else {// error
                        mainListview.setVisibility(View.GONE);
                        exception.setBackground(R.color.main_exception_bg);
                        exception.setExcepitonIV(R.drawable.helpcar_exception);
                        exception.setExcepitonHitTV("");
                        exception.setVisibility(View.VISIBLE);
                    }
                    // Reached only for a non-null response, after the list or the empty view has
                    // been set up.
                    mainListview.onSuccessed();
                }
            }

            @Override
            public void onFailure(Exception e) {

                // On failure the exception view is shown and gets a retry listener that reloads
                // without cache. This replaces the activity's own click listener for it.
                appProgressbar.setVisibility(View.GONE);
                exception.setVisibility(View.VISIBLE);
                exception.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//给error按钮加监听
                        loadHelpCarListData(false, false);
                    }
                });
                // The network-error appearance is applied only when votes from an earlier load are
                // still held. Otherwise the exception view keeps its current look.
                if (carVoteListData != null && carVoteListData.size() > 0) {
                    exception.setNetworkException();
                }

            }
        });
    }

    /**
     * 根据列表是否有数据设置 isNoneData
     */
    private void getDataSise() {
        // isNoneData becomes true when at least one vote is held. It is false when the list is
        // empty or null.
        if (carVoteListData != null) {
            int carVoteListDataCount = carVoteListData.size();
            if (carVoteListDataCount > 0) {
                isNoneData = true;
            } else {
                isNoneData = false;
            }
        } else {
            isNoneData = false;
        }
    }


}

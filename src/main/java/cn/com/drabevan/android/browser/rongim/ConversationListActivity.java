/*
 * Lists the signed-in user's chat conversations. getData asks RongImManager for conversations and
 * keeps those with both a target id and a sender id. It joins their target ids into one "ids"
 * query and fetches the peers' profiles, sending the account's session cookie. Only when that
 * reply parses does the adapter receive both the profiles and the filtered conversations. The list
 * reloads on every resume and whenever an EventBus RongMessage carrying a message arrives.
 * Registration happens in initData and is undone in onDestroy; failures or an empty result show
 * the empty layout.
 */
package cn.com.drabevan.android.browser.rongim;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.rongim.model.IMUser;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;

import com.google.gson.Gson;
import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationListActivity extends Activity {
    private boolean isFirstLoad = true;
    private PullListView listView;
    private View emptyLayout;
    private ConversationListAdapter conversationListAdapter;
    /**
     * Id of the account signed in when the screen was created; onResume compares against it to
     * detect an account switch.
     */
    private String userId = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.rc_conversation_list_activity);
        // Order matters: initData sets the adapter on the list view found by initUI, and getData's
        // callbacks use both.
        initUI();
        initData();
        getData();
        Account account = AccountUtils.getLoginAccount(this);
        if (account != null) userId = account.getUserId();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The local userId shadows the field. The field is only set in onCreate, so after an account
     * change every later resume takes the delayed branch.
     */
    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(this, "消息页");
        String userId = "";
        Account account = AccountUtils.getLoginAccount(this);
        if (account != null) userId = account.getUserId();
        if (userId.equals(this.userId)) {
            getData();
        } else {
            // Rows from the previous account are cleared at once so they are not shown while the
            // delayed reload is pending.
            conversationListAdapter.clear();
            conversationListAdapter.notifyDataSetChanged();
            // Created on the main thread here, so the delayed getData also runs on the main
            // thread, 800 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            }, 800);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initUI() {
        emptyLayout = findViewById(R.id.empty_layout);
        findViewById(R.id.actionLeftIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (PullListView) findViewById(R.id.listView);
        // Both pull directions are disabled; the listener still maps pull-down to a reload and
        // pull-up to simply ending the pull state.
        listView.setPullUpEnable(false);
        listView.setPullDownEnable(false);
        listView.setPullListener(new PullListView.PullListViewPullListener() {
            @Override
            public void onPullUp() {
                listView.onSuccessed();
            }

            @Override
            public void onPullDown() {
                getData();
            }
        });
    }

    private void initData() {
        conversationListAdapter = new ConversationListAdapter(this);
        listView.setAdapter(conversationListAdapter);
        EventBus.getDefault().register(this);
    }

    /**
     * 获取会话列表，再按会话目标 id 拉取对方的用户信息后刷新列表。
     */
    private void getData() {
        RongImManager.getInstants().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> list) {
                final Account account = AccountUtils.getLoginAccount(ConversationListActivity.this);
                // A null or empty list, or no signed-in account, ends the refresh and shows the
                // empty layout without calling the profile service.
                if (list != null && list.size() > 0 && account != null) {
                    String ids = "";
                    final List<Conversation> resultList = new ArrayList<Conversation>();
                    for (Conversation conversation : list) {
                        // Conversations lacking either id are dropped from both the query and the
                        // rows shown. For example, targets "a1" and "b2" give ids "a1,b2" and the
                        // URL suffix "?ids=a1,b2".
                        if (!TextUtils.isEmpty(conversation.getTargetId()) && !TextUtils.isEmpty(conversation.getSenderUserId())) {
                            if (TextUtils.isEmpty(ids)) {
                                ids += conversation.getTargetId();
                            } else {
                                ids += "," + conversation.getTargetId();
                            }
                            resultList.add(conversation);
                        }
                    }
                    String url = HttpURLs.GET_IM_USERS_INFO + "?ids=" + ids;
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The profile service is called with the account's session id as a cookie.
                    headers.put("Cookie", "common_session_id=" + account.getSessionId());
                    OkHttpUtils.getdata(url, true, new RequestCallBackHandler() {
                        @Override
                        public void onFailure(int i, Exception e) {
                            listView.onSuccessed();
                        }

                        @Override
                        public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                            // On a parsed reply the adapter is cleared, the profiles are set, and
                            // then the conversations are added before notifying, so every bindView
                            // can find its profile. A null reply or a null parse shows the empty
                            // layout but leaves existing rows and list visibility as they were.
                            if (pcResponse != null && pcResponse.getResponse() != null) {
                                Gson gson = new Gson();
                                IMUser imUser = gson.fromJson(pcResponse.getResponse(), IMUser.class);
                                if (imUser != null) {
                                    conversationListAdapter.clear();
                                    conversationListAdapter.setImUserList(imUser.getList());
                                    conversationListAdapter.addCollection(resultList);
                                    conversationListAdapter.notifyDataSetChanged();
                                    listView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);

                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public Object doInBackground(HttpManager.PCResponse pcResponse) {
                            // Ending the refresh is posted to the list view so the UI change runs
                            // on its thread; returning null passes no extra result on.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onSuccessed();
                                }
                            });
                            return null;
                        }
                    }, headers);
                } else {
                    listView.onSuccessed();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                listView.onSuccessed();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread for the posted type.
     * Any RongMessage with a non-null message triggers a full reload.
     */
    public final void onEventMainThread(RongImManager.RongMessage message) {
        if (message != null && message.message != null) getData();
    }

}

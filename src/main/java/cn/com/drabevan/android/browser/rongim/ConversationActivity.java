/*
 * Shows a private chat with one user: it pages history from local storage in batches of 20,
 * switches to server history once local pages run short, and sends text and image messages through
 * RongImManager and RongIMClient. All displayed messages live in uiMessageList, oldest first.
 * History loads, sends, resends and incoming EventBus events each change that list and then push
 * it to ConversationAdapter with setData. init depends on views bound in findViewById() and on
 * messageListAdapter created in setListener(), so both must run before it. onResume closes the
 * screen if the logged-in account has changed, and onStop saves the typed text as a draft.
 */
package cn.com.drabevan.android.browser.rongim;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.personal.BindPhoneActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.module.utils.DialogUtils;
import cn.com.drabevan.android.browser.rongim.face.PostExpression;
import cn.com.drabevan.android.browser.rongim.face.PostExpressionAdapter;
import cn.com.drabevan.android.browser.rongim.face.SmileyParser;
import cn.com.drabevan.android.browser.rongim.face.ViewPagerPointIndicator;
import cn.com.drabevan.android.browser.rongim.model.UIMessage;
import cn.com.drabevan.android.browser.widget.ChoosePicDialog;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.ReSendPicDialog;
import cn.com.drabevan.android.browser.widget.smartrefresh.SmartRefreshLayout;
import cn.com.drabevan.android.browser.widget.smartrefresh.api.RefreshLayout;
import cn.com.drabevan.android.browser.widget.smartrefresh.listener.OnRefreshListener;
import cn.com.drabevan.android.common.config.Env;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for a single private conversation. It reads the intent extras targetId, targetName,
 * targetHeader and from, and without a non-empty targetId it never attaches the message adapter.
 */
public class ConversationActivity extends BaseFragmentActivity {

    private TextView topName;
    private Button topBack;
    private ConversationAdapter messageListAdapter;
    /**
     * Stays empty until init copies the targetId extra into it; a null or empty value makes init
     * skip all chat setup.
     */
    private String targetId = "";//对话人id
    /**
     * Kept for reference only; the adapter receives the header straight from the intent in
     * setListener.
     */
    private String targetHeader = "";
    private String targetName = "";//对话人名称
    private MyLinearLayoutManager linearLayoutManger;

    private RecyclerView mList;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Stays true while local history returns full pages of 20. Once a short page or an error
     * clears it, both loaders fetch server history anchored on the oldest shown message's sent
     * time.
     */
    private boolean mHasMoreLocalMessages = true;
    /**
     * Its queue is cleared before every history load and in onDestroy.
     */
    private MyHandler myHandler = new MyHandler();

    private KPSwitchPanelLinearLayout bottomPannel;
    private ImageButton switchBtn;
    private EditText inputText;
    private Button sendBtn;

    private PostExpressionAdapter mExpressionAdapter;
    private ViewPager mExpressionViewPager;
    private ViewPagerPointIndicator mViewPagerIndicator;
    private List<PostExpression> mExpressions;
    /**
     * Taken from the "from" extra, default 0. Any value other than 1 makes back navigation open
     * ImageLoaderTabActionBarActivity before this screen finishes.
     */
    private int from;

    /**
     * Limits the reply bookkeeping in send's success callback to the first successful text send
     * per activity instance.
     */
    private boolean hasCountMofang = false;
    /**
     * Holds the id of the account logged in at creation, or empty if nobody was logged in;
     * onResume compares against it.
     */
    private String userId = "";

    /**
     * Snapshots the logged-in user id. If nobody is logged in here, userId stays empty, so
     * onResume keeps the screen open only while still logged out.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = AccountUtils.getLoginAccount(this);
        if (account != null) {
            userId = account.getUserId();
        }
    }

    /**
     * Inflates the chat layout that findViewById() then binds.
     */
    protected void loadViewLayout() {
        setContentView(R.layout.rc_conversation_activity);
    }

    /**
     * Binds the widgets. It uses Activity.findViewById(int) internally, and topName and the list
     * must be bound before init sets the title and adapter.
     */
    protected void findViewById() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        topName = (TextView) findViewById(R.id.titleTV);
        topBack = (Button) findViewById(R.id.actionLeftIV);
        topBack.setVisibility(View.VISIBLE);
        mList = (RecyclerView) findViewById(R.id.m_list);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // The manager is vertical and not reversed, so index 0 is the top (oldest message) and new
        // messages go at the bottom.
        linearLayoutManger = new MyLinearLayoutManager(this, LinearLayoutManager
                .VERTICAL, false);

        mList.setLayoutManager(linearLayoutManger);
        mList.setItemAnimator(new DefaultItemAnimator());
        inputText = (EditText) findViewById(R.id.input_et);
        switchBtn = (ImageButton) findViewById(R.id.switch_btn);
        sendBtn = (Button) findViewById(R.id.send_btn);
        bottomPannel = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        mExpressionViewPager = (ViewPager) findViewById(R.id.post_expression_viewpager);
        mViewPagerIndicator = (ViewPagerPointIndicator) findViewById(R.id.post_viewpager_indicator);
    }

    /**
     * Wires every listener and creates messageListAdapter. init attaches that adapter to the list,
     * so this must have run first.
     */
    @Override
    protected void setListener() {
        //返回事件
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless the screen was opened with from == 1, the main tab activity is started so
                // that leaving the chat lands on a main screen.
                if (from != 1) {
                    IntentUtils.startActivity(ConversationActivity.this,
                            ImageLoaderTabActionBarActivity.class, null);
                }
                ConversationActivity.this.finish();
            }
        });
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh asks loadMessage for the next older page.
                loadMessage();
            }
        });

        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false hides the keyboard on any touch but lets the RecyclerView still
                // handle the scroll.
                KeyboardUtil.hideKeyboard(mList);
                return false;
            }
        });


        // When the soft keyboard appears, the emoji panel is hidden, so the switch button goes
        // back to the emoji icon.
        KeyboardUtil.attach(ConversationActivity.this, bottomPannel,
                new KeyboardUtil.OnKeyboardShowingListener() {

                    @Override
                    public void onKeyboardShowing(boolean isShowing) {
                        if (isShowing) {
                            switchBtn.setImageResource(R.drawable.rc_input_icon);
                        }
                    }
                });
        // Toggles between the emoji panel and the keyboard. The icon always shows what the next
        // tap switches to: the keyboard icon while the panel is open.
        KPSwitchConflictUtil.attach(bottomPannel, switchBtn, inputText,
                new KPSwitchConflictUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(boolean switchToPanel) {
                        if (switchToPanel) {
                            switchBtn.setImageResource(R.drawable.btn_keyboard);
                            inputText.clearFocus();
                        } else {
                            switchBtn.setImageResource(R.drawable.rc_input_icon);
                            inputText.requestFocus();
                        }
                    }
                });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the colour depends on this check. send() trims first, so "  " turns the
                // button active but sends nothing.
                if (TextUtils.isEmpty(s.toString())) {
                    sendBtn.setTextColor(getResources().getColor(R.color.rc_send_empty));
                } else {
                    sendBtn.setTextColor(getResources().getColor(R.color.rc_send));
                }
            }
        });

        mExpressionViewPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the dot indicator on the emoji page being shown.
                        mViewPagerIndicator.setCurrentFocus(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        findViewById(R.id.img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in account without a mobile number is sent to bind a phone first. Any
                // other case, including being logged out, closes the panel and keyboard and opens
                // the photo chooser.
                if (AccountUtils.isLogin(ConversationActivity.this)
                        && TextUtils.isEmpty(AccountUtils.getLoginAccount(ConversationActivity
                        .this).getMobile())) {
                    // 跳转绑定手机
                    IntentUtils.startActivity(ConversationActivity.this, BindPhoneActivity
                            .class, null);
                } else {
                    switchBtn.setImageResource(R.drawable.rc_input_icon);
                    KPSwitchConflictUtil.hidePanelAndKeyboard(bottomPannel);
                    openPhotoDialog();
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // Created here rather than in init so that the resend listener can be attached before the
        // list uses it.
        messageListAdapter = new ConversationAdapter(this, getIntent().getStringExtra("targetHeader"));
        messageListAdapter.setReSendImgListener(new ConversationAdapter.ReSendImgListener() {
            @Override
            public void reSend(final Message message) {
                DialogUtils.showReSendPicDialog(ConversationActivity.this, new
                        ReSendPicDialog.callBack() {
                    @Override
                    public void reSend() {
                        // Resending drops the failed copy from local storage and from the list,
                        // then sends a new message. It uses the remote media URL if there is one,
                        // else the local URI; the empty path makes sendImageMessage use that URI.
                        ImageMessage imageMessage = (ImageMessage) message.getContent();
                        try {
                            // Deleting before resending means the conversation shows only the new
                            // attempt. Any exception during this, such as a failed cast, is only
                            // logged.
                            RongImManager.getInstants().deleteMessage(new int[]{message
                                    .getMessageId()});
                            removeSingleMessage(message);

                            Uri uri = imageMessage.getMediaUrl();
                            if (uri == null) {
                                uri = imageMessage.getLocalUri();
                            }
                            sendImageMessage("", uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void delete() {
                        // Delete removes the message without resending it. removeSingleMessage
                        // only edits the backing list, so the adapter is told to redraw
                        // afterwards.
                        RongImManager.getInstants().deleteMessage(new int[]{message.getMessageId
                                ()});
                        removeSingleMessage(message);
                        messageListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Clearing the current target id tells RongImManager that no conversation is open. The draft
     * is saved either way, and an empty input stores "" so a stale draft does not come back.
     */
    @Override
    public void onStop() {
        super.onStop();
        RongImManager.getInstants().setCurrentTargetId("");
        if (!TextUtils.isEmpty(inputText.getText().toString())) {
            RongImManager.getInstants()
                    .saveTextMessageDraft(Conversation.ConversationType.PRIVATE, targetId,
                            inputText.getText().toString(), null);
        } else {
            RongImManager.getInstants().saveTextMessageDraft(Conversation.ConversationType
                    .PRIVATE, targetId, "", null);
        }
    }

    /**
     * The local userId shadows the field on purpose: it is the account logged in now. If it still
     * matches the snapshot from onCreate, the target id that onStop cleared is restored; otherwise
     * the screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        String userId = "";
        Account account = AccountUtils.getLoginAccount(this);
        if (account != null) {
            userId = account.getUserId();
        }
        if (userId.equals(this.userId)) {
            from = getIntent().getIntExtra("from", 0);
            RongImManager.getInstants().setCurrentTargetId(targetId);
            Mofang.onResume(this, "聊天界面");
        } else {
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens only in init, and only when targetId is non-empty.
        EventBus.getDefault().unregister(this);
        // Drops anything still queued before the handler reference is cleared.
        myHandler.removeCallbacksAndMessages(null);
        myHandler = null;

    }

    /**
     * Sends the untrimmed text when its trimmed form is non-empty. A logged-in account without a
     * mobile is sent to bind a phone and the text stays in the box. A logged-out user still
     * reaches sendPrivateMessage.
     */
    private void send() {
        if (!TextUtils.isEmpty(inputText.getText().toString().trim())) {
            if (AccountUtils.isLogin(this)) {
                if (TextUtils.isEmpty(AccountUtils.getLoginAccount(this).getMobile())) {
                    // 跳转绑定手机
                    IntentUtils.startActivity(this, BindPhoneActivity.class, null);
                    return;
                }
            }
            RongImManager.getInstants().sendPrivateMessage(targetId, inputText.getText()
                    .toString(), new IRongCallback.ISendMediaMessageCallback() {
                @Override
                public void onProgress(Message message, int i) {

                }

                @Override
                public void onCanceled(Message message) {
                    // Cancel and error both show a toast and delete the stored message so that it
                    // stays out of local history. The list is untouched because only onSuccess
                    // adds the message.
                    ToastUtils.show(mContext, "发送失败，请稍后重试。");
                    RongImManager.getInstants().deleteMessage(new int[]{message.getMessageId()});
                }

                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    // The sent message goes at the tail, the input is cleared and the list jumps
                    // to the newest row.
                    addSingleMessage(message, true);
                    messageListAdapter.setData(uiMessageList);
                    inputText.setText("");
                    mList.scrollToPosition(messageListAdapter.getItemCount() - 1);
                    // The "reply" preference under "RongIm" holds comma-separated target ids, and
                    // the reply_message event is reported once per target id across sessions. For
                    // example, stored "a,b" with target c becomes "a,b,c" and fires the event;
                    // with target b nothing changes.
                    if (!hasCountMofang) {
                        hasCountMofang = true;
                        String result = PreferencesUtils.getPreference(ConversationActivity
                                .this, "RongIm", "reply", "");
                        String[] list = result.split(",");
                        if (list != null && list.length > 0) {
                            boolean hasSet = false;
                            for (String str : list) {
                                if (str.equals(targetId)) {
                                    hasSet = true;
                                }
                            }
                            if (!hasSet) {
                                result = result + "," + targetId;
                                PreferencesUtils.setPreferences(ConversationActivity.this, "RongIm",
                                        "reply", result);
                                Mofang.onEvent(ConversationActivity.this, "reply_message", "回复消息");
                            }
                        } else {
                            PreferencesUtils.setPreferences(ConversationActivity.this, "RongIm",
                                    "reply", targetId);
                            Mofang.onEvent(ConversationActivity.this, "reply_message", "回复消息");
                        }
                    }
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    ToastUtils.show(mContext, "发送失败，请稍后重试。");
                    RongImManager.getInstants().deleteMessage(new int[]{message.getMessageId()});
                }
            });
        }
    }

    /**
     * Reads the intent extras. Every chat-specific step is guarded by a non-empty targetId: emoji
     * panel, adapter, first load, draft restore, unread reset and EventBus registration.
     */
    @Override
    protected void init() {
        from = getIntent().getIntExtra("from", 0);
        targetName = getIntent().getStringExtra("targetName");
        if (!TextUtils.isEmpty(targetName)) {
            topName.setText(targetName);
        }
        targetHeader = getIntent().getStringExtra("targetHeader");

        targetId = getIntent().getStringExtra("targetId");
        if (!TextUtils.isEmpty(targetId)) {
            // The expression list backs both the emoji pager and the position lookup in the click
            // handler.
            mExpressions = SmileyParser.getExpressionList(this);
            mExpressionAdapter = new PostExpressionAdapter(this, mExpressions);
            mExpressionAdapter
                    .setOnExpressionClickListener(new PostExpressionAdapter
                            .OnExpressionClickListener() {
                        @Override
                        public void onExpressionClick(int position) {
                            try {
                                // Inserts the expression text at the cursor, then re-renders the
                                // whole text through SmileyParser. setText resets the selection,
                                // so the cursor is put back after the inserted text. For example,
                                // a cursor at 3 with a 4-character expression ends at 7.
                                PostExpression expression = mExpressions.get(position);
                                int i = inputText.getSelectionStart();
                                Editable edit = inputText.getEditableText();
                                edit.insert(i, expression.getExpressionText());
                                inputText.setText(SmileyParser.replace
                                        (ConversationActivity.this, inputText.getText(),
                                                null));
                                inputText.setSelection(i + expression
                                        .getExpressionText().length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onDeleteClick() {
                            // The delete tile simulates a DEL key press, so the EditText removes
                            // what sits before the cursor as a hardware delete key would.
                            inputText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL));
                        }
                    });

            mExpressionViewPager.setAdapter(mExpressionAdapter);
            mExpressionViewPager.setCurrentItem(0);
            mViewPagerIndicator.setCount(3);
            mViewPagerIndicator.setCurrentFocus(0);
            mList.setAdapter(messageListAdapter);
            // The first page loads before the draft is restored and the unread count is cleared.
            loadMessageFirst();
            RongImManager.getInstants().getTextMessageDraft(Conversation.ConversationType.PRIVATE,
                    targetId, new RongIMClient.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            // A saved draft passes through SmileyParser.replace so that expression
                            // text shows as images again.
                            if (!TextUtils.isEmpty(s)) {
                                inputText.setText(SmileyParser.replace
                                        (ConversationActivity.this, s, null));
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
            // Opening the conversation marks its messages read; onEventMainThread repeats this for
            // each message that arrives while the screen is open.
            RongImManager.getInstants().clearMessagesUnreadStatus(Conversation.ConversationType
                    .PRIVATE, targetId, null);
            // From here on, incoming RongImManager.RongMessage events reach onEventMainThread.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Both choices start an activity for a result: the camera writes to mCameraUri, the gallery
     * returns a content URI. onActivityResult tells them apart by request code.
     */
    private void openPhotoDialog() {
        DialogUtils.showEditPicDialog(this, new ChoosePicDialog.IEditPic() {
            public void takePhoto() {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra("autofocus", true);
                cameraIntent.putExtra("fullScreen", false);
                if (mCameraUri != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
                }
                startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
            }

            public void chooseFromPhotos() {
                Intent photoIntent = new Intent(Intent.ACTION_PICK, null);
                photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image" +
                        "/*");
                startActivityForResult(photoIntent, REQUEST_CODE_PHOTO);
            }
        });
    }

    /**
     * Initial load. The anchor is the message id of the list's first (oldest) entry, or -1 when
     * the list is empty. The same item's sent time, or 0, anchors the server query.
     */
    private void loadMessageFirst() {
        myHandler.removeCallbacksAndMessages(null);
        int lastId = uiMessageList.size() == 0 ? -1 : uiMessageList.get(0).getMessageId();
        long sendTime = (uiMessageList.size() == 0 ? 0 : uiMessageList.get(0).getSentTime());
        if (mHasMoreLocalMessages) {
            RongImManager.getInstants().getHistoryMessages(Conversation.ConversationType.PRIVATE,
                    targetId, lastId, 20, new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            // Only a full page of 20 keeps local paging on; null, empty or short
                            // results switch it off.
                            mHasMoreLocalMessages = (messages != null ? messages.size() : 0) == 20;
                            if (messages != null && messages.size() > 0) {
                                // A short page also turns pull-to-refresh off, so no further older
                                // pages are requested by gesture.
                                if (messages.size() < 20) {
                                    smartRefreshLayout.setEnableRefresh(false);
                                }
                                // Each message is inserted at index 0, so the last element of the
                                // returned list ends up first. For example, [m3, m2, m1] yields
                                // [m1, m2, m3].
                                for (Message message : messages) {
                                    addSingleMessage(message, false);
                                }
                                messageListAdapter.setData(uiMessageList);
                                // If the bottom row is already fully visible, the list follows the
                                // new last item. Otherwise, including before any row is laid out,
                                // stack-from-end makes the list open at its newest message.
                                if (linearLayoutManger.getChildCount() > 0 && linearLayoutManger
                                        .findLastCompletelyVisibleItemPosition() ==
                                        linearLayoutManger.getItemCount() - 1) {
                                    mList.scrollToPosition(messageListAdapter.getItemCount() - 1);
                                } else {
                                    linearLayoutManger.setStackFromEnd(true);
                                }
                            }
                            // A short local page chains straight into the server branch. For
                            // example, 7 local messages clear the flag, and the recursive call
                            // fetches server history older than the sent time of the oldest of
                            // those 7. A local error clears the flag but does not chain.
                            if (!mHasMoreLocalMessages) {
                                loadMessageFirst();
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            smartRefreshLayout.finishRefresh();
                            mHasMoreLocalMessages = false;
                        }
                    });
        } else {
            // The server branch anchors on sent time rather than message id; with an empty list
            // that time is 0.
            RongImManager.getInstants().getRemoteHistoryMessages(Conversation.ConversationType
                    .PRIVATE, targetId, sendTime, 20, new RongIMClient
                    .ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    if (messages != null && messages.size() > 0) {
                        if (messages.size() < 20) {
                            smartRefreshLayout.setEnableRefresh(false);
                        }
                        for (Message message : messages) {
                            addSingleMessage(message, false);
                        }
                        messageListAdapter.setData(uiMessageList);
                        if (linearLayoutManger.getChildCount() > 0 && linearLayoutManger
                                .findLastCompletelyVisibleItemPosition() ==
                                linearLayoutManger.getItemCount() - 1) {
                            mList.scrollToPosition(messageListAdapter.getItemCount() - 1);
                        } else {
                            linearLayoutManger.setStackFromEnd(true);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    smartRefreshLayout.finishRefresh();
                }
            });
        }
    }

    /**
     * Pull-to-refresh version of loadMessageFirst. It stops the refresh animation and keeps the
     * reader's place instead of jumping to the bottom. A short local page does not chain to the
     * server; the next pull takes the server branch.
     */
    private void loadMessage() {
        myHandler.removeCallbacksAndMessages(null);
        // Final so the callback can find where the previous top message moved after older ones are
        // inserted.
        final int lastId = uiMessageList.size() == 0 ? -1 : uiMessageList.get(0).getMessageId();
        long sendTime = (uiMessageList.size() == 0 ? 0 : uiMessageList.get(0).getSentTime());
        if (mHasMoreLocalMessages) {

            RongImManager.getInstants().getHistoryMessages(Conversation.ConversationType.PRIVATE,
                    targetId, lastId, 20, new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            smartRefreshLayout.finishRefresh();
                            int count = 0;
                            mHasMoreLocalMessages = (messages != null ? messages.size() : 0) == 20;
                            if (messages != null && messages.size() > 0) {
                                if (messages.size() < 20) {
                                    smartRefreshLayout.setEnableRefresh(false);
                                }
                                for (Message message : messages) {
                                    addSingleMessage(message, false);
                                    count++;
                                }
                                if (count > 0) {
                                    messageListAdapter.setData(uiMessageList);
                                    // The previous top message shifts down by the number of rows
                                    // added. For example, 20 older messages move id 50 from index
                                    // 0 to 20, and the scroll goes to 21. With an anchor of -1,
                                    // findPosition returns -1 and the scroll goes to 0.
                                    mList.scrollToPosition(findPosition(lastId) + 1);
                                }
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            smartRefreshLayout.finishRefresh();
                            mHasMoreLocalMessages = false;
                        }
                    });
        } else {

            RongImManager.getInstants().getRemoteHistoryMessages(Conversation.ConversationType
                    .PRIVATE, targetId, sendTime, 20, new RongIMClient
                    .ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {
                    smartRefreshLayout.finishRefresh();
                    int count = 0;
                    if (messages != null && messages.size() > 0) {
                        if (messages.size() < 20) {
                            smartRefreshLayout.setEnableRefresh(false);
                        }
                        for (Message message : messages) {
                            addSingleMessage(message, false);
                            count++;
                        }
                        if (count > 0) {
                            messageListAdapter.setData(uiMessageList);
                            mList.scrollToPosition(findPosition(lastId) + 1);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    smartRefreshLayout.finishRefresh();
                }
            });
        }

    }

    /**
     * Removes any entry with the same message id before inserting a fresh UIMessage. This way a
     * message delivered again (for example through a send callback after onAttached) replaces its
     * earlier row instead of duplicating it.
     */
    private void addSingleMessage(Message message, boolean isAddTail) {
        for (int i = 0; i < uiMessageList.size(); i++) {
            boolean checked = uiMessageList.get(i).getMessageId() == message.getMessageId();
            if (checked) {
                uiMessageList.remove(i);
            }
        }
        UIMessage uiMessage = UIMessage.obtain(message);
        // History pages insert at the head (older); sent and received messages append at the tail
        // (newer).
        uiMessageList.add(isAddTail ? uiMessageList.size() : 0, uiMessage);
    }

    /**
     * The single backing list for the adapter, oldest at index 0. Every change is followed by
     * setData or a notify call.
     */
    private List<UIMessage> uiMessageList = new ArrayList<UIMessage>();

    /**
     * EventBus calls this on the main thread because of its onEventMainThread name, so the views
     * can be touched directly. Each message is appended, shown at the bottom and marked read.
     */
    public final void onEventMainThread(RongImManager.RongMessage event) {
        if (event != null && event.message != null) {
            addSingleMessage(event.message, true);
            messageListAdapter.setData(uiMessageList);
            mList.scrollToPosition(messageListAdapter.getItemCount() - 1);
            RongImManager.getInstants().clearMessagesUnreadStatus(Conversation.ConversationType
                    .PRIVATE, targetId, null);
        }
    }

    /**
     * Acts only on the Back key's release. An open emoji panel is closed and the key consumed.
     * Otherwise, unless from == 1, the main tab activity is started and this screen finishes, and
     * the event is still passed on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                ) {

            if (bottomPannel.getVisibility() == View.VISIBLE) {
                KPSwitchConflictUtil.hidePanelAndKeyboard(bottomPannel);
                switchBtn.setImageResource(R.drawable.rc_input_icon);
                return true;
            }
            if (from != 1) {
                IntentUtils.startActivity(this,
                        ImageLoaderTabActionBarActivity.class, null);
                this.finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // 根据id查找消息在列表中的位置
    public int findPosition(long messageId) {
        int i = uiMessageList.size();
        while (i-- > 0) {
            if (uiMessageList.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Removes entries whose message id matches the given message; the caller refreshes the
     * adapter.
     */
    private void removeSingleMessage(Message message) {
        for (int i = 0; i < uiMessageList.size(); i++) {
            if (uiMessageList.get(i).getMessageId() == message.getMessageId()) {
                uiMessageList.remove(i);
            }
        }
    }

    // 从相机返回
    private static final int REQUEST_CODE_CAMERA = 100;
    // 从图库返回
    private static final int REQUEST_CODE_PHOTO = 200;


    /**
     * The camera writes each photo to this one file in Env.imageDir, overwriting the last.
     * onActivityResult reads this URI instead of the returned intent.
     */
    private final Uri mCameraUri = Uri.fromFile(new File(Env.imageDir.getPath()
            + "/temp_camera.jpg"));

    /**
     * Ignores anything but RESULT_OK. A camera result is read from the fixed file path. A gallery
     * result is resolved from its content URI to a file path before sending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri photoUri;
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    if (mCameraUri != null) {
                        sendImageMessage(getFilePath(mCameraUri), null);
                    } else {
                        cn.com.fentara.android.browser.utils.ToastUtils.show(this, "拍照失败，请重试！", 2000);
                    }
                    break;
                case REQUEST_CODE_PHOTO:
                    if (data != null) {
                        photoUri = data.getData();
                        if (photoUri != null) {
                            sendImageMessage(getFilePath(photoUri), null);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Attached to the thread that creates the activity; handleMessage only reads msg.what.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {

            int what = msg.what;

        }
    }

    private void sendImageMessage(String localImagePath, Uri uri) {

        ImageMessage imgMsg;
        if (!TextUtils.isEmpty(localImagePath)) {
            imgMsg = ImageMessage.obtain(
                    Uri.parse("file://" + localImagePath),
                    Uri.parse("file://" + localImagePath));
        } else {
            imgMsg = ImageMessage.obtain(uri, uri);
        }
        Account account = AccountUtils.getLoginAccount(this);
        UserInfo sender = new UserInfo(PreferencesUtils.getPreference(this, "RongImManager",
                "userId", null), account.getUsername(), Uri.parse(account.getPhotoUrl()));
        imgMsg.setUserInfo(sender);

        // The fixed string passed after the content is the text summary for this image message,
        // with null extra data.
        RongIMClient.getInstance().sendImageMessage(Conversation.ConversationType.PRIVATE, targetId,
                imgMsg,
                "[图片]", null, new RongIMClient.SendImageMessageCallback() {

                    // onAttached fires once the message is stored locally, so it is shown at the
                    // tail before the upload finishes.
                    @Override
                    public void onAttached(Message message) {
                        addSingleMessage(message, true);
                        messageListAdapter.setData(uiMessageList);
                        mList.scrollToPosition(messageListAdapter.getItemCount() - 1);

                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        // On error the entry stays in the list, and the redraw refreshes its row.
                        // That row is what the adapter's resend handler later acts on.
                        ToastUtils.show(mContext, "发送失败，请稍后重试。");
                        messageListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(Message message) {
                        // Swaps in the sent copy at the same index, found by message id, and
                        // refreshes only that row.
                        for (int i = 0; i < uiMessageList.size(); i++) {
                            UIMessage m = uiMessageList.get(i);
                            if (m.getMessageId() == message.getMessageId()) {
                                uiMessageList.set(i, UIMessage.obtain(message));
                                messageListAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onProgress(Message message, int i) {

                    }
                });
    }

    /**
     * file URIs give their path directly. Other URIs are resolved through the content resolver,
     * and a FileNotFoundException there leaves the result null.
     */
    private String getFilePath(Uri mUri) {
        String filePath = null;
        try {
            if (mUri.getScheme().equals("file")) {
                filePath = mUri.getPath();
            } else {
                filePath = getFilePathByUri(mUri);
            }
        } catch (FileNotFoundException e) {

        }
        return filePath;
    }

    /**
     * Returns null for a null URI. Otherwise it defaults to "", replaced by the MediaStore DATA
     * column of the first row whenever the query returns a cursor.
     */
    private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
        String filePath = null;
        if (mUri != null) {
            filePath = "";
            if (getContentResolver() != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(mUri,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    cursor.moveToFirst();
                    filePath = cursor.getString(columnIndex);
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * Pairs with the Mofang.onResume call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

}

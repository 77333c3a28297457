/*
 * Provides the compose form for a new comment or a reply and posts it through CommentsHelper.
 * onCreate reads the required target url and an optional Comment being replied to; the view setup
 * shows the quoted reply block only when that Comment exists. The smiley grid and the soft
 * keyboard take turns on screen, and the switch button swaps between them. Submission starts when
 * the host activity calls callBack with CALL_BACK_COMMIT. callBack shows a WaitDialog, and the
 * shared result listener closes it and then either finishes the activity or shows a toast.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Comment;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.base.FragmentInterface;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.widget.ResizeLayout;
import cn.com.drabevan.android.browser.widget.switchbutton.Switch;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.StringUtils;

public class WriteCommentsFragment extends BaseFragment implements FragmentInterface {
	private static final String TAG = WriteCommentsFragment.class.getSimpleName();

	/**
	 * Request code matched in onActivityResult to set the login switch.
	 */
	private static final int REQ_CODE_LOGIN = 200;

	CommentsHelper helper = new CommentsHelper();

	private ResizeLayout resizeLayout;
	private Switch loginBtn;
	private TextView replyNameView;
	private TextView replyContent;
	private EditText etInput;
	private TextView userNameView;
	private GridView smileyGv;
	private Button smileySwitch;

	private String url;
	private Comment comment;

	private String userName;
	private String defaultUserName = "匿名用户";
	private boolean showSmiley = false;

	private TextSmileyAdapter smileyAdapter;
	private CommentSmileyParser smileyParser;
	/**
	 * Indexed by the tapped grid position, so it needs at least as many entries as the adapter
	 * shows.
	 */
	private String[] SMILEY_TEXT;

	private WaitDialog dialog;

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// A missing bundle or url aborts creation; the reply Comment may be null, which means a
		// top-level comment.
		if (bundle == null)// 参数
			throw new IllegalArgumentException("params is null");
		url = bundle.getString("key_url");
		comment = (Comment) bundle.getSerializable("key_bean");

		if (url == null) // 参数
			throw new IllegalArgumentException("params is null");

		Logs.d(TAG, "url: " + url);
		Logs.d(TAG, "comment: " + comment);

		SMILEY_TEXT = mActivity.getResources().getStringArray(R.array.comment_smiley_texts);
		smileyAdapter = new TextSmileyAdapter(mActivity);
		smileyParser = new CommentSmileyParser(mActivity);// 文本表情解析器
	}

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		// The layout is inflated only once and reused if the view is created again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.article_write_comment_fragment_layout, null);
		}
	}

	@Override
	protected void findViewById() {
		resizeLayout = (ResizeLayout) mView.findViewById(R.id.article_write_comment_fragment_resize);
		loginBtn = (Switch) mView.findViewById(R.id.article_write_comment_fragment_btn_login);
		replyNameView = (TextView) mView.findViewById(R.id.article_write_comment_fragment_tv_reply_user);
		replyContent = (TextView) mView.findViewById(R.id.article_write_comment_fragment_tv_reply_content);
		etInput = (EditText) mView.findViewById(R.id.article_write_comment_fragment_et_content);
		userNameView = (TextView) mView.findViewById(R.id.article_write_comment_fragment_tv_user_name);
		smileyGv = (GridView) mView.findViewById(R.id.article_write_comment_fragment_gv_face);
		smileySwitch = (Button) mView.findViewById(R.id.article_write_comment_fragment_btn_switch_face);

		// 数据加载
		smileyGv.setAdapter(smileyAdapter);
		smileyGv.setVisibility(View.GONE);
		loginBtn.setChecked(false);
		// Without a Comment to reply to, the whole quoted reply block is hidden.
		if (comment == null) {
			mView.findViewById(R.id.article_write_comment_fragment_reply_layout).setVisibility(View.GONE);
		} else {
			setText(replyNameView, comment.getName());
			setText(replyContent, comment.getContent());
		}
	}

	/**
	 * Null text clears the view instead of leaving old content.
	 */
	private void setText(TextView view, String text) {
		if (view != null) {
			if (text != null) {
				view.setText(text);
			} else {
				view.setText("");
			}
		}
	}

	@Override
	protected void setListener() {
		// 表情选取
		smileyGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The smiley text is converted by the parser before it is appended, and the cursor
				// moves to the end of the input.
				etInput.append(str2pic(SMILEY_TEXT[position]));
				etInput.setSelection(etInput.length());
			}
		});

		// 点击输入
		etInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input hides the smiley grid and restores the smiley icon on the
				// switch button.
				smileyGv.setVisibility(View.GONE);
				smileySwitch.setBackgroundResource(R.drawable.face_btn);
			}
		});

		// 表情图标切换
		smileySwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (smileyGv.getVisibility() == View.VISIBLE) {
					smileyGv.setVisibility(View.GONE);
					smileySwitch.setBackgroundResource(R.drawable.face_btn);
					openSoftInput();
				} else {
					closeSoftInput();
					// The grid appears 200 ms after the keyboard is asked to close, so both are
					// not on screen at once.
					handler.postDelayed(new Runnable() {
						public void run() {
							smileySwitch.setBackgroundResource(R.drawable.keybord_btn);
							smileyGv.setVisibility(View.VISIBLE);
						}
					}, 200);
				}
			}
		});
		loginBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
	}

	@Override
	protected void init() {
		userName = AccountUtils.getUserName(getContext());
		userNameView.setText(userName);
		dialog = new WaitDialog(mActivity);
		// The login switch stays hidden and unchecked unless a login result checks it in
		// onActivityResult; its state is passed to postComment.
		loginBtn.setVisibility(View.GONE);
	}

	/**
	 * 打开输入法键盘
	 */
	private void openSoftInput() {
		InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
		if (im != null) {
			// toggleSoftInput shows the keyboard when it is hidden, but would hide it if it were
			// already shown.
			im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 关闭输入法键盘
	 */
	private void closeSoftInput() {
		InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
		View view = mActivity.getCurrentFocus();
		// Nothing is hidden when no view has focus or the focused view has no window.
		if (view != null && view.getWindowToken() != null) {
			im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQ_CODE_LOGIN:
				// -1 is Activity.RESULT_OK, so only a successful result checks the switch.
				if (-1 == resultCode) {
					loginBtn.setChecked(true);
				} else {
					loginBtn.setChecked(false);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void callBack(Object args) {
		if (WriteCommentsActivity.CALL_BACK_COMMIT.equals(args)) {// 提交
			if (etInput != null) {
				String text = etInput.getText().toString();
				// Blank input only shows a hint toast, and nothing is posted.
				if (StringUtils.isBlank(text)) {
					ToastUtils.show(mActivity, "说点什么吧～");
				} else {
					// replyFloor stays -1 for a top-level comment; a reply passes the quoted
					// comment's floor, for example 12.
					int replyFloor = -1;
					if (comment != null) {
						replyFloor = comment.getFloor();
					}
					dialog.show("正在提交", true, null);
					helper.postComment(loginBtn.isChecked(), url, text, mActivity, replyFloor, onCommentOperateListener);
				}
			}
		}
	}

	@Override
	protected String setRequestTag() {
		return null;
	}

	private CommentsHelper.OnCommentOperateListener onCommentOperateListener = new CommentsHelper.OnCommentOperateListener() {
		@Override
		public void onSuccess(Bundle result) {
			ToastUtils.show(mActivity, "发表成功");
			dialog.cancel();
			mActivity.finish();
		}

		@Override
		public void onFailure(String msg) {
			// A null message closes the dialog silently, with no toast.
			dialog.cancel();
			if (msg != null) {
				Logs.e(TAG, "onFailure: " + msg);
				ToastUtils.show(mActivity, msg);
			}
		}

		@Override
		public void onError(int errorCode) {
			dialog.cancel();
			String error;
			// Two specific codes get their own message; every other code falls back to a generic
			// one, which is both logged and shown.
			switch (errorCode) {
				case -11:
					error = "网络异常";
					break;
				case -44:
					error = "您还未登录";
					break;
				default:
					error = "未知错误";
					break;
			}
			Logs.e(TAG, error);
			ToastUtils.show(mActivity, error);
		}
	};

	private CharSequence str2pic(CharSequence str) {
		return smileyParser.replace(str);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on each resume, so a name that changed while another screen was on top is
		// shown.
		userName = AccountUtils.getUserName(getContext());
		userNameView.setText(userName);
	}

}

/*
 * Shows an article's comments as one scrolling list with a "最热评论" section followed by a "最新评论"
 * section, and supports pull-to-refresh, paging, sort-order switching and a per-comment popup for
 * replying or upvoting. Every load goes through loadDataByNet to CommentsHelper.getCommentsList,
 * using the shared pageNum and isAsc. The parsed pages are kept in comments and hotComments.
 * updateSelectionsItems then flattens them into selectionItems, which the adapter displays.
 * pageNum and pageCount together decide when load-more stops; pageNum also decides whether the
 * exception view stays visible after an update.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Comment;
import cn.com.drabevan.android.browser.bean.CommentsSubData;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.base.FragmentInterface;
import cn.com.drabevan.android.browser.module.personal.LoginActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.JsonHttpHandler;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulltorefreshpinnedheaderlistview.CommentsPullToRefreshPinnedHeaderListView;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentsFragment extends BaseFragment implements
		OnBackKeyPressedListener, CommentsAdapter.Listener, View.OnTouchListener,
		FragmentInterface {

	private static final String TAG = CommentsFragment.class.getSimpleName();
	private CommentsPullToRefreshPinnedHeaderListView listView;
	private CommentsAdapter adapter;
	private CommentsItemDialogWindow window;
	private View writeCommentView;

	/**
	 * Newest comments accumulated across pages; replaced on a first load or a successful refresh,
	 * appended to by load-more.
	 */
	private List<CommentsSubData> comments = new ArrayList<CommentsSubData>();
	private List<CommentsSubData> hotComments = new ArrayList<CommentsSubData>();
	private String articleId, articleUrl, commentId;
	/**
	 * pageNum is the next page to request, and it only advances after a non-empty page arrives;
	 * pageCount comes from the server and keeps its last value when the server reports 0.
	 */
	private int pageNum = 1, pageCount = 1;
	private boolean isAsc = false;
	private CommentsHelper helper = new CommentsHelper();
	/**
	 * Flat adapter rows: group headers are built with type 1 and comments with type 0; the list
	 * must be cleared before updateSelectionsItems will rebuild it.
	 */
	private List<CommentsAdapter.SelectionItem> selectionItems = new ArrayList<CommentsAdapter.SelectionItem>();
	private int actionBarHeight, contentHeight, groupHeight;
	private View groupView;
	private CustomException mExceptionView = null;
	private ProgressBar mProgressBar = null;
	/**
	 * Set by callBack when the sort order changes, so that the next updateAdapter scrolls once to
	 * the newest section and then resets the flag.
	 */
	private boolean isCheckedChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle == null) {
			throw new IllegalArgumentException("params is null");
		}
		articleId = bundle.getString("key_article_id");
		commentId = bundle.getString("key_comment_id");
		articleUrl = bundle.getString("key_url");

		if (articleId == null || articleUrl == null) {
			throw new IllegalArgumentException("params is null");
		}
		// getCommentsList returns without requesting anything when commentId is null, so "0" is
		// used when no comment id was passed.
		if (commentId == null) {
			commentId = "0";
		}

		adapter = new CommentsAdapter(selectionItems, mActivity);
		adapter.setListener(this);

		window = new CommentsItemDialogWindow(mActivity);
	}

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		// Reuses an already inflated layout, so the fragment keeps its view when it is recreated.
		if (null == mView) {
			mView = inflater.inflate(R.layout.comments_fragment_layout, null);
		}
	}

	@Override
	protected void findViewById() {
		listView = (CommentsPullToRefreshPinnedHeaderListView) mView
				.findViewById(R.id.comments_fragment_list);
		mExceptionView = (CustomException) mView
				.findViewById(R.id.exception_view);
		writeCommentView = mView
				.findViewById(R.id.comments_fragment_bottom_layout);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.app_progressbar);

		mExceptionView.setVisibility(View.GONE);
		mExceptionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doInitData(false);
			}
		});

		listView.setEnableLoadMore(true);
		listView.setEnablePullRefresh(true);
		listView.setTimeTag(CommentsFragment.class.getSimpleName());
		listView.setAdapter(adapter);
		listView.setOnTouchListener(this);

		// Height of a pinned group header in pixels; showWindow adds it to the top limit for the
		// popup.
		groupHeight = DisplayUtils.convertDIP2PX(mActivity, 30.0F);

	}

	@Override
	protected void setListener() {
		listView.setOnLoadMoreListener(new CommentsPullToRefreshPinnedHeaderListView.OnLoadMoreListener() {
			@Override
			public void loadMore() {
				loadMoreData();
			}
		});
		listView.setOnPullToReFreshListener(new CommentsPullToRefreshPinnedHeaderListView.OnPullToReFreshListener() {
			@Override
			public void onReFresh() {
				doInitData(true);
			}
		});

		writeCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (articleUrl == null) {
					ToastUtils.show(mActivity, "暂时无法操作");
				} else {
					if (AccountUtils.isLogin(getContext())) {
						JumpUtils.toWriteCommentActivity(mActivity, articleUrl,
								null);
					}else{
						IntentUtils.startActivity(getActivity(), LoginActivity.class, null);
					}

				}

			}
		});
	}

	@Override
	protected void init() {
		doInitData(false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Requires the host activity to be a CommentsActivity; any other host
						// makes this cast throw.
						actionBarHeight = ((CommentsActivity) mActivity).actionBar
								.getMeasuredHeight();
						// The listener is removed only once all three views are available, so it
						// keeps running on later layout passes until then.
						if (view != null && writeCommentView != null
								&& listView != null) {
							view.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							contentHeight = view.getHeight();

							int sendHeight = writeCommentView.getHeight();
							
							// The list gets the fragment's full height minus the bottom
							// write-comment bar, so the two do not overlap.
							int listHeight = contentHeight - sendHeight  ;
							
							ViewGroup.LayoutParams params = listView
									.getLayoutParams();
							params.width = Env.screenWidth;
							params.height = listHeight;
							listView.setLayoutParams(params);
						}
					}
				});
	}

	private void registerListener() {

	}

	private void loadMoreData() {
		// Reached when the previous page was the last one: pageNum is reset and the list is told
		// there is no more data.
		if (pageNum > pageCount) {
			pageNum = 1;
			listView.stopLoadMore(false);
		} else {
			JsonHttpHandler httpHandler = new JsonHttpHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					List<CommentsSubData> temp = helper
							.parseComments(response);
					// An empty or null page leaves pageNum unchanged, so the next load-more asks
					// for the same page again.
					if (temp != null && temp.size() > 0) {
						comments.addAll(temp);
						selectionItems.clear();
						pageNum++;
						updateSelectionsItems();
						updateAdapter();
					}
					afterLoadMoreSuccess();
				}

				@Override
				public void onFailure(Exception exception) {
					if (listView != null) {
						listView.stopLoadMore(true);
					}
					if (mActivity != null) {
						ToastUtils.showLoadFailure(mActivity);
					}
				}
			};
			loadDataByNet(httpHandler);
		}

	}

	/**
	 * Example with pageCount 3: the first load leaves pageNum at 2, and loading page 2 makes it 3,
	 * so 3 > 3 is false and load-more stays enabled. Loading page 3 makes it 4, which exceeds 3,
	 * so load-more is disabled and pageNum returns to 1.
	 */
	private void afterLoadMoreSuccess() {
		if (pageNum > pageCount) {
			listView.stopLoadMore(false);
			pageNum = 1;
		} else {
			listView.stopLoadMore(true);
		}
	}

	private void doInitData(final boolean isRefresh) {
		// Every initial load or refresh starts again from page 1, whatever paging state was left
		// behind.
		pageNum = 1;
		if (!isRefresh) {
			showLoading();
		}
		loadDataByNet(new JsonHttpHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				mProgressBar.setVisibility(View.GONE);
				afterRefreshSuccess(response, isRefresh);

			}

			@Override
			public void onFailure(Exception exception) {
				if (isRefresh) {
					listView.stopRefresh(false);
				} else {
					showException();
				}
			}
		});
	}

	/**
	 * A refresh that returns no comments keeps the old list. A first load treats null (missing
	 * array) as an error and an empty array as no data, and in both cases leaves without
	 * rebuilding.
	 */
	private void afterRefreshSuccess(JSONObject jsonObject, boolean isRefresh) {
		computePageCount(jsonObject);
		List<CommentsSubData> tempComment = helper
				.parseComments(jsonObject);
		List<CommentsSubData> tempHot = helper
				.parseHotCommentsFromResult(jsonObject);
		if (isRefresh) {
			if (tempComment != null && tempComment.size() > 0) {
				selectionItems.clear();
				comments.clear();
				comments.addAll(tempComment);
				listView.stopRefresh(true);
				pageNum++;
			} else {
				listView.stopRefresh(false);
			}
		} else {
			if (tempComment == null) {
				showException();
				return;
			} else if (tempComment.size() == 0) {
				showNoData();
				return;
			} else {
				
				pageNum++;
				selectionItems.clear();
				setVisibility(false,true);
				comments.clear();
				comments.addAll(tempComment);
			}
		}
		// Hot comments are replaced only when the response contains some. The rows are rebuilt
		// only if selectionItems was cleared above.
		if (tempHot != null && tempHot.size() > 0) {
			hotComments.clear();
			hotComments.addAll(tempHot);
		}
		updateSelectionsItems();
		updateAdapter();

	}

	private void computePageCount(JSONObject resultJson) {
		int count = helper.getCommentsPageCount(resultJson);
		// A missing or zero page count keeps the previous value, which is initially 1.
		if (count != 0) {
			pageCount = count;
		}
	}

	private void updateAdapter() {
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (selectionItems.size() > 1 && isCheckedChanged) {
			// With 3 hot comments, the rows are hot header 0, hot comments 1–3, newest header 4,
			// so position 5 is passed.
			listView.setSelection(hotComments.size() + 2);
			isCheckedChanged = false;
		}
		// After a successful load pageNum is at least 2, so the exception view is hidden. It shows
		// here only when paging has reset to 1 and no rows exist.
		if (pageNum == 1) {
			if (selectionItems == null || selectionItems.isEmpty()) {
				mExceptionView.setVisibility(View.VISIBLE);
			} else {
				mExceptionView.setVisibility(View.GONE);
			}
		} else {
			mExceptionView.setVisibility(View.GONE);
		}
	}

	private void updateSelectionsItems() {
		// Does nothing unless the caller cleared selectionItems first, so existing rows are never
		// appended to twice.
		if (selectionItems.size() == 0) {
			if (hotComments.size() > 0) {
				CommentsAdapter.SelectionItem group = new CommentsAdapter.SelectionItem(1, "最热评论");
				selectionItems.add(group);
				for (CommentsSubData comment : hotComments) {
					CommentsAdapter.SelectionItem child = new CommentsAdapter.SelectionItem(0, comment);
					selectionItems.add(child);
				}
			}
			if (comments.size() > 0) {
				CommentsAdapter.SelectionItem group = new CommentsAdapter.SelectionItem(1, "最新评论");
				selectionItems.add(group);
				for (CommentsSubData comment : comments) {
					CommentsAdapter.SelectionItem child = new CommentsAdapter.SelectionItem(0, comment);
					selectionItems.add(child);
				}
			}
		}

	}

	/**
	 * Uses the current pageNum and isAsc, so both must be set before this is called.
	 */
	private void loadDataByNet(JsonHttpHandler httpHandler) {
		Logs.d(TAG, "isAsc: " + isAsc);
		helper.getCommentsList(mActivity, commentId, articleId, pageNum,
				httpHandler, isAsc);
	}

	/**
	 * Only the list flag has any effect; load is ignored.
	 */
	private void setVisibility(boolean load, boolean list) {
		if (list) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.INVISIBLE);
		}
	}

	private void showException() {
		setVisibility(true, false);
		mProgressBar.setVisibility(View.GONE);
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.setNoDataDefaultHit();
	}

	private void showNoData() {
		setVisibility(true, false);
		mProgressBar.setVisibility(View.GONE);
		mExceptionView.setVisibility(View.VISIBLE);
		mExceptionView.setNoDataDefaultHit();
	}

	private void showLoading() {
		setVisibility(true, false);
		mProgressBar.setVisibility(View.VISIBLE);
		mExceptionView.setVisibility(View.GONE);
	}

	@Override
	public boolean backPressed() {
		boolean flag = false;
		if (window.isShowing()) {
			window.dismiss();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onShouldShowWindow(View itemView, Comment comment,
			CommentsSubData subData) {
		setWindowClick(comment, subData);
		showWindow(itemView);
	}

	@Override
	public void onClickSupportButton(Comment comment, CommentsSubData subData) {
		supportComment(comment, subData);
	}

	private void showWindow(View v) {
		if (v != null) {
			if (window.isShowing()) {
				window.dismiss();

			}

			int pw = v.getWidth();
			int ph = v.getHeight();
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int[] location1 = new int[2];

			int px = location[0];
			int py = location[1];

			// Centres the popup on the item. Example: item top 500 and height 100 with a popup
			// height of 80 gives y = 500 + 50 − 40 = 510.
			int y = py + ph / 2 - window.getHeight() / 2;
			int x = px + pw / 2 - window.getWidth() / 2;
			
			// keep the window between the group header and the bottom of the fragment
			int heightTop = location1[1] + actionBarHeight + groupHeight;
			// location1 is never filled, so heightTop comes to actionBarHeight + groupHeight. The
			// bottom limit keeps half of the popup above the fragment's bottom edge.
			int heightBottom = getView().getHeight() - window.getHeight()/2 ;

			if (y < heightTop) {
				y = heightTop;
			}
			if (y > heightBottom) {
				y = heightBottom;
			}

			window.show(getView(), x, y);
		}

	}

	private void setWindowClick(final Comment comment,
			final CommentsSubData subData) {
		// Replaces the popup's listener on every show, so its buttons act on the comment that was
		// last tapped.
		window.setOnLayoutClickListener(new CommentsItemDialogWindow.OnLayoutClickListener() {

			@Override
			public void clickWrite() {
				window.dismiss();
				if (articleUrl == null) {
					ToastUtils.show(mActivity, "暂时无法操作");
				} else {
					if (AccountUtils.isLogin(getContext())) {
						JumpUtils.toWriteCommentActivity(mActivity, articleUrl,
								comment);
					}else{
						IntentUtils.startActivity(getActivity(), LoginActivity.class, null);
					}

				}

			}

			@Override
			public void clickDing() {
				window.dismiss();
				onClickSupportButton(comment, subData);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		return false;
	}

	@Override
	public void callBack(Object args) {
		if (args != null) {
			try {
				isAsc = (Boolean) args;
				listView.setEnableLoadMore(true);
				isCheckedChanged = true;
				doInitData(false);
			} catch (Exception e) {

			}

		}

	}

	/**
	 * A null comment sends nothing. On success only the local count of the row's data is raised
	 * and redrawn, with no reload.
	 */
	private void supportComment(final Comment comment,
			final CommentsSubData subData) {
		if (comment != null) {
			CommentsHelper.supportComment(mActivity, comment.getId(),
					new CommentsHelper.OnCommentOperateListener() {

						@Override
						public void onSuccess(Bundle result) {
							ToastUtils.show(mActivity, "顶+1");
							try {
								if (subData != null) {
									int support = subData.getSupport();
									subData.setSupport(++support);
									adapter.notifyDataSetChanged();
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String message) {
							if (message != null) {
								ToastUtils.show(mActivity, message);
							}
						}

						@Override
						public void onError(int errorCode) {
							String error = null;
							// Maps CommentsHelper error codes to messages, and any other code gets
							// a generic one.
							switch (errorCode) {
							case CommentsHelper.OnCommentOperateListener.ERROR_CODE_NOT_LOGIN:
								error = "您还未登录";
								break;
							case CommentsHelper.OnCommentOperateListener.ERROR_CODE_NET:
								error = "网络异常";
								break;
							default:
								error = "未知错误";
								break;
							}
							ToastUtils.show(mActivity, error);
						}
					});
		}

	}
	@Override
	protected String setRequestTag() {
		return null;
	}


}

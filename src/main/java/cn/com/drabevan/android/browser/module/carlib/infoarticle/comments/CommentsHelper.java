/*
 * Builds and sends the comment-related network requests and turns their JSON replies into
 * callbacks or lists. getCommentsList sends a GET for one page of an article's comments, and the
 * caller's handler receives the raw JSON. The parse methods and getCommentsPageCount then read
 * that JSON: a null list means the array was missing, and an empty list means there were no
 * comments. postComment and supportComment send POSTs and report the outcome through
 * OnCommentOperateListener: onSuccess, onFailure with a server message, or onError with a code.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;

import cn.com.drabevan.android.browser.bean.CommentsSubData;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.okhttpservice.JsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsHelper
{
	public static final int PAGE_SIZE = 20;
	private static final String TAG = CommentsHelper.class.getSimpleName();

	private static CacheParams cacheParams = new CacheParams(1,
			3600, true);

	/**
	 * 获取资讯页对应文章的热评和其他评论
	 * 
	 * @param context
	 * @param commentId
	 *            评论id
	 * @param articleId
	 *            文章id
	 * @param pageNo
	 *            页码
	 * @param httpHandler
	 * @param asc
	 */
	public void getCommentsList(Context context, String commentId, String articleId,
			int pageNo, JsonHttpHandler httpHandler, boolean asc)
	{
		// On any null argument the request is skipped after logging, so the handler is never
		// called and the caller gets no callback.
		if (commentId == null || articleId == null || httpHandler == null
				|| context == null)
		{
			Logs.e(TAG, "will not do request comments because params is null");
			return;
		}
		RequestParams params = new RequestParams();
		// The ascending flag is sent as reverse=1, and the default order as reverse=0.
		if (asc)
		{
			params.put("reverse", "1");
		} else
		{
			params.put("reverse", "0");
		}
		if (pageNo <= 0) pageNo = 1;
		params.put("pageSize", PAGE_SIZE + "");
		params.put("pageNo", pageNo + "");
		params.put("articleId", articleId);

		// commentId fills the format slot of the base URL, and RequestParams.toString() is
		// appended to it.
		String constructedUrl = String.format(
				HttpURLs.INFORMATION_ARTICLE_COMMENT_LIST, commentId)
				+ params.toString();
		Logs.d(TAG, "评论列表url - > " + constructedUrl);
		OkHttpUtils.getJson(constructedUrl, true, httpHandler);

	}

	private static String parseMessage(JSONObject jsonObject)
	{
		// Gives an empty string rather than null, so onFailure always gets a value.
		if (jsonObject == null) return "";
		return jsonObject.optString("message");
	}

	/**
	 * Returns null both for null input and for text that is not a JSON object; the parse error is
	 * discarded.
	 */
	private JSONObject parseJson(String result)
	{
		JSONObject jsonObject = null;
		if (result != null)
		{
			try
			{
				jsonObject = new JSONObject(result);
			} catch (JSONException e)
			{
			}
		}
		return jsonObject;
	}

	/**
	 * 发评论
	 * 
	 * @param url
	 * @param content
	 * @param context
	 * @param isLogin
	 *            是否登录
	 * @param replyFloor
	 *            评论楼层
	 * @param operateListener
	 *            回调接口
	 */
	public void postComment(boolean isLogin, String url, String content,
			Context context, int replyFloor,
			final OnCommentOperateListener operateListener)
	{
		// Unlike the other requests, missing arguments throw here instead of returning quietly.
		if (url == null || content == null || context == null)
		{
			throw new IllegalArgumentException("params is null");
		}
		Logs.d(TAG, "post comment ,content is " + content);
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("url", url);
		params.put("client", Env.POST_SOURCE);
		if (replyFloor > 0)
		{
			params.put("replyFloor2", replyFloor + "");
		}

		// When isLogin is true, the listener gets ERROR_CODE_NOT_LOGIN and nothing is sent.
		// Otherwise the comment is posted with anonymous=1.
		if (isLogin)
		{
			operateListener
					.onError(OnCommentOperateListener.ERROR_CODE_NOT_LOGIN);

		} else
		{

			params.put("anonymous", "1");
			Logs.d(TAG, "发评论：" + params);
			postHttp(context, HttpURLs.INFORMATION_ARTICLE_COMMENTS_SEND_URL,
					params, isLogin,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(String content)
						{
							JSONObject jsonObject = null;
							// A null or unparseable body still counts as success, with a null
							// bundle.
							if (content != null)
							{
								jsonObject = parseJson(content);
								if (jsonObject == null)
								{
									operateListener.onSuccess(null);
								} else
								{
									int resultCode = jsonObject
											.optInt("resultCode");
									// optInt gives 0 when resultCode is missing, so only negative
									// codes count as failures.
									if (resultCode < 0)
									{
										// 返回失败原因
										operateListener
												.onFailure(jsonObject
														.optString("resultMsg"));
									} else
									{
										Bundle data = new Bundle();
										data.putString(
												OnCommentOperateListener.RESULT_KEY_MSG,
												"发表成功");
										operateListener.onSuccess(data);
									}
								}
							} else
							{
								operateListener.onSuccess(null);
							}
						}

						@Override
						public void onFailure(Throwable error, String content)
						{
							operateListener
									.onError(OnCommentOperateListener.ERROR_CODE_NET);
						}
					});
		}
	}

	@TargetApi(9)
	private static void postHttp(Context context, String url,
			RequestParams params, boolean isLogin,
			AsyncHttpResponseHandler httpResponseHandler)
	{
		// An empty URL returns without calling the handler.
		if (url == null || url.isEmpty())
		{
			return;
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		// The stored session id goes in as a cookie, so the server can tie the post to the current
		// session.
		headers.put("Cookie",
				"common_session_id=" + AccountUtils.getSessionId(context));
		AsyncHttpClient.getHttpClientInstance().post(url, headers, params,
				null, httpResponseHandler);
	}

	/**
	 * 顶评
	 * 
	 * @param context
	 * @param id
	 * @param operateListener
	 *            回调接口
	 */
	public static void supportComment(Context context, String id,
			final OnCommentOperateListener operateListener)
	{
		// Returns early only when both id and context are null; either one alone still sends the
		// request.
		if (id == null && context == null)
		{
			return;
		}
		CacheParams cacheParams = new CacheParams(1, 3600, true);
		cacheParams.setRefresh(true);

		String url = HttpURLs.INFORMATION_ARTICLE_COMMENTS_SEND_SUPPORT_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", id);
		params.put("sp", "1");
		OkHttpUtils.postJson(url, true, params, new JsonHttpHandler()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				if (operateListener != null)
				{
					if (response != null)
					{
						// Status 0 means success; any other status is passed to onFailure with the
						// response's message. A null response is treated as success.
						int status = response.optInt("status");
						if (status == 0)
						{
							operateListener.onSuccess(null);
						} else
						{
							operateListener.onFailure(parseMessage(response));
						}
					} else
					{
						operateListener.onSuccess(null);
					}
				}

			}

			@Override
			public void onFailure(Exception exception)
			{
				if (operateListener != null)
				{
					operateListener
							.onError(OnCommentOperateListener.ERROR_CODE_NET);
				}
			}
		});
	}

	/**
	 * Callback shared by postComment and supportComment. The ERROR_CODE values reach onError, and
	 * RESULT_KEY_MSG is the key for the message that postComment puts in its success bundle.
	 */
	public interface OnCommentOperateListener
	{
		int ERROR_CODE_NOT_LOGIN = -44;
		int ERROR_CODE_NET = -11;
		int ERROR_CODE_ARGUMENT = -21;
		String RESULT_KEY_MSG = "message";
		int RESULT_SUCCESS = 1;

		/**
		 * 操作成功回调
		 * 
		 * @param result
		 *            成功之后对应的结果
		 */
		void onSuccess(Bundle result);

		/**
		 * 操作失败，如发评论不成功
		 * 
		 * @param message
		 */
		void onFailure(String message);

		/**
		 * 系统错误，如网络错误
		 * 
		 * @param errorCode
		 *            错误码，可以根据OnCommentOperateListener.ERROR_CODE* 筛选错误类型
		 */
		void onError(int errorCode);
	}

	public List<CommentsSubData> parseHotCommentsFromResult(JSONObject jsonObject)
	{
		return parseComments(jsonObject, "hot-comments");
	}

	/**
	 * Returns null when the input is null or the named key is not an array, and an empty list for
	 * an empty array. CommentsFragment uses that difference to choose between its error state and
	 * its no-data state. Each entry is read with optJSONObject, which gives null for items that
	 * are not objects.
	 */
	private List<CommentsSubData> parseComments(JSONObject jsonObject,
			String name)
	{
		List<CommentsSubData> data = null;
		if (jsonObject == null || name == null)
		{
			return data;
		}
		JSONArray array = jsonObject.optJSONArray(name);
		if (array != null)
		{
			data = new ArrayList<CommentsSubData>();
			for (int i = 0; i < array.length(); i++)
			{
				CommentsSubData commentsSubData = CommentsSubData.parse(array.optJSONObject(i));
				data.add(commentsSubData);
			}
		}
		return data;
	}

	public List<CommentsSubData> parseComments(JSONObject jsonObject)
	{
		return parseComments(jsonObject, "comments");
	}

	public int getCommentsPageCount(JSONObject object)
	{
		// Returns 0 for a null object or a missing pageCount; CommentsFragment keeps its previous
		// count when it gets 0.
		if (object == null) { return 0; }
		return object.optInt("pageCount");
	}
}

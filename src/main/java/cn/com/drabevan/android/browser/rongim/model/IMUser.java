/*
 * Wraps the profile list returned for a set of IM ids; getList returns null if no list was filled
 * in.
 */
package cn.com.drabevan.android.browser.rongim.model;

import java.util.List;

/**
 * 聊天对象（经销商顾问）的资料列表，接口 GET_IM_USERS_INFO?ids=… 的返回
 */
public class IMUser {

	private List<ListBean> list;

	public List<ListBean> getList() {
		return list;
	}

	public static class ListBean {
		private String imId;
		private String headUrl;
		private String nick;
		/** 顾问级别，如"资深顾问"、"金牌顾问" */
		private String level;

		/**
		 * The explicit no-argument constructor lets the nested class be created empty before its
		 * fields are filled.
		 */
		public ListBean() {
		}

		public String getImId() {
			return imId;
		}

		public String getHeadUrl() {
			return headUrl;
		}

		public String getNick() {
			return nick;
		}

		public String getLevel() {
			return level;
		}
	}
}

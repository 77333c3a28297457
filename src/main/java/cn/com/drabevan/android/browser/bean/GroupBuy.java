/*
 * Holds the list of GroupBuyData entries kept under "data". Only a getter exists.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

public class GroupBuy {

	private List<GroupBuyData> data;

	public List<GroupBuyData> getData() {
		return data;
	}

}

/*
 * Holds a total count and a list of ActivityDataV110 entries, readable through getters only.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

public class ActivitiesV110 {
	private int total;

	List<ActivityDataV110> data;
	
	public int getTotal() {
		return total;
	}

	public List<ActivityDataV110> getData() {
		return data;
	}

	
}

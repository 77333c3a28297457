/*
 * A reply holding a message, a status string and nearby dealers as a list of lists of
 * NearByDealertBean. The field starts as null, so callers must check it before reading.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

public class NearByDealert {
	
	private String message ;
	private String statue ;
	
	private List<List<NearByDealertBean>> data = null;

	public String getMessage() {
		return message;
	}

	public String getStatue() {
		return statue;
	}

	public List<List<NearByDealertBean>> getData() {
		return data;
	}
	

}

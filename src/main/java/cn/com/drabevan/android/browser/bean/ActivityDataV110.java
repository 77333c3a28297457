/*
 * Read-only record for one activity, with id, titles, series group names, a float maximum
 * discount, begin and end times, photo, banner, brand name, url and order count. Only getters
 * exist, so fields that are never assigned read null or zero.
 */
package cn.com.drabevan.android.browser.bean;

public class ActivityDataV110 {
	private int id;
	private String title;
	private String priceTitle;
	private String serialGroupNames;
	private float maxDiscount;
	/**
	 * Begin and end times are kept as plain strings. Nothing here parses or compares them.
	 */
	private String beginTime;
	private String endTime;
	private String photo;
	private String brandName;
	private String url;
	private int orderCount;
	private String banner;
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getSerialGroupNames() {
		return serialGroupNames;
	}
	public String getPriceTitle() {
		return priceTitle;
	}
	public float getMaxDiscount() {
		return maxDiscount;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getPhoto() {
		return photo;
	}
	public String getBrandName() {
		return brandName;
	}
	public String getUrl() {
		return url;
	}
	public int getOrderCount() {
		return orderCount;
	}
	public String getBanner() {
		return banner;
	}
	

	
}

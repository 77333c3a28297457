/*
 * One saved calculation-history row, with a record id and two results stored as JSON strings, one
 * for credit purchase and one for full payment. It also holds car, series and dealer ids, title
 * and price strings, two Date fields, the calculation type and a photo. Getters and setters pass
 * references through, so the Date objects are shared with whoever set or reads them.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.Date;

public class CalcHistoryItemBean {

	private int _id;// 储存的是多少条	
	private String CreditBuyCalcData; // 分期购车计算json
	private String allBuyCalcData; // 全款购车计算json
	/**
	 * carId is an int, while seriesId and dealerId are strings, so comparisons across them need
	 * conversion.
	 */
	private int carId;// 本地记录车ID
	private Date localUpTime;// 本地上传日子
	private String title;
	private String price;
	private String paidFull;
	private String localMarkDown;// 本地标题
	private String localPrice;//本地车价格
	private String seriesId;//车系id
	/**
	 * A second Date, separate from localUpTime. Either may be null if never set.
	 */
	private Date time;
	private int calcType;//1:分期 2：全款
	private String carPhoto;
	private String dealerId;
	public String getDealerId() {
		return dealerId;
	}

	public void setDealerId(String dealerId) {
		this.dealerId = dealerId;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getCarPhoto() {
		return carPhoto;
	}

	public void setCarPhoto(String carPhoto) {
		this.carPhoto = carPhoto;
	}

	public String getLocalMarkDown() {
		return localMarkDown;
	}

	public void setLocalMarkDown(String localMarkDown) {
		this.localMarkDown = localMarkDown;
	}

	public int getCalcType() {
		return calcType;
	}

	/**
	 * Stores any int; nothing here restricts calcType to the two documented codes.
	 */
	public void setCalcType(int calcType) {
		this.calcType = calcType;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCreditBuyCalcData() {
		return CreditBuyCalcData;
	}

	/**
	 * The field name starts with a capital C, so it differs from the parameter and needs no this
	 * prefix.
	 */
	public void setCreditBuyCalcData(String creditBuyCalcData) {
		CreditBuyCalcData = creditBuyCalcData;
	}

	public String getAllBuyCalcData() {
		return allBuyCalcData;
	}

	public void setAllBuyCalcData(String allBuyCalcData) {
		this.allBuyCalcData = allBuyCalcData;
	}

	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public Date getLocalUpTime() {
		return localUpTime;
	}

	public void setLocalUpTime(Date localUpTime) {
		this.localUpTime = localUpTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPaidFull() {
		return paidFull;
	}

	public void setPaidFull(String paidFull) {
		this.paidFull = paidFull;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getLocalPrice() {
		return localPrice;
	}

	public void setLocalPrice(String localPrice) {
		this.localPrice = localPrice;
	}

}

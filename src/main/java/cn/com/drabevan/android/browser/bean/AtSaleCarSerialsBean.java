/*
 * One car series at a dealer: series id and name, dealer id, name and news id, price range and
 * image. It also holds data, a list of titled model groups. Every id is a string, and the getters
 * and setters are plain field access with no checks.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

public class AtSaleCarSerialsBean {
	/**
	 * Nesting runs from this list to AtSaleCarModelList.getModels and then to AtSaleCarModelBean.
	 * Each level may be null if it was never set.
	 */
	private List<AtSaleCarModelList> data;

	public List<AtSaleCarModelList> getData() {
		return data;
	}

	public void setData(List<AtSaleCarModelList> data) {
		this.data = data;
	}

	private String serialId;
	private String serialName;
	private String dealerId;
	private String dealerName;
	private String priceRange;
	private String image;
	private String dealerNewsId;

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}

	public void setDealerId(String dealerId) {
		this.dealerId = dealerId;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSerialId() {
		return serialId;
	}

	public String getSerialName() {
		return serialName;
	}

	public String getDealerId() {
		return dealerId;
	}

	public String getDealerName() {
		return dealerName;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public String getImage() {
		return image;
	}

	public String getDealerNewsId() {
		return dealerNewsId;
	}

	public void setDealerNewsId(String dealerNewsId) {
		this.dealerNewsId = dealerNewsId;
	}

}

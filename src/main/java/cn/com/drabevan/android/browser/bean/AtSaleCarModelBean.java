/*
 * One car model row with id, names and prices: list price, discount, discounted price and gfPrice.
 * Every field is a string readable through getters only, so values never assigned stay null.
 */
package cn.com.drabevan.android.browser.bean;

public class AtSaleCarModelBean {

	private String modelId;
	private String modelName;
	private String price;
	private String discount;
	private String discountPrice;
	private String shortName;
	private String gfPrice;
	private String shortNameY;

	
	public String getShortNameY() {
		return shortNameY;
	}
	public String getDiscount() {
		return discount;
	}
	public String getModelName() {
		return modelName;
	}
	public String getPrice() {
		return price;
	}
	public String getDiscountPrice() {
		return discountPrice;
	}
	public String getModelId() {
		return modelId;
	}
	public String getGfPrice() {
		return gfPrice;
	}
	public String getShortName() {
		return shortName;
	}

	

}

/*
 * Holds the fields of a price-inquiry or bargaining card, keeping every value, prices and discount
 * included, as an unparsed String. There are no setters and no constructor arguments, so the
 * fields are filled from outside the class, and each getter returns null for a field that was
 * never filled.
 */
package cn.com.drabevan.android.browser.rongim.model;

/**
 * 询价/砍价卡片消息的内容（文本消息里的JSON）
 */
public class CustomerItem {

	private String modelId;
	private String modelName;
	private String modelPic;
	private String modelPrice;
	private String regionName;
	private String userName;
	private String userPrice;
	private String discount;
	private String lowestModelPrice;
	private String localPrice;

	public String getModelId() {
		return modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelPic() {
		return modelPic;
	}

	public String getModelPrice() {
		return modelPrice;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPrice() {
		return userPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public String getLowestModelPrice() {
		return lowestModelPrice;
	}

	public String getLocalPrice() {
		return localPrice;
	}
}

/*
 * One nearby dealer as returned, with address, area, brand, map coordinates, prices, phones and
 * display flags. Every field is a String, including the coordinates, the distance, the prices and
 * the flags. Callers must parse numbers themselves and allow for null on any key that was absent.
 * There are only getters.
 */
package cn.com.drabevan.android.browser.bean;

public class NearByDealertBean {

	private String address;
	private String aq;
	private String areaId;
	private String areaName;
	private String businessBrand;
	private String city;
	private String dealerMapId;
	private String dealerName;
	private String dealerNewsId;
	private String dealerShortName;
	private String dis;
	private String disPriceRange;
	private String discountPrice;
	private String highPrice;
	private String id;
	private String is400Phone;
	private String isMarketPrice;
	private String isShow24Icon;
	private String logo;
	private String lowerPrice;
	/**
	 * The map coordinates arrive as strings. They must be converted to numbers before placing the
	 * dealer on a map.
	 */
	private String mapX;
	private String mapY;
	private String modelType;
	private String nameListRange;
	/**
	 * Two phone fields exist, phone and poc400Phone, next to the is400Phone marker. Which one to
	 * show is left to the caller.
	 */
	private String phone;
	private String poc400Phone;
	private String priceRange;
	private String vip;

	public String getAddress() {
		return address;
	}

	public String getAq() {
		return aq;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getBusinessBrand() {
		return businessBrand;
	}

	public String getCity() {
		return city;
	}

	public String getDealerMapId() {
		return dealerMapId;
	}

	public String getDealerName() {
		return dealerName;
	}

	public String getDealerNewsId() {
		return dealerNewsId;
	}

	public String getDealerShortName() {
		return dealerShortName;
	}

	public String getDis() {
		return dis;
	}

	public String getDisPriceRange() {
		return disPriceRange;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public String getHighPrice() {
		return highPrice;
	}

	public String getId() {
		return id;
	}

	public String getIs400Phone() {
		return is400Phone;
	}

	public String getIsMarketPrice() {
		return isMarketPrice;
	}

	public String getIsShow24Icon() {
		return isShow24Icon;
	}

	public String getLogo() {
		return logo;
	}

	public String getLowerPrice() {
		return lowerPrice;
	}

	public String getMapX() {
		return mapX;
	}

	public String getMapY() {
		return mapY;
	}

	public String getModelType() {
		return modelType;
	}

	public String getNameListRange() {
		return nameListRange;
	}

	public String getPhone() {
		return phone;
	}

	public String getPoc400Phone() {
		return poc400Phone;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public String getVip() {
		return vip;
	}

}

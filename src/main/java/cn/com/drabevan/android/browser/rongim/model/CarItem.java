/*
 * Holds six string fields describing one car series entry: its type, picture, name, price, link
 * and id. Each field has a plain getter and setter with no checks or conversion, so any field
 * reads null until its setter is called.
 */
package cn.com.drabevan.android.browser.rongim.model;

public class CarItem {

	private String type;
	private String serialPic;
	private String serialName;
	private String serialPrice;
	private String link;
	private String serialId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSerialPic() {
		return serialPic;
	}

	public void setSerialPic(String serialPic) {
		this.serialPic = serialPic;
	}

	public String getSerialName() {
		return serialName;
	}

	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}

	public String getSerialPrice() {
		return serialPrice;
	}

	public void setSerialPrice(String serialPrice) {
		this.serialPrice = serialPrice;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}
	
	
}

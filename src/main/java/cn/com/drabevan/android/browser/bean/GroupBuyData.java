/*
 * One group-buy activity for a car series. It carries the activity, model, region and series ids,
 * prices, the deadline and a contact. Every field except isValid, modelId, phone, name and
 * regionId has only a getter, so those others are set from outside by field-level population.
 */
package cn.com.drabevan.android.browser.bean;

public class GroupBuyData {

	private int acId;// 活动ID
	private String deadline;// 截止时间
	/**
	 * The discount and the discounted price are floats, while the deadline is kept as raw text
	 * that the caller must parse.
	 */
	private float discount;// 折扣
	private float discountPrice;// 折后价
	private String image;// 车系图片
	/**
	 * Kept as a plain int flag with no comment of its own. It is one of the few fields that also
	 * has a setter.
	 */
	private int isValid;
	private int modelId;// 车的ID
	private String title;// 车系团全名
	private String name;// 联系人
	private String phone;// 联系人电话
	private int regionId;// (经销商)区域ID
	private String sgName;// 车系简短名
	private int orderCount;// 参加人数
	private int sgId;// 车系ID

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public int getAcId() {
		return acId;
	}

	public String getDeadline() {
		return deadline;
	}

	public float getDiscount() {
		return discount;
	}

	public float getDiscountPrice() {
		return discountPrice;
	}

	public String getImage() {
		return image;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public int getSgId() {
		return sgId;
	}

	public String getSgName() {
		return sgName;
	}

	public String getTitle() {
		return title;
	}

}

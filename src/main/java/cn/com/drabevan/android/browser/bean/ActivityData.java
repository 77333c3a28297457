/*
 * Read-only record for one activity, with integer ids and a person count plus string price,
 * discount, deadline, image, series name and title. Only getters are declared, so nothing in this
 * class assigns the fields: unset strings read null and ints read 0.
 */
package cn.com.drabevan.android.browser.bean;

public class ActivityData {
	private String deadline;
	private String price;
	private int id;
	private int person;
	private String image;
	private String serialName;
	private int serialId;
	private String discount;
	private String title;

	public int getSerialId() {
		return serialId;
	}

	public int getId() {
		return id;
	}

	public int getPerson() {
		return person;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getImage() {
		return image;
	}

	public String getSerialName() {
		return serialName;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getDiscount() {
		return discount;
	}

}

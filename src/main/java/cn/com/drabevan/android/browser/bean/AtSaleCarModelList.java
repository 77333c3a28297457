/*
 * A titled group of AtSaleCarModelBean rows. The setter keeps the caller's list reference, so
 * later edits to that list show through getModels.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

public class AtSaleCarModelList{
	private List<AtSaleCarModelBean> models;
	private String title;

	public void setModels(List<AtSaleCarModelBean> models) {
		this.models = models;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<AtSaleCarModelBean> getModels() {
		return models;
	}

	public String getTitle() {
		return title;
	}
}

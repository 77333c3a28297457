/*
 * Wraps a list of ChooseItem entries in the field choose; the setter stores the caller's list
 * itself, not a copy.
 */
package cn.com.drabevan.android.browser.bean.buyAuto;

import java.util.List;

/**
 * 选价调价向导数据
 */
public class PriceChooseOption {
    List<ChooseItem> choose;

	public List<ChooseItem> getChoose() {
		return choose;
	}

	public void setChoose(List<ChooseItem> choose) {
		this.choose = choose;
	}
}

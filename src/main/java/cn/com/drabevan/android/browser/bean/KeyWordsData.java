/*
 * Holds the list of KeyWordsBean model entries kept under "modelList", with both a getter and a
 * setter.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

public class KeyWordsData {
	
	private List<KeyWordsBean> modelList ;

	public List<KeyWordsBean> getModelList() {
		return modelList;
	}

	public void setModelList(List<KeyWordsBean> modelList) {
		this.modelList = modelList;
	}
	
	

}

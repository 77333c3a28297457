/*
 * Callbacks for paged loading: page content, success or failure per URL and page number, page data
 * with a back list, and the results of selecting a page.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import java.util.List;

import org.json.JSONObject;

public interface PullOnPageListener {
	void onContent(String content);

	void onPageFailure(String url, int pageNo);

	void onPageSuccess(String url, int pageNo);

	void onPageMsg(JSONObject jsonObject, List<String> backList, int pageNo);

	void onSelectSuccess(int pageNo);

	void onSelectFailure(int pageNo);
}

package cn.com.drabevan.android.browser.module.carlib.infoarticle;

/**
 * Chinese label strings for the paging header and footer: first and last page notices, pull and
 * release prompts for the previous and next page, and a loading text.
 */
public class PullWebViewConstant {

	public static final String DEFAULT_FIRST = "已经是第一页了";
	public static final String DEFAULT_LAST = "已经是最后一页了";

	public static final String DEFAULT_HEADER_PULL_LABEL = "下拉翻页";
	public static final String DEFAULT_RELEASE_PRE_LABEL = "放手后加载上一页";
	
	public static final String DEFAULT_FOOTER_PULL_LABEL = "上拉翻页";
	public static final String DEFAULT_RELEASE_NEXT_LABEL = "放手后加载下一页";
	public static final String DEFAULT_REFRESHINGF_LABEL = "正在载入...";
	
}

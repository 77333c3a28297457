/*
 * Turns a comment's HTML text into a displayable CharSequence.
 */
package cn.com.fentara.android.browser.utils;

import android.text.Html;

/**
 * 富文本
 */
public class ExtTextUtils {

	/**
	 * 把评论的 html 片段（换行、实体等）转为可显示的文本
	 */
	public static CharSequence parseHtmlText(String html) {
		if (html == null) {
			return "";
		}
		// Newlines become <br/> first, because Html.fromHtml treats a plain newline as whitespace.
		// A null input gives an empty string.
		return Html.fromHtml(html.replace("\n", "<br/>"));
	}
}

/*
 * Helpers for Chinese text: detecting Chinese characters, taking the pinyin initial of the first
 * character through pinyin4j, and coloring the last full-width bracketed part of a label.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.regex.Pattern;

/**
 * 文本工具
 */
public class TextUtils {

	/**
	 * Matches the range U+4E00 to U+9FA5 only; characters outside it are not counted as Chinese.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * 是否含有汉字
	 */
	public static boolean isContainChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}

	/**
	 * 首字的拼音首字母（小写）；首字不是汉字时返回首字本身
	 */
	public static String getFirstLetter(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		char c = str.charAt(0);
		// pinyin4j returns null for non-Chinese characters and several readings for a polyphonic
		// one; only the first reading is used. Example: the reading "zhong1" gives "z".
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
			return pinyin[0].substring(0, 1);
		}
		// A non-Chinese first character comes back unchanged, keeping its case. Example: "Abc"
		// gives "A".
		return String.valueOf(c);
	}

	/**
	 * 显示文本，highlight 为 true 时把末尾的 "（共N个）" 标为橙色
	 */
	public static void changeTextColor(Context context, String text, TextView textView, boolean highlight) {
		if (text == null) {
			textView.setText("");
			return;
		}
		// Only the full-width "（" is searched, so a half-width "(" is never highlighted.
		// Everything from the last bracket to the end is colored. Example: "车型（共3个）" colors
		// "（共3个）".
		int start = text.lastIndexOf("（");
		if (!highlight || start < 0) {
			textView.setText(text);
			return;
		}
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_orange_main)), start,
				text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
	}
}

/*
 * Maps each character of a string to an uppercase initial letter. ASCII letters are uppercased and
 * digits kept. Other characters are encoded in GB2312 and searched in a table of boundary codes
 * built from CHAR_TABLE; a character past the last range falls back to pinyin4j. Unresolved
 * characters become '0'.
 */
package cn.com.drabevan.android.browser.module.locationcity;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母（按GB2312一级汉字的编码范围查表，二级汉字用拼音库）
 */
public class GB2Alpha {

	// 字母Z使用了两个标签，这里有27个值；i, u, v 没有汉字以其开头
	private static final char[] CHAR_TABLE = {'啊', '芭', '擦', '搭', '蛾', '发', '噶', '哈', '哈',
			'击', '喀', '垃', '妈', '拿', '哦', '啪', '期', '然', '撒', '塌', '塌', '塌', '挖',
			'昔', '压', '匝', '座'};
	/**
	 * 26 letters against 27 boundaries: the extra final boundary closes the range for Z.
	 */
	private static final char[] ALPHA_TABLE = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
			'X', 'Y', 'Z'};
	/**
	 * GB2312 code of each CHAR_TABLE entry, filled in the constructor and only read afterwards.
	 */
	private final int[] table = new int[27];

	public GB2Alpha() {
		for (int i = 0; i < 27; ++i) {
			table[i] = gbValue(CHAR_TABLE[i]);
		}
	}

	/**
	 * 返回字符串中每个字符的拼音首字母（大写），非汉字原样保留字母数字
	 */
	public String String2Alpha(String sourceStr) {
		StringBuilder result = new StringBuilder();
		if (sourceStr == null) {
			return result.toString();
		}
		for (int i = 0; i < sourceStr.length(); i++) {
			result.append(char2Alpha(sourceStr.charAt(i)));
		}
		return result.toString();
	}

	private char char2Alpha(char ch) {
		if (ch >= 'a' && ch <= 'z') {
			return (char) (ch - 'a' + 'A');
		}
		if ((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
			return ch;
		}
		int gb = gbValue(ch);
		// Anything below the first boundary, including characters for which gbValue returns 0,
		// becomes '0'.
		if (gb < table[0]) {
			return '0';
		}
		int i;
		for (i = 0; i < 26; ++i) {
			if (match(i, gb)) {
				break;
			}
		}
		// No letter range matched, so the initial comes from the pinyin library.
		if (i >= 26) {
			return pinyinAlpha(ch);
		}
		return ALPHA_TABLE[i];
	}

	// 二级汉字按部首排列，不能查表，取拼音的首字母
	private char pinyinAlpha(char ch) {
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(ch);
		// pinyin4j gives no reading for characters that are not Chinese, so these map to '0'.
		if (pinyins == null || pinyins.length == 0 || pinyins[0].length() == 0) {
			return '0';
		}
		return Character.toUpperCase(pinyins[0].charAt(0));
	}

	/**
	 * Tests whether gb falls into letter i's range, which ends at the next distinct boundary.
	 * Equal consecutive entries are skipped, so of several letters sharing one boundary only the
	 * first can match, because char2Alpha stops at the first match.
	 */
	private boolean match(int i, int gb) {
		if (gb < table[i]) {
			return false;
		}
		int j = i + 1;
		// 字母Z使用了两个标签
		while (j < 26 && (table[j] == table[i])) {
			++j;
		}
		// For the final range the upper boundary is inclusive.
		if (j == 26) {
			return gb <= table[j];
		}
		return gb < table[j];
	}

	// 取出汉字的GB2312编码值
	private int gbValue(char ch) {
		String str = String.valueOf(ch);
		try {
			byte[] bytes = str.getBytes("GB2312");
			// Characters that encode to fewer than two bytes yield 0.
			if (bytes.length < 2) {
				return 0;
			}
			// Joins the two bytes into one 16-bit value; the masks undo Java's sign extension of
			// negative bytes.
			return (bytes[0] << 8 & 0xff00) + (bytes[1] & 0xff);
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}
}

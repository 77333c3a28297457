/*
 * Turns smiley texts inside a comment into inline images. The constructor reads the smiley texts
 * once and keeps only those whose numbered drawable exists. It maps each kept text to its drawable
 * and joins them into one alternation regex. replace then runs that regex over the text and lays
 * an ImageSpan over each match, leaving the characters in place.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import cn.com.drabevan.android.browser.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评论表情解析：把表情文字（R.array.comment_smiley_texts，如"[微笑]"）替换成表情图片。
 * 第i个表情的图片是 drawable "comment_smiley_i"，没有图片的表情保持文字。
 */
public class CommentSmileyParser {
	private static final String SMILEY_RES_PREFIX = "comment_smiley_";

	private final Context mContext;
	private final Pattern mPattern;
	private final Map<String, Integer> mSmileyToRes = new HashMap<String, Integer>();

	public CommentSmileyParser(Context context) {
		mContext = context;
		String[] smileyTexts = context.getResources().getStringArray(R.array.comment_smiley_texts);
		StringBuilder patternString = new StringBuilder();
		for (int i = 0; i < smileyTexts.length; i++) {
			// Looks the drawable up by name at runtime, e.g. index 3 gives "comment_smiley_3"; a
			// result of 0 means that drawable is absent.
			int resId = context.getResources().getIdentifier(SMILEY_RES_PREFIX + i, "drawable",
					context.getPackageName());
			if (resId == 0) {
				continue;
			}
			mSmileyToRes.put(smileyTexts[i], resId);
			if (patternString.length() > 0) {
				patternString.append('|');
			}
			// Pattern.quote makes brackets and other regex characters in a text such as "[...]"
			// match literally.
			patternString.append(Pattern.quote(smileyTexts[i]));
		}
		// With no usable smiley at all the pattern stays null, and replace then hands back its
		// input unchanged.
		mPattern = patternString.length() > 0 ? Pattern.compile(patternString.toString()) : null;
	}

	/**
	 * 把文本中的表情文字换成图片
	 */
	public CharSequence replace(CharSequence text) {
		if (text == null || mPattern == null) {
			return text;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// The pattern is built only from texts that were put into the map, so every match
			// finds an entry here.
			int resId = mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}

/*
 * Builds, on first use, a static list of expressions from two index-aligned string arrays. The
 * first array holds bracketed drawable names; the second holds the text codes shown to users. From
 * the text codes it compiles one alternation regex. replace uses the regex to overlay each matched
 * code with an ImageSpan, and isAllExpression uses it to test whether a string consists only of
 * codes. Each public method first runs init when the list is null, so the shared state is built
 * once and then reused.
 */
package cn.com.drabevan.android.browser.rongim.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

import com.velrelin.android.develop.sns.MFSnsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述: 表情解析类.
 */
public class SmileyParser {

    private static final String EXPRESSTION_HEAD_TAG = "emoticon_";

    private static Pattern pattern;
    /**
     * Null means not yet initialised; each public entry point checks this before using the
     * pattern.
     */
    private static List<PostExpression> expressionList;

    private static void init(Context context) {
        expressionList = new ArrayList<PostExpression>();
        // Entry i of the first array names the drawable, and entry i of the second supplies the
        // stored text code.
        String[] expressionTexts = context.getResources().getStringArray(R.array.default_smiley_texts1);
        String[] expressionTexts1 = context.getResources().getStringArray(R.array.default_smiley_texts2);

        if (expressionTexts != null && expressionTexts.length > 0) {
            for (int i=0;i<expressionTexts.length;i++) {

                // "[]" entries are kept with id 0 and text "[]" so list positions stay aligned;
                // buildPattern leaves them out of the regex.
                if(expressionTexts[i].equals("[]")){
                    expressionList.add(new PostExpression(expressionTexts[i],0));
                    continue;
                }

                try {
                    String name = expressionTexts[i];
                    // Strips the surrounding bracket characters, so "[smile]" yields "smile".
                    name = name.substring(1,name.length()-1);

                    // Empty brackets give an entry with id 0, which the adapter treats as a
                    // placeholder.
                    if(TextUtils.isEmpty(name)){
                        expressionList.add(new PostExpression(expressionTexts1[i],0));
                    }else{

                        int id ;

                        // Every name starting with "emdel" maps to the single drawable "emdel";
                        // the expression adapter treats any text containing "emdel" as a delete
                        // key.
                        if(name.startsWith("emdel")) {
                            id = MFSnsConfig.getIdByReflection(context, "drawable", "emdel");
                            expressionList.add(new PostExpression(expressionTexts1[i], id));
                        }else{
                            id = MFSnsConfig.getIdByReflection(context, "drawable", name);
                            expressionList.add(new PostExpression(expressionTexts1[i], id));
                        }



                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Built after the list is complete, since the regex is assembled from every text code.
        pattern = buildPattern();
    }

    public static List<PostExpression> getExpressionList(Context context){
        if (expressionList == null) {
            init(context);
        }
        return expressionList;
    }

    public static CharSequence replace(Context context, CharSequence text, TextView tv) {
        if (expressionList == null) {
            init(context);
        }

        if (text == null || pattern == null)
            return text;

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            // Each match comes from the list's own codes; when codes are duplicated, the first
            // entry in the list supplies the id.
            int resId = getResIdofText(matcher.group());
            // Without a TextView, the span draws the resource at its own size. With one, the
            // bitmap is scaled to 1.5 times the text size plus rounding; for example, 16px text
            // gives (int)24.5 = 24px.
            if (tv == null) {
                ImageSpan imageSpan = new ImageSpan(context, resId);
                builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
                // On a resource that won't decode, the original text is returned and any spans
                // already set are dropped.
                if (bmp == null)
                    return text;

                int si = (int) (tv.getTextSize() * 1.5 + 0.5);
                // 创建一个带表情的 Span
                ImageSpan imageSpan = new ImageSpan(Bitmap.createScaledBitmap(bmp, si, si, false));

                if (imageSpan == null)
                    return text;
                // 给对应 Span 赋值
                builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bmp.recycle();
            }
        }

        return builder;
    }


    public static boolean isAllExpression(Context context,String str){
        if (!TextUtils.isEmpty(str)) {
            if (expressionList == null) {
                init(context);
            }
            if (pattern != null) {
                Matcher matcher = pattern.matcher(str);

                int length =0;
                while (matcher.find()) {
                    // Matches never overlap, so the summed match length equals the string length
                    // only when codes cover every character; null or empty input returns false.
                    length+=matcher.group().length();
                }

                if(length==str.length()){
                    return true;
                }else{
                    return false;
                }
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * A linear scan where the first entry with equal text wins; -1 means no entry matched.
     */
    private static int getResIdofText(String text) {
        if (expressionList == null || text == null) {
            return -1;
        }
        for (PostExpression smiley : expressionList) {
            if (text.equals(smiley.getExpressionText())) {
                return smiley.getExpressionResId();
            }
        }
        return -1;
    }

    /**
     * 构建正则表达式
     */
    private static Pattern buildPattern() {
        if (expressionList == null)
            return null;

        // The capacity is only an initial size hint; the builder grows as needed.
        StringBuilder patternString = new StringBuilder(expressionList.size() * 3);

        patternString.append('(');
        for (PostExpression s : expressionList) {
            if(s.getExpressionText().equals("[]"))
                continue;

            // Quoting makes each code match literally, so brackets and other regex characters in
            // codes need no escaping.
            patternString.append(Pattern.quote(s.getExpressionText()));
            patternString.append('|');
        }
        // Replaces the trailing '|' with ')'; for example, codes A and B give (\QA\E|\QB\E).
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }

}

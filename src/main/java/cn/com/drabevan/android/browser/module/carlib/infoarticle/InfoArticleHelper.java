/*
 * Parses a query string into a Bundle of String values for the article page.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.os.Bundle;

import java.net.URLDecoder;

/**
 * 资讯终端页的链接解析
 */
public class InfoArticleHelper {

    /**
     * 把 "k1=v1&k2=v2" 形式的参数串解析成Bundle（值均为String，已URL解码）
     */
    public static Bundle decodeUrl(String queryString) {
        Bundle params = new Bundle();
        if (queryString != null) {
            String[] array = queryString.split("&");
            for (String parameter : array) {
                int index = parameter.indexOf('=');
                // Skips parts with no key: "=x" has index 0 and "flag" has -1. Empty parts from
                // "a=1&&b=2" are skipped the same way.
                if (index <= 0) {
                    continue;
                }
                try {
                    // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c". A
                    // repeated key keeps the last value.
                    params.putString(URLDecoder.decode(parameter.substring(0, index), "UTF-8"),
                            URLDecoder.decode(parameter.substring(index + 1), "UTF-8"));
                } catch (Exception e) {
                    // If decoding fails, for example on a malformed escape such as "%zz", the raw
                    // undecoded key and value are stored instead of dropping the pair.
                    params.putString(parameter.substring(0, index), parameter.substring(index + 1));
                }
            }
        }
        return params;
    }
}

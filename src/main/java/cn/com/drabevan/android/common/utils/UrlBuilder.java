/*
 * Fluent builder that appends numeric query parameters to a base URL, choosing '?' or '&' by
 * whether a query is already present.
 */
package cn.com.drabevan.android.common.utils;

/**
 * 拼接带参数的 url：url(base).param(k, v).build()
 */
public class UrlBuilder {

    private final StringBuilder sb;
    private boolean hasQuery;

    private UrlBuilder(String base) {
        sb = new StringBuilder(base);
        // Any '?' counts; e.g. base "a.do?x=1" plus param("n", 5) gives "a.do?x=1&n=5", while
        // "a.do" gives "a.do?n=5".
        hasQuery = base.indexOf('?') != -1;
    }

    public static UrlBuilder url(String base) {
        return new UrlBuilder(base);
    }

    public UrlBuilder param(String name, long value) {
        sb.append(hasQuery ? '&' : '?').append(name).append('=').append(value);
        hasQuery = true;
        return this;
    }

    public String build() {
        return sb.toString();
    }
}

/*
 * Scans HTML with regexes. META finds each meta tag, then NAME and CONTENT pull the quoted
 * attribute values inside that tag into a Metadata map, which callers read through getString with
 * a default.
 */
package cn.com.fentara.common.android.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 取网页中 &lt;meta name="..." content="..."&gt; 的键值
 */
public class MetadataUtils {

	/**
	 * [^>]* stops at the first '>', so a '>' inside an attribute value ends the matched tag early.
	 */
	private static final Pattern META = Pattern.compile("<meta\\s+[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern NAME = Pattern.compile("\\bname\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
	private static final Pattern CONTENT = Pattern.compile("\\bcontent\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * @return 网页中的 meta 键值，html 为 null 时返回 null
	 */
	public static Metadata praseHtml(String html) {
		if (html == null) {
			return null;
		}
		Metadata metadata = new Metadata();
		Matcher meta = META.matcher(html);
		while (meta.find()) {
			String tag = meta.group();
			Matcher name = NAME.matcher(tag);
			Matcher content = CONTENT.matcher(tag);
			// A tag missing either quoted attribute is skipped, and a value cannot contain either
			// quote character. A repeated name keeps the last content. For example, <meta
			// name="keywords" content="a,b"> stores keywords mapped to "a,b".
			if (name.find() && content.find()) {
				metadata.values.put(name.group(1), content.group(1));
			}
		}
		return metadata;
	}

	public static class Metadata {

		private final Map<String, String> values = new HashMap<String, String>();

		public int size() {
			return values.size();
		}

		public String getString(String key, String defaultValue) {
			String value = values.get(key);
			return value == null ? defaultValue : value;
		}
	}
}

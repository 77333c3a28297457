/*
 * Data holder for domain settings: a list of domain strings plus pairs of a regex and its
 * replacement text. Each pair is held in an HttpsImgDomainBean, and toString renders every field.
 */
package cn.com.pc.framwork.module.http;

import java.util.List;

public class HttpNewDomainConfigData {
    private List<String> httpsDomain;
    private List<HttpsImgDomainBean> httpsImgDomain;

    public List<String> getHttpsDomain() {
        return httpsDomain;
    }

    public void setHttpsDomain(List<String> httpsDomain) {
        this.httpsDomain = httpsDomain;
    }

    public List<HttpsImgDomainBean> getHttpsImgDomain() {
        return httpsImgDomain;
    }

    public void setHttpsImgDomain(List<HttpsImgDomainBean> httpsImgDomain) {
        this.httpsImgDomain = httpsImgDomain;
    }

    @Override
    public String toString() {
        return "HttpNewDomainConfigData{" +
                "httpsDomain=" + httpsDomain +
                ", httpsImgDomain=" + httpsImgDomain +
                '}';
    }

    /**
     * One regex with its replacement string; both are held exactly as set, with no compiling or
     * checking here.
     */
    public static class HttpsImgDomainBean {
        private String regex;
        private String replace;

        public String getRegex() {
            return regex;
        }

        public void setRegex(String regex) {
            this.regex = regex;
        }

        public String getReplace() {
            return replace;
        }

        public void setReplace(String replace) {
            this.replace = replace;
        }

        @Override
        public String toString() {
            return "HttpsImgDomainBean{" +
                    "regex='" + regex + '\'' +
                    ", replace='" + replace + '\'' +
                    '}';
        }
    }
}

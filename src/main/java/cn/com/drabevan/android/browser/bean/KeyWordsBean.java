/*
 * Gson-mapped search hot word holding only a name string.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 搜索热词
 */
public class KeyWordsBean {
    private String name;

    public String getName() {
        return name;
    }
}

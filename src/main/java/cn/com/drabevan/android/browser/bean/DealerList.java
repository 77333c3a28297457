/*
 * Gson-mapped dealer list. Each DealersEntity holds id, name, level, dis and address as strings.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 经销商列表
 */
public class DealerList {
    private List<DealersEntity> dealers;

    public List<DealersEntity> getDealers() {
        return dealers;
    }

    /**
     * The fields have no setters, so values come only from parsing. Any key absent from the JSON
     * leaves its field null.
     */
    public static class DealersEntity {
        private String id;
        private String name;
        private String level;
        private String dis;
        private String address;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLevel() {
            return level;
        }

        public String getDis() {
            return dis;
        }

        public String getAddress() {
            return address;
        }
    }
}

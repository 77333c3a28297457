/*
 * A reply holding a code and a list of the lowest prices per model. Each MinModelPriceItem ties a
 * dealer id and a model id to a markdown and a minimum price. Both levels have getters and
 * setters.
 */
package cn.com.drabevan.android.browser.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MinModelPriceBean {

    private int code;
    private List<MinModelPriceItem> models;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<MinModelPriceItem> getModels() {
        return models;
    }

    public void setModels(List<MinModelPriceItem> models) {
        this.models = models;
    }

    /**
     * This is a non-static inner class, so each item is tied to an enclosing MinModelPriceBean
     * instance.
     */
    public class MinModelPriceItem {

        @SerializedName("dealerId")
        private int dealerId;
        /**
         * The JSON key "mId" fills the lower-case field mid.
         */
        @SerializedName("mId")
        private int mid;
        @SerializedName("markDown")
        private double markDown;
        /**
         * The markdown is a double, but the minimum price stays a string, so callers must parse it
         * before comparing.
         */
        @SerializedName("minPrice")
        private String minPrice;

        public int getDealerId() {
            return dealerId;
        }

        public void setDealerId(int dealerId) {
            this.dealerId = dealerId;
        }

        public int getMid() {
            return mid;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }

        public double getMarkDown() {
            return markDown;
        }

        public void setMarkDown(double markDown) {
            this.markDown = markDown;
        }

        public String getMinPrice() {
            return minPrice;
        }

        public void setMinPrice(String minPrice) {
            this.minPrice = minPrice;
        }
    }
}

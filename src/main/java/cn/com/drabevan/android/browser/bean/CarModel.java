/*
 * Gson-mapped model list for a car series. The list is split into titled sections, each holding
 * CarModelItem rows. The items are mutable, so other code can set ids, prices, series and area or
 * dealer ids after parsing or build rows by hand.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 车型列表
 */
public class CarModel {
    private List<CarModelSection> sections;

    public List<CarModelSection> getSections() {
        return sections;
    }

    /**
     * A titled group of models. getData returns null when the data key is absent from the JSON.
     */
    public static class CarModelSection {
        private String title;
        private List<CarModelItem> data;

        public String getTitle() {
            return title;
        }

        public List<CarModelItem> getData() {
            return data;
        }
    }

    /**
     * One model row. Prices are kept as strings as received, so formatting or numeric comparison
     * is left to callers. The int ids id and carSeriesId default to 0 when their keys are missing.
     */
    public static class CarModelItem {
        private int id;
        private String title;
        private String price;
        private String minPrice;
        private String vendorPrice;
        private String config;
        private String photo;
        private String status;
        /**
         * Links the model back to its series by id and name. Both the id and the name have
         * setters, so they can be filled in when the row is built outside parsing.
         */
        private int carSeriesId;
        private String carSeriesName;
        /**
         * pl, rjBzzw and introduce have getters only, so their values come from parsing alone.
         */
        private String pl;
        private String rjBzzw;
        private String introduce;
        /**
         * areaId and dealerId have setters but no getters in this class.
         */
        private String areaId;
        private String dealerId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getMinPrice() {
            return minPrice;
        }

        public void setMinPrice(String minPrice) {
            this.minPrice = minPrice;
        }

        public String getVendorPrice() {
            return vendorPrice;
        }

        public void setVendorPrice(String vendorPrice) {
            this.vendorPrice = vendorPrice;
        }

        public String getConfig() {
            return config;
        }

        public void setConfig(String config) {
            this.config = config;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getCarSeriesId() {
            return carSeriesId;
        }

        public void setCarSeriesId(int carSeriesId) {
            this.carSeriesId = carSeriesId;
        }

        public String getCarSeriesName() {
            return carSeriesName;
        }

        public void setCarSeriesName(String carSeriesName) {
            this.carSeriesName = carSeriesName;
        }

        public String getPl() {
            return pl;
        }

        public String getRjBzzw() {
            return rjBzzw;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public void setDealerId(String dealerId) {
            this.dealerId = dealerId;
        }
    }
}

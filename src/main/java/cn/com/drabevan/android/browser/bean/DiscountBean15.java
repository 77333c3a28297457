/*
 * Gson-mapped page of discount data: a list of DiscountContent entries plus pageCount for paging.
 * Each entry describes one car and holds CarSection rows. Each row is one model's offer at one
 * dealer, with three prices, an optional gift package and a visibility flag. Setters on the list,
 * on the sections and on a few row fields let other code regroup or trim parsed data without
 * reparsing.
 */
package cn.com.drabevan.android.browser.bean;

import cn.com.drabevan.android.browser.bean.discount.GiftPackage;
import java.util.ArrayList;

/**
 * 优惠列表(1.5)
 */
public class DiscountBean15 {
    private ArrayList<DiscountContent> datas;
    /**
     * Page count as sent by the server. It is 0 when the key is missing.
     */
    private int pageCount;

    public ArrayList<DiscountContent> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<DiscountContent> datas) {
        this.datas = datas;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * One car with its offer rows. carTotal is an int kept as received and is not derived from the
     * size of carSections here.
     */
    public static class DiscountContent {
        private int carId;
        private String carName;
        private int carTotal;
        /**
         * modelId is a String here but an int in CarSection. For example, matching "123" against
         * 123 needs a conversion first.
         */
        private String modelId;
        private String modelName;
        private ArrayList<CarSection> carSections;

        public int getCarId() {
            return carId;
        }

        public String getCarName() {
            return carName;
        }

        public int getCarTotal() {
            return carTotal;
        }

        public String getModelId() {
            return modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public ArrayList<CarSection> getCarSections() {
            return carSections;
        }

        public void setCarSections(ArrayList<CarSection> carSections) {
            this.carSections = carSections;
        }
    }

    /**
     * One dealer offer row for a model. The three prices are floats, so a missing key reads as
     * 0.0.
     */
    public static class CarSection {
        private int modelId;
        private String modelName;
        private String modelType;
        private String dealerId;
        private String dealerName;
        private String address;
        private String phone;
        /**
         * is400 and aq are int values kept as received. Each is 0 when its key is absent.
         */
        private int is400;
        private int aq;
        private float currentPrice;
        private float discountPrice;
        private float discount;
        /**
         * Nested gift object. It is null when the JSON lacks it.
         */
        private GiftPackage giftPackage;
        private String newsId;
        /**
         * The series group id and name have setters, so rows can be tagged with a group after
         * parsing.
         */
        private String serialGroupId;
        private String serialGroupName;
        /**
         * total has a setter so the count can be changed after parsing. It is 0 when the key is
         * absent.
         */
        private int total;
        /**
         * isVisible defaults to false. Gson maps it from an isVisible key, and other code changes
         * it through setIsVisible.
         */
        private boolean isVisible;

        public int getModelId() {
            return modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public String getModelType() {
            return modelType;
        }

        public String getDealerId() {
            return dealerId;
        }

        public String getDealerName() {
            return dealerName;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public int getIs400() {
            return is400;
        }

        public int getAq() {
            return aq;
        }

        public float getCurrentPrice() {
            return currentPrice;
        }

        public float getDiscountPrice() {
            return discountPrice;
        }

        public float getDiscount() {
            return discount;
        }

        public GiftPackage getGiftPackage() {
            return giftPackage;
        }

        public String getNewsId() {
            return newsId;
        }

        public String getSerialGroupId() {
            return serialGroupId;
        }

        public void setSerialGroupId(String serialGroupId) {
            this.serialGroupId = serialGroupId;
        }

        public String getSerialGroupName() {
            return serialGroupName;
        }

        public void setSerialGroupName(String serialGroupName) {
            this.serialGroupName = serialGroupName;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public boolean isVisible() {
            return isVisible;
        }

        public void setIsVisible(boolean isVisible) {
            this.isVisible = isVisible;
        }
    }
}

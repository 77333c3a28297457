/*
 * Gson-mapped car series of one brand, grouped into manufacturer sections that each have a name
 * and a CarSerialItem list. An item can also hold a model chosen under it. Together with
 * BrandItem.currCarserial, this chains a brand choice to a series choice to a model choice.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 品牌下的车系列表
 */
public class CarserialList {
    private List<CarserialSection> manufacturers;

    public List<CarserialSection> getManufacturers() {
        return manufacturers;
    }

    public static class CarserialSection {
        private String name;
        private List<CarSerialItem> serials;

        public String getName() {
            return name;
        }

        public List<CarSerialItem> getSerials() {
            return serials;
        }
    }

    /**
     * One series. Price range and kind are strings as received. The int fields sellStatus, isNew
     * and mId default to 0 when their keys are missing.
     */
    public static class CarSerialItem {
        private int id;
        private String name;
        private String photo;
        private String priceRange;
        private String kind;
        private int sellStatus;
        private int isNew;
        /**
         * The getters getmId and getmName keep the field spelling. Gson maps these fields from
         * JSON keys spelled mId and mName.
         */
        private int mId;
        private String mName;
        /**
         * Model chosen under this series. It is null until setCurrCarModel is called, unless the
         * JSON carries it.
         */
        private CarModel.CarModelItem currCarModel;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getPriceRange() {
            return priceRange;
        }

        public void setPriceRange(String priceRange) {
            this.priceRange = priceRange;
        }

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public int getSellStatus() {
            return sellStatus;
        }

        public int getIsNew() {
            return isNew;
        }

        public int getmId() {
            return mId;
        }

        public String getmName() {
            return mName;
        }

        public CarModel.CarModelItem getCurrCarModel() {
            return currCarModel;
        }

        public void setCurrCarModel(CarModel.CarModelItem currCarModel) {
            this.currCarModel = currCarModel;
        }
    }
}

/*
 * A paged photo list mapped from JSON, with total as an int and page count, number and size as
 * strings. The photos are read from the data key through @SerializedName. Setters return this so
 * calls can chain. Each CarPhoto holds small and big image paths, a model id and name, and a price
 * string whose getter hides values that are not positive or cannot be parsed.
 */
package cn.com.drabevan.android.browser.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CarPhotos {

    /*
    "total": 31,
    "pageCount": "8",
    "pageNo": "1",
    "pageSize": "4",
     */
    private int total;

    /**
     * The paging values are strings such as "8", so callers parse them before any arithmetic.
     */
    private String pageCount;
    private String pageNo;
    private String pageSize;

    @SerializedName("data")
    private ArrayList<CarPhoto> photos;

    //region property

    public ArrayList<CarPhoto> getPhotos() {
        return photos;
    }

    /**
     * Returning this allows chains such as setTotal(31).setPageNo("1").
     */
    public CarPhotos setPhotos(ArrayList<CarPhoto> photos) {
        this.photos = photos;
        return this;
    }

    public int getTotal() {
        return total;
    }

    public CarPhotos setTotal(int total) {
        this.total = total;
        return this;
    }

    public String getPageCount() {
        return pageCount;
    }

    public CarPhotos setPageCount(String pageCount) {
        this.pageCount = pageCount;
        return this;
    }

    public String getPageNo() {
        return pageNo;
    }

    public CarPhotos setPageNo(String pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    public String getPageSize() {
        return pageSize;
    }

    public CarPhotos setPageSize(String pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    //endregion

    public static class CarPhoto implements Serializable {
        /**
         * CarPhoto implements Serializable, so it can be put into an Intent or a Bundle; each of
         * its fields is a String.
         */
        private String smallPath;
        private String bigPath;
        private String gfPrice;
        private String modelId;
        private String modelName;

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getGfPrice() {
            // Returns the raw string only when it parses as a number above zero. "12.5" gives
            // "12.5", while "0" gives null. "abc" or a null field throws inside the try, which is
            // swallowed, so the result is null.
            try {
                if (Double.parseDouble(gfPrice) > 0)
                    return gfPrice;
            } catch (Exception e) { }
            return null;
        }

        public void setGfPrice(String gfPrice) {
            this.gfPrice = gfPrice;
        }

        //region property

        public String getSmallPath() {
            return smallPath;
        }

        public CarPhoto setSmallPath(String smallPath) {
            this.smallPath = smallPath;
            return this;
        }

        public String getBigPath() {
            return bigPath;
        }

        public CarPhoto setBigPath(String bigPath) {
            this.bigPath = bigPath;
            return this;
        }

        //endregion
    }

}

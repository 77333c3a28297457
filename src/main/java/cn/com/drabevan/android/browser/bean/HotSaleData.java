/*
 * A hot-selling car series with photo URLs at two sizes, the series and brand ids and names, and a
 * price. It also holds group-buy totals and a group-buy flag. Every field has only a getter.
 */
package cn.com.drabevan.android.browser.bean;

public class HotSaleData {

    private String photo;// 全车系大图
    private String photo_350x260;// 全车系大图
    private String smallPhoto;// 全车系小图
    private int serialGroupId;// 全车系id
    private String serialGroupName;// 全车系名称
    /**
     * The price and both totals are kept as strings, so callers must convert them before doing any
     * arithmetic.
     */
    private String price;
    private int brandId;
    private String brandName;
    private String allTotal;// 团购总数
    private int tuan;// 是不是团购
    private String total;

    public String getPhoto() {
        return photo;
    }

    public String getAllTotal() {
        return allTotal;
    }

    public int getTuan() {
        return tuan;
    }

    /**
     * Returns just the series name, which can be null, so code that shows this object as text
     * shows only that name.
     */
    @Override
    public String toString() {
        return serialGroupName;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getPhoto_350x260() {
        return photo_350x260;
    }

    public String getPrice() {
        return price;
    }

    public int getSerialGroupId() {
        return serialGroupId;
    }

    public String getSerialGroupName() {
        return serialGroupName;
    }

    public String getSmallPhoto() {
        return smallPhoto;
    }

    public String getTotal() {
        return total;
    }
}

/*
 * Brand entry parsed from the brand list. Its mutable fields let other code attach a local logo
 * resource and the car series currently chosen under this brand.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 品牌(选车事件)
 */
public class BrandItem {
    private int id;
    private String name;
    private String logo;
    /**
     * Local drawable id. It stays 0 until setLogoResource is called.
     */
    private int logoResource;
    /**
     * Chosen series. It is null until setCurrCarserial is called, unless the JSON carries it.
     */
    private CarserialList.CarSerialItem currCarserial;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogoResource(int logoResource) {
        this.logoResource = logoResource;
    }

    public CarserialList.CarSerialItem getCurrCarserial() {
        return currCarserial;
    }

    public void setCurrCarserial(CarserialList.CarSerialItem currCarserial) {
        this.currCarserial = currCarserial;
    }
}

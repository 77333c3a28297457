/*
 * City row read from the local city database: an id and a full name, either of which may be null.
 * CitysDao.readEntity builds it through the two-argument constructor.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 城市(city.db 实体)
 */
public class Citys {
    private String cityId;
    private String fullName;

    public Citys() {
    }

    public Citys(String cityId, String fullName) {
        this.cityId = cityId;
        this.fullName = fullName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getFullName() {
        return fullName;
    }
}

/*
 * Holds a city as six string fields.
 */
package cn.com.drabevan.android.browser.bean.buyAuto.gps;

/**
 * 城市
 */
public class City {
    private String id;
    private String name;
    /**
     * number, province and sName can be set but have no getter here, so this class never hands
     * them back out.
     */
    private String number;
    private String province;
    private String sName;
    /**
     * character is a free string; nothing here limits it to one letter.
     */
    private String character;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}

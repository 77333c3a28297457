// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one location fix (coordinates, time and,
// when asked for, the address).
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String time;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String street;
    private String streetNumber;

    BDLocation(double latitude, double longitude, String time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    void setAddress(String province, String city, String cityCode, String district, String street,
                    String streetNumber) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    /** The whole address, or null when the fix carries none. */
    public String getAddrStr() {
        if (city == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{province, city, district, street, streetNumber}) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}

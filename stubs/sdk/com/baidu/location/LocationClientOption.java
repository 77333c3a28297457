// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the options of a location
// request (GPS, address detail, coordinate system).
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String addrType;
    private String coorType = "gcj02"; // the stand-in reports the configured coordinates as they are

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** "all" asks for the address (province, city, district, street) along with the coordinates. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public String getAddrType() {
        return addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}

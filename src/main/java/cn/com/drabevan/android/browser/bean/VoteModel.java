/*
 * Gathers the data for starting a vote: a device id, text, a validity time as an int, and the
 * chosen cars. It has setters only, so nothing here reads the values back.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.ArrayList;

/**
 * 发起帮选车投票
 */
public class VoteModel {
    private String deviceId;
    private String text;
    private int validTime;
    private ArrayList<Cars> cars;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public void setCars(ArrayList<Cars> cars) {
        this.cars = cars;
    }

    /**
     * One car as submitted for a new vote; unlike Vote.Cars it carries an areaId and has no ticket
     * count or percent.
     */
    public static class Cars {
        private String name;
        private int areaId;
        private String image;
        private String price;
        private int serialId;

        public void setName(String name) {
            this.name = name;
        }

        public void setAreaId(int areaId) {
            this.areaId = areaId;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSerialId(int serialId) {
            this.serialId = serialId;
        }
    }
}

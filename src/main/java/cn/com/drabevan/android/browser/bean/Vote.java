/*
 * Models one car-choice vote: its own id, status, count and text, a validity window, the candidate
 * cars with their ticket counts and shares, and the tickets cast. Only id, status, voterCount and
 * validTime have setters. Text, cars and tickets can only be read here.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.ArrayList;

/**
 * 帮选车投票
 */
public class Vote {
    private int id;
    private int status;
    private int voterCount;
    private String text;
    private ValidTime validTime;
    /**
     * Both list getters return these lists themselves, so a caller that changes them changes this
     * vote, and they are null until something fills them.
     */
    private ArrayList<Cars> cars;
    private ArrayList<tickets> tickets;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVoterCount() {
        return voterCount;
    }

    public void setVoterCount(int voterCount) {
        this.voterCount = voterCount;
    }

    public String getText() {
        return text;
    }

    public ValidTime getValidTime() {
        return validTime;
    }

    public void setValidTime(ValidTime validTime) {
        this.validTime = validTime;
    }

    public ArrayList<Cars> getCars() {
        return cars;
    }

    public ArrayList<tickets> getTickets() {
        return tickets;
    }

    /**
     * Start and end are plain strings with getters only; nothing here parses them or checks that
     * start comes before end.
     */
    public static class ValidTime {
        private String start;
        private String end;

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }
    }

    /**
     * One candidate car; ticketCount and percent are stored side by side, and nothing here
     * computes percent from ticketCount.
     */
    public static class Cars {
        private String image;
        private String name;
        private String kind;
        private String price;
        private int serialId;
        private int ticketCount;
        private float percent;

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getKind() {
            return kind;
        }

        public String getPrice() {
            return price;
        }

        public int getSerialId() {
            return serialId;
        }

        public int getTicketCount() {
            return ticketCount;
        }

        public float getPercent() {
            return percent;
        }
    }

    /**
     * One cast ticket; all five values are strings with getters only.
     */
    public static class tickets {
        private String picUrl;
        private String voter;
        private String time;
        private String name;
        private String reason;

        public String getPicUrl() {
            return picUrl;
        }

        public String getVoter() {
            return voter;
        }

        public String getTime() {
            return time;
        }

        public String getName() {
            return name;
        }

        public String getReason() {
            return reason;
        }
    }
}

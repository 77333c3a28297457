/*
 * Holds shared string and int constants. The eight int codes are the distinct values 1 to 8, four
 * CARSER_ ones followed by four CARMODEL_ ones, so one int can carry a code from either group.
 */
package cn.com.drabevan.android.browser.common;

/**
 * <p/>
 * 常量类
 */
public class Constants {

    /**
     * APP ICON
     */
    public static final String APP_LOGO_URL = "http://img.carapp.example/app_icon.png";

    // Common Constants
    public static final String TYPE = "type";

    public static final int CARSER_SUMMARY = 1;

    public static final int CARSER_DISCOUNT = 2;

    public static final int CARSER_PARAMS = 3;

    public static final int CARSER_DISCUSS = 4;

    public static final int CARMODEL_SUMMARY = 5;

    public static final int CARMODEL_DISCOUNT = 6;

    public static final int CARMODEL_PARAMS = 7;

    public static final int CARMODEL_DISCUSS = 8;
}

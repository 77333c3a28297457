/*
 * Turns epoch-millisecond timestamps and date strings into short Chinese relative-time labels and
 * plain dates, and removes expired items from a list of activity entries. The three getTime
 * variants share one ladder of thresholds built from the millisecond constants, and each falls
 * back to a fixed date format once the gap passes 72 hours. formatDisplayTime compares a parsed
 * date against the start of this year and the start of today, using the shared static formatters.
 * Every method except strToDate is synchronized on the class, so the shared formatters used inside
 * them are never touched by two of these methods at once.
 */
package cn.com.fentara.android.browser.utils;

import cn.com.drabevan.android.browser.bean.ActivityDataV110;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间转换处理类
 *
 */
public class TimeUtils {
    private final static long _1min = 60 * 1000;
    /**
     * 3 * 5 * 60 * 1000 = 900,000 ms, which is 15 minutes; _60min equals _1h and _24h equals
     * _1day.
     */
    private final static long _15min = 3 * 5 * 60 * 1000;
    private final static long _30min = 30 * 60 * 1000;
    private final static long _1h = 60 * 60 * 1000;
    private final static long _60min = 60 * 60 * 1000;
    private final static long _24h = 24 * 60 * 60 * 1000;
    private final static long _1day = 24 * 60 * 60 * 1000;
    private final static long _48h = 2 * 24 * 60 * 60 * 1000;
    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000, which still fits in an int before it is widened to
     * long.
     */
    private final static long _72h = 3 * 24 * 60 * 60 * 1000;
    static SimpleDateFormat thisYearDf = new SimpleDateFormat("yyyy");
    public static SimpleDateFormat todayDf = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat halfDf = new SimpleDateFormat("MM月dd日");
    static SimpleDateFormat yearDf = new SimpleDateFormat("yyyy年MM月dd日");
    static SimpleDateFormat hourDf = new SimpleDateFormat("HH:mm");

    /**
     * 根据时间戳获取日期
     *
     * @param timeStamp
     * @return
     */
    public synchronized static String getTimeFromStamp(long timeStamp) {
        // A fresh Locale.US formatter is built on every call, and the long is boxed to a Number,
        // which DateFormat.format accepts as milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.format(timeStamp);
    }

    /**
     * 根据时间戳获取日期（带钟点）
     *
     * @param timeStamp
     * @return
     */
    public synchronized static String getTimeFromStampWithHour(long timeStamp) {
        // Pattern letter k counts hours 1 to 24, so half past midnight prints as 24:30.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
        return format.format(timeStamp);
    }

    /**
     * The ParsePosition overload returns null instead of throwing on bad input, and it ignores
     * trailing text such as a time after the date.
     */
    public static Date strToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
    }

    /**
     * 根据时间戳获取时间
     *
     * @param timeStamp
     * @return
     */
    public synchronized static String getTime(long timeStamp) {
        long curTimeStamp = System.currentTimeMillis();
        // Math.abs makes a future timestamp read the same as one that far in the past.
        long duration = Math.abs(curTimeStamp - timeStamp);
        String s = "";
        // Minutes are rounded up: 90,001 ms gives 1 plus 1 for the remainder, so "2分钟前", while
        // exactly 0 ms gives "0分钟前".
        if (duration < _15min) {
            int time = (int) (duration / 60000);
            if (duration % 60000 != 0) {
                time++;
            }
            s = time + "分钟前";
        } else if (duration >= _15min && duration <= _30min) {
            s = "半个小时前";
        } else if (duration > _30min && duration <= _60min) {
            s = "1小时前";
        } else if (duration > _60min && duration <= _24h) {
            // Here time is between 1 and 24, so time % 3600000 equals time and is never zero; 90
            // minutes gives 1 + 1 = 2 hours.
            int time = (int) (duration / 3600000);
            if (time % 3600000 != 0) {
                time++;
            }
            s = time + "小时前";
        } else if (duration > _24h && duration <= _48h) {
            s = "昨天";
        } else if (duration > _48h && duration <= _72h) {
            s = "前天";
        } else if (duration > _72h) {
            // Only this last band shows an absolute date, with no hour.
            s = getTimeFromStamp(timeStamp);
        }
        return s;
    }

    /**
     * 根据时间戳获取时间（带钟点）
     *
     * @param timeStamp
     * @return
     */
    public synchronized static String getTimeWithHour(long timeStamp) {
        long curTimeStamp = System.currentTimeMillis();
        long duration = Math.abs(curTimeStamp - timeStamp);
        String s = "";
        // Same ladder as getTime; only the band past 72 hours differs, where it shows the date
        // with hour and minute.
        if (duration < _15min) {
            int time = (int) (duration / 60000);
            if (duration % 60000 != 0) {
                time++;
            }
            s = time + "分钟前";
        } else if (duration >= _15min && duration <= _30min) {
            s = "半个小时前";
        } else if (duration > _30min && duration <= _60min) {
            s = "1小时前";
        } else if (duration > _60min && duration <= _24h) {
            int time = (int) (duration / 3600000);
            if (time % 3600000 != 0) {
                time++;
            }
            s = time + "小时前";
        } else if (duration > _24h && duration <= _48h) {
            s = "昨天";
        } else if (duration > _48h && duration <= _72h) {
            s = "前天";
        } else if (duration > _72h) {
            s = getTimeFromStampWithHour(timeStamp);
        }
        return s;
    }

    /**
     * 根据时间戳获取时间（详情页用）
     *
     * @param timeStamp
     * @return
     */
    public synchronized static String getTime4Detail(long timeStamp) {
        long curTimeStamp = System.currentTimeMillis();
        long duration = Math.abs(curTimeStamp - timeStamp);
        String s = "";
        // Same ladder as getTime except that the 30 to 60 minute band reads "一小时前".
        if (duration < _15min) {
            int time = (int) (duration / 60000);
            if (duration % 60000 != 0) {
                time++;
            }
            s = time + "分钟前";
        } else if (duration >= _15min && duration <= _30min) {
            s = "半个小时前";
        } else if (duration > _30min && duration <= _60min) {
            s = "一小时前";
        } else if (duration > _60min && duration <= _24h) {
            int time = (int) (duration / 3600000);
            if (time % 3600000 != 0) {
                time++;
            }
            s = time + "小时前";
        } else if (duration > _24h && duration <= _48h) {
            s = "昨天";
        } else if (duration > _48h && duration <= _72h) {
            s = "前天";
        } else if (duration > _72h) {
            s = getTimeFromStamp(timeStamp);
        }
        return s;
    }

    public synchronized static String formatDisplayTime(String sdate,
                                                        String pattern) {
        String display = "";

        long tMin = 60 * 1000;
        long tHour = 60 * tMin;
        long tDay = 24 * tHour;

        // A null date string, or any parse failure caught below, gives the empty string.
        if (null == sdate) {
            return display;
        }

        // A null or blank pattern falls back to year-month-day with seconds.
        if (pattern == null || cn.com.fentara.android.browser.utils.StringUtils.isBlank(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        try {
            Date tDate = new SimpleDateFormat(pattern).parse(sdate);

            Date today = new Date();
            // Formatting to "yyyy" and parsing back yields midnight on the first day of the
            // current year.
            Date thisYear = new Date(thisYearDf.parse(thisYearDf.format(today))
                    .getTime());
            // Despite its name, this holds midnight at the start of today; beforeYes is the
            // midnight one day earlier.
            Date yesterday = new Date(todayDf.parse(todayDf.format(today))
                    .getTime());
            Date beforeYes = new Date(yesterday.getTime() - tDay);
            if (tDate != null) {

                // A future date makes dTime negative, so it passes the "< tMin" test and shows
                // "刚刚".
                long dTime = today.getTime() - tDate.getTime();
                if (tDate.before(thisYear)) {
                    display = yearDf.format(tDate);
                } else if (dTime < tMin) {
                    display = "刚刚";
                } else if (dTime < tHour) {
                    // The long division happens before Math.ceil, so 150,000 ms gives 2, not 3.
                    display = (int) Math.ceil(dTime / tMin) + "分钟前";
                } else if (dTime < tDay && tDate.after(yesterday)) {
                    display = (int) Math.ceil(dTime / tHour) + "小时前";
                } else if (tDate.after(beforeYes) && tDate.before(yesterday)) {
                    // Only dates between the previous midnight and today's midnight get "昨天" plus
                    // the clock time.
                    display = "昨天" + hourDf.format(tDate);
                } else {
                    display = halfDf.format(tDate);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return display;
    }

    /**
     * Mutates the list it is given and returns the same reference; a null list comes back as null.
     */
    public synchronized static List<ActivityDataV110> checkData(
            List<ActivityDataV110> discounts) {

        if (discounts == null) {
            discounts = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date currentTime = new Date(System.currentTimeMillis());

            List<ActivityDataV110> removelist = new ArrayList<ActivityDataV110>();

            try {

                // Expired entries are collected first and removed in a second loop, because
                // removing while iterating would throw ConcurrentModificationException.
                for (ActivityDataV110 d : discounts) {
                    Date dt = sdf.parse(d.getEndTime());
                    if (dt.before(currentTime)) {
                        Logs.i("jerry", d.getBrandName() + "---" + d.getEndTime());
                        removelist.add(d);
                    }
                }

                for (ActivityDataV110 d : removelist) {
                    discounts.remove(d);
                }

            } catch (ParseException e) {
                // A bad end time aborts the first loop before any removal, so the list comes back
                // unchanged.
                e.printStackTrace();
            }

        }

        return discounts;

    }
}

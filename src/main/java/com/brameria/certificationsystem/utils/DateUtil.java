/*
 * Formats and parses date-time strings through shared SimpleDateFormat fields and turns past
 * timestamps into relative Chinese labels. strToDate is the common parser: it yields null for
 * empty or unparsable text. timeLogic and circleTimeLogic build on it by taking the seconds
 * between now and the parsed moment and choosing a label bucket. The remaining helpers read the
 * current clock or do arithmetic on "yyyy-MM-dd HH:mm:ss" strings. The formatter fields are public
 * static, so every caller and both label methods share the same instances.
 */
package com.brameria.certificationsystem.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式方法的调用
 */
public final class DateUtil {
    /**
     * Shared across calls. circleTimeLogic stores the year of its last readable input here.
     */
    private static int dateYear;
    // HH:mm:ss
    public static SimpleDateFormat HHmmss = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat HHmmssNoColon = new SimpleDateFormat(
            "HHmmss");
    // yyyyMMddHHmmss
    public static SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat(
            "yyyyMMddHHmmss");
    // MMddyyyyHHmmss
    public static SimpleDateFormat MMddYYYYHHmmss = new SimpleDateFormat(
            "MMddyyyyHHmmss");

    // MMddHHmmss
    public static SimpleDateFormat MMddHHmmss = new SimpleDateFormat("MMddHHmmss");

    // yyyy-MM-dd
    public static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
    // yyyyMMdd
    public static SimpleDateFormat shortyyyyMMdd = new SimpleDateFormat(
            "yyyyMMdd");
    // yyyy-MM-dd E
    public static SimpleDateFormat yyyy_MM_dde = new SimpleDateFormat(
            "yyyy-MM-dd E");
    // yyyyMMddHHmm
    public static SimpleDateFormat yyyyMMddHHmm = new SimpleDateFormat(
            "yyyyMMddHHmm");
    // yyyy-MM-dd HH:mm
    public static SimpleDateFormat yyyy_MM_ddHHmm = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    // MM-dd HH:mm
    public static SimpleDateFormat MM_dd_HHmm = new SimpleDateFormat(
            "MM-dd HH:mm");

    // yyyy-MM-dd HH:mm:ss
    public static SimpleDateFormat yyyy_MM_dd_HHmmss = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    // yyyyMMdd_HHmmss
    public static SimpleDateFormat yyyyMMdd_HHmmss = new SimpleDateFormat(
            "yyyyMMdd_HHmmss");

    // 获得当前时间
    public static String getCurrentDateTimeyyyyMMddHHmmss() {
        Date now = new Date();
        return yyyyMMddHHmmss.format(now);
    }

    // 获得当前时间
    public static String getCurrentDateTimeyyyyMMddHHmm() {
        Date now = new Date();
        return yyyyMMddHHmm.format(now);
    }

    // 获得当前时间
    public static String getCurrentDateNearBy() {
        Date now = new Date();
        return yyyy_MM_dd_HHmmss.format(now);
    }

    /**
     * 优化时间转换逻辑
     */
    public static String timeLogic(String updateDate) {
        // The current time is read before the same Calendar is overwritten with the parsed update
        // time.
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();

        calendar.setTime(strToDate(updateDate, DateUtil.yyyy_MM_dd_HHmmss));

        // Elapsed whole seconds, truncated by integer division; for example 90 s gives "1分钟前" and
        // 7200 s gives "2小时前".
        long l = (time - calendar.getTimeInMillis()) / 1000;
        StringBuffer dateBuffer = new StringBuffer();

        // A zero or negative difference (a time now or in the future) and anything three days or
        // older match no bucket and fall through to the raw input string.
        if (l > 0 && l < 60) {
            return dateBuffer.append(l + "秒前").toString();
        }
        if (l >= 60 && l < 60 * 60) {
            return dateBuffer.append(l / 60 + "分钟前").toString();
        }
        if (l >= 60 * 60 && l < 60 * 60 * 24) {
            return dateBuffer.append(l / (60 * 60) + "小时前").toString();
        }
        // Buckets go by elapsed hours, not calendar days: a time 30 hours ago reads "昨天" even if
        // it falls two calendar days back.
        if (l >= 60 * 60 * 24 && l < 60 * 60 * 2 * 24) {
            return dateBuffer.append("昨天").toString();
        }
        if (l >= 60 * 60 * 2 * 24 && l < 60 * 60 * 3 * 24) {
            return dateBuffer.append("前天").toString();
        }

        return updateDate;
    }

    /**
     * 优化时间转换逻辑
     *
     */
    public static String circleTimeLogic(String updateDate) {
        Calendar calendar = Calendar.getInstance();
        // The current year is captured before the Calendar is reused for the parsed date.
        int year = calendar.get(Calendar.YEAR);
        Date date = strToDate(updateDate, DateUtil.yyyy_MM_dd_HHmmss);
        // 为空或无法解析时原样返回
        if (date == null) {
            return updateDate;
        }
        if (!TextUtils.isEmpty(updateDate)) {
            // Takes the first four characters as the year, assuming the string starts with a
            // four-digit year.
            dateYear = Integer.parseInt(updateDate.substring(0, 4));
        }
        long time = calendar.getTimeInMillis();

        calendar.setTime(date);

        long l = (time - calendar.getTimeInMillis()) / 1000;
        // Any earlier year gets the full "yyyy-MM-dd HH:mm" form regardless of elapsed time, so a
        // time one minute before the new year still shows its date.
        if (year > dateYear) {

            return yyyy_MM_ddHHmm.format(date);
        } else {
            StringBuffer dateBuffer = new StringBuffer();
            // Zero counts as "刚刚"; a negative difference (a future time in the current year)
            // matches no branch and returns the raw string.
            if (l < 60 && l >= 0) {
                return dateBuffer.append("刚刚").toString();
            }
            if (l >= 60 && l < 60 * 60) {
                return dateBuffer.append(l / 60 + "分钟前").toString();
            }
            if (l >= 60 * 60 && l < 60 * 60 * 24) {
                return dateBuffer.append(l / (60 * 60) + "小时前").toString();
            }
            if (l >= 60 * 60 * 24 && l < 60 * 60 * 2 * 24) {
                return dateBuffer.append("昨天").toString();
            }
            // Two days or more within the current year drops the year and shows "MM-dd HH:mm".
            if (l >= 60 * 60 * 2 * 24) {
                return MM_dd_HHmm.format(date);
            }
        }

        return updateDate;
    }

    /**
     * 时间转换
     *
     * @param strDate
     * @return
     */
    public static Date strToDate(String strDate, SimpleDateFormat format) {
        // Empty or null text skips parsing; a parse failure is printed and also yields null.
        if (!TextUtils.isEmpty(strDate)) {
            try {
                return format.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param startTime       开始时间
     * @param completeTime    时长
     */
    public static String getEndTime(String startTime, String completeTime) {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(completeTime)) {
            return "";
        }
        SimpleDateFormat myFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // The duration is read as whole minutes; non-numeric text throws NumberFormatException
        // here, since this line is outside the try.
        int i = Integer.valueOf(completeTime);
        try {
            Date date = myFormatter.parse(startTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.add carries into hours and days, so a start of 23:50:00 with "30" gives
            // 00:20:00 of the next day.
            calendar.add(Calendar.MINUTE, i);
            return myFormatter.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 返回两个时间之间的时间差
     * @param endTime
     * @param startTime
     * @return
     */
    public static long getbetween(String endTime, String startTime) {
        // The result is end minus start in milliseconds, negative when end is earlier, and stays 0
        // on any parse failure, just as for equal times.
        long between = 0;  //毫秒级
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date begin = sdf.parse(startTime);
            Date end = sdf.parse(endTime);
            between = end.getTime() - begin.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return between;
    }


    public static double getTwoDecimal(double num) {
        // Rounds to two decimals by formatting and parsing back, e.g. 3.14159 becomes "3.14" and
        // then 3.14; DecimalFormat rounds HALF_EVEN by default.
        DecimalFormat dFormat = new DecimalFormat("#.00");
        String decimalString = dFormat.format(num);
        return Double.valueOf(decimalString);
    }


    /**
     * 获取当前年
     */
    public static int getYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }
    /**
     * 获取当前月
     */
    public static String getMonth(){
        Calendar instance = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added and single digits get a leading zero: MONTH
        // 2 gives "03" and MONTH 11 gives "12".
        if(instance.get(Calendar.MONTH)+1<10){
            return "0"+(instance.get(Calendar.MONTH)+1);
        }else {
            return (instance.get(Calendar.MONTH)+1)+"";
        }
    }
    /**
     * 获取当前日
     */
    public static int getDay(){
        // Calendar.DATE is the day of the month, starting at 1.
        return Calendar.getInstance().get(Calendar.DATE);
    }
    /**
     * 获取当前时
     */
    public static int getHour(){
        // HOUR_OF_DAY is the 24-hour clock value, 0 to 23.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
    /**
     * 获取当前分
     */
    public static int getMinute(){
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static long getCurrentTimeMillis(){
        return System.currentTimeMillis();
    }
    public static String getCurrentTime(){
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return sDateFormat.format(new Date(System.currentTimeMillis()));
    }


}

/*
 * Static helpers that convert between date strings, second and millisecond timestamps, ages and
 * relative-time labels, measured against the device clock and the default time zone through
 * Calendar and System.currentTimeMillis. Methods that take second-based timestamps multiply by
 * 1000 before comparing with millisecond clock values. Some methods catch parse failures and
 * return a fallback string, while others throw ParseException, so callers must check which kind
 * they use.
 */
package com.dalvanix.framework.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * 日期字符串转为10位的时间戳（秒），解析失败返回空串
     */
    @SuppressLint("SimpleDateFormat")
    public static String javaToPHPTimestamp(String date, String timeFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        String timestamp = "";
        try {
            Date d = dateFormat.parse(date);
            // Integer division drops the milliseconds, e.g. 1500000000999 ms becomes "1500000000";
            // any exception, including a null or unparseable date, leaves the empty string.
            timestamp = String.valueOf(d.getTime() / 1000L);
        } catch (Exception e) {

        }
        return timestamp;
    }

    /** 由出生日期获得年龄 **/
    public static String Time2Age(String birthDay) {
        String age = "未知";
        try {
            // Input is a second-based timestamp; a null or non-numeric string throws here, and the
            // default string is returned unchanged.
            Long l = Long.parseLong(birthDay);
            l = l * 1000;

            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(l);

            Calendar current = Calendar.getInstance();
            // Year difference, reduced by one if this year's birthday has not come yet: born in
            // month 5 on day 20 and checked in month 5 on day 10 gives the year difference minus
            // 1, while on day 20 or later it is not reduced.
            int _age = current.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            if (current.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)) {
                _age--;
            } else if (current.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)) {
                if (current.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH)) {
                    _age--;
                }
            }
            age = String.valueOf(_age);
        } catch (Exception e) {
        }
        return age;
    }

    /**
     * 由出生日期获得年龄
     */
    @SuppressLint("SimpleDateFormat")
    public static String Time2Age(String birthDay, String timeFormat) {
        String age = "未知";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            // Same age rule as the one-argument version, but the birth date is parsed with the
            // given pattern; a mismatch makes parse throw and the default string is returned.
            Long l = dateFormat.parse(birthDay).getTime();

            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(l);

            Calendar current = Calendar.getInstance();
            int _age = current.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            if (current.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)) {
                _age--;
            } else if (current.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)) {
                if (current.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH)) {
                    _age--;
                }
            }
            age = String.valueOf(_age);
        } catch (Exception e) {
        }
        return age;
    }

    /**
     * 根据生日计算星座（未实现，始终返回空串）
     *
     * @throws java.text.ParseException
     */
    public static String time2Constellation(String sDt) throws ParseException {
        return "";
    }

    /**
     * 格式化日期
     *
     * @param sDt 如果没有固定格式，只能通过将日期转换成字符串，然后通过字符串格式化为规定的输出形式
     * @throws java.text.ParseException
     */
    public static String timeFormat(String sDt) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Parsing and then formatting with the same pattern normalises the text, e.g. single-digit
        // fields come back zero-padded; unparseable input throws ParseException to the caller, and
        // the result is also printed to standard output.
        Date dt22 = sdf.parse(sDt);
        String sDateTime = sdf.format(dt22);
        System.out.println(sDateTime);
        return sDateTime;
    }

    /**
     * 格式化日期
     *
     * @param sDt 如果没有固定格式，只能通过将日期转换成字符串，然后通过字符串格式化为规定的输出形式
     * @throws java.text.ParseException
     */
    public static String timeFormat(String sDt, String timeFormat) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        // Same round trip as the one-argument version, with the pattern supplied by the caller.
        Date dt22 = sdf.parse(sDt);
        String sDateTime = sdf.format(dt22);
        System.out.println(sDateTime);
        return sDateTime;
    }

    /**
     * 日期转为时间戳。13/1000
     */
    public static String time2Long(String sDt) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt2;

        dt2 = sdf.parse(sDt);

        // Whole seconds, so present-day dates give a 10-digit string; a parse failure propagates
        // to the caller.
        long lTime = dt2.getTime() / 1000L;
        return "" + lTime;
    }

    /**
     * 友好的聊天时间显示，yyyy-MM-dd HH:mm
     */
    public static String chatFriendlyTime(String sDt) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = sdf.parse(sDt);

        Calendar cdr = Calendar.getInstance();
        cdr.setTime(dt);

        // Checks run in order: the same calendar day gives hour and minute, a different year gives
        // year and month, and anything else in the same year gives month and day.
        Calendar cdrCurrent = Calendar.getInstance();
        // 同一天
        if (cdrCurrent.get(Calendar.YEAR) == cdr.get(Calendar.YEAR)
                && cdrCurrent.get(Calendar.MONTH) == cdr.get(Calendar.MONTH)
                && cdrCurrent.get(Calendar.DAY_OF_MONTH) == cdr.get(Calendar.DAY_OF_MONTH)) {
            return DateFormat.format("kk:mm", cdr).toString();
        }
        // 不同年
        else if (cdrCurrent.get(Calendar.YEAR) != cdr.get(Calendar.YEAR)) {
            return DateFormat.format("yyyy-MM", cdr).toString();
        }
        // 同一年
        else {
            return DateFormat.format("MM-dd", cdr).toString();
        }
    }

    /**
     * 用于聊天等时间显示。10位/13位（秒/毫秒）
     */
    public static String timeAgo(String timestamp) {
        String currentDate = "";
        try {
            if (TextUtils.isEmpty(timestamp)) {
                return currentDate;
            }

            // A non-numeric value throws and is caught, leaving the empty string; any length other
            // than 10 digits is read as milliseconds.
            long valueLong = Long.parseLong(timestamp);

            // 10位传过来是秒
            if (timestamp.length() == 10) {
                valueLong *= 1000L;
            }

            long currentTime = System.currentTimeMillis();
            // Elapsed whole seconds; a future timestamp gives a negative value, which lands in the
            // first branch.
            long sjc = (currentTime - valueLong) / 1000;

            // 15秒以内 显示 "刚刚"
            if (sjc <= 60 * 0.25) {
                // 60 * 0.25 is 15.0, so gaps of up to 15 seconds, and all negative gaps, take this
                // label.
                currentDate = "刚刚";
            }
            // 2分钟以内，显示 "1分钟前"
            else if (sjc < 60 * 2) {
                currentDate = "1分钟前";
            }
            // 60 分钟内
            else if ((sjc / 60) < 60) {
                // Reached only from 120 s to 3599 s, so the count runs from 2 to 59; e.g. 600 s
                // gives 10.
                currentDate = sjc / 60 + "分钟前";
            }
            // 1 小时
            else if ((sjc / 60) < 60 * 2) {
                currentDate = "1小时前";
            }
            // 24小时内
            else if (sjc / 60 / 60 < 24) {
                // Hours 2 to 23 by integer division, e.g. 9000 s gives 2.
                currentDate = sjc / 60 / 60 + "小时前";
            }
            // 1天
            else if (sjc / 60 / 60 < 24 * 2) {
                currentDate = "1天前";
            }
            // 7天内
            else if (sjc / 60 / 60 / 24 < 7) {
                // From 48 hours to just under 7 days, e.g. 200000 s gives 2.
                currentDate = sjc / 60 / 60 / 24 + "天前";
            } else {
                Calendar cdrCurrent = Calendar.getInstance();
                Calendar cdr = Calendar.getInstance();
                cdr.setTimeInMillis(valueLong);
                // 早于今年
                if (cdrCurrent.get(Calendar.YEAR) > cdr.get(Calendar.YEAR)) {
                    currentDate = DateFormat.format("yy-MM-dd", valueLong).toString();
                } else {
                    currentDate = DateFormat.format("MM-dd", valueLong).toString();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentDate;
    }

    /**
     * 输入单位为秒的时间戳
     */
    public static String timeAgoForPHP(long time) {
        // Seconds to milliseconds, then the same labels as timeAgoForJava.
        time = time * 1000;
        return timeAgoForJava(time);
    }

    /**
     * 输入单位为毫秒的时间戳
     */
    public static String timeAgoForJava(long time) {
        long currentTime = System.currentTimeMillis();
        // Same thresholds and labels as timeAgo(String), but with no parsing step and so no
        // exception handling; the input must already be in milliseconds.
        long sjc = (currentTime - time) / 1000;

        String currentDate;
        if (sjc <= 60 * 0.25) {
            currentDate = "刚刚";
        } else if (sjc < 60 * 2) {
            currentDate = "1分钟前";
        } else if ((sjc / 60) < 60) {
            currentDate = sjc / 60 + "分钟前";
        } else if ((sjc / 60) < 60 * 2) {
            currentDate = "1小时前";
        } else if (sjc / 60 / 60 < 24) {
            currentDate = sjc / 60 / 60 + "小时前";
        } else if (sjc / 60 / 60 < 24 * 2) {
            currentDate = "1天前";
        } else if (sjc / 60 / 60 / 24 < 7) {
            currentDate = sjc / 60 / 60 / 24 + "天前";
        } else {
            Calendar cdrCurrent = Calendar.getInstance();
            Calendar cdr = Calendar.getInstance();
            cdr.setTimeInMillis(time);
            if (cdrCurrent.get(Calendar.YEAR) > cdr.get(Calendar.YEAR)) {
                currentDate = DateFormat.format("yy-MM-dd", time).toString();
            } else {
                currentDate = DateFormat.format("MM-dd", time).toString();
            }
        }

        return currentDate;
    }

    /**
     * 聊天时间显示，输入单位为毫秒的时间戳
     */
    public static String friendlyTimeForChatJava(long time) {
        long currentTime = System.currentTimeMillis();
        String date;
        // Under three seconds, and any future time, gets the first label; otherwise the output
        // gets more detailed as the time gets closer to today.
        if (currentTime - time < 3000) {
            date = "刚刚";
        } else {
            Calendar cdrTaday = Calendar.getInstance();
            Calendar cdrTime = Calendar.getInstance();
            cdrTime.setTimeInMillis(time);

            // Year is compared first, then month, then day of month, so the same month and day in
            // another year still shows the full date.
            if (cdrTaday.get(Calendar.YEAR) != cdrTime.get(Calendar.YEAR))
                date = DateFormat.format("yyyy-MM-dd", time).toString();
            else if (cdrTaday.get(Calendar.MONTH) != cdrTime.get(Calendar.MONTH))
                date = DateFormat.format("MM-dd", time).toString();
            else if (cdrTaday.get(Calendar.DAY_OF_MONTH) != cdrTime.get(Calendar.DAY_OF_MONTH))
                date = DateFormat.format("MM-dd kk:mm", time).toString();
            else
                date = DateFormat.format("kk:mm", time).toString();

        }
        return date;
    }

    /**
     * 由秒级时间戳获得，格式化后的时间。
     *
     * @param timeStamp 秒
     * @param timeFormat 超过30天时使用的日期格式
     */
    public static String timeAgo(String timeStamp, String timeFormat) {
        Date originalDate;
        java.text.DateFormat format;
        try {
            if (timeStamp == null) {
                // Null is treated as timestamp 0, which lies far in the past and so ends in the
                // formatted-date branch; a non-numeric string returns the empty string.
                timeStamp = "0";
            }
            long timestampLong = Long.parseLong(timeStamp);
            originalDate = new Date(timestampLong * 1000);// 毫秒级（这里返回的是秒，所以乘以1000）

            String time = "yyyy/MM/dd HH:mm:ss";
            format = new java.text.SimpleDateFormat(time);
            format.format(originalDate);

        } catch (Exception e) {
            e.printStackTrace();
            return "";// 这里时间格式化有问题，返回空string
        }
        long originalTimeStamp = originalDate.getTime();

        final Date currentTime = new Date();
        long currentTimeStamp = currentTime.getTime();
        long timeInterval = (currentTimeStamp - originalTimeStamp) / 1000;// 计算时间间隔（秒）
        // The minute, hour and day counts are absolute values, but the branches below test
        // timeInterval first, so a future time returns at the first branch.
        long gejiange_minute = Math.abs(timeInterval / 60);// 时间间隔（分）
        long gejiange_hour = Math.abs(gejiange_minute / 60);// 时间间隔（小时）
        long gejiange_day = Math.abs(gejiange_hour / 24);// 时间间隔（天）

        String currentdate;

        // Unlike the other relative-time methods, this one has a seconds label for 16 to 59
        // seconds and keeps counting days up to 29 before it switches to the caller's pattern.
        if (timeInterval <= 60 * 0.25) {
            currentdate = "刚刚";
        } else if (timeInterval < 60) {
            currentdate = timeInterval + "秒前";
        } else if (timeInterval < 60 * 2) {
            currentdate = "1分钟前";
        } else if (gejiange_minute < 60) {
            currentdate = gejiange_minute + "分钟前";
        } else if (gejiange_minute < 60 * 2) {
            currentdate = "1小时前";
        } else if (gejiange_hour < 24) {
            currentdate = gejiange_hour + "小时前";
        } else if (gejiange_hour < 24 * 2) {
            currentdate = "1天前";
        } else if (gejiange_day < 30) {
            currentdate = gejiange_day + "天前";
        } else {
            currentdate = DateFormat.format(timeFormat, originalDate).toString();
        }

        return currentdate;
    }
}

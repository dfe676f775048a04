/*
 * Stateless helpers reached through a lazily created singleton: network state, dp/sp to pixel
 * conversion, string length and emoji checks, MD5, app version, keyboard hiding, a device check
 * and date formatting. The date methods build a new SimpleDateFormat with the China locale on
 * every call, so no formatter is shared between threads.
 */
package com.fenvavo.run.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：网络、尺寸换算、字符串校验、日期格式、版本信息。
 * 日期有两种写法："横"（yyyy-MM-dd HH:mm:ss）和"斜"（yyyy/MM/dd HH:mm:ss，服务器时间）。
 */
public class CommonUtils {

    private static CommonUtils instance;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized CommonUtils getInstance() {
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when the system service is missing or there is no active network.
        return info != null && info.isConnected();
    }

    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds half up for positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 字符串长度：中文等双字节字符算2，其余算1
     */
    public int getStrLength(String value) {
        int length = 0;
        for (int i = 0; i < value.length(); i++) {
            // Counts UTF-16 units, so "跑a" gives 3 and an emoji stored as a surrogate pair gives
            // 4; chars up to 0xFF count 1.
            length += value.charAt(i) > 0xff ? 2 : 1;
        }
        return length;
    }

    /**
     * 是否含有表情符号（补充平面字符、杂项符号和装饰符号、变体选择符、零宽连接符）
     */
    public boolean containsEmoji(String source) {
        // Steps by code point so that surrogate pairs are tested whole; 😀 is 0x1F600, above
        // 0x1F000, so it matches.
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (codePoint >= 0x1F000
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                    || codePoint == 0xFE0F || codePoint == 0x200D) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    public boolean matcher(String regex, String input) {
        // matches requires the whole input to fit the pattern, and the pattern is compiled again
        // on every call.
        return Pattern.compile(regex).matcher(input).matches();
    }

    /**
     * 32位小写十六进制MD5
     */
    public String getMD5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            // The %032x padding restores leading zeros that BigInteger drops, and the sign
            // argument 1 keeps the value positive.
            return String.format(Locale.US, "%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty name, or a zero code below, when the package lookup fails.
            return "";
        }
    }

    public int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            // Does nothing when no view has focus.
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 华为 EMUI 8（Android 8.x）
     */
    public boolean isHuaweiEmui8() {
        // Both the brand and one of the two Android 8 API levels must match.
        return DeviceBrandUtils.isHuawei()
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1);
    }

    /**
     * 当前时间，横写法 yyyy-MM-dd HH:mm:ss
     */
    public String getData() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 当前时间，斜写法 yyyy/MM/dd HH:mm:ss
     */
    public String getXieData() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 服务器时间（斜写法）转为横写法
     */
    public String getChangeDateFormat(String time) {
        // Only swaps the slashes; the time part is left as it is.
        return time.replace('/', '-');
    }

    /**
     * "2015-3-7"、"2015-03-07 08:00:00" 等转为 "2015-03-07"；无法解析时原样返回
     */
    public String getDayFormat(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // Parsing stops after the day, so a trailing time is ignored, and lenient parsing
            // accepts a single-digit month and day.
            return format.format(format.parse(date));
        } catch (ParseException e) {
            // The input is returned unchanged when it does not start with a date.
            return date;
        }
    }

    public String getChangeDayFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 由生日（yyyy-MM-dd）算周岁；无法解析时为0
     */
    public int getAgeByDate(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts a year if this year's birthday has not yet come: born month 6 day 15, with
        // today month 6 day 14, gives the year difference minus one.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}

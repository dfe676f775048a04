/*
 * Formats running figures into display text: numbers with a fixed count of decimals, paces as
 * minutes'seconds", durations as Chinese or colon-separated clock text, and Android
 * SpannableStrings that enlarge and embolden digits. All methods are static and keep no state. The
 * pace methods build on numberFormat, and the *AndBold methods pass the time formatters' output
 * into the span helpers. Several methods catch errors, log them, and return placeholder text made
 * of 8s instead of throwing.
 */
package com.fenvavo.run.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import io.chgocn.plug.util.Log2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {
    private static final String TAG = FormatUtils.class.getSimpleName();

    /**
     * Returns "" when decimal < 1. Otherwise the pattern is "##0." followed by decimal zeros,
     * which always prints at least one integer digit and exactly decimal fraction digits. US
     * symbols make the separator a dot in every locale. For example, 3.14159f with 2 gives "3.14"
     * and 0.5f gives "0.50"; DecimalFormat rounds HALF_EVEN by default.
     */
    public static String numberFormat(float num, int decimal) {
        String formatStr;
        try {
            formatStr = "##0.";
            if(decimal<1){
                return "";
            }
            for (int i = 0; i < decimal; i++) {
                formatStr = formatStr + "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log2.e(TAG, "格式化数字错误");
            formatStr = "##0.##";
        }
        DecimalFormat df = new  DecimalFormat(formatStr, DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(num);
    }
    /**
     * Clamps to 5999 seconds, so the result never exceeds 99'59". Minutes are the total minutes
     * (min within the hour plus hour*60), and seconds are truncated: 754.5 gives "12'34\"". Both
     * fields are zero-padded to two digits, so 65 gives "01'05\"".
     */
    public static String paceFormatByTime(float usedTime) {

        if(usedTime>5999){
            usedTime = 5999;
        }
        int min = (int) (usedTime/60 % 60);
        int sec = (int) ((usedTime*1000 % 60000) / 1000);
        int hour = (int) (usedTime / 3600);

        String minStr = String.valueOf(min+hour*60);
        // 分钟数不足两位时补零
        if(min+hour*60<10){
            minStr = "0" + minStr;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(minStr);
        sb.append("'");
        if(sec<10){
            sb.append("0");
        }
        sb.append(sec);
        sb.append("\"");
        return sb.toString();
    }

    /**
     * Double counterpart of the float overload with the same rules: 2.5 with 3 gives "2.500".
     */
    public static String numberFormat(double num, int decimal) {
        String formatStr;
        try {
            formatStr = "##0.";
            if(decimal<1){
                return "";
            }
            for (int i = 0; i < decimal; i++) {
                formatStr = formatStr + "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log2.e(TAG, "格式化数字错误");
            formatStr = "88.88";
        }
        DecimalFormat df = new  DecimalFormat(formatStr, DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(num);
    }

    /**
     * Takes pace as decimal minutes and rounds it to hundredths through numberFormat. It then
     * turns the hundredths into seconds with integer math: 5.25 gives a=5 and round(25)*60/100 =
     * 15, so "5'15\"". For 5.05 the seconds come to 3, padded to "5'03\"". If parsing the
     * formatted text throws NumberFormatException, the placeholder "88'88\"" is returned.
     */
    public static String paceFormat(double pace) {
        String result = "88'88\"";
        try {
            int decimal = 2;
            String paceRet = numberFormat(pace, decimal);
            int a = 0;
            if (pace != 0) {
                a = Float.valueOf(paceRet).intValue();
            }
            // b holds only the hundredths part. Rounding b*100 removes float noise left by the
            // subtraction before scaling by 60/100.
            float b = Float.valueOf(paceRet).floatValue() - (float) a;
            if (b == 0) {
                result = a + "'00\"";
            } else {
                if (String.valueOf(Math.round(b * 100) * 60 / 100).length() == 1) {
                    result = a + "'0" + (Math.round(b * 100) * 60 / 100) + "\"";
                } else {
                    result = a + "'" + (Math.round(b * 100) * 60 / 100) + "\"";

                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log2.e(TAG, "格式化数字错误");
        }
        return result;
    }

    /**
     * Same algorithm as the double overload, but it goes through the float numberFormat.
     */
    public static String paceFormat(float pace) {
        String result = "88'88\"";
        try {
            int decimal = 2;
            String paceRet = numberFormat(pace, decimal);
            int a = 0;
            if (pace != 0) {
                a = Float.valueOf(paceRet).intValue();
            }
            float b = Float.valueOf(paceRet).floatValue() - (float) a;
            if (b == 0) {
                result = a + "'00\"";
            } else {
                if (String.valueOf(Math.round(b * 100) * 60 / 100).length() == 1) {
                    result = a + "'0" + (Math.round(b * 100) * 60 / 100) + "\"";
                } else {
                    result = a + "'" + (Math.round(b * 100) * 60 / 100) + "\"";

                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log2.e(TAG, "格式化数字错误");
        }
        return result;
    }

    /**
     * Same clamping and truncation as the float overload, except minutes are not padded: 65 gives
     * "1'05\"".
     */
    public static String paceFormatByTime(double usedTime) {

        if(usedTime>5999){
            usedTime = 5999;
        }
        int min = (int) (usedTime/60 % 60);
        int sec = (int) ((usedTime*1000 % 60000) / 1000);
        int hour = (int) (usedTime / 3600);

        String minStr = String.valueOf(min+hour*60);
        StringBuilder sb = new StringBuilder();
        sb.append(minStr);
        sb.append("'");
        if(sec<10){
            sb.append("0");
        }
        sb.append(sec);
        sb.append("\"");
        return sb.toString();
    }

    // 传入的单位是妙，单位为分/公里
    public static String paceFormatByMills(float paceMills){
        // Converts seconds to decimal minutes before paceFormat: 330 becomes 5.5 and yields
        // "5'30\"". Every call also logs the minute value at error level.
        float paceValue = paceMills;
        Log.e(TAG, "paceValue : " + paceValue / 60);
        paceValue /= 60;
        return paceFormat(paceValue);
    }

    /**
     * Only digit runs of the Chinese text are styled, so in "02分05秒" the 02 and 05 change while
     * the unit characters keep the surrounding style.
     */
    public static SpannableString formatTimeAndBold(int usedTime, int textSize) {
        String timeStr = formatChineseTime(usedTime);
        return boldTime(timeStr, textSize);
    }
    //过滤数字和时间文字
    public static SpannableString boldTime(String sourceString, int textSize) {
        SpannableString styled = new SpannableString(sourceString);
        // The + quantifier never matches empty text, so each span covers at least one digit.
        // textSize is in pixels, as AbsoluteSizeSpan(int) takes it. With INCLUSIVE_EXCLUSIVE, text
        // inserted at a span's start joins the span; text inserted at its end does not.
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(styled);
        while (m.find()) {
            if (m.end() > m.start()) {
                styled.setSpan(new AbsoluteSizeSpan(textSize), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                styled.setSpan(new ForegroundColorSpan(Color.BLACK), m.start(), m.end(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                styled.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return styled;
    }

    /**
     * 设置字体大小
     * @param sourceStr
     * @param textSize
     * @return
     */
    public static SpannableString toBold(String sourceStr, int textSize) {
        // Unlike boldTime, this covers the whole string and leaves the colour unchanged.
        SpannableString styled = new SpannableString(sourceStr);
        styled.setSpan(new AbsoluteSizeSpan(textSize), 0, styled.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * 格式化英文时长并加粗
     * @param usedTime
     * @param textSize
     * @return
     */
    public static SpannableString formatEnglishTimeAndBold(int usedTime, int textSize) {
        // The whole "HH:MM:SS" string, colons included, is enlarged and bolded.
        String timeStr = formatEnglishTime(usedTime);
        return toBold(timeStr, textSize);
    }




    /**
     * 格式化中文时长
     *
     * @param usedTime
     * @return
     */
    public static String formatChineseTime(int usedTime) {
        // With an hour or more the result is "HH时MM分" and seconds are dropped; otherwise it is
        // "MM分SS秒". For example, 3725 gives "01时02分" and 125 gives "02分05秒". Hours of 10 or more
        // print unpadded, so 36000 gives "10时00分".
        int min = usedTime / 60 % 60;
        int sec = usedTime * 1000 % 60000 / 1000;
        int hour = usedTime / 3600;
        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            if (hour < 10) {
                builder.append("0" + hour);
            } else {
                builder.append(hour);
            }
            builder.append("时");
        }
        if (!"".equals(builder.toString())) {
            if (min < 10) {
                builder.append("0" + min);
            } else {
                builder.append(min);
            }
        } else {
            //第一个是分钟位时
            if (min < 10) {
                builder.append("0" + min);
            } else {
                builder.append(min);
            }
        }
        builder.append("分");
        // The presence of 时 is how the hour case is detected here, so seconds appear only when
        // there are no hours.
        if (!builder.toString().contains("时")) {
            if (sec < 10) {
                builder.append("0" + sec);
            } else {
                String secStr = String.valueOf(sec);
                builder.append(secStr);
            }
            builder.append("秒");
        }
        // Every formatted string is logged at error level.
        Log.e(TAG, builder.toString());
        return builder.toString();
    }

    /**
     * 格式化英文时长
     *
     * @param usedTime
     * @return
     */
    public static String formatEnglishTime(int usedTime) {

        StringBuilder builder = null;
        try {

            // Always three colon-separated fields, each padded to at least two digits, with "00"
            // hours when under an hour: 59 gives "00:00:59" and 3725 gives "01:02:05". Hours past
            // 99 grow to three digits.
            int min = usedTime / 60 % 60;
            int sec = usedTime * 1000 % 60000 / 1000;
            int hour = usedTime / 3600;
            builder = new StringBuilder();
            if (hour > 0) {
                if (hour < 10) {
                    builder.append("0" + hour);
                } else {
                    builder.append(String.valueOf(hour));
                }
                builder.append(":");
            } else {
                builder.append("00:");
            }
            if (min < 10) {
                builder.append("0" + min);
            } else {
                builder.append(String.valueOf(min));
            }
            builder.append(":");

            if (sec < 10) {
                builder.append("0" + sec);
            } else {
                builder.append(String.valueOf(sec));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log2.e(TAG, "格式化英文时间错误");
            builder = new StringBuilder("88:88:88");
        }
        return builder.toString();
    }



    /**
     * 保留两位小数
     * @param num
     * @return
     */
    public static String keep2DecimalPlaces(double num){
        // Unlike numberFormat, no symbols are passed, so the default locale's separator is used,
        // which is a comma in locales such as German. 0.5 gives "0.50".
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(num);
    }


    /**
     * 保留两位小数
     */
    public static String floatKeep2DemicalPlaces(float num){
        // The float is widened to double before formatting, so 0.1f prints "0.10" even though its
        // binary value is slightly above 0.1.
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(num);
    }


    /**
     * BigDecimal.valueOf goes through Double.toString, so truncation works on the shortest decimal
     * form, not the exact binary value. DOWN truncates toward zero, so -3.14159 with n=1 gives
     * "-3.14".
     */
    public static String doubleKeepDDeimalPlacesString(double num, int n){

        // Keeps n+1 digits after the point by cutting, not rounding: 3.14159 with n=1 gives
        // "3.14", and 2.5 with n=1 gives "2.50".
        return BigDecimal.valueOf(num).setScale(n + 1, RoundingMode.DOWN).toPlainString();

    }

    /**
     * 文字加粗
     * @param s
     * @return
     */
    public static SpannableString filterBold(String s, int textSize) {

        String erulizeredString = s;
        SpannableString styled = new SpannableString(erulizeredString);
        // The ^ anchor allows at most one match, at the very start. "5.20公里" styles "5.20", while
        // "5.2公里" or "约5.20" gets no styling at all.
        Pattern p = Pattern.compile("^[0-9]+(.[0-9]{2})");
        Matcher m = p.matcher(styled);
        while (m.find()) {
            if (m.end() > m.start()) {
                styled.setSpan(new AbsoluteSizeSpan(textSize), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                styled.setSpan(new ForegroundColorSpan(Color.BLACK), m.start(),
                        m.end(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                styled.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return styled;
    }

    public static void main(String[] args) {
        // [0-9]* also matches empty text, so for "20分50秒" this prints "0 2", "2 2", "3 5", "5 5"
        // and "6 6". The + in boldTime avoids those zero-length matches.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher("20分50秒");
        while (m.find()) {
            System.out.println(m.start(0) + " " + m.end(0));
        }
    }
}

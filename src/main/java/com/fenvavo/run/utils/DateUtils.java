package com.fenvavo.run.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 按给定格式（如 "yyyy-MM-dd HH:mm"）取当前本地时间
     */
    public static String getCurDateStr(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}

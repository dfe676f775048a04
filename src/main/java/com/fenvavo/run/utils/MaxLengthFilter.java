/*
 * An InputFilter that caps the weighted length of the text: CommonUtils.getStrLength measures the
 * text already present, and each incoming char counts 2 above 0xff and 1 otherwise. The insertion
 * is cut at the first char that no longer fits.
 */
package com.fenvavo.run.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入长度，按 CommonUtils.getStrLength 计算（中文等双字节字符算2），超出部分截掉
 */
public class MaxLengthFilter implements InputFilter {

    private final int maxLength;

    public MaxLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CommonUtils utils = CommonUtils.getInstance();
        // The room left is the cap minus the current length plus the length of the range being
        // replaced: with a cap of 10, dest "abcd" and nothing replaced, 6 is left, so three chars
        // above 0xff fit.
        int left = maxLength - utils.getStrLength(dest.toString())
                + utils.getStrLength(dest.subSequence(dstart, dend).toString());
        int i = start;
        while (i < end) {
            // Chars are weighed one by one, so a surrogate pair counts as 2 + 2.
            int width = source.charAt(i) > 0xff ? 2 : 1;
            if (width > left) {
                break;
            }
            left -= width;
            i++;
        }
        if (i == end) {
            // null tells the framework to accept the source unchanged.
            return null; // 全部保留
        }
        // 不拆开代理对（表情等）
        if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
            i--;
        }
        // The kept prefix can be empty, which rejects the whole insertion.
        return source.subSequence(start, i);
    }
}

/*
 * Filters typing in an amount field so the text holds only digits and at most one point, has at
 * most two decimal places, never becomes a zero followed by a digit, and stays at or below
 * Integer.MAX_VALUE. Returning "" drops the typed characters. Returning dest.subSequence(dstart,
 * dend) puts back exactly the text being replaced, so the field stays unchanged. Accepted input is
 * returned as the replaced text followed by the typed text.
 */
package com.dalvanix.framework.common.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收银台输入框过滤,保留小数点之后两位,上限为2147483647(2^31-1)
 */
public class CashierInputFilter implements InputFilter {

    private final int POINTER_LENGTH = 2;
    private final String POINTER = ".";
    private final String ZERO = "0";
    /**
     * With matches(), every typed character must be a digit or a point.
     */
    Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

    private static final int MAX_VALUE = Integer.MAX_VALUE;

    /**
     * @param source 将要输入的字符序列
     * @param start  source中将要放置到dest中的字符起始位置
     * @param end    source中将要放置到dest中的字符结束位置
     * @param dest   当前输入框中的字符序列
     * @param dstart dest中被替换的起始位置
     * @param dend   dest中被替换的结尾位置.如果没有字符被替换,dstart和dend相等
     * @return 返回一个CharSequence 表示过滤后的结果,返回null接受原有输入源
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        String sourceString = source.toString();
        String destString = dest.toString();
        CharSequence returnValue;

        // An empty source is a deletion, and returning "" lets the deletion go ahead.
        if (TextUtils.isEmpty(sourceString)) {
            returnValue = "";
        } else {
            Matcher matcher = mPattern.matcher(source);
            if (destString.contains(POINTER)) {
                if (!matcher.matches()) {
                    return "";
                }
                // The field already holds a point, so a second point is refused.
                if (POINTER.equals(sourceString)) {
                    return "";
                }
                int index = destString.indexOf(POINTER);
                // The end of the edit is measured from the existing point; for "12.3" typing at
                // the end gives dend 4, and 4 - 2 = 2 is allowed, while for "12.34" dend 5 gives 3
                // and the typed text is refused.
                if (dend - index > POINTER_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }
            } else {
                if (!(matcher.matches())) {
                    return "";
                }
                // A point cannot start the amount.
                if (POINTER.equals(sourceString) && (TextUtils.isEmpty(destString))) {
                    return "";
                }
                // After a lone "0" only a point may follow, so "0." is allowed but "05" is not.
                if (ZERO.equals(destString) && !(POINTER.equals(sourceString))) {
                    return "";
                }
            }
            // The limit check appends the typed text to the current text; "2147483647" plus "0"
            // parses to 21474836470, which exceeds MAX_VALUE, so the typed text is refused.
            double sumText = Double.parseDouble(destString + sourceString);
            if (sumText > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            }
            // With no selection, dstart equals dend, so the result is just the typed text.
            returnValue = dest.subSequence(dstart, dend) + sourceString;
        }
        return returnValue;
    }

}

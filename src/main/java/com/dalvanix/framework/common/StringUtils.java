package com.dalvanix.framework.common;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 是否为大陆手机号：11位，以13-19开头
     */
    public static boolean isPhone(String value) {
        return value != null && PHONE.matcher(value).matches();
    }

    /**
     * 是否为邮箱地址
     */
    public static boolean isEmail(String value) {
        return value != null && EMAIL.matcher(value).matches();
    }
}

/*
 * Integer request codes, one per screen flow, numbered 1 to 10 so that each returned result can be
 * told apart by its code.
 */
package com.norberex.hd.utils;

public class RequestCodes {
    public static final int REQUEST_REGISTRATION_OR_FORGET_PASSWORD = 1;
    public static final int REQUEST_SCAN_QR_CODE = 2;
    public static final int REQUEST_SELECTE_IMAGE = 3;
    public static final int ADD_BANK_CARD = 4;
    public static final int REQUEST_INPUT_PAY_PASSWORD = 5;
    public static final int REQUEST_SET_PAY_PASSWORD = 6;
    public static final int REQUEST_CITY_CHOISE = 7;
    public static final int SELECT_ADDRESS = 8; //选择地址
    public static final int REPLY_REFUND = 9; //售后审核
    public static final int CANCEL_REFUND_REPLY = 10; //取消售后审核
}

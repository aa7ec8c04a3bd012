/*
 * Defines the string keys that tag app-wide events: user info updates, WeChat payment, push
 * messages and their clicks, address picks, QR scans, order payment, deletion and cancellation,
 * after-sale review changes and token expiry.
 */
package com.norberex.hd.common;

public class EventKeys {
    /**
     * 更新用户信息
     */
    public static final String UpdateUserInfo = "0";
    /**
     * Key for a WeChat payment result. Each key in this class is a distinct string, so a handler
     * can tell events apart by value alone.
     */
    public static final String WeChatPay = "1";
    /**
     * 友盟推送
     */
    public static final String UMNewPush = "2";
    /**
     * 友盟点击事件
     */
    public static final String UMNewPushClick = "3";

    /**
     * 选择地址
     */
    public static final String SelectAddress = "4";

    /**
     * 扫描二维码
     */
    public static final String ScanQRCode = "5";

    /**
     * 支付成功
     */
    public static final String MallPaySuccessful = "6";

    /**
     * 删除订单
     */
    public static final String DeleteOrder = "7";

    /**
     * 订单取消成功
     */
    public static final String CancelOrder = "10";
    /**
     * 取消售后审核
     */
    public static final String CancelOrderAfterSaleReply = "8";
    /**
     * 售后审核
     */
    public static final String OrderAfterSaleReply = "9";
    /**
     * token过期
     */
    public static final String Token_Time_Out = "-300";
}

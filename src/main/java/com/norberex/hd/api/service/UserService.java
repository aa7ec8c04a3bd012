/*
 * Declares the user-account HTTP endpoints as annotated methods, each returning an OkGo Request
 * for the caller to execute. @Get or @Post gives the path, and each argument travels under the
 * name in its @Param or @MD5Param annotation, so that name, not the Java parameter name, is what
 * the server sees. Every password argument (login, register, change and find password) is marked
 * @MD5Param rather than @Param. Paged lists take a pageNo, while single-item operations take a
 * string id.
 */
package com.norberex.hd.api.service;

import android.support.annotation.IntRange;

import com.lzy.okgo.request.base.Request;
import com.dalvanix.okgogo.annotation.Get;
import com.dalvanix.okgogo.annotation.Headers;
import com.dalvanix.okgogo.annotation.MD5Param;
import com.dalvanix.okgogo.annotation.Param;
import com.dalvanix.okgogo.annotation.Post;

public interface UserService {

    //根据手机号和密码登录
    @Post("user/login?deviceType=android")
    Request login(@Param("phone") String phone,
                  @MD5Param("password") String password, @Param("deviceToken") String deviceToken);

    //注销
    @Get("user/logout")
    Request logout();
    /**
     * Targets the same user/logout path as logout() but uses POST instead of GET; changing the
     * path affects both.
     */
    @Post("user/logout")
    Request loginOut();
    //修改密码
    @Post("user/updatePassword")
    Request modifyPassword(@MD5Param("oldPassword") String oldPassword, @MD5Param("newPassword") String newPassword);

    //图片验证码获取接口
    @Post("verifyCode/getImageVerifyCode")
    Request getImageVerifyCode(@Param("phone") String phone, @Param("key") String key);

    //注册验证码发送接口
    @Post("sms/sendCommonCode")
    Request sendRegistrationVerifyCode(@Param("phone") String phone, @Param("imageVerifyCode") String imageVerifyCode);

    //注册
    @Post("user/register")
    Request register(@Param("phone") String phone,
                     @MD5Param("password") String password, @Param("verifyCode") String verifyCode,
                     @Param("recomendphone") String recommendPhone);

    //获取用户基本信息
    @Post("user/userBaseInfo/get")
    Request getUserInfo();

    //用户基本信息更新
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    @Post("user/userInfo/update")
    Request modifyUserInfo(@Param("avatar") String headUrl, @Param("realName") String realName, @Param("sex") String sex);

    //忘记密码验证码发送
    @Post("sms/sendForgetPwdCode")
    Request sendForgetPasswordVerifyCode(@Param("phone") String phone, @Param("imageVerifyCode") String imageVerifyCode);


    /**
     * Manual identity check: sends name, card number, validity period and photo, unlike
     * idAndNameVerify, which sends only name and card number.
     */
    @Post("user/verifyIdcardReq")
    Request idAndNameVerifyManual(@Param("idcardName") final String idcardName,
                                  @Param("cardNo") final String cardNo,
                                  @Param("periodOfvalidity") final String periodOfvalidity,
                                  @Param("idPhoto") final String idPhoto);

    //验证身份证实名验证
    @Post("user/verifyIdcard")
    Request idAndNameVerify(@Param("idcardName") final String idcardName,
                            @Param("cardNo") final String cardNo);

    //忘记密码
    @Post("user/findPassword")
    Request modifyPasswordByFind(@Param("phone") String phone, @MD5Param("password") String password,
                                 @Param("verifyCode") String verifyCode);

    //用户消息列表
    @Get("user/message/get")
    Request getMessages(@Param("pageNo") int pageNo);

    //标记消息为已读
    @Get("user/message/update")
    Request readMessage(@Param("id") String id);

    //获取我的订单列表
    @Get("user/order/get")
    Request getOrders(@Param("searchFlag") int type, @Param("pageNo") int pageNo);

    //新增收货地址
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    @Post("user/userInfo/address/add")
    Request addAddress(@Param("name") String name,
                       @Param("province") String province,
                       @Param("city") String city,
                       @Param("zone") String zone,
                       @Param("address") String address,
                       @Param("zipCode") String zipCode,
                       @Param("phone") String phone,
                       @Param("defaultFlag") String defaultFlag);

    /**
     * Takes the same fields as addAddress plus the id of the address being replaced, so its
     * parameters must stay in step with addAddress.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    @Post("user/userInfo/address/update")
    Request updateAddress(@Param("id") String id,
                          @Param("name") String name,
                          @Param("province") String province,
                          @Param("city") String city,
                          @Param("zone") String zone,
                          @Param("address") String address,
                          @Param("zipCode") String zipCode,
                          @Param("phone") String phone,
                          @Param("defaultFlag") String defaultFlag);

    @Get("user/userInfo/address/get")
    Request getAddress();

    /**
     * Only the address id is sent; the server decides which other address stops being the default.
     */
    @Get("user/userInfo/address/updateDefault")
    Request updateDefaultAddress(@Param("id") String id);


    @Get("user/userInfo/address/delete")
    Request deleteAddress(@Param("id") String id);


    /**
     * Lives under the shop/ path rather than user/ and is keyed by order id, not by an after-sale
     * record id.
     */
    @Get("shop/refund/cancel")
    Request cancelAfterSaleReply(@Param("orderId") String orderId);

    @Get("user/recommendProfit/get")
    Request getRecommendEarnings(@Param("pageNo") int pageNo);

    @Get("user/recommendProfit/mch/get")
    Request getRecommendMch();

    @Get("user/recommendProfit/user/get")
    Request getRecommendUser();

    @Get("user/addUserCollection")
    Request addCollection(@Param("type") @IntRange(from = 1, to = 3) int type,@Param("link")String magId);

    @Get("user/deleteUserCollection")
    Request deleteCollection(@Param("id") String id);

    /**
     * Uses the same 1..3 type range as addCollection, so a type added there must be accepted here
     * as well.
     */
    @Get("user/queryUserCollection")
    Request queryCollection(@Param("type") @IntRange(from = 1, to = 3) int type, @Param("pageNo") int pageNo);

    @Get("user/wallet/withdraw/get")
    Request getWithdrawRecord(@Param("pageNo") int pageNo);

    @Get("user/wallet/feedback/get")
    Request getEarningsRecord(@Param("pageNo") int pageNo);

    @Get("user/grade")
    Request getGrade();

    /**
     * Pending reviews for mall goods; getMerchantWaitForReviewOrders below lists merchant orders
     * from a separate path.
     */
    @Get("shop/goodsComment/waitComment/get")
    Request getMallWaitForReviewOrders(@Param("pageNo") int pageNo);

    @Get("user/comment/userWaitingComments/get")
    Request getMerchantWaitForReviewOrders(@Param("pageNo") int pageNo);
}

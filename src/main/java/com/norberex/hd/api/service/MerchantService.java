/*
 * Declares merchant endpoints in the same annotated-service form: banners, hot and high-quality
 * merchant lists, category search, detail and comments, four payment routes, collection add and
 * delete, and reviews. The list calls getHotMchs, getExcellenceMerchant and getComment pass
 * pageSize explicitly. getMerchantList and getMerchantCollection take only pageNo.
 */
package com.norberex.hd.api.service;

import com.lzy.okgo.request.base.Request;
import com.dalvanix.okgogo.annotation.Get;
import com.dalvanix.okgogo.annotation.Headers;
import com.dalvanix.okgogo.annotation.MD5Param;
import com.dalvanix.okgogo.annotation.Param;
import com.dalvanix.okgogo.annotation.Post;

public interface MerchantService {
    //商家首页banner
    @Get("advert/index/list")
    Request getBanners(@Param("city") String city);
    //商家列表
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @Post("mch/hotMchs")
    Request getHotMchs(@Param("pageNo") int pageNo, @Param("pageSize") int pageSize, @Param("city") String city, @Param("longitude") String longitude, @Param("latitude") String latitude);
    //综合商家列表
    @Get("mch/highQuality")
    Request getExcellenceMerchant(@Param("pageNo") int pageNo, @Param("pageSize") int pageSize, @Param("city") String city, @Param("longitude") String longitude, @Param("latitude") String latitude);

    //商家分类列表
    @Get("mch/search")
    Request getMerchantList(@Param("pageNo") int pageNo, @Param("trade") String trade, @Param("mchCity") String mchCity, @Param("mchZone") String mchZone, @Param("keyword") String keywords, @Param("longitude") String longitude, @Param("latitude") String latitude, @Param("seqId") String seqId);
    //商家分类
    @Get("mch/trades")
    Request getCategory();
    //商家详情
    @Get("mch/get")
    Request getMerchantDetail(@Param("code") String code);

    //商家评论
    @Get("mch/comment")
    Request getComment(@Param("mchCode") String code, @Param("pageNo") int pageNo, @Param("pageSize") int pageSize);

    //支付宝支付
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @Post("pay/mch/alipay")
    Request alipay(@Param("mchCode") String code, @Param("tranAmount") String amount);

    //微信支付
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @Post("pay/mch/wxpay")
    Request wechatPay(@Param("mchCode") String code, @Param("tranAmount") String amount);

    //积分支付
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @Post("pay/mch/balance")
    Request balancePay(@Param("mchCode") String code, @Param("tranAmount") String amount, @MD5Param("password") String password);

    //推广积分支付
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @Post("pay/mch/consumeBalance")
    Request integralPay(@Param("mchCode") String code, @Param("tranAmount") String amount, @MD5Param("password") String password);

    //我的商家收藏列表
    @Get("")
    Request getMerchantCollection(@Param("pageNo") int pageNo);

    //商家收藏增加
    @Get("user/userCollection/add")
    Request addMerchantToCollect(@Param("mchCode") String mchCode);

    //商家收藏删除
    @Get("user/userCollection/delete")
    Request deleteMerchantFromCollect(@Param("id") int id);

    //使用商家评论
    @Post("user/comment/add")
    Request review(@Param("id") String id, @Param("content") String content, @Param("star") int star, @Param("image") String image);
}

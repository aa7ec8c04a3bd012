/*
 * Lists the shop endpoints in the same annotated-service form: home page banners, news and
 * recommendations, categories and search, commodity detail and specs, orders, payments, logistics
 * and refunds. Most methods return a base Request. The two searchCommodities overloads and
 * getCommodityPriceBySpec return PostRequest, and getCommodityDetail and getCommoditySpecs return
 * GetRequest, giving callers the concrete type. Paged methods take only pageNo; the RetrofitUtil
 * interceptor fills in pageSize when it is absent from the URL.
 */
package com.norberex.hd.api.service;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.dalvanix.okgogo.annotation.Get;
import com.dalvanix.okgogo.annotation.MD5Param;
import com.dalvanix.okgogo.annotation.Param;
import com.dalvanix.okgogo.annotation.Post;

public interface MallService {
    //商城首页banner
    @Get("shop/advertisement/get")
    Request getBanners(@Param("city") String city);

    //商城首页闻讯头条
    @Get("shop/news/title/get")
    Request getFlashNewsTitle();

    //商城首页限时疯抢
    @Get("shop/activity/goods/topline/get")
    Request getTimeLimitCommodity();

    //商城首页热门推荐
    @Get("shop/goods/recommend/get")
    Request getRecommendCommodity(@Param("pageNo") int pageNo);

    //商城首页闻讯
    @Get("shop/news/get")
    Request getFlashNews(@Param("pageNo") int pageNo);

    //商品分类（一级）
    @Get("shop/goodsType/get")
    Request getCommodityType();

    //商品分类（二级）
    @Get("shop/goods/subType/get")
    Request getSubTypes(@Param("typeId") String typeId);

    //商品搜索
    @Post("shop/goods/typeGoods/get")
    PostRequest searchCommodities(@Param("keyWords") String keyWords, @Param("typeId") String typeId, @Param("type") String type,
                                  @Param("minPrice") String minPrice, @Param("maxPrice") String maxPrice,
                                  @Param("sortFlag") byte sortFlag, @Param("flag") String flag, @Param("pageNo") int pageNo);

    //商品搜索（分类 搜索商品不用）
    @Post("shop/goods/search")
    PostRequest searchCommodities(@Param("keyWords") String keyWords, @Param("sortFlag") byte sortFlag, @Param("pageNo") int pageNo);

    //获取商品标签
    @Get("shop/goods/brand/get")
    Request getBrand(@Param("pageNo") int pageNo);

    //获取商品标签下的商品列表
    @Post("shop/goods/brandGoods/get")
    Request getBrandCommodity(@Param("brandId") String brandId, @Param("keyWords") String keyWords, @Param("sortFlag") byte sortFlag,
                              @Param("typeId") String typeId, @Param("type") int type, @Param("pageNo") int pageNo);

    //商品详情
    @Get("shop/goods/detail/get")
    GetRequest getCommodityDetail(@Param("id") String commodityId);

    //商品规格列表
    @Get("shop/goodsSpec/get")
    GetRequest getCommoditySpecs(@Param("id") String commodityId);

    //商品根据规格组合告知实时价格
    @Post("shop/goodsPrice/get")
    PostRequest getCommodityPriceBySpec(@Param("id") String commodityId, @Param("specIds") String specIds);

    //商品评论
    @Post("shop/goodsComment/add")
    Request review(@Param("id") String orderId, @Param("content") String content, @Param("star") int star, @Param("image") String image);

    //我的商品收藏
    @Get("")
    Request getCommodityCollection(@Param("pageNo") int pageNo);

    //我的店铺收藏
    @Get("")
    Request getStoreCollection(@Param("pageNo") int pageNo);

    //确认订单
    @Post("shop/order/add")
    Request confirmOrder(@Param("reqData") String goodsList, @Param("addrId") String addressId);

    //拼购确认订单（计算拼购）
    @Post("shop/order/group/add")
    Request confirmOrderByPriceGroup(@Param("goodsId") String commodityId, @Param("groupId") String groupId, @Param("quantity") int quantity,
                                     @Param("priceId") String priceId, @Param("addrId") String addressId);

    //取消订单
    @Get("shop/order/cancel")
    Request cancelOrder(@Param("orderId") String orderId);

    //删除订单
    @Get("shop/order/delete")
    Request deleteOrder(@Param("orderId") String orderId);

    //确认收货
    @Post("shop/order/confirm")
    Request confirmReceiptOrder(@Param("orderId") String orderId, @MD5Param("payPassword") String payPassword);

    //积分支付
    @Post("pay/shop/balancePay")
    Request balancePay(@Param("orderId") String orderId, @Param("consumeAmount") String consumeAmount, @MD5Param("password") String password, @Param("type") int payStatus);

    //支付宝支付
    @Post("pay/shop/alipay")
    Request aliPay(@Param("orderId") String orderId, @Param("consumeAmount") String consumeAmount, @Param("type") int payStatus);

    //微信支付
    @Post("pay/shop/wx")
    Request wechatPay(@Param("orderId") String orderId, @Param("consumeAmount") String consumeAmount, @Param("type") int payStatus);

    //拼购订单新增列表-无现金支付
    @Post("pay/shop/group/noCashPay")
    Request noCashPay(@Param("orderId") String orderId, @MD5Param("password") String password);

    //拼购订单新增列表-支付宝支付
    @Post("pay/shop/group/alipay")
    Request alipayGroupPriceOrder(@Param("orderId") String orderId);

    //拼购订单新增列表-微信支付
    @Post("pay/shop/group/wx")
    Request wechatPayGroupPriceOrder(@Param("orderId") String orderId);

    //查看物流
    @Get("shop/order/logistics/get")
    Request getLogistics(@Param("orderId") String orderId, @Param("logisticsNumber") String logisticsNumber, @Param("logisticsCompanyCode") String logisticsCompanyCode);

    //填写退货物流
    @Post("shop/refund/add")
    Request replyRefund(@Param("orderId") String orderId, @Param("reason") String reason, @Param("remark") String remark, @Param("logisticsCompany") String logisticsCompany, @Param("logisticsNumber") String logisticsNumber);

    //拼购价格
    @Get("shop/group/get")
    Request getPriceGroup(@Param("id") String commodityId, @Param("priceId") String priceId);

    //猜你喜欢
    @Get("shop/goods/like")
    Request geussYourLove();
}

/*
 * Sends merchant requests through MerchantService: detail, a filtered list, comments, and four
 * ways to pay a merchant. Only the detail request is cached, keyed by an MD5 hash of its URL with
 * first-cache-then-request, so its callback may run for cached data and again for the network
 * reply. Every other call executes directly and reports only through the given JsonCallBack. The
 * list request reads city and coordinates from the shared Location singleton at call time, so
 * those should be set before listing.
 */
package com.norberex.hd.mvp.model

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MerchantService
import com.norberex.hd.bean.Location
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.MerchantComment
import com.lzy.okgo.cache.CacheMode
import com.dalvanix.framework.common.MD5Util
import com.dalvanix.okgogo.OKGoClient

import java.util.HashMap

class MerchantModel {

    fun getMerchantDetail(mchCode: String, callBack: JsonCallBack<BasicResult<Merchant>>) {
        val request = OKGoClient.create(MerchantService::class.java).getMerchantDetail(mchCode)
        request.cacheKey(MD5Util.encrypt(request.url)).cacheMode(
                CacheMode.FIRST_CACHE_THEN_REQUEST).execute(callBack)
    }

    /**
     * 获得商户列表信息
     *
     * @param trade         行业分类
     * @param keyword       搜索关键字
     * @param seqId         筛选条件中的二级分类
     */
    fun getMerchantList(
            pageNo: Int, trade: String,
            keyword: String?, seqId: String?, callBack: JsonCallBack<BasicPagedListResult<Merchant>>) {
        // Keyword and seqId may be null and are passed on as is; city and coordinates come from
        // Location.get() rather than from parameters.
        val result =     OKGoClient.create(MerchantService::class.java).getMerchantList(pageNo, trade, Location.get().city, "",
                keyword,
                Location.get().locationLongitudeString,
                Location.get().locationLatitudeString,
                seqId)
        result.execute(callBack)
    }

    fun getComment(mchCode:String, pageNo: Int, pageSize: Int, callBack: JsonCallBack<BasicPagedListResult<MerchantComment>>){
        val result = OKGoClient.create(MerchantService::class.java).getComment(mchCode, pageNo, pageSize)
        result.execute(callBack)
    }

    fun balancePay(amount: String, mchCode: String, password: String, callBack: JsonCallBack<BasicResult<String>>){
        // The service takes mchCode before amount, the reverse of this method's parameter order.
        // The password is sent with a fixed suffix appended, as it is in integralPay below.
        val result = OKGoClient.create(MerchantService::class.java).balancePay(mchCode, amount, password + "YOUR_PASSWORD_SALT")
        result.execute(callBack)
    }

    fun integralPay(amount: String, mchCode: String, password: String, callBack: JsonCallBack<BasicResult<String>>){
        val result = OKGoClient.create(MerchantService::class.java).integralPay(mchCode, amount, password + "YOUR_PASSWORD_SALT")
        result.execute(callBack)
    }
    
    /**
     * The WeChat and Alipay calls send no password and deliver a string map inside the result.
     */
    fun wechatPay(amount: String, mchCode: String, callBack: JsonCallBack<BasicResult<HashMap<String, String>>>){
        val result = OKGoClient.create(MerchantService::class.java).wechatPay(mchCode, amount)
        result.execute(callBack)
    }

    fun alipay(amount: String, mchCode: String, callBack: JsonCallBack<BasicResult<HashMap<String, String>>>){
        val result = OKGoClient.create(MerchantService::class.java).alipay(mchCode, amount)
        result.execute(callBack)
    }
}

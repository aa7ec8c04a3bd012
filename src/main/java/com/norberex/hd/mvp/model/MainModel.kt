/*
 * Issues merchant-related list requests through service interfaces built by OKGoClient: banners
 * for a city, merchant categories, and paged hot and quality merchant lists around a longitude and
 * latitude. Banner and category requests are cached under an MD5 hash of their URL with
 * first-cache-then-request mode. That means their callback can run twice, once with stored data
 * and again with the network reply. The two merchant list requests skip caching and go straight to
 * the callback.
 */
package com.norberex.hd.mvp.model

import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.api.service.MerchantService
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.MerchantCategory
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.request.base.Request
import com.dalvanix.framework.common.MD5Util
import com.dalvanix.okgogo.OKGoClient

class MainModel{

    /**
     * 获取banner信息
     *
     * @param city          城市地区值
     */
    fun getBanner(city: String, callBack: JsonCallBack<BasicListResult<Banner>>) {
        val request = OKGoClient.create(CommonService::class.java).getBanners(city, 1)
        // Keying the cache on the URL hash gives each distinct city its own cached banner list.
        request.cacheKey(MD5Util.encrypt(request.url)).cacheMode(
                CacheMode.FIRST_CACHE_THEN_REQUEST).execute(callBack)
    }

    /**
     * 获得商户分类
     */
    fun getCategory(callBack: JsonCallBack<BasicListResult<MerchantCategory>>) {
        val request = OKGoClient.create(MerchantService::class.java).category
        request.cacheKey(MD5Util.encrypt(request.url)).cacheMode(
                CacheMode.FIRST_CACHE_THEN_REQUEST).execute(callBack)
    }

    fun getHotMerchant(pageNo: Int, pageSize: Int, city: String, longitude: String, latitude: String,
                       callBack: JsonCallBack<BasicListResult<Merchant>>){

        // Hot merchants come back as a plain list, while quality merchants below use a paged
        // result type, so each callback type must match its request.
        val request: Request<*,*> = OKGoClient.create(MerchantService::class.java).getHotMchs(pageNo, pageSize, city, longitude, latitude)
        request.execute(callBack)
    }

    fun getQualityMerchant(pageNo: Int, pageSize: Int, city: String, longitude: String, latitude: String,
                           callBack: JsonCallBack<BasicPagedListResult<Merchant>>){
        val request: Request<*,*> = OKGoClient.create(MerchantService::class.java).getExcellenceMerchant(pageNo, pageSize, city, longitude, latitude)
        request.execute(callBack)
    }

}

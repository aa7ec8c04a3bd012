/*
 * Sends the raw paged collection queries through UserService, with one method per collection kind.
 * Each method passes its own fixed type code and the caller's page number to queryCollection. It
 * keeps no state, and the caller's callback receives the result. The store query is typed with
 * MerchantCollection, like the merchant query.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.api.BasicPagedListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.CommodityCollection
import com.norberex.hd.bean.MerchantCollection
import com.norberex.hd.bean.StoreCollection
import com.dalvanix.okgogo.OKGoClient

class CollectionModel{
    fun loadMerchantCollection(pageNo:Int,callBack:JsonCallBack<BasicPagedListResult<MerchantCollection>>){
        OKGoClient.create(UserService::class.java)
            .queryCollection(1,pageNo)
            .execute(callBack)
    }

    fun loadCommodityCollection(pageNo:Int,callBack:JsonCallBack<BasicPagedListResult<CommodityCollection>>){
        OKGoClient.create(UserService::class.java)
            .queryCollection(2,pageNo)
            .execute(callBack)
    }

    fun loadStoreCollection(pageNo:Int,callBack:JsonCallBack<BasicPagedListResult<MerchantCollection>>){
        OKGoClient.create(UserService::class.java)
            .queryCollection(3,pageNo)
            .execute(callBack)
    }
}

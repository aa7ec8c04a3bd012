/*
 * Manages the shopping cart rows held by ShoppingCarModel, the direct-purchase path for a single
 * commodity, and a request for recommended commodities. Each method creates its own
 * ShoppingCarModel, so the presenter keeps no state between calls. addShoppingCar and buyRightNow
 * build a CommodityInShoppingCar from the same commodity and spec fields. The first saves the row
 * in the cart or updates an existing one; the second never stores it and hands it to a group-price
 * callback or straight to the order confirmation screen. The other methods pass saves, deletes and
 * loads on to the model.
 */
package com.norberex.hd.mvp.presenter

import android.app.Activity
import com.norberex.hd.activities.MallConfirmOrderActivity
import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.MallService
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.ShoppingCar
import com.norberex.hd.bean.SpecedCommodity
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.model.ShoppingCarModel
import com.lzy.okgo.model.Response
import com.dalvanix.okgogo.OKGoClient
import java.util.LinkedList

class ShoppingCarPresenter {

    fun addShoppingCar(
            commodity: Commodity,
            specInfo: SpecedCommodity?,
            buyNumber: Int) {
        // A row is found by merchant code, commodity id, spec id and spec description id. With no
        // spec chosen both spec ids become empty strings, so a commodity without a spec is looked
        // up as (mchCode, id, "", "").
        val shoppingCarModel = ShoppingCarModel()

        //商户号
        val mchCode = commodity.mchCode
        //商品Id
        val commodityId = commodity.id
        //规格Id
        val priceId: String = if (specInfo == null) "" else specInfo.id
        //规格描述Id
        val goodsSpecId: String = if (specInfo == null) "" else specInfo.goodsSpecId

        //根据商户号、商品id、规格id、规格描述数字id来获取行唯一的购物车行项目
        val shoppingCar = shoppingCarModel.getShoppingCar(
                mchCode,
                commodityId,
                priceId,
                goodsSpecId)

        // A new row is built and saved only when no matching row exists; otherwise the found row
        // and buyNumber go to updateBuyNumber, so repeated adds of the same spec reach one row
        // instead of creating another.
        if (shoppingCar == null) {
            //没有此纪录
            //创建一个新的购物车行项目
            val newShoppingCar = CommodityInShoppingCar()
            newShoppingCar.mchCode = commodity.mchCode
            newShoppingCar.mchName = commodity.mchName
            newShoppingCar.commodityId = commodity.id
            newShoppingCar.commodityName = commodity.name
            newShoppingCar.commodityLogo = commodity.coverImage
            newShoppingCar.freight = commodity.freight.toPlainString()
            newShoppingCar.priceid = specInfo?.id ?: ""
            newShoppingCar.goodsSpecId = specInfo?.goodsSpecId ?: ""
            // Without a spec the stock defaults to 1 and the price falls back to the commodity's
            // own amount; with a spec both come from the spec.
            newShoppingCar.inventory = specInfo?.inventory ?: 1//库存
            newShoppingCar.goodsSpec = specInfo?.goodsSpec ?: ""//规格描述字符串
            newShoppingCar.specids = specInfo?.specids ?: ""
            newShoppingCar.price = specInfo?.amount ?: commodity.amount//售价
            newShoppingCar.buyNumber = buyNumber//数量
            // The row is tied to whichever user User.get() returns at the moment of adding.
            newShoppingCar.userId = User.get().id//用户id
            shoppingCarModel.save(newShoppingCar)
        } else {
            //已有此纪录
            shoppingCarModel.updateBuyNumber(shoppingCar, buyNumber)
        }
    }

    /**
     * Saves the passed row as it is, so the caller must already have changed its buyNumber.
     */
    fun modifyShoppingCarNumber(commodity: CommodityInShoppingCar) {
        val shoppingCarModel = ShoppingCarModel()
        shoppingCarModel.save(commodity)
    }

    fun deleteShoppingCar(shoppingCar: List<CommodityInShoppingCar>) {
        val shoppingCarModel = ShoppingCarModel()
        shoppingCarModel.delete(shoppingCar)
    }

    fun deleteShoppingCar(commodity: CommodityInShoppingCar) {
        val shoppingCarModel = ShoppingCarModel()
        shoppingCarModel.delete(commodity)
    }

    /**
     * Builds the same row as addShoppingCar but does not store it. When groupPriceFlag is 1 the
     * row goes to loadPriceGroup, which decides what happens next; any other value opens
     * MallConfirmOrderActivity with a one-item list marked as coming from the commodity detail.
     */
    fun buyRightNow(activity: Activity,
                    commodity: Commodity,
                    specInfo: SpecedCommodity?,
                    buyNumber: Int,
                    loadPriceGroup: (CommodityInShoppingCar) -> Unit) {
        val newShoppingCar = CommodityInShoppingCar()
        newShoppingCar.mchCode = commodity.mchCode
        newShoppingCar.mchName = commodity.mchName
        newShoppingCar.commodityId = commodity.id
        newShoppingCar.commodityName = commodity.name
        newShoppingCar.commodityLogo = commodity.coverImage
        newShoppingCar.freight = commodity.freight.toPlainString()
        newShoppingCar.priceid = specInfo?.id ?: ""
        newShoppingCar.goodsSpecId = specInfo?.goodsSpecId ?: ""
        newShoppingCar.inventory = specInfo?.inventory ?: 1//库存
        newShoppingCar.goodsSpec = specInfo?.goodsSpec ?: ""//规格描述字符串
        newShoppingCar.specids = specInfo?.specids ?: ""
        newShoppingCar.price = specInfo?.amount ?: commodity.amount//售价
        newShoppingCar.buyNumber = buyNumber//数量
        newShoppingCar.userId = User.get().id//用户id

        if (commodity.groupPriceFlag == 1) {//需要查询拼团价格
            loadPriceGroup(newShoppingCar)
        } else {
            MallConfirmOrderActivity.startActivity(activity,
                    arrayListOf(newShoppingCar),
                    null,
                    MallConfirmOrderActivity.fromCommodityDetail)
        }
    }

    fun loadShoppingCar(onLoad: (List<ShoppingCar>) -> Unit) {
        val shoppingCarModel = ShoppingCarModel()
        shoppingCarModel.loadShoppingCar(onLoad)
    }

    fun saveCommodities(commodities: List<CommodityInShoppingCar>) {
        val shoppingCarModel = ShoppingCarModel()
        shoppingCarModel.save(commodities)
    }

    /**
     * 猜你喜欢
     */
    fun loadGeussYourLove(listener: (List<Commodity>) -> Unit) {
        // Both outcomes call listener once, and on error it receives an empty list, so the caller
        // sees a failure the same way as an empty result.
        OKGoClient.create(MallService::class.java)
                .geussYourLove()
                .execute(object : JsonCallBack<BasicListResult<Commodity>>() {
                    override fun onSuccess(result: BasicListResult<Commodity>) {
                        listener(result.data)
                    }

                    override fun onError(type: Int,
                                         throwable: Throwable?,
                                         response: Response<BasicListResult<Commodity>>) {
                        listener(LinkedList())
                    }

                })
    }
}

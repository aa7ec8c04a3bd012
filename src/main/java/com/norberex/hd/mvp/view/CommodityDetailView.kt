/*
 * Declares the detail-screen callbacks: spec lists tagged with a type Int, a no-argument
 * group-price flag call, a selector fed with a cart entry and its price groups, and the collect
 * state.
 */
package com.norberex.hd.mvp.view

import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.CommodityPriceGroup
import com.dalvanix.framework.mvp.IView

interface CommodityDetailView : IView {

    fun onSpecLoad(type: Int, specs: List<Commodity.GoodsSpecWrapper>)

    fun setIsGroupPriceCommodity()
    fun showPriceGroupSelector(shoppingCar: CommodityInShoppingCar, priceGroup: List<CommodityPriceGroup>)

    fun setCollect(collect: Boolean)
}

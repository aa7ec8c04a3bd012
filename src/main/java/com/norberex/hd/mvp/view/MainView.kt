/*
 * Declares main-screen callbacks for banners, categories, hot and quality merchant lists, a
 * hot-merchant error and a completion signal; only the quality list carries a refresh flag, and
 * this interface does not extend IView.
 */
package com.norberex.hd.mvp.view

import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.MerchantCategory

/**
 * Main界面接口
 */
interface MainView {

    fun setBannerData(banners: List<Banner>)

    fun setCategories(categories: List<MerchantCategory>)

    fun setHotMerchant(merchants: List<Merchant>)

    fun setQualityMerchant(refresh: Boolean, merchants: List<Merchant>)

    fun setHotMerchantError()

    fun notifyRefreshOrLoadMoreComplete()

}

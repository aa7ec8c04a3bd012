/*
 * Combines ListView of Commodity for the main list with callbacks for banners, categories, a
 * nullable flash-news list, time-limited commodities, a remaining-time String and an end signal.
 */
package com.norberex.hd.mvp.view

import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityType
import com.norberex.hd.bean.FlashNews
import com.dalvanix.framework.mvp.IView

/**
 * 商城View
 */
interface MallView : IView, ListView<Commodity> {

    fun setBanner(data: List<Banner>)

    fun setCategory(data: List<CommodityType>)

    fun setFlashNews(data: List<FlashNews>?)

    fun setTimeLimitData(data: List<Commodity>)

    fun setTimeLimitTimeRemaining(timeRemaining: String)

    fun setTimeLimitEnd()
}

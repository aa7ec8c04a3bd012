package com.norberex.hd.common

/**
 * 商品排序方式
 */
object CommoditySort {
    /**
     * Codes 1 to 6 are sent as a single byte; the arrows in the trailing comments do not match the
     * names consistently.
     */
    val sortSynthesize: Byte = 1// 综合

    val sortBySaleCountUpToDown: Byte = 2  //销量 ↑

    val sortBySaleCountDownToUp: Byte = 3//销量 ↓

    val sortByPriceUpToDown: Byte = 4//价格 ↑

    val sortByPriceDownToUp: Byte = 5//价格 ↓

    val sortByReviewUpToDown: Byte = 6//评论 ↓
}

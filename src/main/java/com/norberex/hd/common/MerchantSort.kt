package com.norberex.hd.common

/**
 * 商户查询排序方式
 */
object MerchantSort {

    /**
     * Merchant sort codes are strings, unlike the byte codes used for commodity sorting.
     */
    val sortByDefault = "1"//系统默认

    val sortByDistance = "2" //距离最近

    val sortByPopurlar = "3"//人气最高

    val sortByCreateTime = "4"//最近开店

    val sortByReiewAtMost = "5"//评论最多
}

/*
 * Model class with two commodity calls keyed by a page number, one of which also takes a search
 * key and a sort-way string.
 */
package com.norberex.hd.mvp.model

class CommodityModel{

    fun loadRecommendBestComodities(pageNo: Int) {
    }

    fun searchCommodities(pageNo: Int, searchKey: String, sortWay: String){

    }
}

/*
 * Extends ListView for FlashNews items, adding one callback that delivers a list of Banner values.
 */
package com.norberex.hd.mvp.view

import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.FlashNews

interface MallFlashNewsView : ListView<FlashNews> {

    fun setBanner(data: List<Banner>)

}

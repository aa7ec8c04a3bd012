/*
 * Extends ListView for Brand items with one extra callback that delivers a list of Banner values.
 */
package com.norberex.hd.mvp.view

import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Brand

interface BrandView : ListView<Brand>{

    fun setBanner(data: List<Banner>)
}

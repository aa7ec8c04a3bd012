/*
 * Declares two load outcomes: a Logistics value delivered, or an error callback carrying no
 * details.
 */
package com.norberex.hd.mvp.view

import com.norberex.hd.bean.Logistics
import com.dalvanix.framework.mvp.IView

interface LogisticsView : IView {

    fun setLogistics(logistics: Logistics)

    fun onLoadError()
}

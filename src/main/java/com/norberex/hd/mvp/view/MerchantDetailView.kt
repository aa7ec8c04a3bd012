/*
 * Declares one callback that passes the collect state to the implementing screen as a Boolean.
 */
package com.norberex.hd.mvp.view

import com.dalvanix.framework.mvp.IView

interface MerchantDetailView :IView {

    fun setCollect(collect: Boolean)
}

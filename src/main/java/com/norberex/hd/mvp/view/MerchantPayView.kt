/*
 * Declares two callbacks, for integral and balance payment, each handing the screen an amount as a
 * String.
 */
package com.norberex.hd.mvp.view

import com.dalvanix.framework.mvp.IView

interface MerchantPayView : IView{

    fun notifyIntegralPayInputPassword(amount: String)

    fun notifyBalancePayInputPassword(amount: String)

}

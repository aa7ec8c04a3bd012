/*
 * Declares one callback, setSupportBank, through which the implementing screen receives a list of
 * Bank values.
 */
package com.norberex.hd.mvp.view

import com.norberex.hd.bean.Bank
import com.dalvanix.framework.mvp.IView

interface BindBankCardView : IView {

    fun setSupportBank(banks: List<Bank>)

}

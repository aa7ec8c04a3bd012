/*
 * Declares one callback that hands the implementing screen a single BankCard value.
 */
package com.norberex.hd.mvp.view

import com.norberex.hd.bean.BankCard
import com.dalvanix.framework.mvp.IView

interface WithdrawView : IView {

    fun setBindBank(bank: BankCard)
}

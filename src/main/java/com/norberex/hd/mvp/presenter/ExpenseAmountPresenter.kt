/*
 * Only ends the given view's refresh; it sends no request and ignores refresh and flag.
 */
package com.norberex.hd.mvp.presenter

import com.norberex.hd.bean.ExpenseAmountRecord
import com.norberex.hd.mvp.view.ListView

class ExpenseAmountPresenter {
    fun loadExpenseAmountRecord(view:ListView<ExpenseAmountRecord>, refresh: Boolean, flag: Int) {
        view.refreshComplete()
    }

}

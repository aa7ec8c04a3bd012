/*
 * Binds withdrawal records to rows by writing the amount behind a currency sign, the completion
 * time, and a status label whose text and colour come from the record's numeric state. The divider
 * under the last row is hidden so the list has no trailing line. The layout comes from the caller
 * and the data list is set later.
 */
package com.norberex.hd.activities.fragment

import android.view.View
import android.widget.TextView
import com.norberex.hd.R
import com.norberex.hd.bean.WithdrawRecord
import com.dalvanix.framework.common.adapter.BasicRecyclerAdapter
import com.dalvanix.framework.common.adapter.RecyclerViewHolder
import com.dalvanix.framework.extension.setTextColorRes

class WithdrawRecordAdapter(layoutRes: Int) : BasicRecyclerAdapter<WithdrawRecord>(layoutRes) {

    override fun bindData(holder: RecyclerViewHolder, position: Int, data: WithdrawRecord) {
        // The amount is appended after the currency sign that text writes.
        holder.text(R.id.mWithdrawAmountTextView, "￥").append(data.withdrawAmout)
        holder.text(R.id.mWithdrawDateTextView, data.successTime)

        val mWithdrawStateTextView = holder[R.id.mWithdrawStateTextView] as TextView

        // State 3 reads as issued in the accent colour and 4 as failed in red. Every other value,
        // unknown ones included, shows as in progress in grey.
        when (data.state) {
            3 -> {
                mWithdrawStateTextView.text = "已发放"
                mWithdrawStateTextView.setTextColorRes(R.color.colorAccent)
            }

            4 -> {
                mWithdrawStateTextView.text = "发放失败"
                mWithdrawStateTextView.setTextColorRes(R.color.red)
            }

            else -> {
                mWithdrawStateTextView.text = "进行中"
                mWithdrawStateTextView.setTextColorRes(R.color.general_808080)
            }
        }

        val mDividerView = holder[R.id.mDividerView]

        // INVISIBLE keeps the divider's space, so the last row keeps the same height as the
        // others.
        if (isEndPosition(position)) {
            mDividerView.visibility = View.INVISIBLE
        } else {
            mDividerView.visibility = View.VISIBLE
        }
    }
}

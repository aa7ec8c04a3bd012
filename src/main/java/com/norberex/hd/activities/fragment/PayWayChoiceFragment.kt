/*
 * Shows a list of payment options that the caller fills through addItem, and reports which one the
 * user picks. A tap marks that row as checked in the adapter, then passes the checked item's
 * PayType to the listener set through setOnPayWayChangedListener, if there is one.
 * getCheckedPayType reads the same checked item on demand. The adapter exists from construction,
 * so items can be added before the view is created.
 */
package com.norberex.hd.activities.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.norberex.hd.R
import com.norberex.hd.activities.adapter.PayWayChoiceAdapter
import com.dalvanix.framework.context.BasicSupportFragment

class PayWayChoiceFragment : BasicSupportFragment(), AdapterView.OnItemClickListener {

    private val adapter = PayWayChoiceAdapter()
    private var mOnPayWayChangedListener: OnPayWayChangedListener? = null
    private lateinit var mListView: ListView
    private lateinit var content: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.content = inflater.inflate(R.layout.fragment_pay_way, container, false)
        this.mListView = this.content.findViewById<ListView>(R.id.mListView)
        this.mListView.adapter = this.adapter
        this.mListView.onItemClickListener = this

        return this.content
    }

    fun addItem(name: String, type: PayType, icon: Int) {
        this.adapter.add(PayWayChoiceAdapter.Item(name, type, icon))
    }

    fun setOnPayWayChangedListener(mOnPayWayChangedListener: OnPayWayChangedListener) {
        this.mOnPayWayChangedListener = mOnPayWayChangedListener
    }

    /**
     * content is only assigned in onCreateView, so calling this before the view exists throws
     * UninitializedPropertyAccessException.
     */
    fun setBackgroundResource(res: Int) {
        this.content.setBackgroundResource(res)
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, l: Long) {
        // The checked index is updated before the listener runs, so a listener that calls
        // getCheckedPayType sees the new choice.
        this.adapter.setCheckedIndex(position)

        mOnPayWayChangedListener?.apply {
            this.onPayWayChanged(this@PayWayChoiceFragment.adapter.getCheckedItem().payType)
        }
    }

    fun getCheckedPayType() : PayType {
        return this@PayWayChoiceFragment.adapter.getCheckedItem().payType
    }

    /**
     * Kinds of payment an item can carry; the chosen item's kind is passed back unchanged on
     * selection.
     */
    enum class PayType {

        Balance,
        WeChat,
        Cash,
        Alipay,
        Integral,
    }

    interface OnPayWayChangedListener {

        fun onPayWayChanged(type: PayType)
    }
}

/*
 * Lists a merchant's reviews, loaded by MerchantCommentPresenter for the code passed in the intent
 * under "MerchantCode". The first load and every refresh call loadComment with true, and load-more
 * calls it with false.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.widget.BaseAdapter

import com.norberex.hd.R
import com.norberex.hd.activities.adapter.MerchantCommentAdapter
import com.norberex.hd.bean.MerchantComment
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.presenter.MerchantCommentPresenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MerchantCommentActivity: BaseListActivity<MerchantComment>() {

	private lateinit var merchantCode: String
	private val adapter = MerchantCommentAdapter()
	private val mPresenter = MerchantCommentPresenter(this)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setTitleText(R.string.merchant_review)

		merchantCode = intent.getStringExtra("MerchantCode")

		// These two empty entries stay in the list until setData is called with refresh true,
		// which clears them.
		adapter.addAll(MerchantComment(), MerchantComment())

		loading()
		mPresenter.loadComment(true, merchantCode)
	}

	override fun getAdapter(): BaseAdapter = adapter

	override fun onRefresh() {
		mPresenter.loadComment(true, merchantCode)
	}

	override fun onLoadMore() = mPresenter.loadComment(false, merchantCode)

	/**
	 * This also ends the SmartRefreshLayout refresh state in the layout, so the pull indicator
	 * stops after each load.
	 */
	override fun completeLoading() {
		super.completeLoading()
		findViewById<SmartRefreshLayout>(R.id.mRefreshView).completeRefresh()
	}

	override fun setData(refresh: Boolean, hasMore: Boolean, data: List<MerchantComment>) {
		if(refresh) adapter.clear()
		adapter.addAll(data)
	}
}

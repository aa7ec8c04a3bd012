/*
 * Shows a refresh-only list of recommended members or merchants, with each row's name, date and
 * logo. type picks which presenter call fills the list, and the fragment passes itself as the view
 * that receives the results. Load-more is switched off, so the list only ever reloads from the
 * start.
 */
package com.norberex.hd.activities.fragment

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.bean.RecommendMerchantOrMember
import com.norberex.hd.mvp.presenter.RecommendEarningsPresenter
import com.dalvanix.framework.common.adapter.BasicRecyclerAdapter
import com.dalvanix.framework.common.adapter.RecyclerViewHolder
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.framework.extension.setPaddingTop
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class RecommendMerchantOrMemberFragment : BasicListFragment<RecommendMerchantOrMember>() {

    private val presenter = RecommendEarningsPresenter()

    override fun init() {
        recyclerView.setPaddingTop(context.dip2px(10.0f))
        // view!! throws if the fragment's view does not exist yet, so init must run after the view
        // is created.
        view!!.findViewById<SmartRefreshLayout>(R.id.mRefreshView).setEnableLoadmore(false)

        loading()
        onRefresh()
    }

    override fun onRefresh() {
        // A type of 0 loads members; any other value loads merchants.
        if (type == 0) {
            presenter.loadRecommendMember(true, this)
        } else {
            presenter.loadRecommendMerchant(true, this)
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    private val adapter = object : BasicRecyclerAdapter<RecommendMerchantOrMember>(R.layout.item_recommend_merchant_or_member, data) {

        override fun bindData(holder: RecyclerViewHolder, position: Int, data: RecommendMerchantOrMember) {
            holder.text(R.id.mNameTextView, data.name)
            holder.text(R.id.mDateTextView, data.date)
            val mLogoImageView = holder[R.id.mLogoImageView] as ImageView

            // Binding Glide to the fragment ties the request to the fragment's lifecycle, and the
            // square placeholder shows until the logo arrives.
            Glide.with(this@RecommendMerchantOrMemberFragment).load(data.logo).placeholder(R.mipmap.bg_place_holder_square).into(mLogoImageView)
        }
    }
}

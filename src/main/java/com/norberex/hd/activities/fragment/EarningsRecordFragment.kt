/*
 * Lists earnings records in one of two modes, normal or recommend, and each mode has its own
 * presenter. The current type picks which presenter serves refresh and load-more, and it also sets
 * how each row's description is built. init binds the adapter to the shared data list and starts a
 * first load from the normal presenter. setType switches the mode and reloads.
 */
package com.norberex.hd.activities.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import com.norberex.hd.R
import com.norberex.hd.bean.Earnings
import com.norberex.hd.bean.RecommendEarnings
import com.norberex.hd.mvp.presenter.EarningsPresenter
import com.norberex.hd.mvp.presenter.RecommendEarningsPresenter
import com.dalvanix.framework.common.adapter.BasicRecyclerAdapter
import com.dalvanix.framework.common.adapter.RecyclerViewHolder
import com.dalvanix.framework.extension.append

class EarningsRecordFragment:BasicListFragment<Earnings>(){

    companion object {
        /**
         * These values are passed to setType and then compared in onRefresh, onLoadMore and
         * bindData.
         */
        val TypeNormal=0

        val TypeRecommend=1

    }

    override fun init() {
        adapter.setDatas(data)
        loading()
        mEarningsPresenter.loadEarningsRecord(true)
    }

    /**
     * set type and load data
     * @param type [TypeNormal] or [TypeRecommend]
     */
    override fun setType(type: Int):BasicListFragment<Earnings>{
        // Setting the same type again returns early, so no reload is started.
        if (type==getType())return this
        super.setType(type)
        loading()

        when(getType()){
            TypeNormal->{
                mEarningsPresenter.loadEarningsRecord(true)
            }
            TypeRecommend->{
                mRecommendEarningsPresenter.loadRecommendEarnings(true,this)
            }
        }
        return this
    }

    /**
     * Refresh and load-more use the presenter of the current type.
     */
    override fun onRefresh() {
        // Any type other than TypeRecommend, including the initial -1, falls back to the normal
        // presenter.
        if (getType()==TypeRecommend) mRecommendEarningsPresenter.loadRecommendEarnings(true,this) else mEarningsPresenter.loadEarningsRecord(true)
    }

    override fun onLoadMore() {
        if (getType()==TypeRecommend) mRecommendEarningsPresenter.loadRecommendEarnings(false,this) else mEarningsPresenter.loadEarningsRecord(false)
    }

    override fun getAdapter():RecyclerView.Adapter<*> = adapter
    /**
     * This field is created once with the fragment, so getAdapter always returns the same
     * instance, which setData relies on when it notifies.
     */
    private val adapter=object :BasicRecyclerAdapter<Earnings>(R.layout.item_earnings_record){
        override fun bindData(holder: RecyclerViewHolder, position: Int, data: Earnings) {

            holder.text(R.id.mEarningsAmountTextView,"￥").append(data.amount)
            holder.text(R.id.mDateTextView,data.tranTime)

            // Normal mode uses one fixed label. Recommend mode casts each item to
            // RecommendEarnings, so in that mode the data list must hold that subtype.
            val desc=if (getType()==TypeNormal){
                "赠送金"
            }else{
                data as RecommendEarnings
                // Type "1" adds a fixed suffix to the person's name; any other value shows the
                // name alone.
                when(data.type){
                    "1"->{
                        // 交易
                        data.targetPersonName.append("消费者").toString()
                    }
                    else->{
                        // 推荐
                        data.targetPersonName
                    }
                }
            }
            holder.text(R.id.mDescTextView,desc)

            val mDividerView=holder.get(R.id.mDividerView)
            // The last row hides its divider, and INVISIBLE keeps the divider's space so all rows
            // keep the same height.
            if (isEndPosition(position)){
                mDividerView.visibility=View.INVISIBLE
            }else{
                mDividerView.visibility=View.VISIBLE
            }
        }
    }

    /**
     * The normal presenter is given the fragment as its view here, while the recommend presenter
     * receives the fragment on each call.
     */
    private val mEarningsPresenter=EarningsPresenter(this)
    private val mRecommendEarningsPresenter=RecommendEarningsPresenter()

}

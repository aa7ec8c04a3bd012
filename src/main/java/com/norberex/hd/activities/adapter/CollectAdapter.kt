/*
 * Shows saved stores or goods as swipeable rows grouped under sticky date headers. The type flag
 * picks the row layout and decides whether a price is filled, so it must match the element class
 * in the list. Row and delete clicks go to the two listeners passed in, which find the bound item
 * through the clicked view's tag. One shared swipe listener detaches the row click while a row
 * opens and re-attaches it after the row closes.
 */
package com.norberex.hd.activities.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daimajia.swipe.SwipeLayout
import com.norberex.hd.R
import com.norberex.hd.bean.Collection
import com.norberex.hd.bean.CommodityCollection
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.toBigDecimalHalfUp
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

class CollectAdapter(private val data: List<Collection>,
                     private val onItemDeleteClickListener: View.OnClickListener,
                     private val onItemClickListener: View.OnClickListener,
                     private var type: Int = CollectAdapter.TypeMerchant)
    : RecyclerView.Adapter<CollectAdapter.ItemViewHolder>(), StickyRecyclerHeadersAdapter<CollectAdapter.HeaderViewHolder> {

    /**
     * Any value other than TypeMerchant gets the commodity layout, but only TypeCommodity looks up
     * and fills the price view.
     */
    companion object {
        val TypeMerchant = 1 //门店
        val TypeCommodity = 2 //商品
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = ItemViewHolder(LayoutInflater.from(parent.context).inflate(if (type == TypeMerchant) R.layout.item_collection else R.layout.item_collection_commodity, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun getItemCount(): Int = data.size

    /**
     * Rows with equal timestamps share one sticky header: for timestamps 100, 100, 200 the list
     * shows two headers, one over rows 0 and 1 and one over row 2.
     */
    override fun getHeaderId(position: Int): Long = data[position].timestamp

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        if (position == 0) {
            holder.bindData(data[position].time)
        } else {
            if (data[position] != data[position - 1])
                holder.bindData(data[position].time)
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder = HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_collection_date_header, parent, false))


    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val mLogoImageView: ImageView = view.findViewById(R.id.mLogoImageView)
        private val mNameTextView: TextView = view.findViewById(R.id.mNameTextView)
        private val mDeleteButton: View = view.findViewById(R.id.mDeleteButton)
        private var mPriceTextView: TextView? = null

        init {
            // Only the commodity layout has this view, so the lookup is skipped for stores and the
            // field stays null.
            if (type == TypeCommodity)
                mPriceTextView = view.findViewById(R.id.mPriceTextView)
        }

        fun bindData(data: Collection) {
            Glide.with(mLogoImageView.context).load(data.image).placeholder(R.mipmap.bg_place_holder_circle).into(mLogoImageView)
            mNameTextView.text = data.name
            if (type == TypeCommodity) {
                // Smart cast: with TypeCommodity every list element must be a CommodityCollection,
                // or this throws ClassCastException.
                data as CommodityCollection
                // toPlainString keeps the rounded price out of exponent notation.
                mPriceTextView!!.text = "\uffe5".append(data.goodsPrice.toBigDecimalHalfUp(2).toPlainString())
            }
            // The tags carry the bound item so the shared listeners can tell which entry the
            // clicked view belongs to.
            mDeleteButton.tag = data
            mDeleteButton.setOnClickListener(onItemDeleteClickListener)
            itemView.tag = data
            itemView.setOnClickListener(onItemClickListener)
            // Taken off first, so a rebound row keeps the listener once.
            (itemView as SwipeLayout).removeSwipeListener(onSwipeListener)
            (itemView as SwipeLayout).addSwipeListener(onSwipeListener)
        }
    }


    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val mDateTextView: TextView = view.findViewById(R.id.mDateTextView)

        fun bindData(data: String) {
            mDateTextView.text = data
        }
    }

    /**
     * Every row shares this single instance; only the open and close callbacks do anything.
     */
    private val onSwipeListener = object : SwipeLayout.SwipeListener {
        override fun onStartOpen(layout: SwipeLayout) {
            // Removing the click listener stops a tap on an opening or open row from firing the
            // item click.
            layout.setOnClickListener(null)
        }

        override fun onOpen(layout: SwipeLayout?) {
        }

        override fun onStartClose(layout: SwipeLayout?) {
        }

        override fun onClose(layout: SwipeLayout) {
            // The item click comes back 200 ms after the row closes, through addListener.
            layout.postDelayed(object : Runnable {
                override fun run() {
                    addListener(layout)
                }
            }, 200)
        }

        override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {

        }

        override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {
        }
    }

    /**
     * Restores the row click listener that onStartOpen removed.
     */
    internal fun addListener(layout: SwipeLayout) {
        layout.setOnClickListener(onItemClickListener)
    }
}

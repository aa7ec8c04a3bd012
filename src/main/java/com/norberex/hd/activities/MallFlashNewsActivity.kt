/*
 * Shows a list of flash news items under an auto-turning banner; tapping a list row or a banner
 * page opens a merchant page, a commodity page or a browser, depending on the item's jumpWay.
 * MallFlashNewsPresenter gets this activity as its MallFlashNewsView and sends results back
 * through setBanner and setData. onCreate and onRefresh ask it for banners, and onLoadMore asks it
 * for more news. createTabView builds the banner view that setBanner later fills, so it must run
 * before any setBanner call.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.FlashNews
import com.norberex.hd.bean.Merchant
import com.norberex.hd.mvp.presenter.MallFlashNewsPresenter
import com.norberex.hd.mvp.view.MallFlashNewsView
import com.norberex.hd.utils.MyCBViewHolderCreator
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter
import com.dalvanix.framework.extension.dip2px

class MallFlashNewsActivity : BaseListActivity<FlashNews>(), MallFlashNewsView {
    /**
     * Holds the last list given to setBanner. Banner clicks look up the tapped entry by position
     * in this list, so it must hold the same entries the banner pages show.
     */
    private var banners: List<Banner>? = null

    private lateinit var banner: ConvenientBanner<Banner>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(R.string.flash_news)

        // Routing by jumpWay works like this. 1 opens merchant detail with jumpValue as the code.
        // 2 opens commodity detail with jumpValue as the id. 3 opens jumpValue in the browser,
        // titled with the news title. Any other value does nothing.
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val data = adapter.get(position)
                when (data.jumpWay) {
                    1 -> {//商家详情
                        val mch = Merchant()
                        mch.code = data.jumpValue
                        mch.detailUrl = data.detailUrl
                        MerchantDetailActivity.startActivity(this@MallFlashNewsActivity, mch)
                    }
                    2 -> {//商品详情
                        val commodity = Commodity()
                        commodity.detailUrl = data.detailUrl
                        commodity.id = data.jumpValue
                        MallCommodityDetailActivity.startActivity(this@MallFlashNewsActivity, commodity)
                    }
                    3 -> {//浏览器
                        BrowserActivity.startActivity(this@MallFlashNewsActivity,
                                data.jumpValue.toString(), data.title)
                    }
                    else -> {

                    }
                }

            }
        }

        // Only banners are requested here. News rows reach the list through setData.
        presenter.loadBanner()
    }

    /**
     * Property initializers run when the object is built, before onCreate, so adapter and
     * presenter already exist when onCreate uses them.
     */
    private val adapter = object : BasicListAdapter<FlashNews>(R.layout.item_flash_news) {
        override fun bindData(holder: AbsListViewHolder, position: Int, data: FlashNews) {
            // The square placeholder stays in the view until the cover image has loaded.
            val mNewsLogoImageView: ImageView = holder[R.id.mNewsLogoImageView] as ImageView
            Glide.with(this@MallFlashNewsActivity)
                    .load(data.coverImage)
                    .placeholder(R.mipmap.bg_place_holder_square)
                    .into(mNewsLogoImageView)
            holder.text(R.id.mNewsTitleTextView, data.title)
            holder.text(R.id.mNewsDescTextView, data.subTitle)

        }
    }

    private val presenter = MallFlashNewsPresenter(this)

    /**
     * A refresh replaces the whole list, while any other call appends the new page to the rows
     * already shown. hasMore is not read here.
     */
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<FlashNews>) {
        if (refresh) {
            adapter.clear()
        }

        adapter.addAll(data)
    }

    /**
     * Pull-to-refresh asks the presenter for the banner only. The list is cleared only when
     * setData is called with refresh true.
     */
    override fun onRefresh() {
        presenter.loadBanner()
    }

    override fun onLoadMore() {
        presenter.loadFlashNews(false)
    }

    override fun getAdapter(): BaseAdapter {
        return adapter
    }

    override fun createTabView(): View {
        // The view is built with the application context, not the activity.
        banner = ConvenientBanner<Banner>(context.applicationContext)

        // The height is fixed at 195 dp and converted to pixels for the screen density, for
        // example 585 px at a density of 3.0.
        banner.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(this, 195f))

        // Two indicator images are given: the first marks unselected pages and the second marks
        // the selected page.
        banner.setPageIndicator(intArrayOf(R.mipmap.icon_indicator_nor, R.mipmap.icon_indicator_sel))

        // This uses the same jumpWay routing as the list rows, except that the browser title comes
        // from the banner's name. It reads banners, so it relies on setBanner having stored a list
        // first.
        banner.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                val data = banners!![position]
                when (data.jumpWay) {
                    1 -> {//商家详情
                        val mch = Merchant()
                        mch.code = data.jumpValue
                        mch.detailUrl = data.detailUrl
                        MerchantDetailActivity.startActivity(this@MallFlashNewsActivity, mch)
                    }
                    2 -> {//商品详情
                        val commodity = Commodity()
                        commodity.detailUrl = data.detailUrl
                        commodity.id = data.jumpValue
                        MallCommodityDetailActivity.startActivity(this@MallFlashNewsActivity, commodity)
                    }
                    3 -> {//浏览器
                        BrowserActivity.startActivity(this@MallFlashNewsActivity,
                                data.jumpValue.toString(), data.name)
                    }
                    else -> {

                    }
                }
            }
        })


        return banner
    }

    override fun setBanner(data: List<Banner>) {
        // The list is stored before the empty check, so clicks always read the list that is
        // currently set.
        banners = data

        // An empty list hides the banner rather than leaving a blank 195 dp strip above the news.
        if (data.isEmpty()) {
            banner.visibility = View.GONE
        } else {
            banner.visibility = View.VISIBLE

            banner.setPages(MyCBViewHolderCreator(), data)
            // Stopping first means each setBanner call restarts auto-turning, here with a 5000 ms
            // interval.
            banner.stopTurning()
            banner.startTurning(5000)
        }
    }

}

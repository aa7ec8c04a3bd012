/*
 * Shows a list of brands under a header that holds a banner carousel and a horizontal strip of
 * brands. onCreate builds the header, binds both adapters and asks BrandPresenter for banners, and
 * the results come back through the BrandView callbacks setBanner and setData. On a refresh,
 * setData moves the first five brands into the header strip and the rest into the inherited data
 * list. Load-more pages only append to that inherited list. Taps on brand cells and banner pages
 * open other activities, using the Brand stored in each cell's tag or the banner's jumpWay.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Brand
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.Merchant
import com.norberex.hd.mvp.presenter.BrandPresenter
import com.norberex.hd.mvp.view.BrandView
import com.norberex.hd.utils.MyCBViewHolderCreator
import com.norberex.hd.widgets.ConvenientBanner
import com.norberex.hd.widgets.TransparentNavigationBar

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimAdapterEx
import kotlinx.android.synthetic.main.activity_base_recycler_view.*

class MallBrandsActivity : BaseRecyclerActivity<Brand>(), BrandView {
    override fun updateByThrowable(e: Throwable) {
        super.updateByThrowable(e)
    }

    // Kept so a banner click can look up its page by index; set by setBanner.
    private var banners: List<Banner>? = null
    // Backs headerAdapter; it holds at most five brands and is filled only on refresh.
    private val headerBrands = ArrayList<Brand>()
    private lateinit var mBannerView: ConvenientBanner
    private val adapter = SlimAdapterEx.create(SlimAdapterEx::class.java)
    private val headerAdapter = SlimAdapter.create()
    private val presenter = BrandPresenter()

    // Shared by both cell binders, which put the bound Brand into the container's tag before
    // attaching this listener.
    private val onItemClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            MallBrandCommodityActivity.startActivity(this@MallBrandsActivity, view.tag as Brand)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mNavigationBar.setTitleText(R.string.best_brand_shop)
        val headerView = layoutInflater.inflate(R.layout.header_brand, null)
        // The header view becomes the first row of the main list, and the adapter renders the
        // inherited data list, so setData can change that list and then just notify.
        adapter.addHeader(headerView)
                .updateData(data)
                .registerDefault<Any>(R.layout.item_brand) { data, injector ->
                    data as Brand
                    val mBrandLogoImageView = injector.findViewById<View>(R.id.mBrandLogoImageView) as ImageView
                    Glide.with(this@MallBrandsActivity)
                            .load(data.coverImage)
                            .placeholder(R.mipmap.bg_place_holder_square).into(mBrandLogoImageView)
                    val mBrandDescImageView = injector.findViewById<View>(R.id.mBrandDescImageView) as ImageView
                    Glide.with(this@MallBrandsActivity)
                            .load(data.contentImage)
                            .placeholder(R.mipmap.bg_place_holder_rectangle).into(mBrandDescImageView)
                    val mContainerView = injector.findViewById<View>(R.id.mContainerView)
                    mContainerView.tag = data
                    mContainerView.setOnClickListener(onItemClickListener)
                    injector.text(R.id.mBrandTextView, data.name)
                }
        // Binds the horizontal strip's cells in the same way as the main list, without the
        // description image.
        headerAdapter.registerDefault<Any>(R.layout.item_brand2) { data, injector ->
            data as Brand
            val mBrandLogoImageView = injector.findViewById<View>(R.id.mBrandLogoImageView) as ImageView
            Glide.with(this@MallBrandsActivity)
                    .load(data.coverImage)
                    .placeholder(R.mipmap.bg_place_holder_square).into(mBrandLogoImageView)
            injector.text(R.id.mBrandTextView, data.name)
            val mContainerView = injector.findViewById<View>(R.id.mContainerView)
            mContainerView.tag = data
            mContainerView.setOnClickListener(onItemClickListener)
        }.updateData(headerBrands)
        mBannerView=headerView.findViewById(R.id.mBannerView)
        mBannerView.setPageIndicator(intArrayOf(R.mipmap.icon_indicator_nor, R.mipmap.icon_indicator_sel))
        // The index i selects from the banners last passed to setBanner. jumpWay 1 opens a
        // merchant, 2 a commodity and 3 a browser, and any other value does nothing.
        mBannerView.setOnItemClickListener { i->
                val data=banners?.get(i)!!
                when(data.jumpWay){
                    1->{//商家
                        val  mch= Merchant()
                        // jumpValue carries the merchant code here, the commodity id in case 2 and
                        // the link text in case 3.
                        mch.code=data.jumpValue
                        mch.detailUrl=data.detailUrl
                        MerchantDetailActivity.startActivity(this@MallBrandsActivity,mch)
                    }
                    2->{//商品
                        val  commodity=Commodity()
                        commodity.detailUrl=data.detailUrl
                        commodity.id=data.jumpValue
                        MallCommodityDetailActivity.startActivity(this@MallBrandsActivity,commodity)
                    }
                    3->{//链接
                        BrowserActivity.startActivity(this@MallBrandsActivity,data.jumpValue.toString(),data.name)
                    }
                }
        }
        val mRecyclerView2 = headerView.findViewById(R.id.mRecyclerView2) as RecyclerView
        mRecyclerView2.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView2.adapter = headerAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        loading()
        presenter.loadBrandBanner(this)
    }

    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Brand>) {
        // Example: a refresh with 12 brands puts 5 in the header strip and 7 in the main list,
        // while a refresh with 4 puts all 4 in the header and leaves the main list empty. A later
        // page of 10 then grows the main list to 17.
        if (refresh) {
            this.data.clear()
            headerBrands.clear()
            if (data.size > 5) {
                headerBrands.addAll(data.subList(0, 5))
                this.data.addAll(data.subList(5, data.size))
            } else {
                headerBrands.addAll(data)
            }
        } else {
            this.data.addAll(data)
        }
        // Both adapters are notified because a refresh changes both lists.
        adapter.notifyDataSetChanged()
        headerAdapter.notifyDataSetChanged()
    }

    override fun setBanner(banners: List<Banner>) {
        this.banners = banners
        // An empty list hides the banner but leaves the previously set pages in place.
        if (banners.isEmpty()) {
            mBannerView.visibility = View.GONE
        } else {
            mBannerView.visibility = View.VISIBLE
            mBannerView.setPages(MyCBViewHolderCreator(), banners)
            // Stopping first means each new banner list restarts the 5000 ms rotation rather than
            // calling startTurning on a running banner.
            mBannerView.stopTurning()
            mBannerView.startTurning(5000)// 开始自动翻页
        }
    }

    override fun onRefresh() {
        // Makes the same banner request that onCreate makes; the next-page call below passes
        // false.
        presenter.loadBrandBanner(this)
    }

    override fun onLoadMore() {
        presenter.loadBrand(false,this)
    }

    // Hands the header-wrapping adapter, not headerAdapter, to the base class.
    override fun getAdapter(): RecyclerView.Adapter<*> =adapter

}

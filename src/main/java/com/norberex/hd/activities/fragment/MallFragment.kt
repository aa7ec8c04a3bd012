/*
 * Shows the mall home screen: a two-column grid of commodities under one header view that holds a
 * banner carousel, a paged category grid, a flash-news strip, a time-limited purchase row and
 * shortcut buttons. onCreateView inflates and wires that header but returns the separate fragment
 * layout. onActivityCreated then builds the grid, adds the header to the list adapter and asks the
 * presenter for the first load, so it relies on every header field already being set. The
 * presenter is built with this fragment as its MallView, and the overrides at the end fill the
 * header sections and the commodity list. Pull-to-refresh and load-more gestures go back to the
 * presenter.
 */
package com.norberex.hd.activities.fragment

import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.activities.BrowserActivity
import com.norberex.hd.activities.MallBrandsActivity
import com.norberex.hd.activities.MallCommoditiesActivity
import com.norberex.hd.activities.MallCommodityDetailActivity
import com.norberex.hd.activities.MallFlashNewsActivity
import com.norberex.hd.activities.MerchantDetailActivity
import com.norberex.hd.activities.MessageActivity
import com.norberex.hd.activities.SearchActivity
import com.norberex.hd.activities.adapter.TypePagerAdapter
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityType
import com.norberex.hd.bean.FlashNews
import com.norberex.hd.bean.Merchant
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.presenter.MallPresenter
import com.norberex.hd.mvp.view.MallView
import com.norberex.hd.utils.MyCBViewHolderCreator
import com.norberex.hd.widgets.ConvenientBanner
import com.norberex.hd.widgets.PagedIndicatorView
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.adapter.AbsListViewHolder
import com.dalvanix.framework.common.adapter.BasicListAdapter
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.dip2px
import com.dalvanix.framework.widget.linearlistview.LinearListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimAdapterEx
import org.jetbrains.anko.dip

class MallFragment : BaseMvpFragment(), MallView {
    private lateinit var mBannerView: ConvenientBanner
    private lateinit var mFlashNewButton: View
    private lateinit var mNewestContainer: View
    private lateinit var mHeatedDiscussionTextView: TextView
    private lateinit var mNewestTextView: TextView

    private lateinit var mCategoryViewPager: ViewPager
    private lateinit var mCategoryPagedIndicatorView: PagedIndicatorView

    private lateinit var mHeaderView: View
    /**
     * Backing list for the commodity grid, given to the adapter through updateData; setData clears
     * it on refresh and appends pages to it.
     */
    private val data = arrayListOf<Commodity>()
    private lateinit var adapter: SlimAdapterEx
    /**
     * Created during field initialisation with this fragment as its view, so it exists before any
     * lifecycle callback can call refresh or loadMore.
     */
    private val presenter = MallPresenter(this)

    private lateinit var mTopContentView: View

    /**
     * Adapter for the time-limited purchase row, kept as a field so the row's click listener can
     * look up the tapped commodity by position.
     */
    private val mTimeLimitAdapter: BasicListAdapter<Commodity> = object : BasicListAdapter<Commodity>(R.layout.item_time_limit_commodity) {
        override fun bindData(holder: AbsListViewHolder, position: Int, data: Commodity) {
            val mCommodityLogoImageView = holder.get(R.id.mCommodityLogoImageView) as ImageView
            Glide.with(this@MallFragment)
                    .load(data.coverImage)
                    .placeholder(R.mipmap.bg_place_holder_square)
                    .into(mCommodityLogoImageView)
            holder.text(R.id.mCommodityNameTextView, data.name)
            // Both prices are shown as the currency sign joined to the raw amount, with no extra
            // formatting.
            holder.text(R.id.mCommodityCurrentPriceTextView, append("￥", data.amount))
            holder.text(R.id.mCommodityOriginalPriceTextView, append("￥", data.originAmount)).apply {
                // Adding the flag strikes through the original price and keeps the view's other
                // paint flags.
                paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    private lateinit var mTimeLimitRushToPurchaseGridView: LinearListView
    private lateinit var mTimeLimitRushToPurchaseContainer: View
    private lateinit var mTimeRemainingTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The header is inflated with no parent and is not part of the returned layout; it only
        // reaches the screen once onActivityCreated adds it as the adapter's header.
        mHeaderView = inflater.inflate(R.layout.header_mall, null)

        //banner
        mBannerView = mHeaderView.findViewById(R.id.mBannerView)
        mBannerView.setPageIndicator(intArrayOf(R.mipmap.icon_indicator_nor,
                R.mipmap.icon_indicator_sel))
        // Each banner carries a jumpWay that selects the destination, and jumpValue feeds that
        // destination; any jumpWay other than 1, 2 or 3 makes the tap do nothing.
        mBannerView.setOnItemClickListener(OnItemClickListener { position ->
            val data = mBannerView.getItem(position) as Banner
            when (data.jumpWay) {
                // For jumpWay 1, jumpValue becomes the merchant code and the banner's detailUrl is
                // copied across.
                1 -> {
                    val mch = Merchant()
                    mch.code = data.jumpValue
                    mch.detailUrl = data.detailUrl
                    MerchantDetailActivity.startActivity(requireActivity(), mch)
                }
                // For jumpWay 2, the same jumpValue is used as the commodity id instead.
                2 -> {
                    val commodity = Commodity()
                    commodity.detailUrl = data.detailUrl
                    commodity.id = data.jumpValue
                    MallCommodityDetailActivity.startActivity(requireActivity(), commodity)
                }
                // For jumpWay 3, jumpValue is turned into a string and passed with the banner
                // name.
                3 -> BrowserActivity.startActivity(requireActivity(), data.jumpValue.toString(), data.name)
            }
        })

        //category
        mCategoryViewPager = mHeaderView.findViewById(R.id.mCategoryViewPager)
        // Keeps the dot indicator on the same page as the pager. The indicator field is assigned a
        // few lines below, which is fine because this listener only runs after a page change.
        mCategoryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                mCategoryPagedIndicatorView.setCurrentIndex(position)
            }
        })
        mCategoryPagedIndicatorView = mHeaderView.findViewById(R.id.mCategoryPagedIndicatorView)
        mCategoryPagedIndicatorView.setIndicator(R.mipmap.icon_indicator_nor, R.mipmap.icon_indicator_sel)
        // Anko's dip turns 3 dp into pixels, and that value is used as the margin on all four
        // sides of each indicator dot.
        val size = requireActivity().dip(3)
        mCategoryPagedIndicatorView.setIndicatorItemMargin(size, size, size, size)

        mTopContentView = mHeaderView.findViewById(R.id.mTopContentView)
        //flash news
        mHeaderView.findViewById<View>(R.id.mFlashNewButton)
                .setOnClickListener { startActivity(Intent(requireContext().applicationContext, MallFlashNewsActivity::class.java)) }
        //search
        mHeaderView.findViewById<View>(R.id.mSearchButton)
                .setOnClickListener { SearchActivity.startActivity(requireActivity(), SearchActivity.Type_Commodity_Search) }
        //flash news
        mNewestContainer = mHeaderView.findViewById(R.id.mNewestContainer)
        mHeatedDiscussionTextView = mHeaderView.findViewById(R.id.mHeatedDiscussionTextView)
        mNewestTextView = mHeaderView.findViewById(R.id.mNewestTextView)
        mFlashNewButton = mHeaderView.findViewById(R.id.mFlashNewButton)
        mFlashNewButton.setOnClickListener { v: View? -> startActivity(Intent(requireContext().applicationContext, MallFlashNewsActivity::class.java)) }
        //message
        mHeaderView.findViewById<View>(R.id.mMessageButton).setOnClickListener { startActivity(Intent(requireContext().applicationContext, MessageActivity::class.java)) }
        //time limit
        mTimeLimitRushToPurchaseGridView = mHeaderView.findViewById(R.id.mTimeLimitRushToPurchaseGridView)
        // Tapping a time-limited item opens the detail screen for the commodity at that position
        // in mTimeLimitAdapter.
        mTimeLimitRushToPurchaseGridView.onItemClickListener = object : LinearListView.OnItemClickListener {
            override fun onItemClick(parent: LinearListView, view: View, position: Int, id: Long) {
                MallCommodityDetailActivity.startActivity(requireActivity(), mTimeLimitAdapter[position])
            }
        }
        mTimeLimitRushToPurchaseContainer = mHeaderView.findViewById(R.id.mTimeLimitRushToPurchaseContainer)
        mTimeRemainingTextView = mHeaderView.findViewById(R.id.mTimeRemainingTextView)

        //new first publish
        mHeaderView.findViewById<View>(R.id.mNewFirstPublishContainer).setOnClickListener { MallCommoditiesActivity.startActivity(requireActivity(), null, MallCommoditiesActivity.flagNewFirstPublish) }
        //hot
        mHeaderView.findViewById<View>(R.id.mHotCommodityContainer).setOnClickListener { MallCommoditiesActivity.startActivity(requireActivity(), null, MallCommoditiesActivity.flagHot) }
        //brand
        mHeaderView.findViewById<View>(R.id.mBrandContainer).setOnClickListener { startActivity(Intent(requireContext().applicationContext, MallBrandsActivity::class.java)) }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mall, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        StatusBarUtil.fitView(mTopContentView)
        val mRefreshView = requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshView)
        // Load-more is on but auto load-more is off, so presenter.loadMore runs only when the user
        // triggers load-more on the refresh layout, not just by scrolling to the end.
        mRefreshView.setEnableLoadmore(true)
        mRefreshView.setEnableAutoLoadmore(false)
        mRefreshView.setOnRefreshListener { presenter.refresh() }
        mRefreshView.setOnLoadmoreListener { presenter.loadMore() }
        val gridLayoutManager = GridLayoutManager(context, 2)
        // The grid has two spans. The header and any footer span both columns, and each commodity
        // takes one.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isHeader(position) || adapter.isFooter(position)) 2 else 1
            }
        }
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Position 0 is the header and gets no offsets. Commodities start at position 1, so odd
        // positions fill the left column and even ones the right. The 12 dp outer gap goes on the
        // screen edge and 2.5 dp on the inner side. For example, position 1 gets left 12 dp and
        // right 2.5 dp, and position 2 gets left 2.5 dp and right 12 dp, so the two cells are 5 dp
        // apart in the middle. The top offset is never set.
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildLayoutPosition(view)
                if (position == 0) {
                    outRect.left = 0
                    outRect.right = 0
                    outRect.bottom = 0
                } else {
                    if (position % 2 == 0) {
                        outRect.left = requireContext().dip2px(2.5f)
                        outRect.right = requireContext().dip2px(12f)
                        outRect.bottom = requireContext().dip2px(5f)
                    } else {
                        outRect.left = requireContext().dip2px(12f)
                        outRect.right = requireContext().dip2px(2.5f)
                        outRect.bottom = requireContext().dip2px(5f)
                    }
                }
            }
        })
        mRecyclerView.layoutManager = gridLayoutManager
        // The header is added before the Commodity layout is registered, so it sits at adapter
        // position 0. The decoration above and the span lookup both depend on that.
        adapter = SlimAdapter.create(SlimAdapterEx::class.java)
        adapter.addHeader(mHeaderView).enableDiff().register<Commodity>(R.layout.item_commodity) { item, injector ->
            with(injector) {
                val mCommodityLogoImageView = findViewById<ImageView>(R.id.mCommodityLogoImageView)
                Glide.with(this@MallFragment)
                        .load(item.coverImage)
                        .placeholder(R.mipmap.bg_place_holder_square)
                        .into(mCommodityLogoImageView)
                val mCommodityTagTextView = findViewById<TextView>(R.id.mCommodityTagTextView)
                // Both branches set visibility and text, so a recycled row never keeps the tag of
                // the commodity it showed before. A null or empty tag hides the view.
                if (TextUtils.isEmpty(item.imageTag)) {
                    mCommodityTagTextView.visibility = View.GONE
                    mCommodityTagTextView.text = ""
                } else {
                    mCommodityTagTextView.visibility = View.VISIBLE
                    mCommodityTagTextView.text = item.imageTag
                }
                val mCommodityIsHotSaleTextView = findViewById<TextView>(R.id.mCommodityIsHotSaleTextView)
                // The activity tag follows the same rule as the image tag: it is hidden and
                // cleared when empty, and shown otherwise.
                if (TextUtils.isEmpty(item.actTag)) {
                    mCommodityIsHotSaleTextView.visibility = View.GONE
                    mCommodityIsHotSaleTextView.text = ""
                } else {
                    mCommodityIsHotSaleTextView.visibility = View.VISIBLE
                    mCommodityIsHotSaleTextView.text = item.actTag
                }
                text(R.id.mCommodityNameTextView, item.name)
                text(R.id.mCommodityPriceTextView, "${item.amount}元+积分")
                text(R.id.mCommoditySaleNumTextView, "${item.salenum}人已购买")
                // The whole row opens the detail screen for this commodity.
                findViewById<View>(R.id.mRootView).setOnClickListener { MallCommodityDetailActivity.startActivity(requireActivity(), item) }
            }
        }.attachTo(mRecyclerView).updateData(data)
        // The time-limited row gets its adapter only here, after onCreateView has found the view.
        mTimeLimitRushToPurchaseGridView.adapter = mTimeLimitAdapter
        // Starts the first load as soon as the grid and the header are attached.
        presenter.refresh()
    }

    override fun setBanner(banners: List<Banner>) {
        mBannerView.setPages(MyCBViewHolderCreator(), banners)
    }

    override fun checkEmptyState() {}

    override fun setCategory(categories: List<CommodityType>) {
        // A new pager adapter is built on every call, and the click handler captures this call's
        // category list.
        val adapter = TypePagerAdapter(4, 2)
        adapter.setData(categories)
        // The tapped view's tag must hold a CommodityType. The chosen type and a copy of the full
        // list, in ArrayList form as the extra requires, go to MallCommoditiesActivity as "type"
        // and "types".
        adapter.setOnItemClickLister(View.OnClickListener { v: View ->
            val intent = Intent(requireContext().applicationContext, MallCommoditiesActivity::class.java)
            val type = v.tag as CommodityType
            intent.putExtra("type", type)
            intent.putParcelableArrayListExtra("types", ArrayList(categories))
            startActivity(intent)
        })
        // On the first call the adapter and the indicator count are set at once. On later calls
        // both are swapped 500 ms later through the pager's postDelayed, so the old pages and dot
        // count stay visible until then.
        if (mCategoryViewPager.adapter == null) {
            mCategoryViewPager.adapter = adapter
            mCategoryPagedIndicatorView.setCount(adapter.count)
        } else {
            mCategoryViewPager.postDelayed({
                mCategoryViewPager.adapter = adapter
                mCategoryPagedIndicatorView.setCount(adapter.count)
            }, 500)
        }
    }

    override fun updateByThrowable(e: Throwable) {}

    /**
     * A null or empty list hides the whole flash-news button. One item shows only the first title
     * and hides the second line. Two or more show the first two titles and ignore the rest.
     */
    override fun setFlashNews(data: List<FlashNews>?) {
        when {
            data == null -> {
                mFlashNewButton.visibility = View.GONE
            }
            data.isEmpty() -> {
                mFlashNewButton.visibility = View.GONE
            }
            data.size == 1 -> {
                mFlashNewButton.visibility = View.VISIBLE
                mNewestContainer.visibility = View.GONE
                mHeatedDiscussionTextView.text = data.first().title
            }
            else -> {
                mFlashNewButton.visibility = View.VISIBLE
                mNewestContainer.visibility = View.VISIBLE
                mHeatedDiscussionTextView.text = data.first().title
                mNewestTextView.text = data[1].title
            }
        }
    }

    override fun setTimeLimitData(data: List<Commodity>) {
        // The time-limited list is fully replaced, not appended to, and the container is shown
        // only when the new list has items.
        mTimeLimitAdapter.clear()
        mTimeLimitAdapter.addAll(data)
        if (data.isEmpty()) {
            mTimeLimitRushToPurchaseContainer.visibility = View.GONE
        } else {
            mTimeLimitRushToPurchaseContainer.visibility = View.VISIBLE
        }
    }

    /**
     * The remaining-time text is shown exactly as given, with no parsing.
     */
    override fun setTimeLimitTimeRemaining(timeRemaining: String) {
        mTimeRemainingTextView.text = timeRemaining
    }

    /**
     * Hides the container but leaves the adapter's items in place, so a later non-empty
     * setTimeLimitData shows the row again.
     */
    override fun setTimeLimitEnd() {
        mTimeLimitRushToPurchaseContainer.visibility = View.GONE
    }

    /**
     * With refresh true the grid is replaced by this page; otherwise the page is appended after
     * the items already loaded. Every call then redraws the whole adapter with
     * notifyDataSetChanged.
     */
    override fun setData(refresh: Boolean, hasMore: Boolean, data: List<Commodity>) {
        if (refresh) {
            this.data.clear()
        }
        this.data.addAll(data)
        adapter.notifyDataSetChanged()
    }

    /**
     * Looks up the refresh layout again through requireView each time, so it needs the fragment's
     * view to exist when called.
     */
    override fun refreshComplete() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshView).completeRefresh()
    }
}

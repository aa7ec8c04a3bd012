/*
 * Builds the home screen: a banner and top bar, plus a pull-to-refresh merchant list whose header
 * holds a paged category grid and a sideways strip of popular merchants. MainPresenter is created
 * with this fragment as its MainView. The fragment passes refresh, load-more, sort and filter
 * actions to the presenter. The presenter answers through setBannerData, setCategories,
 * setHotMerchant, setQualityMerchant and notifyRefreshOrLoadMoreComplete. init must run before any
 * of those callbacks, because it assigns the lateinit views and adapters they all use.
 */
package com.norberex.hd.activities.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.norberex.hd.R
import com.norberex.hd.activities.BrowserActivity
import com.norberex.hd.activities.CityChoiceActivity
import com.norberex.hd.activities.MallCommodityDetailActivity
import com.norberex.hd.activities.MerchantDetailActivity
import com.norberex.hd.activities.MessageActivity
import com.norberex.hd.activities.SearchActivity
import com.norberex.hd.activities.TypedMerchantListActivity
import com.norberex.hd.activities.adapter.HotMerchantAdapter
import com.norberex.hd.activities.adapter.TypePagerAdapter
import com.norberex.hd.activities.dialog.MerchantFilterDialog
import com.norberex.hd.activities.QRCodeScanActivity
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.MerchantCategory
import com.norberex.hd.common.MerchantSort
import com.norberex.hd.extension.completeRefresh
import com.norberex.hd.mvp.presenter.MainPresenter
import com.norberex.hd.mvp.view.MainView
import com.norberex.hd.utils.MyCBViewHolderCreator
import com.norberex.hd.utils.RequestCodes
import com.norberex.hd.widgets.PagedIndicatorView
import com.norberex.hd.widgets.StarBar
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.common.adapter.BasicRecyclerAdapter
import com.dalvanix.framework.context.BasicSupportFragment
import com.dalvanix.framework.dialog.LoadDialog
import com.dalvanix.framework.extension.append
import com.dalvanix.framework.extension.dip2px

import kotlinx.android.synthetic.main.fragment_main.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimAdapterEx
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil

import org.jetbrains.anko.dip
import org.jetbrains.anko.toast

class MainFragment : BasicSupportFragment(), MainView {

    private lateinit var mainPresenter: MainPresenter
    private lateinit var headerView: View
    private lateinit var mCategoryViewPager: ViewPager
    private lateinit var mCategoryPagedIndicatorView: PagedIndicatorView
    private lateinit var mPopularMerchantGridView: RecyclerView
    private lateinit var mPopularMerchantContainer: View
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: SlimAdapterEx
    /**
     * Rows of the main merchant list; setQualityMerchant changes this list in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private val data = ArrayList<Merchant>()
    private lateinit var mLoadDialog: LoadDialog
    /**
     * Created with the fragment, so setHotMerchant and setHotMerchantError can reach it; its item
     * click looks up the merchant by adapter position.
     */
    private val hotMerchantAdapter = HotMerchantAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * init runs here because it reads the synthetic views of the inflated layout and needs the
     * attached activity for LoadDialog and dip.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * Order matters: the presenter exists before any listener can fire, the header is inflated
     * before its children are looked up, and startRefresh comes last so the presenter callbacks
     * find every field set.
     */
    private fun init() {
        mLoadDialog = LoadDialog(activity, false)
        this.mainPresenter = MainPresenter(this)
        StatusBarUtil.fitNavigationBar(mTopContentView)
        headerView = View.inflate(context, R.layout.layout_main_merchant_category, null)
        mMessageImageButton.setOnClickListener {
            startActivity(Intent(context.applicationContext, MessageActivity::class.java))
        }

        mBannerView.setPageIndicator(intArrayOf(R.mipmap.icon_indicator_nor, R.mipmap.icon_indicator_sel))
        // A banner click depends on jumpWay: 1 opens a merchant detail with jumpValue as its code,
        // 2 opens a commodity detail with jumpValue as its id, and 3 opens BrowserActivity with
        // jumpValue as a string plus the banner name.
        mBannerView.setOnItemClickListener {
            val data = mBannerView.getItem(it) as Banner
            // Any converted value other than 1, 2 or 3 matches no branch, so the click does
            // nothing.
            when (data.jumpWay.toInt()) {
                1 -> this.activity.run {
                    val mch = Merchant()
                    mch.code = data.jumpValue
                    mch.detailUrl = data.detailUrl
                    MerchantDetailActivity.startActivity(this, mch)
                }
                2 ->
                    this.activity.run {
                        val commodity = Commodity()
                        commodity.detailUrl = data.detailUrl
                        commodity.id = data.jumpValue
                        MallCommodityDetailActivity.startActivity(this, commodity)
                    }
                3 -> BrowserActivity.startActivity(this.activity, data.jumpValue.toString(), data.name)
            }
        }
        mCategoryViewPager = headerView.findViewById<ViewPager>(R.id.mCategoryViewPager)
        this.headerView.run {
            // Registered before mCategoryPagedIndicatorView is assigned; that works because
            // onPageSelected only fires after init has finished and the field is set.
            mCategoryViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    mCategoryPagedIndicatorView.setCurrentIndex(position)
                }

            })
        }
        mCategoryPagedIndicatorView = headerView.findViewById<PagedIndicatorView>(R.id.mCategoryPagedIndicatorView)
        mCategoryPagedIndicatorView.setIndicator(R.mipmap.icon_indicator_nor, R.mipmap.icon_indicator_sel)
        // Every indicator dot gets a 3 dp margin on all four sides.
        mCategoryPagedIndicatorView.setIndicatorItemMargin(this.activity.dip(3), this.activity.dip(3), this.activity.dip(3), this.activity.dip(3))
        mPopularMerchantGridView = headerView.findViewById(R.id.mPopularMerchantGridView)
        mPopularMerchantGridView.run {
            mPopularMerchantContainer = headerView.findViewById(R.id.mPopularMerchantContainer)
            // Horizontal, so popular merchants scroll sideways inside the vertical list header.
            mPopularMerchantGridView.layoutManager = LinearLayoutManager(this@MainFragment.context, OrientationHelper.HORIZONTAL, false)
            hotMerchantAdapter.setOnItemClickListener(object : BasicRecyclerAdapter.OnItemClickListener() {
                override fun onItemClick(itemView: View, position: Int) {
                    MerchantDetailActivity.startActivity(this@MainFragment.activity, hotMerchantAdapter[position])
                }

            })
            // Inside run the receiver is the RecyclerView, so this sets the strip's own adapter,
            // not the fragment's SlimAdapterEx field.
            adapter = hotMerchantAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                // Each card gets 7.5 dp of space on its right, converted to pixels for the current
                // screen density.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.right = dip2px(this@MainFragment.context, 7.5f)

                }
            })
        }
        // Its height is subtracted from the header height when deciding when the sort bar appears.
        val mTempView = headerView.findViewById<View>(R.id.mTempView)
        mLocationContainerView.setOnClickListener {
            // The chosen city comes back through onActivityResult under the same request code.
            startActivityForResult(Intent(context.applicationContext, CityChoiceActivity::class.java), RequestCodes.REQUEST_CITY_CHOISE)
        }

        mSearchView.setOnClickListener {
            SearchActivity.startActivity(activity, SearchActivity.Type_Merchant_Search)
        }
        mQRCodeImageButton.setOnClickListener {
            // Below Android 6.0 the camera permission is granted at install, so the scanner opens
            // directly; newer versions ask at runtime and show a toast on denial.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                startActivity(Intent(context.applicationContext, QRCodeScanActivity::class.java))
            else
                PermissionsUtil.requestPermission(activity, object : PermissionListener {
                    override fun permissionGranted(permissions: Array<out String>) {
                        startActivity(Intent(context.applicationContext, QRCodeScanActivity::class.java))
                    }

                    override fun permissionDenied(permissions: Array<out String>) {
                        activity.toast("你未允许拍照权限，不能拍摄照片!")
                    }
                }, Manifest.permission.CAMERA)
        }
        mMessageImageButton.setOnClickListener {
            startActivity(Intent(context.applicationContext, MessageActivity::class.java))
        }
        // Load-more is on but never triggered automatically; the user must pull up at the end of
        // the list.
        mRefreshView.setEnableLoadmore(true)
        mRefreshView.setEnableAutoLoadmore(false)
        mRefreshView.setEnableScrollContentWhenLoaded(false)
        mRefreshView.setOnRefreshListener {
            mainPresenter.startRefresh()
        }
        mRefreshView.setOnLoadmoreListener {
            mainPresenter.startLoadMore()
        }
        layoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = layoutManager
        // While the list scrolls, shows the sort bar once the header has scrolled out of view
        var scrolling = false
        val handler = Handler()
        val runnable = object : Runnable {
            override fun run() {
                // Example: header 900 px, mTempView 200 px and 20 dp at density 3 (60 px) give a
                // threshold of 640, so a scrollYDistance of 650 shows the sort bar.
                if (scrollYDistance >= (headerView.height - mTempView.height - dip2px(context, 20f))) {
                    mSortWayRadioGroup.visibility = View.VISIBLE
                } else {
                    mSortWayRadioGroup.visibility = View.GONE
                }
                // When the list goes idle, the pending run still executes once more, so the final
                // visibility matches where the list came to rest, and then the chain stops.
                if (scrolling)
                    handler.postDelayed(this, 100)
            }
        }
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        scrolling = false
                    }
                    else -> {
                        // Dragging then settling are both non-idle states; the guard stops the
                        // second one from starting a parallel chain.
                        if (!scrolling) {
                            scrolling = true
                            handler.postDelayed(runnable, 100)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

        }
        mRecyclerView.addOnScrollListener(scrollListener)

        // The header view sits at adapter position 0 above every Merchant row, which
        // scrollYDistance relies on; rows use item_merchant and are bound by updateItem.
        adapter = SlimAdapter.create(SlimAdapterEx::class.java)
        adapter.addHeader(headerView).register<Merchant>(R.layout.item_merchant, object : SlimInjector<Merchant> {
            override fun onInject(data: Merchant, injector: IViewInjector<*>) {
                updateItem(data, injector as DefaultViewInjector)
            }
        }).attachTo(mRecyclerView)
            .updateData(data)
        mTabFilterRadioButton.setOnClickListener {
            val context = this.activity
            // The dialog passes the id of the chosen view: most-reviewed and newest set the
            // matching sortType, and any other id keeps the current one but still reloads.
            MerchantFilterDialog(context, {

                when (it) {
                    R.id.mMaximumCommentView -> {
                        mainPresenter.sortType = MerchantSort.sortByReiewAtMost
                    }
                    R.id.mViewNewMerchantView -> {
                        mainPresenter.sortType = MerchantSort.sortByCreateTime
                    }
                }
                mLoadDialog.show()
                // The popular strip stays disabled until notifyRefreshOrLoadMoreComplete enables
                // it again.
                mPopularMerchantGridView.isEnabled = false
                mainPresenter.reloadMerchant()
            }, 0).show()
        }
        // Each checked change reloads. Intelligent maps to the default sort and nearby to
        // distance; the filter button also clears filterType and filterPriceArea and sets an empty
        // sortType.
        mSortWayRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            mainPresenter.sortType =
                    when (checkedId) {
                        R.id.mTabIntelligentSortRadioButton -> MerchantSort.sortByDefault
                        R.id.mTabNearbyRadioButton -> MerchantSort.sortByDistance
                        R.id.mTabFilterRadioButton -> {
                            mainPresenter.filterType = ""
                            mainPresenter.filterPriceArea = ""
                            ""
                        }

                        else -> ""
                    }
            mLoadDialog.show()
            mPopularMerchantGridView.isEnabled = false
            mainPresenter.reloadMerchant()
        }
        mainPresenter.startRefresh()
    }

    /**
     * Estimates the list's vertical scroll as first visible position times that item's height
     * minus its top, adding the header height past position 0. Example: position 3, height 200,
     * top -50, header 900 gives 600 + 50 + 900 = 1550; at position 0 with top -300 it gives 300.
     */
    val scrollYDistance: Int
        get() {
            val position = layoutManager.findFirstVisibleItemPosition()
            val firstVisibleChildView = layoutManager.findViewByPosition(position)
            val itemHeight = firstVisibleChildView.height
            return if (position == 0) {
                position * itemHeight - firstVisibleChildView.top
            } else {
                position * itemHeight - firstVisibleChildView.top + headerView.height
            }
        }

    /**
     * Binds one merchant row: Glide loads the logo with a square placeholder, five text fields are
     * filled, a tap on mContentView opens the detail screen, and the star bar shows commentScores.
     */
    private fun updateItem(data: Merchant, injector: DefaultViewInjector) {
        val image = injector.findViewById(R.id.mMerchantLogoImageView) as ImageView
        // Glide.with(this) ties the image request to this fragment's lifecycle.
        Glide.with(this)
            .load(data.pic)
            .placeholder(R.mipmap.bg_place_holder_square)
            .into(image)
        injector.text(R.id.mMerchantNameTextView, data.name)
        injector.text(R.id.mMerchantDescTextView, data.desc)
        injector.text(R.id.mMerchantDistanceTextView, data.distance)
        injector.text(R.id.mMerchantTypeTextView, data.trade)
        injector.text(R.id.mMerchantAreaTextView, data.mchZone)
        injector.clicked(R.id.mContentView, View.OnClickListener {
            onItemClick(data)
        })
        val mRatingBar: StarBar = injector.findViewById(R.id.mRatingBar) as StarBar
        mRatingBar.setStarProgress(data.commentScores)
    }

    private fun onItemClick(data: Merchant) {
        MerchantDetailActivity.startActivity(activity, data)
    }

    /**
     * Only a successful city choice acts; cancelled results and other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RequestCodes.REQUEST_CITY_CHOISE && resultCode == Activity.RESULT_OK) {
            updateCity()
            mainPresenter.startRefresh()
        }
    }

    /**
     * A null city skips truncation and clears the label. A name longer than two characters keeps
     * its first two and gets "..." appended, so a four-character name shows as two characters plus
     * "...". It also asks the presenter to refresh.
     */
    fun updateCity() {
        var city = com.norberex.hd.bean.Location.get().city
        if (city != null && city.length > 2)
            city = city.substring(0, 2).append("...").toString()
        mLocationTextView.text = city
        mainPresenter.startRefresh()
    }

    /**
     * Ends the pull-to-refresh or load-more animation, hides the loading dialog and enables the
     * strip again after a sort or filter reload.
     */
    override fun notifyRefreshOrLoadMoreComplete() {
        mRefreshView.completeRefresh()
        mLoadDialog.dismiss()
        mPopularMerchantGridView.isEnabled = true
    }

    override fun setBannerData(banners: List<Banner>) {
        // The synthetic lookup can yield null when the fragment has no view, and then the update
        // is skipped; otherwise paging stops, pages are replaced and auto-turning restarts every
        // 4000 ms.
        if (mBannerView != null) {
            mBannerView.stopTurning()
            mBannerView.setPages(MyCBViewHolderCreator(), banners)
            mBannerView.startTurning(4000)
        }
    }

    override fun setCategories(categories: List<MerchantCategory>) {
        val adapter = TypePagerAdapter(4, 2)
        adapter.setData(categories)
        // The clicked view's tag holds its MerchantCategory, which is sent as "type" with the full
        // list as "types".
        adapter.setOnItemClickLister(View.OnClickListener { view ->
            val intent = Intent(context.applicationContext, TypedMerchantListActivity::class.java)
            intent.putExtra("type", view.tag as MerchantCategory)
            intent.putParcelableArrayListExtra("types", ArrayList(categories))
            startActivity(intent)
        })
        // The first adapter is set at once; later replacements wait 500 ms, and the indicator
        // count follows each new adapter's page count.
        if (mCategoryViewPager.adapter == null) {
            mCategoryViewPager.adapter = adapter
            mCategoryPagedIndicatorView.setCount(adapter.getCount())
        } else
            mCategoryViewPager.postDelayed({
                mCategoryViewPager.adapter = adapter
                mCategoryPagedIndicatorView.setCount(adapter.getCount())
            }, 500)

    }

    /**
     * Replaces the strip's contents and hides the whole popular section when the new list is
     * empty.
     */
    override fun setHotMerchant(merchants: List<Merchant>) {
        hotMerchantAdapter.clear()
        hotMerchantAdapter.addAll(merchants)

        if (hotMerchantAdapter.isEmpty()) {
            mPopularMerchantContainer.visibility = View.GONE
        } else
            mPopularMerchantContainer.visibility = View.VISIBLE
    }

    /**
     * On error the earlier merchants stay in the adapter, so the section stays visible only if
     * something was loaded before.
     */
    override fun setHotMerchantError() {
        if (hotMerchantAdapter.isEmpty()) {
            mPopularMerchantContainer.visibility = View.GONE
        } else
            mPopularMerchantContainer.visibility = View.VISIBLE
    }

    override fun setQualityMerchant(refresh: Boolean, merchants: List<Merchant>) {
        // A refresh replaces the list, while a load-more (refresh false) appends the next page
        // after the existing rows.
        if (refresh)
            data.clear()
        data.addAll(merchants)
        adapter.notifyDataSetChanged()
    }

}

/*
 * Drives the mall side of the app under Robolectric: the mall tab of MainActivity with its sale
 * countdown, brands, commodity lists with sorting and filtering, search with history, the
 * commodity detail with collecting, sharing and the spec dialog, buying at a price group, and
 * flash news. mall() builds a main screen and moves to the mall tab, and each test starts from it.
 * Each tap's result is followed through the screen it starts, which is read with Ui.nextStarted or
 * built with Ui.open. The extension helpers scroll rows into view before reading them and wait on
 * exact list sizes. firstSpecs() picks the first value of both spec groups and confirms once the
 * price has come.
 */
package com.norberex.hd

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.graphics.Paint
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioButton
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.dalvanix.framework.widget.BottomNavigationView
import com.dalvanix.framework.widget.linearlistview.LinearListView
import com.lzy.okgo.OkGo
import com.norberex.hd.activities.LoginActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.MallBrandCommodityActivity
import com.norberex.hd.activities.MallBrandsActivity
import com.norberex.hd.activities.MallCommoditiesActivity
import com.norberex.hd.activities.MallCommodityDetailActivity
import com.norberex.hd.activities.MallCommoditySearchResultActivity
import com.norberex.hd.activities.MallConfirmOrderActivity
import com.norberex.hd.activities.MallFlashNewsActivity
import com.norberex.hd.activities.MallShoppingCarActivity
import com.norberex.hd.activities.MerchantDetailActivity
import com.norberex.hd.activities.SearchActivity
import com.norberex.hd.activities.dialog.CommodityFilterDialog
import com.norberex.hd.activities.dialog.CommodityPriceSelectDialog
import com.norberex.hd.activities.dialog.CommoditySpecDialog
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.Commodity
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.model.UserModel
import com.norberex.hd.widgets.ConditionLayout
import com.norberex.hd.widgets.SortTab
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.socialize.ShareAction
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MallTest : StandInTest() {
    /**
     * Advances only the main looper by ms of virtual time; used for countdown ticks and to show
     * that a second pull adds nothing.
     */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The main screen with its mall tab chosen, once the tab's five answers have arrived. */
    private fun mall(): MainActivity {
        // Built directly, without the splash. Nobody is logged in unless the test did so first.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Ui.click(main.findViewById<BottomNavigationView>(R.id.mBottomNavigationView).getChildAt(1))
        // More than one item means the recommended goods have arrived behind the list's first
        // item, and the category pager has its adapter.
        Ui.waitFor("mall tab") { main.recycler().adapter!!.itemCount > 1 && main.findViewById<ViewPager>(R.id.mCategoryViewPager).adapter != null }
        return main
    }

    private fun Activity.recycler() = findViewById<RecyclerView>(R.id.mRecyclerView)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The texts of every TextView in the subtree, depth first. An EditText is a TextView too, so
     * its text counts.
     */
    private fun View.texts(): List<String> =
            if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull((this as? TextView)?.text?.toString())

    /** The row at an adapter position, scrolled into view. */
    private fun RecyclerView.row(position: Int): View {
        // The holder appears only once the list has laid out the row after the scroll, so the test
        // polls for it.
        scrollToPosition(position)
        Ui.waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Every row from `from` on is scrolled into view in turn, so off-screen rows are named too;
     * each must have a name view.
     */
    private fun RecyclerView.names(from: Int = 0) =
            (from until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.mCommodityNameTextView).text.toString() }

    /**
     * The commodity parcel of the next detail screen started; !! fails the test when it is
     * missing.
     */
    private fun commodityOf() = Ui.nextStarted(MallCommodityDetailActivity::class.java).getParcelableExtra<Commodity>("commodity")!!

    /**
     * Waits for an exact item count and returns the activity, so it can chain after Ui.open.
     */
    private fun <T : Activity> T.listLoaded(count: Int): T = apply { Ui.waitFor("$count rows") { recycler().adapter!!.itemCount == count } }

    /** A tap on a radio button (it has no click listener of its own). */
    private fun tap(button: View) {
        (button as RadioButton).performClick()
        // performClick checks the button; Ui.idle then runs what that change posted.
        Ui.idle()
    }

    /**
     * The newest shown dialog of type T; last() throws when none has been shown.
     */
    private inline fun <reified T> dialog() = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()

    /** The first value of each of the shown spec dialog's two groups, then sure once their price is in. */
    private fun firstSpecs() {
        val spec = dialog<CommoditySpecDialog>()
        val groups = spec.findViewById<android.widget.ListView>(R.id.mListView)
        // Both groups are rows of this list, so tapping before they are laid out would find no
        // child.
        Ui.waitFor("spec groups") { groups.childCount == 2 }
        // Child 0 of each group's FlowRadioGroup is that group's first value.
        for (group in 0..1) tap(groups.getChildAt(group).findViewById<ViewGroup>(R.id.mFlowRadioGroup).getChildAt(0))
        Ui.waitFor("spec price") { spec.findViewById<TextView>(R.id.mCommoditySaleNumberTextView).text.endsWith("件") }
        Ui.click(spec.findViewById(R.id.mSureButton))
    }

    @Test
    fun mallTab() {
        val main = mall()
        val banner = main.findViewById<ViewGroup>(R.id.mBannerView).getChildAt(0) as ViewPager
        // 21 items are the list's first item plus 20 recommended goods. The news line shows issue
        // 2, while the discussion line below shows issue 1.
        Ui.waitFor("banners, news, sale, recommended") { banner.adapter?.count == 3 && main.text(R.id.mNewestTextView) == "商城快讯第2期：品牌上新"
                && main.findViewById<LinearListView>(R.id.mTimeLimitRushToPurchaseGridView).childCount == 4 && main.recycler().adapter!!.itemCount == 21 }
        assertEquals("商城快讯第1期：品牌上新", main.text(R.id.mHeatedDiscussionTextView))
        val original = main.findViewById<LinearListView>(R.id.mTimeLimitRushToPurchaseGridView).getChildAt(0)
                .findViewById<TextView>(R.id.mCommodityOriginalPriceTextView).paint.flags
        // Masking to the two bits checks that the original price is struck through and
        // anti-aliased, whatever other flags it has.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG, original and (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG))
        val countdown = main.text(R.id.mTimeRemainingTextView)
        // Less than a day remains. One second of looper time later the text must differ, so it
        // ticks at least once a second.
        assertTrue(countdown, countdown.startsWith("距结束：0天"))
        pass(1000)
        assertTrue(main.text(R.id.mTimeRemainingTextView) != countdown)

        // the recommended goods page on; pulling again at the end adds nothing
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.mRefreshView)
        refresh.autoLoadmore()
        // The next page adds nine goods: 21 + 9 = 30.
        main.listLoaded(30)
        // The first load must finish before the second pull, so that the second pull meets the end
        // of the list rather than a load in progress.
        Ui.waitFor("load finished") { !refresh.isLoading }
        refresh.autoLoadmore()
        pass(500)
        main.listLoaded(30)

        // each part opens its screen
        Ui.click(banner.getChildAt(0))
        // The first banner leads to commodity 105.
        assertEquals("105", commodityOf().id)
        val types = main.findViewById<ViewPager>(R.id.mCategoryViewPager).getChildAt(0) as GridView
        // The first category page holds four types, and the second of them is 服饰.
        assertEquals(4, types.childCount)
        Ui.click(types.getChildAt(1))
        assertEquals("服饰", Ui.nextStarted(MallCommoditiesActivity::class.java).getParcelableExtra<com.norberex.hd.bean.CommodityType>("type")!!.name)
        Ui.click(main.findViewById<LinearListView>(R.id.mTimeLimitRushToPurchaseGridView).getChildAt(0))
        assertEquals("101", commodityOf().id)
        // Behind the first item, row n holds commodity 10n: row 3 is 103, and row 1 is 101 in the
        // detail test.
        Ui.click(main.recycler().row(3).findViewById(R.id.mRootView))
        assertEquals("103", commodityOf().id)
        // The header views are looked up by id only once the list is back at the top and they are
        // laid out again.
        main.recycler().scrollToPosition(0)
        Ui.waitFor("header") { main.findViewById<View>(R.id.mFlashNewButton) != null }
        Ui.click(main.findViewById(R.id.mFlashNewButton))
        Ui.nextStarted(MallFlashNewsActivity::class.java)
        Ui.click(main.findViewById(R.id.mBrandContainer))
        Ui.nextStarted(MallBrandsActivity::class.java)
        Ui.click(main.findViewById(R.id.mHotCommodityContainer))
        // The hot goods entry opens the commodity list with the flagHot flag.
        assertEquals(MallCommoditiesActivity.flagHot, Ui.nextStarted(MallCommoditiesActivity::class.java).getStringExtra("flag"))
        Ui.click(main.findViewById(R.id.mSearchButton))
        assertEquals(SearchActivity.Type_Commodity_Search, Ui.nextStarted(SearchActivity::class.java).getIntExtra("Type", 0))
    }

    @Test
    fun saleCountdownEnds() {
        val main = mall()
        val sale = main.findViewById<View>(R.id.mTimeLimitRushToPurchaseContainer)
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.mRefreshView)
        Ui.waitFor("sale shown") { sale.visibility == View.VISIBLE }
        // the back office ends the sale: a refresh hides it
        ApiStub.stub("sale", "endsIn" to -1000)
        refresh.autoRefresh()
        // The refresh must finish before the sale's visibility is read.
        Ui.waitFor("refreshed") { !refresh.isRefreshing }
        assertEquals(View.GONE, sale.visibility)
        // a sale ending in 2.5 s counts down, then hides at its end
        ApiStub.stub("sale", "endsIn" to 2500)
        refresh.autoRefresh()
        Ui.waitFor("sale shown") { sale.visibility == View.VISIBLE }
        // 2.5 s left reads as 0 days, 0 hours, 0 minutes.
        assertTrue(main.text(R.id.mTimeRemainingTextView).startsWith("距结束：0天0时0分"))
        // 3.5 s of looper time runs the countdown one second past its end.
        pass(3500)
        assertEquals(View.GONE, sale.visibility)
    }

    @Test
    fun brands() {
        val main = mall()
        // with no network the empty list shows the error state
        Ui.click(main.findViewById(R.id.mBrandContainer))
        Ui.offline {
            val offline = Ui.open(MallBrandsActivity::class.java)
            Ui.waitFor("error state") { offline.findViewById<ConditionLayout>(R.id.mConditionLayout).condition == ConditionLayout.Condition.BadNetwork }
        }
        // A second tap, outside the offline block, gives a screen that loads normally.
        Ui.click(main.findViewById(R.id.mBrandContainer))
        // 16 brands, five header brands and two banner pages; the next page adds two, so 16 + 2 =
        // 18.
        val brands = Ui.open(MallBrandsActivity::class.java).listLoaded(16)
        val header = brands.findViewById<RecyclerView>(R.id.mRecyclerView2)
        assertEquals(5, header.adapter!!.itemCount)
        assertEquals(2, (brands.findViewById<ViewGroup>(R.id.mBannerView).getChildAt(0) as ViewPager).adapter!!.count)
        val refresh = brands.findViewById<SmartRefreshLayout>(R.id.mRefreshView)
        refresh.autoLoadmore()
        brands.listLoaded(18)
        Ui.waitFor("load finished") { !refresh.isLoading }

        // The first header brand opens its commodity screen, with six goods of 晨曦优选.
        Ui.click(header.row(0).findViewById(R.id.mContainerView))
        val brand = Ui.open(MallBrandCommodityActivity::class.java).listLoaded(6)
        assertEquals("晨曦优选", brand.text(R.id.mBrandNameTextView))
        // The first tap on the price tab puts the dearest first.
        Ui.click(brand.findViewById(R.id.mSortByPriceCountTab))
        Ui.waitFor("dearest first") { brand.recycler().names().first() == "头戴耳机" }
        // Even with spaces around the keyword, one match is left.
        Ui.type(brand.findViewById(R.id.mSearchEditText), " 耳机 ")
        Ui.click(brand.findViewById(R.id.mSearchButton))
        Ui.quiet() // the search sends its request twice; both answers are in before the next search
        assertEquals(1, brand.recycler().adapter!!.itemCount)
        // a keyword no commodity of the brand has shows the empty view
        Ui.type(brand.findViewById(R.id.mSearchEditText), "无此商品")
        Ui.click(brand.findViewById(R.id.mSearchButton))
        Ui.waitFor("empty") { brand.findViewById<ConditionLayout>(R.id.mConditionLayout).condition == ConditionLayout.Condition.Empty }
    }

    @Test
    fun commodityList() {
        val main = mall()
        Ui.click((main.findViewById<ViewPager>(R.id.mCategoryViewPager).getChildAt(0) as GridView).getChildAt(0))
        // Category 0 is 数码, shown in the navigation bar, with eight goods.
        val list = Ui.open(MallCommoditiesActivity::class.java).listLoaded(8)
        assertTrue("数码" in list.findViewById<View>(R.id.mNavigationBar).texts())
        // The first tap on the sales tab puts the most sold first, and the second tap reverses
        // that. The price tab's first tap sets stateUpToDown, dearest first.
        Ui.click(list.findViewById(R.id.mSortBySaleCountTab))
        Ui.waitFor("most sold first") { list.recycler().names().first() == "优选手机X1" }
        Ui.click(list.findViewById(R.id.mSortBySaleCountTab))
        Ui.waitFor("least sold first") { list.recycler().names().first() == "优选手机Pro" }
        Ui.click(list.findViewById(R.id.mSortByPriceCountTab))
        assertEquals(SortTab.stateUpToDown, list.findViewById<SortTab>(R.id.mSortByPriceCountTab).state)
        Ui.waitFor("dearest first") { list.recycler().names().first() == "降噪耳机" }

        Ui.click(list.findViewById(R.id.mFilterTextView))
        val filter = dialog<CommodityFilterDialog>()
        val typeGroup = filter.findViewById<ViewGroup>(R.id.mConditionFilterView)
        // The sub-types arrive by request. 全部 heads them, then 手机 and 耳机; the last of these is
        // picked.
        Ui.waitFor("sub-types") { typeGroup.childCount == 3 }
        assertEquals(listOf("全部", "手机", "耳机"), (0 until 3).map { (typeGroup.getChildAt(it) as RadioButton).text.toString() })
        tap(typeGroup.getChildAt(2))
        // a maximum below the minimum is refused and the panel stays
        Ui.type(filter.findViewById<EditText>(R.id.mMinPriceEditText), "3000")
        Ui.type(filter.findViewById<EditText>(R.id.mMaxPriceEditText), "100")
        Ui.click(filter.findViewById(R.id.mConfirmFilterButton))
        assertEquals("最高价不能低于最低价!", Ui.lastToast())
        assertTrue(filter.isShowing)
        // the back key does not close the panel either
        filter.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        filter.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(filter.isShowing)
        // With 500 to 2000 and 耳机, two goods remain, in the order shown.
        Ui.type(filter.findViewById<EditText>(R.id.mMinPriceEditText), "500")
        Ui.type(filter.findViewById<EditText>(R.id.mMaxPriceEditText), "2000")
        Ui.click(filter.findViewById(R.id.mConfirmFilterButton))
        Ui.waitFor("filtered") { list.recycler().adapter!!.itemCount == 2 }
        assertEquals(listOf("蓝牙耳机", "头戴耳机"), list.recycler().names())
    }

    @Test
    fun commoditySearch() {
        Ui.click(mall().findViewById(R.id.mSearchButton))
        var search = Ui.open(SearchActivity::class.java)
        // An empty keyword is refused with a toast.
        Ui.click(search.findViewById(R.id.mSearchButton))
        assertEquals("请输入搜索内容!", Ui.lastToast())
        Ui.type(search.findViewById(R.id.mSearchEditText), "耳机")
        Ui.click(search.findViewById(R.id.mSearchButton))
        // Four results for 耳机 in the default order; the price button then reorders them dearest
        // first.
        val results = Ui.open(MallCommoditySearchResultActivity::class.java).listLoaded(4)
        assertEquals(listOf("降噪耳机", "运动耳机", "头戴耳机", "蓝牙耳机"), results.recycler().names())
        tap(results.findViewById(R.id.mSortByPriceRadioButton))
        Ui.waitFor("dearest first") { results.recycler().names() == listOf("降噪耳机", "蓝牙耳机", "头戴耳机", "运动耳机") }
        results.finish()

        // the history offers the word again, and can be cleared
        SearchActivity.startActivity(search, SearchActivity.Type_Commodity_Search)
        search = Ui.open(SearchActivity::class.java)
        val tags = search.findViewById<ViewGroup>(R.id.mRadioGroup)
        // The first history tag is the keyword searched before, and a tap on it starts a result
        // screen for it.
        assertEquals("耳机", (tags.getChildAt(0) as TextView).text.toString())
        Ui.click(tags.getChildAt(0))
        assertEquals("耳机", Ui.nextStarted(MallCommoditySearchResultActivity::class.java).getStringExtra("searchKey"))
        // Clearing asks first. The positive button confirms, and the reopened screen hides the
        // history container.
        Ui.click(search.findViewById(R.id.mClearHistorySearchButton))
        Ui.click(Ui.dialogButton(DialogInterface.BUTTON_POSITIVE))
        SearchActivity.startActivity(search, SearchActivity.Type_Commodity_Search)
        search = Ui.open(SearchActivity::class.java)
        assertEquals(View.GONE, search.findViewById<View>(R.id.mSearchContainer).visibility)
        // a word no commodity has shows the empty view
        Ui.type(search.findViewById(R.id.mSearchEditText), "无此商品")
        Ui.click(search.findViewById(R.id.mSearchButton))
        val nothing = Ui.open(MallCommoditySearchResultActivity::class.java)
        Ui.waitFor("empty") { nothing.findViewById<ConditionLayout>(R.id.mConditionLayout).condition == ConditionLayout.Condition.Empty }
    }

    @Test
    fun commodityDetail() {
        Ui.login()
        val main = mall()
        Ui.click(main.recycler().row(1).findViewById(R.id.mRootView))
        val detail = Ui.open(MallCommodityDetailActivity::class.java)
        // The WebView sits two levels down inside the container.
        val web = detail.findViewById<ViewGroup>(R.id.mWebViewContainer).let { ((it.getChildAt(0) as ViewGroup).getChildAt(0)) as WebView }
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/pages/commodity/101"))
        // The page is read over HTTP from the test thread. It must name commodity 101 and call
        // hd.selectSpec(), the bridge method the buy test calls.
        assertTrue(URL(shadowOf(web).lastLoadedUrl).readText().let { "优选手机X1" in it && "hd.selectSpec()" in it })

        // collect, then uncollect
        val collections = { (ApiStub.state("collections", "phone" to "13800000001") as JSONArray).size }
        Ui.click(detail.findViewById(R.id.mCollectImageView))
        // The second tap waits until the button is enabled again, as well as for the count to
        // reach 1.
        Ui.waitFor("collected") { collections() == 1 && detail.findViewById<View>(R.id.mCollectImageView).isEnabled }
        Ui.click(detail.findViewById(R.id.mCollectImageView))
        Ui.waitFor("uncollected") { collections() == 0 }

        Ui.click(detail.findViewById(R.id.mShareImageView))
        // The last share action links to the same commodity page.
        assertTrue(ShareAction.last.media.url.endsWith("/pages/commodity/101"))

        // add to the car: a spec must be chosen first; a sold-out one is refused
        Ui.click(detail.findViewById(R.id.mAddToShoppingCarButton))
        Ui.waitFor("spec dialog") { ShadowDialog.getShownDialogs().any { it is CommoditySpecDialog && it.isShowing } }
        val spec = dialog<CommoditySpecDialog>()
        Ui.click(spec.findViewById(R.id.mSureButton))
        assertEquals("请选择规格!", Ui.lastToast())
        val groups = spec.findViewById<android.widget.ListView>(R.id.mListView)
        Ui.waitFor("spec groups") { groups.childCount == 2 }
        fun pick(group: Int, value: Int) = tap(groups.getChildAt(group).findViewById<ViewGroup>(R.id.mFlowRadioGroup).getChildAt(value))
        // The second value of both groups is sold out at ￥599.00. Switching the second group to
        // its first value gives ￥299.00, in stock.
        pick(0, 1)
        pick(1, 1)
        Ui.waitFor("sold-out price") { spec.findViewById<TextView>(R.id.mCommodityPriceTextView).text.toString() == "￥599.00" }
        Ui.click(spec.findViewById(R.id.mSureButton))
        assertEquals("该商品暂时无货，不能购买!", Ui.lastToast())
        pick(1, 0)
        Ui.waitFor("price") { spec.findViewById<TextView>(R.id.mCommodityPriceTextView).text.toString() == "￥299.00" }
        // One step up from one gives a buy number of 2.
        Ui.click(spec.findViewById(R.id.mIncreaseImageButton))
        Ui.click(spec.findViewById(R.id.mSureButton))
        // single() also checks that the car holds exactly one row.
        val car = Application.instance.baseDatabase.query(CommodityInShoppingCar::class.java).single()
        assertEquals(listOf("101", "冰川蓝 128G", "299.00", 2), listOf(car.commodityId, car.goodsSpec, car.price, car.buyNumber))
        // again: the dialog comes back with nothing picked, the same values are picked anew, and a
        // cleared number counts as one
        Ui.click(detail.findViewById(R.id.mAddToShoppingCarButton))
        Ui.waitFor("spec dialog again, nothing picked") {
            spec.isShowing && (groups.getChildAt(0).findViewById<ViewGroup>(R.id.mFlowRadioGroup).getChildAt(1) as RadioButton).isChecked.not()
        }
        pick(0, 1)
        pick(1, 0)
        Ui.waitFor("price") { spec.findViewById<TextView>(R.id.mCommoditySaleNumberTextView).text.endsWith("件") }
        // The cleared number counts as one and merges with the row already there: 2 + 1 = 3 in
        // that single row.
        Ui.type(spec.findViewById(R.id.mEditView), "")
        Ui.click(spec.findViewById(R.id.mSureButton))
        assertEquals(3, Application.instance.baseDatabase.query(CommodityInShoppingCar::class.java).single().buyNumber)

        // the car shows it, with guess-your-love below
        Ui.click(detail.findViewById(R.id.mShoppingCarButton))
        val carScreen = Ui.open(MallShoppingCarActivity::class.java)
        val guess = carScreen.findViewById<GridView>(R.id.mCommodityGridView)
        // Six guess-your-love goods, and a car row that shows the chosen spec.
        Ui.waitFor("guess-your-love") { guess.adapter.count == 6 }
        Ui.waitFor("car row") { "冰川蓝 128G" in carScreen.findViewById<View>(R.id.mListView).texts() }
    }

    @Test
    fun specsChosenBeforeTheDetailArrivesStillAdd() {
        Ui.login()
        val main = mall()
        // the detail's answer is held back until the spec dialog is open (a tap before the page has loaded)
        val gate = CountDownLatch(1)
        // Kept so that finally can put the original client back for the tests that follow.
        val client = OkGo.getInstance().okHttpClient
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor { chain ->
            if (chain.request().url().encodedPath().endsWith("goods/detail/get")) gate.await()
            chain.proceed(chain.request())
        }.build())
        try {
            Ui.click(main.recycler().row(4).findViewById(R.id.mRootView))
            val detail = Ui.open(MallCommodityDetailActivity::class.java)
            // The commodity the detail screen starts with, handed over from the list row.
            val listed = detail.presenter.getCommodity()
            Ui.click(detail.findViewById(R.id.mAddToShoppingCarButton))
            Ui.waitFor("spec dialog") { ShadowDialog.getShownDialogs().any { it is CommoditySpecDialog && it.isShowing } }
            gate.countDown()
            // !== checks identity: a different object means the detail answer has replaced the
            // commodity from the list.
            Ui.waitFor("detail") { detail.presenter.getCommodity() !== listed }
            firstSpecs()
            // The car holds only row 4's commodity, 老人手机.
            assertEquals(listOf("老人手机"), Application.instance.baseDatabase.query(CommodityInShoppingCar::class.java).map { it.commodityName })
        } finally {
            OkGo.getInstance().setOkHttpClient(client)
        }
    }

    @Test
    fun addingWithoutLoginOpensLogin() {
        Ui.click(mall().recycler().row(1).findViewById(R.id.mRootView))
        val detail = Ui.open(MallCommodityDetailActivity::class.java)
        Ui.click(detail.findViewById(R.id.mAddToShoppingCarButton))
        // Without a login, the add button asks first, and the positive button starts
        // LoginActivity.
        Ui.click(Ui.dialogButton(DialogInterface.BUTTON_POSITIVE))
        Ui.nextStarted(LoginActivity::class.java)
    }

    @Test
    fun buyNowPicksAPriceGroup() {
        Ui.login()
        Ui.click(mall().recycler().row(3).findViewById(R.id.mRootView))
        val detail = Ui.open(MallCommodityDetailActivity::class.java)
        // The add button being INVISIBLE marks the commodity that has price groups.
        Ui.waitFor("group-price commodity") { detail.findViewById<View>(R.id.mAddToShoppingCarButton).visibility == View.INVISIBLE }
        // the page's spec button reaches the app through its JS bridge (on the bridge's own thread)
        val bridge = shadowOf(detail.findViewById<ViewGroup>(R.id.mWebViewContainer).let { (it.getChildAt(0) as ViewGroup).getChildAt(0) as WebView })
                .getJavascriptInterface("hd")
        // The bridge method is called on a new thread, as page script would call it, and joined
        // before the test waits on the main looper.
        Thread { bridge.javaClass.getMethod("selectSpec").apply { isAccessible = true }.invoke(bridge) }.apply { start(); join() }
        Ui.waitFor("spec dialog from the page") { ShadowDialog.getShownDialogs().any { it is CommoditySpecDialog && it.isShowing } }
        // Dismissed, so that the dialog the buy button shows is the one read next.
        dialog<CommoditySpecDialog>().dismiss()

        Ui.click(detail.findViewById(R.id.mBuyRightNowButton))
        Ui.waitFor("spec dialog") { dialog<CommoditySpecDialog>().isShowing }
        firstSpecs()
        // After the specs, buying asks which price group to use, and four rows come.
        Ui.waitFor("price groups") { ShadowDialog.getShownDialogs().any { it is CommodityPriceSelectDialog } }
        val groupsDialog = dialog<CommodityPriceSelectDialog>()
        val rows = groupsDialog.findViewById<android.widget.ListView>(R.id.mPriceGroupListView)
        Ui.waitFor("rows") { rows.childCount == 4 }
        assertEquals("199.50现金+199.50余额", rows.getChildAt(0).findViewById<TextView>(R.id.mPriceDescTextView).text.toString())
        // Submitting with no row picked leaves the dialog open.
        Ui.click(groupsDialog.findViewById(R.id.mSubmitButton))
        assertTrue(groupsDialog.isShowing)
        // Row 3 is picked. The order screen then gets isGroupPrice and that group, whose type is
        // 5.
        shadowOf(rows).performItemClick(3)
        Ui.click(groupsDialog.findViewById(R.id.mSubmitButton))
        val order = Ui.nextStarted(MallConfirmOrderActivity::class.java)
        assertTrue(order.getBooleanExtra("isGroupPrice", false))
        assertEquals(5, order.getParcelableExtra<com.norberex.hd.bean.CommodityPriceGroup>("groupPrice")!!.type)
    }

    @Test
    fun flashNews() {
        Ui.click(mall().findViewById(R.id.mFlashNewButton))
        val news = Ui.open(MallFlashNewsActivity::class.java)
        val list = news.findViewById<android.widget.ListView>(R.id.mListView)
        // 20 items come on the first page; the next page adds 4, so 20 + 4 = 24, and a further
        // pull adds none.
        Ui.waitFor("news") { list.adapter?.count == 20 }
        assertEquals(2, (news.findViewById<ViewGroup>(R.id.mTabContainer).getChildAt(0) as ViewGroup).let { (it.getChildAt(0) as ViewPager).adapter!!.count })
        val refresh = news.findViewById<SmartRefreshLayout>(R.id.mRefreshView)
        refresh.autoLoadmore()
        Ui.waitFor("page 2") { list.adapter.count == 24 }
        Ui.waitFor("load finished") { !refresh.isLoading }
        refresh.autoLoadmore()
        pass(500)
        assertEquals(24, list.adapter.count)
        // News item 0 leads to a merchant, and item 1 leads to commodity 102.
        shadowOf(list).performItemClick(0)
        Ui.nextStarted(MerchantDetailActivity::class.java)
        shadowOf(list).performItemClick(1)
        assertEquals("102", commodityOf().id)
    }
}

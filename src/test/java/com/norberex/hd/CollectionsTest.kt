/*
 * Tests the mine tab's collection lists for commodities, merchants and stores against the stub
 * server. Collections are added and removed through the app's own UserService requests run to
 * completion, and the server's rows are read back through UserSteps.rows, keyed by link, to check
 * deletions. Each list screen is opened from the mine tab and is used only after both its data and
 * its laid-out rows reach the expected count, since rows are found by their name text. Swipe
 * delete opens a row's SwipeLayout and clicks its delete button, and error cases check that a
 * refused delete leaves the row in place.
 */
package com.norberex.hd

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import com.dalvanix.framework.widget.BottomNavigationView
import com.dalvanix.okgogo.OKGoClient
import com.norberex.hd.activities.BaseRecyclerActivity
import com.norberex.hd.activities.CollectedCommodityActivity
import com.norberex.hd.activities.CollectedMerchantActivity
import com.norberex.hd.activities.CollectedStoreActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.MallCommodityDetailActivity
import com.norberex.hd.activities.MerchantDetailActivity
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Commodity
import com.norberex.hd.widgets.ConditionLayout
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CollectionsTest : StandInTest() {
    /** Runs one of the app's collection requests (add or delete) to its end. */
    private fun request(request: com.lzy.okgo.request.base.Request<*, *>) {
        // onFinish marks the end of the request whether it succeeded or failed, so the wait covers
        // both outcomes.
        var done = false
        request.execute(object : JsonCallBack<BasicResult<String>>() {
            override fun onFinish() { done = true }
        })
        Ui.waitFor("the request") { done }
    }

    private fun service() = OKGoClient.create(UserService::class.java)

    /** The stand-in's collections of one type (1 merchant, 2 commodity, 3 store) as link -> id. */
    private fun collections(type: Int) = UserSteps.rows("collections").map { it as Map<*, *> }
            .filter { it["type"] == type }.associate { it["link"] to it["id"].toString() }

    /**
     * Index 3 of the bottom navigation is the mine tab, where the collection buttons are.
     */
    private fun mineTab(): MainActivity {
        val main = UserSteps.main()
        Ui.click(main.findViewById<BottomNavigationView>(R.id.mBottomNavigationView).getChildAt(3))
        return main
    }

    private fun <T : BaseRecyclerActivity<*>> open(main: MainActivity, button: Int, screen: Class<T>, rows: Int): T {
        Ui.click(main.findViewById(button))
        val list = Ui.open(screen)
        // Both counts must match: the data alone may arrive before the recycler has laid out the
        // rows that row() searches.
        Ui.waitFor("$rows rows") { list.data.size == rows && list.recyclerView.childCount == rows }
        return list
    }

    /**
     * Null when no laid-out row shows [name]; every child is cast to SwipeLayout, which these
     * lists' rows are.
     */
    private fun row(list: BaseRecyclerActivity<*>, name: String): SwipeLayout? = (0 until list.recyclerView.childCount)
            .map { list.recyclerView.getChildAt(it) as SwipeLayout }.firstOrNull { it.findViewById<TextView>(R.id.mNameTextView).text == name }

    private fun swipeDelete(row: SwipeLayout?) {
        // open(false) shows the delete button without animation, so the click that follows reaches
        // it.
        row!!.open(false)
        Ui.click(row.findViewById(R.id.mDeleteButton))
    }

    /** Mine tab -> commodity collections: rows of one day under one date header, swipe delete, a row opens the commodity. */
    @Test
    fun commodityCollectionsShowUnderDateHeadersDeleteBySwipeAndOpen() {
        UserSteps.login()
        request(service().addCollection(2, "101"))
        request(service().addCollection(2, "102"))
        val list = open(mineTab(), R.id.mCommodityCollectionButton, CollectedCommodityActivity::class.java, 2)
        // The header date uses the same yyyy.MM.dd form as the screen, for collections made today.
        val today = SimpleDateFormat("yyyy.MM.dd").format(Date())
        val headers = list.recyclerView.getItemDecorationAt(0) as StickyRecyclerHeadersDecoration
        assertEquals(today, headers.getHeaderView(list.recyclerView, 0).findViewById<TextView>(R.id.mDateTextView).text)
        val adapter = list.getAdapter() as com.norberex.hd.activities.adapter.CollectAdapter
        // Equal header ids put both rows under the one date header.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1))
        assertEquals("\uffe5199.00", row(list, "优选手机X1")!!.findViewById<TextView>(R.id.mPriceTextView).text.toString())

        // mistake: deleting one already removed on another device is refused and the row stays
        request(service().deleteCollection(collections(2)["102"]))
        swipeDelete(row(list, "优选手机Pro"))
        Ui.waitForSnack(list, "收藏不存在")
        assertNotNull(row(list, "优选手机Pro"))

        swipeDelete(row(list, "优选手机X1"))
        Ui.waitFor("the row gone") { row(list, "优选手机X1") == null && list.recyclerView.childCount == 1 }
        // Both commodity collections are now gone from the server: 102 by the direct request, 101
        // by the swipe.
        assertTrue(collections(2).isEmpty())

        Ui.click(row(list, "优选手机Pro"))
        val detail = Ui.nextStarted(MallCommodityDetailActivity::class.java)
        // The row's click passes the commodity in the Intent as "commodity", with the id of the
        // collected item.
        assertEquals("102", detail.getParcelableExtra<Commodity>("commodity")!!.id)
        Ui.open(MallCommodityDetailActivity::class.java, detail)
    }

    /**
     * One collection list to test: its button on the mine tab, its screen, the server's collection
     * type, the linked code and the row name.
     */
    private class Kind(val button: Int, val screen: Class<out BaseRecyclerActivity<*>>, val type: Int, val code: String, val name: String)

    /** Merchant and store collections: a row opens the merchant screen with its page; swipe delete empties the list. */
    @Test
    fun merchantAndStoreCollectionsOpenTheirPageAndDelete() {
        UserSteps.login()
        request(service().addCollection(1, "M1001"))
        request(service().addCollection(3, "S2001"))
        val main = mineTab()
        /**
         * Each list holds one collection; the same steps run for the merchant (type 1) and the
         * store (type 3).
         */
        for (kind in listOf(Kind(R.id.mMerchantCollectionButton, CollectedMerchantActivity::class.java, 1, "M1001", "老码头火锅"),
                Kind(R.id.mStoreCollectionButton, CollectedStoreActivity::class.java, 3, "S2001", "平台自营店"))) {
            val list = open(main, kind.button, kind.screen, 1)
            Ui.click(row(list, kind.name))
            val detail = Ui.open(MerchantDetailActivity::class.java)
            val page = shadowOf(UserSteps.find(detail.window.decorView, WebView::class.java)).lastLoadedUrl
            assertTrue(page, page.endsWith("/pages/merchant/${kind.code}") && URL(page).readText().contains(kind.name))
            // The detail screen is closed so the list screen is in front for the swipe delete.
            detail.finish()

            swipeDelete(row(list, kind.name))
            Ui.waitFor("the row gone") { list.data.isEmpty() }
            // Once the last row is deleted, the list must show its empty state and the server must
            // hold no collection of that type.
            assertEquals(ConditionLayout.Condition.Empty, list.findViewById<ConditionLayout>(R.id.mConditionLayout).condition)
            assertTrue(collections(kind.type).isEmpty())
        }
    }
}

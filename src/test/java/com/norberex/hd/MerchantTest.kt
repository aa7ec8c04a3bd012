/*
 * Drives the merchant screens under Robolectric, from category lists, search and the detail page
 * to comments, the map and payment, and checks what they show against state read back from
 * ApiStub. Every test calls ApiStub.reset() first, and then moves through real activities. home()
 * leads into openCategory, which leads into openDetail. rows() reads adapter items as Merchant
 * objects. reload() wraps any action that starts a request and returns once the loading dialog and
 * both refresh indicators are off. stored() and user() read ApiStub's JSON afterwards, so the
 * assertions compare the screen with the data behind it.
 */
package com.norberex.hd

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.norberex.hd.activities.ImagesActivity
import com.norberex.hd.activities.LoginActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.MapForMerchantAddressActivity
import com.norberex.hd.activities.MerchantCommentActivity
import com.norberex.hd.activities.MerchantDetailActivity
import com.norberex.hd.activities.MerchantPayActivity
import com.norberex.hd.activities.MerchantSearchResultActivity
import com.norberex.hd.activities.QRCodeScanActivity
import com.norberex.hd.activities.SearchActivity
import com.norberex.hd.activities.TypedMerchantListActivity
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.Merchant
import com.norberex.hd.bean.MerchantCategory
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.model.UserModel
import com.norberex.hd.ui.activities.SplashActivity
import com.norberex.hd.utils.LocationExchangeUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.socialize.ShareAction
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import com.norberex.hd.widgets.ConditionLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MerchantTest : StandInTest() {
    /**
     * A getter rather than a stored value, so each use reads whatever application
     * RuntimeEnvironment holds at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A returning user's start: splash, then the main screen with its home tab. */
    private fun home(): MainActivity {
        // The four runtime permissions are granted before any activity exists, so permission
        // checks in the splash and main screens find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
        // commit() writes synchronously, so the flag is stored before SplashActivity is built on
        // the next line.
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit()
        // setup() takes the splash through create, start and resume, and the 3 s idle then runs
        // main-looper tasks posted with delays up to that time.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleFor(3000)
        return Ui.open(MainActivity::class.java)
    }

    /**
     * Advances Robolectric's paused main-looper clock by ms and runs every task that falls due
     * within it.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * ApiStub.state must return a List here, and each element is cast to a fastjson JSONObject;
     * any other shape throws ClassCastException.
     */
    private fun stored(what: String, vararg params: Pair<String, String>) = (ApiStub.state(what, *params) as List<*>).map { it as JSONObject }

    /**
     * The default phone is the same one the collection and payment lookups below pass to stored().
     */
    private fun user(phone: String = "13800000001") = ApiStub.state("user", "phone" to phone) as JSONObject

    /** The home tab's category cell named [name], tapped: its merchant list opens. */
    private fun openCategory(main: MainActivity, name: String): TypedMerchantListActivity {
        // Elvis binds tighter than '>', so this reads (count ?: 0) > 0, and a missing pager or
        // adapter counts as zero pages.
        Ui.waitFor("categories") { main.findViewById<ViewPager>(R.id.mCategoryViewPager)?.adapter?.count ?: 0 > 0 }
        val pager = main.findViewById<ViewPager>(R.id.mCategoryViewPager)
        // If the pager has not yet created its pages, jumping to page 0 without animation makes
        // getChildAt(0) return a page.
        if (pager.childCount == 0) pager.setCurrentItem(0, false)
        val grid = pager.getChildAt(0) as GridView
        // Each cell is built afresh through getView with no recycled view, so hidden cells count
        // too; single() throws if the name is absent from page 0 or appears twice.
        val cell = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
                .single { it.findViewById<TextView>(R.id.mTypeDescTextView).text == name }
        Ui.click(cell)
        return Ui.open(TypedMerchantListActivity::class.java)
    }

    /**
     * Casts every adapter item to Merchant, so it fits any list whose adapter holds merchants.
     */
    private fun rows(list: AdapterView<*>) = (0 until list.adapter.count).map { list.adapter.getItem(it) as Merchant }

    /**
     * For example, "1.2km" drops "km" and becomes 1.2 × 1000 = 1200.0, while "850m" drops one
     * character and becomes 850.0.
     */
    private fun metres(distance: String) = if (distance.endsWith("km")) distance.dropLast(2).toDouble() * 1000 else distance.dropLast(1).toDouble()

    /** Waits for the list's next answer: [change] starts a request; the loading dialog or pull indicator ends with it. */
    private fun reload(activity: BaseMvpActivity, change: () -> Unit) {
        // The action runs before the wait, so a request that has already finished still passes the
        // check at once.
        change()
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.mRefreshView)
        Ui.waitFor("answer") { !activity.loadDialog.isShowing && !refresh.isLoading && !refresh.isRefreshing }
    }

    /**
     * Depth-first search of the view tree; the lazy sequence stops at the first WebView found, and
     * null means none exists.
     */
    private fun web(root: View): WebView? = root as? WebView
            ?: (root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { web(g.getChildAt(it)) }.firstOrNull() }

    /** A tap on the detail page: its onclick calls the app's "hd" page bridge (Robolectric runs no JavaScript). */
    private fun pageCall(detail: MerchantDetailActivity, call: String) {
        val web = web(detail.window.decorView)!!
        // Fetches the loaded page's HTML again and turns &quot; entities into plain quotes, so
        // onclick attributes read as written.
        val page = URL(shadowOf(web).lastLoadedUrl).readText().replace("&quot;", "\"")
        // Captures the text between the opening parenthesis and the first ')' after it: an empty
        // call gives "", and 0,'a.png' gives "0,'a.png'".
        val args = Regex("hd\\.$call\\(([^)]*)\\)").find(page)!!.groupValues[1]
        // Returns the object the activity registered on this WebView under that name.
        val hd = shadowOf(web).getJavascriptInterface("hd")
        // Picks the one public method with the call's name, so an overloaded name would make
        // single() throw; isAccessible lets invoke() reach it.
        val method = hd.javaClass.methods.single { it.name == call }.apply { isAccessible = true }
        // Only two shapes are handled, no arguments or an Int then a String; limit = 2 keeps any
        // commas inside the second argument.
        val values = if (args.isEmpty()) emptyArray() else args.split(",", limit = 2).let { arrayOf(it[0].toInt(), it[1].trim('\'')) }
        method.invoke(hd, *values)
        Ui.idle()
    }

    private fun openDetail(list: AdapterView<*>, code: String): MerchantDetailActivity {
        // The row is found by merchant code, not by its position on screen.
        val at = rows(list).indexOfFirst { it.code == code }
        list.performItemClick(null, at, at.toLong())
        return Ui.open(MerchantDetailActivity::class.java)
    }

    /**
     * The collected state is read from the resource the icon's drawable was created from, and only
     * icon_collect_sel counts as collected.
     */
    private fun collected(detail: MerchantDetailActivity) =
            shadowOf(detail.findViewById<ImageView>(R.id.mCollectImageView).drawable).createdFromResId == R.mipmap.icon_collect_sel

    @Test
    fun typedMerchantListFollowsTypeSortAndFilterAndPages() {
        ApiStub.reset()
        val list = openCategory(home(), "美食")
        val view = list.listView
        // The first page holds 20 rows; 22 after one load-more means the second page brought 2
        // more.
        Ui.waitFor("first page") { view.adapter.count == 20 }
        assertTrue(rows(view).all { it.trade == "美食" })
        reload(list) { list.findViewById<SmartRefreshLayout>(R.id.mRefreshView).autoLoadmore() }
        Ui.waitFor("second page") { view.adapter.count == 22 }

        // Sorting by distance must leave the rows in ascending metres, converted from the "km" and
        // "m" strings by metres().
        reload(list) { Ui.click(list.findViewById(R.id.mSortByNearByTextView)) }
        val distances = rows(view).map { metres(it.distance) }
        assertEquals(distances.sorted(), distances)

        // the filter dialog: sure with nothing chosen keeps the sort, "newest shop" changes it
        Ui.click(list.findViewById(R.id.mSortByFilterTextView))
        reload(list) { Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.mSureButton)) }
        assertEquals(distances, rows(view).map { metres(it.distance) })
        Ui.click(list.findViewById(R.id.mSortByFilterTextView))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mViewNewMerchantView).performClick()
        reload(list) { Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.mSureButton)) }
        // Choosing the newest-shop option and confirming puts "廖排骨" in the first row.
        assertEquals("廖排骨", rows(view)[0].name)

        Ui.click(list.findViewById(R.id.mTypeSelectedTextView))
        val grid = shadowOf(app).latestPopupWindow.contentView.findViewById<GridView>(R.id.mCategoryGridView)
        // The category is found by name in the popup's grid, and single() requires exactly one
        // match.
        val hotel = (0 until grid.adapter.count).single { (grid.adapter.getItem(it) as MerchantCategory).name == "酒店" }
        reload(list) { grid.performItemClick(null, hotel, hotel.toLong()) }
        assertEquals("酒店", list.findViewById<TextView>(R.id.mTypeSelectedTextView).text)
        // Both sides are sorted, so this checks the set of codes and not their order.
        assertEquals(listOf("M1015", "M1014", "M1013").sorted(), rows(view).map { it.code }.sorted())
    }

    @Test
    fun merchantSearchKeepsHistoryPerTypeAndFiltersByKeyword() {
        ApiStub.reset()
        val main = home()
        Ui.click(main.findViewById(R.id.mSearchView))
        var search = Ui.open(SearchActivity::class.java)
        // Searching with an empty box shows a toast and opens nothing.
        Ui.click(search.findViewById(R.id.mSearchButton))
        assertEquals("请输入搜索内容!", Ui.lastToast())
        Ui.type(search.findViewById(R.id.mSearchEditText), "火锅")
        Ui.click(search.findViewById(R.id.mSearchButton))
        val result = Ui.open(MerchantSearchResultActivity::class.java)
        val view = result.findViewById<ListView>(R.id.mListView)
        Ui.waitFor("results") { view.adapter.count > 0 }
        // "火锅" matches exactly one merchant, by name.
        assertEquals(listOf("老码头火锅"), rows(view).map { it.name })
        // a failed search keeps the rows shown, with no error state over them
        Ui.offline { Ui.click(result.findViewById(R.id.mSearchButton)) }
        assertEquals(ConditionLayout.Condition.Init to 1, result.findViewById<ConditionLayout>(R.id.mConditionLayout).condition to view.adapter.count)
        // "美食" matches on trade, and the 20 rows are one full first page.
        Ui.type(result.findViewById(R.id.mSearchEditText), "美食")
        reload(result) { Ui.click(result.findViewById(R.id.mSearchButton)) }
        assertTrue(rows(view).size == 20 && rows(view).all { it.trade == "美食" })
        Ui.click(result.findViewById(R.id.mFilterTabButton))
        // The filter popup's own nearby option re-sorts the results by ascending distance.
        reload(result) { Ui.click(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.mSortByNearByTextView)) }
        val distances = rows(view).map { metres(it.distance) }
        assertEquals(distances.sorted(), distances)

        search = Ui.open(SearchActivity::class.java, Intent(app, SearchActivity::class.java))
        val tags = search.findViewById<ViewGroup>(R.id.mRadioGroup)
        // A fresh SearchActivity lists both keywords as history, including the one typed on the
        // results screen; a set is used because their order is not checked.
        assertEquals(setOf("火锅", "美食"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() }.toSet())
        SearchActivity.startActivity(search, SearchActivity.Type_Commodity_Search)
        val commodity = Ui.open(SearchActivity::class.java)
        // The commodity search type hides the search container.
        assertEquals(View.GONE, commodity.findViewById<View>(R.id.mSearchContainer).visibility)
        Ui.click(search.findViewById(R.id.mClearHistorySearchButton))
        // History is cleared only after the confirmation dialog's positive button, and a new
        // SearchActivity then shows no tags.
        Ui.click(Ui.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE))
        assertEquals(0, Ui.open(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).findViewById<ViewGroup>(R.id.mRadioGroup).childCount)
    }

    @Test
    fun merchantDetailCollectsSharesAndOpensImagesCommentsMapAndPay() {
        ApiStub.reset()
        // Starting logged out makes the first tap on collect ask for a login.
        User.deleteUser()
        val list = openCategory(home(), "美食")
        Ui.waitFor("list") { list.listView.adapter.count > 0 }
        var detail = openDetail(list.listView, "M1004")
        val web = web(detail.window.decorView)!!
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/pages/merchant/M1004"))
        Ui.click(detail.findViewById(R.id.mCollectImageView))
        Ui.click(Ui.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE))
        // The dialog's positive button leads to LoginActivity.
        Ui.nextStarted(LoginActivity::class.java)

        Ui.login()
        Ui.click(detail.findViewById(R.id.mCollectImageView))
        Ui.waitFor("collected") { collected(detail) && !detail.loadDialog.isShowing }
        // The collection is stored with the merchant code as its "link".
        assertEquals(listOf("M1004"), stored("collections", "phone" to "13800000001").map { it.getString("link") })
        // Opening the detail again shows the collected state loaded from the server, not kept on
        // screen.
        detail = openDetail(list.listView, "M1004")
        Ui.waitFor("a later detail shows it collected") { collected(detail) }
        Ui.click(detail.findViewById(R.id.mCollectImageView))
        Ui.waitFor("uncollected") { !collected(detail) && !detail.loadDialog.isShowing }
        assertTrue(stored("collections", "phone" to "13800000001").isEmpty())

        Ui.click(detail.findViewById(R.id.mShareImageView))
        // The share carries the merchant's name and the exact URL the WebView loaded.
        assertEquals("竹林串串" to shadowOf(web).lastLoadedUrl, ShareAction.last.media.title to ShareAction.last.media.url)
        pageCall(detail, "showImages")
        val images = Ui.nextStarted(ImagesActivity::class.java)
        // The page's image call passes one URL, and it reaches ImagesActivity as the single "data"
        // entry.
        assertTrue(images.getStringArrayListExtra("data")!!.single().endsWith("/files/mch_4.png"))
        pageCall(detail, "comment")
        // Each bridge call below starts a different activity, and each one carries M1004, as an
        // extra or inside a parcelled Merchant.
        assertEquals("M1004", Ui.nextStarted(MerchantCommentActivity::class.java).getStringExtra("MerchantCode"))
        pageCall(detail, "map")
        assertEquals("M1004", Ui.nextStarted(MapForMerchantAddressActivity::class.java).getParcelableExtra<Merchant>("data")!!.code)
        pageCall(detail, "pay")
        assertEquals("M1004", Ui.nextStarted(MerchantPayActivity::class.java).getStringExtra("MerchantCode"))
        // a chooser the page opened and the user cancelled hands back no data
        shadowOf(detail).callOnActivityResult(1, Activity.RESULT_CANCELED, null)
    }

    @Test
    fun merchantCommentsPageWithStarBars() {
        ApiStub.reset()
        val comments = Ui.open(MerchantCommentActivity::class.java, Intent(app, MerchantCommentActivity::class.java).putExtra("MerchantCode", "M1001"))
        val view = comments.listView
        // Waits until the first item's content is filled, not just until 20 rows exist.
        Ui.waitFor("first page") { view.adapter.count == 20 && (view.adapter.getItem(0) as com.norberex.hd.bean.MerchantComment).content != null }
        // a failed refresh keeps the rows shown, with no error state over them
        Ui.offline { comments.findViewById<SmartRefreshLayout>(R.id.mRefreshView).autoRefresh() }
        assertEquals(ConditionLayout.Condition.Init to 20, comments.findViewById<ConditionLayout>(R.id.mConditionLayout).condition to view.adapter.count)
        val newest = stored("comments", "mchCode" to "M1001").maxBy { it.getLongValue("time") }
        // Row 0 shows the content of the stored comment with the largest "time", so the list puts
        // the newest first.
        assertEquals(newest.getString("content"), view.adapter.getView(0, null, view).findViewById<TextView>(R.id.mCommentDetailTextView).text)
        reload(comments) { comments.findViewById<SmartRefreshLayout>(R.id.mRefreshView).autoLoadmore() }
        // 25 rows is 20 from the first page plus 5 from the second.
        Ui.waitFor("second page") { view.adapter.count == 25 }
        // pulling again past the last page adds nothing
        reload(comments) { comments.findViewById<SmartRefreshLayout>(R.id.mRefreshView).autoLoadmore() }
        assertEquals(25, view.adapter.count)
    }

    @Test
    fun mapShowsMerchantAndDrivingRouteAndNavigatesInWgs() {
        ApiStub.reset()
        // The coordinates are strings; latitudeFloat and longitudeFloat are read from them below.
        val merchant = Merchant().apply { code = "M1001"; name = "老码头火锅"; address = "武侯区人民南路第38号 A&B座#2"; latitude = "30.548290"; longitude = "104.004136" }
        // The cast picks the Parcelable overload of putExtra.
        val map = Ui.open(MapForMerchantAddressActivity::class.java, Intent(app, MapForMerchantAddressActivity::class.java).putExtra("data", merchant as android.os.Parcelable))
        val aMap = map.findViewById<MapView>(R.id.mShopAddressMapView).map
        assertEquals("老码头火锅", aMap.markers[0].title)
        Ui.waitFor("route") { aMap.polylines.isNotEmpty() }
        val line = aMap.polylines[0].points
        // The route starts at latitude 30.657 and ends at the merchant's 30.54829, checked to
        // within 1e-6 and 1e-5.
        assertEquals(30.657, line.first().latitude, 1e-6)
        assertEquals(30.54829, line.last().latitude, 1e-5)

        Ui.click(map.findViewById(R.id.mNavigationButton))
        // the map app takes WGS-84: about 300 m off the merchant's GCJ-02 position in 成都
        val wgs = LocationExchangeUtils.transformFromGCJTOWGS(LatLng(merchant.latitudeFloat.toDouble(), merchant.longitudeFloat.toDouble()))
        // Worked check: the latitude must fall by about 0.0026 and the longitude by about 0.0023,
        // each within 0.0003.
        assertEquals(-0.0026, merchant.latitudeFloat - wgs.latitude, 0.0003)
        assertEquals(0.0023, merchant.longitudeFloat - wgs.longitude, 0.0003)
        // the whole address stays the query, its spaces, '&' and '#' included
        assertEquals("${wgs.latitude},${wgs.longitude}?q=武侯区人民南路第38号 A&B座#2", shadowOf(app).nextStartedActivity.data.schemeSpecificPart)
    }

    /**
     * Types the password into the newest dialog, confirms it, then runs main-looper tasks due
     * within 300 ms.
     */
    private fun payDialogSure(password: String) {
        val dialog = ShadowDialog.getLatestDialog()
        Ui.type(dialog.findViewById(R.id.mPayPasswordEditText), password)
        Ui.click(dialog.findViewById(R.id.mSureButton))
        idleFor(300)
    }

    /** Opens the pay screen as a scanned merchant code does. */
    private fun scanPayCode(main: MainActivity, code: String): MerchantPayActivity {
        Ui.click(main.findViewById(R.id.mQRCodeImageButton))
        val scan = Ui.open(QRCodeScanActivity::class.java)
        // Hands the scan screen the code's JSON directly, with its type, merchant name and
        // merchant code, so no camera is used.
        scan.onScanQRCodeSuccess("{\"qrCodeType\":1001,\"mchName\":\"老码头火锅\",\"mchCode\":\"$code\"}")
        Ui.idle()
        return Ui.open(MerchantPayActivity::class.java)
    }

    private fun choose(pay: MerchantPayActivity, way: Int) {
        val ways = pay.findViewById<ListView>(R.id.mListView)
        // Clicks with a freshly built row for that position; position 1 reaches the points check
        // and positions 2 and 3 the two outside payment ways, as the tests below show.
        ways.performItemClick(ways.adapter.getView(way, null, ways), way, way.toLong())
    }

    private fun submit(pay: MerchantPayActivity, amount: String) {
        Ui.type(pay.findViewById(R.id.mAmountEditText), amount)
        Ui.click(pay.findViewById(R.id.mSubmitButton))
    }

    @Test
    fun payMerchantFromScannedCodeByBalanceWithPayPassword() {
        ApiStub.reset()
        Ui.login()
        val pay = scanPayCode(home(), "M1001")
        submit(pay, "")
        // An empty amount is refused with a snackbar before any password dialog opens.
        Ui.waitForSnack(pay, pay.getString(R.string.toast_input_pay_amount))
        submit(pay, "100")
        payDialogSure("000001")
        Ui.waitFor("paid") { pay.isFinishing }
        assertEquals(pay.getString(R.string.pay_successful), Ui.lastToast())
        // 5000.00 − 100 leaves 4900.00 as the available balance.
        assertEquals("4900.00", user().getString("aviableBalance"))
    }

    @Test
    fun payRefusesWrongPasswordAndAmountsOverBalanceOrPoints() {
        ApiStub.reset()
        Ui.login()
        val pay = Ui.open(MerchantPayActivity::class.java, Intent(app, MerchantPayActivity::class.java).putExtra("MerchantCode", "M1001"))
        // a second point, as a keyboard may send it (styled text), is refused
        val amount = pay.findViewById<EditText>(R.id.mAmountEditText)
        Ui.type(amount, "100.")
        amount.text.append(SpannableString("."))
        assertEquals("100.", amount.text.toString())
        submit(pay, "100")
        payDialogSure("123456")
        Ui.waitForSnack(pay, "支付密码错误")
        // 5000.01 is 0.01 over the 5000.00 balance.
        submit(pay, "5000.01")
        payDialogSure("000001")
        Ui.waitForSnack(pay, "余额不足")
        choose(pay, 1)
        // 300.01 is 0.01 over the 300.00 points.
        submit(pay, "300.01")
        payDialogSure("000001")
        Ui.waitForSnack(pay, "积分不足")
        val after = user()
        // None of the three refused payments changed either balance.
        assertEquals("5000.00" to "300.00", after.getString("aviableBalance") to after.getString("consumeBalance"))
        assertTrue(!pay.isFinishing)
    }

    @Test
    fun alipayAndWeChatPayEndUnpaid() {
        ApiStub.reset()
        Ui.login()
        val pay = Ui.open(MerchantPayActivity::class.java, Intent(app, MerchantPayActivity::class.java).putExtra("MerchantCode", "M1001"))
        choose(pay, 2)
        submit(pay, "88")
        Ui.waitForSnack(pay, pay.getString(R.string.toast_cancel_pay))
        // The order string passed to PayTask names the app-payment method, and the cancelled
        // result ends in the cancel snackbar.
        assertTrue(PayTask.last.contains("alipay.trade.app.pay"))
        choose(pay, 3)
        submit(pay, "66")
        Ui.waitForSnack(pay, "未能调起微信支付，可能您还没有安装微信!")
        val payments = stored("payments", "phone" to "13800000001")
        // Both outside payments are recorded, in order, and both stay unpaid, so the balance below
        // is unchanged.
        assertEquals(listOf("alipay" to "unpaid", "wx" to "unpaid"), payments.map { it.getString("way") to it.getString("state") })
        assertEquals("5000.00", user().getString("aviableBalance"))
        assertTrue(!pay.isFinishing)
    }
}

/*
 * Runs the app's main screen under Robolectric through its tabs, its home tab, city choice, the
 * mine tab, QR scanning, an expired token, MainActivity2 and push messages. Most tests begin with
 * start(), which goes through the splash as on a later launch. Every controller that open() and
 * start() create is kept in controllers, and close() takes them down newest first after each test.
 * watching() wraps an OkHttp interceptor around a block to see which paths the app asks for.
 * answerLate() adds two latches to it so that one answer is held while the test does something
 * else, which is how late answers are produced.
 */
package com.norberex.hd

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.dalvanix.framework.widget.BottomNavigationView
import com.dalvanix.okgogo.OKGoClient
import com.lzy.okgo.OkGo
import com.norberex.hd.activities.*
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.UserService
import com.norberex.hd.bean.Banner
import com.norberex.hd.bean.City
import com.norberex.hd.bean.Location
import com.norberex.hd.bean.MerchantCategory
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.model.UserModel
import com.norberex.hd.ui.activities.SplashActivity
import com.norberex.hd.widgets.ConvenientBanner
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.simple.eventbus.EventBus
import se.emilsjolander.stickylistheaders.StickyListHeadersListView
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Home jobs: main screen tabs, home tab, city choice, mine tab, QR scan, expired token, MainActivity2, push. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : StandInTest() {
    /**
     * The Robolectric application, used for permissions, shared preferences, started-activity
     * checks and the notification manager.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept in creation order, so controllers.last() is the most recently built screen and close()
     * can walk the list backwards.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    /**
     * Newest first, so a screen is taken down before the one that opened it. runCatching keeps a
     * failing controller, such as the main screen the mine-tab test has already destroyed, from
     * leaving the others open.
     */
    @After
    fun close() = controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * With no intent given, the one Ui.nextStarted returns for that class is used, so the screen
     * the app has just launched is built with its real extras. setup() takes it to resumed, and
     * the controller is recorded for close().
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Ui.nextStarted(type)): T =
            Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }.get()

    /** A later start: splash (permissions granted, welcome pages seen) opens the main screen. */
    private fun start(): MainActivity {
        // Granted before the splash is built, so they are already in place while it starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        // Written to the preferences file named after the package. commit() stores it
        // synchronously, so the value is there before the splash reads it.
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit()
        // Only the controller is kept, so close() also takes the splash down; the splash activity
        // itself is never read.
        controllers.add(Robolectric.buildActivity(SplashActivity::class.java).setup())
        // Runs what the main looper has posted within 3000 ms of virtual time. By then the splash
        // is expected to have started the main screen, whose intent open() picks up next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        return open(MainActivity::class.java).also { Ui.quiet() }
    }

    /** Lets the refresh header and footer finish (they close after a delay). */
    /** The app's requests while [during] runs, each passed to [seen] once the stand-in has answered it. */
    private fun watching(seen: (path: String) -> Unit, during: () -> Unit) = Ui.intercepting(Interceptor { chain ->
        chain.proceed(chain.request()).also { seen(chain.request().url().encodedPath()) }
    }, during)

    /** The main screen of the seed user 13800000001, on its mine tab once the user is in. */
    private fun loggedInMine(): MainActivity {
        // Logging in before start() means the main screen is built for a user who is already in.
        Ui.login()
        val main = start()
        tab(main, 3)
        // ￥5000 is shown only once this user's info has arrived, so the wait ends after that
        // answer.
        Ui.waitFor("mine") { text(main, R.id.mBalanceTextView) == "￥5000" }
        return main
    }

    /** [send] makes the app ask [path]; its answer is held back until [meanwhile] has run. */
    private fun answerLate(path: String, send: () -> Unit, meanwhile: () -> Unit) {
        // Counted down by the interceptor once the answer for path is in.
        val answered = CountDownLatch(1)
        // Until the test thread counts this down after meanwhile, the network thread carrying the
        // held answer waits on it.
        val release = CountDownLatch(1)
        // A second request to path made before the release also waits; requests made after it pass
        // straight through, since both latches are then at zero.
        watching({ if (it.endsWith(path)) { answered.countDown(); release.await() } }) {
            send()
            // Fails the test if the app has not asked for path within ten seconds, instead of
            // waiting forever.
            assertTrue(answered.await(10, TimeUnit.SECONDS))
            meanwhile()
            release.countDown()
        }
    }

    /**
     * Advances only the main looper by one virtual second. Answers still on the network are not
     * awaited, so callers pair it with Ui.waitFor or Ui.quiet.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * False both when no fragment has the tag and when the fragment found is hidden.
     */
    private fun shown(activity: FragmentActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true

    /**
     * On MainActivity, children 0 to 3 of the bar are home, mall, car and mine, judging by the
     * fragments shown after each tap.
     */
    private fun tab(activity: Activity, index: Int) = Ui.click(activity.findViewById<BottomNavigationView>(R.id.mBottomNavigationView).getChildAt(index))

    /**
     * Stays 0 when a tap is refused for want of a login, which is how the tests tell a refused tab
     * from a shown one.
     */
    private fun currentTab(activity: Activity) = activity.findViewById<BottomNavigationView>(R.id.mBottomNavigationView).currentTab

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The home tab's views (the mall tab's views share some ids). */
    private fun <T : View> home(main: FragmentActivity, id: Int): T = main.supportFragmentManager.findFragmentByTag("Main")!!.view!!.findViewById(id)

    /**
     * One adapter item is left out of the count, so an item count of 21 reads as 20 rows.
     */
    private fun rows(main: FragmentActivity) = home<RecyclerView>(main, R.id.mRecyclerView).adapter.itemCount - 1

    @Test
    fun mainScreenTabsNeedLoginForCarAndMine() {
        val main = start()
        assertTrue(shown(main, "Main"))
        // Without a login, the car tab starts LoginActivity and the bar stays on home.
        tab(main, 2)
        Ui.nextStarted(LoginActivity::class.java)
        assertEquals(0, currentTab(main))
        tab(main, 3)
        Ui.nextStarted(LoginActivity::class.java)
        // The mall tab needs no login.
        tab(main, 1)
        assertTrue(shown(main, "Mall"))

        // After Ui.login(), the same taps show the car and mine fragments without going through
        // login.
        Ui.login()
        tab(main, 2)
        assertTrue(shown(main, "ShoppingCar"))
        tab(main, 3)
        assertTrue(shown(main, "PersonalCenter"))
        tab(main, 0)
        assertTrue(shown(main, "Main") && currentTab(main) == 0)
    }

    @Test
    fun homeTabLoadsLocationCategoriesMerchantsAndOpensThem() {
        // Given as latitude, longitude, city and area, and set before start() so that the location
        // read at start-up is this one.
        System.setProperty("hd.location", "30.601,104.070,成都市,武侯区")
        val main = start()
        assertEquals("武侯区", Location.get().locationArea)
        assertEquals(30.601, Location.get().locationLatitude, 1e-9)
        // The city is shown as its first two characters plus an ellipsis: 成都市 becomes 成都...
        assertEquals("成都...", home<TextView>(main, R.id.mLocationTextView).text)
        val pager = home<ViewPager>(main, R.id.mCategoryViewPager)
        assertEquals("成都美食节", (home<ConvenientBanner>(main, R.id.mBannerView).getItem(0) as Banner).name)
        // One page of categories, four popular merchants and a first page of 20 merchants.
        assertTrue(pager.adapter?.count == 1 && home<RecyclerView>(main, R.id.mPopularMerchantGridView).adapter.itemCount == 4 && rows(main) == 20)
        val refresh = home<SmartRefreshLayout>(main, R.id.mRefreshView)
        // autoLoadmore() returns true when it starts a load. The second page brings 18 more rows:
        // 20 + 18 = 38.
        assertTrue(refresh.autoLoadmore())
        Ui.waitFor("second page") { rows(main) == 38 }
        settle()
        assertTrue(refresh.autoLoadmore()) // past the last page: nothing more comes, nothing breaks
        // Each try lets answers in and a second of looper time pass, until the footer is no longer
        // loading; the count must still be 38.
        Ui.waitFor("empty page") { Ui.quiet(); settle(); !refresh.isLoading }
        assertEquals(38, rows(main))
        // A refresh goes back to the first page only, so the 38 rows drop to 20.
        assertTrue(refresh.autoRefresh())
        Ui.waitFor("refresh") { rows(main) == 20 }

        val grid = pager.getChildAt(0) as GridView
        // getView(1) builds the cell for position 1, whose tap starts TypedMerchantListActivity
        // with the 酒店 category in its type extra.
        Ui.click(grid.adapter.getView(1, null, grid))
        assertEquals("酒店", Ui.nextStarted(TypedMerchantListActivity::class.java).getParcelableExtra<MerchantCategory>("type").name)
        val list = home<RecyclerView>(main, R.id.mRecyclerView)
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so row 3
        // is scrolled to and the looper is run first.
        list.scrollToPosition(3)
        Ui.idle()
        Ui.click(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.mContentView))
        // Building the detail screen from the intent the tap started shows that it was started and
        // can come up.
        open(MerchantDetailActivity::class.java)
        Ui.click(home(main, R.id.mSearchView))
        open(SearchActivity::class.java)
    }

    @Test
    fun cityChoiceReloadsHomeForTheChosenCity() {
        val main = start()
        assertEquals(20, rows(main))
        Ui.click(home(main, R.id.mLocationContainerView))
        var request = shadowOf(main).nextStartedActivityForResult
        var city = open(CityChoiceActivity::class.java, request.intent)
        city.onBackPressed() // no choice: the home tab stays as it was
        // Separately built activities do not pass results to each other on their own, so the city
        // screen's result code is handed back with no data; the label must stay 成都...
        shadowOf(main).receiveResult(request.intent, shadowOf(city).resultCode, null)
        assertEquals("成都...", home<TextView>(main, R.id.mLocationTextView).text)

        Ui.click(home(main, R.id.mLocationContainerView))
        request = shadowOf(main).nextStartedActivityForResult
        city = open(CityChoiceActivity::class.java, request.intent)
        val cities = city.findViewById<StickyListHeadersListView>(R.id.mListView)
        // The city list fills from a request, so the test waits for any item to appear.
        Ui.waitFor("cities") { cities.adapter.count > 0 }
        val letters = city.findViewById<ViewGroup>(R.id.mLetterContainer)
        Ui.click((0 until letters.childCount).map { letters.getChildAt(it) as TextView }.first { it.text == "C" })
        // The adapter position of 重庆市 among all the cities.
        val chongqing = (0 until cities.adapter.count).first { (cities.adapter.getItem(it) as City).city_name == "重庆市" }
        cities.wrappedList.performItemClick(null, chongqing, 0)
        assertTrue(city.isFinishing)
        // This time the result intent goes back too, so the home tab reloads for 重庆市: the label
        // becomes 重庆... and four merchants come.
        shadowOf(main).receiveResult(request.intent, shadowOf(city).resultCode, shadowOf(city).resultIntent)
        assertEquals("重庆...", home<TextView>(main, R.id.mLocationTextView).text)
        Ui.waitFor("merchants of 重庆") { rows(main) == 4 }
    }

    @Test
    fun mineTabShowsUserGradeBalancesAndOpensEachEntry() {
        // The second seed user, whose balance shows ￥50 and whose grade is 普通会员.
        Ui.login("13800000002")
        val main = start()
        tab(main, 3)
        Ui.waitFor("user and grade") { text(main, R.id.mBalanceTextView) == "￥50" && text(main, R.id.mUserVipLeaveTextView) == "普通会员" }
        assertEquals("慧典会员", text(main, R.id.mUserNameTextView)) // no real name yet
        val entries = mapOf(R.id.mNameVerifyButton to AccountMgrActivity::class.java, R.id.mWithdrawButton to WithdrawActivity::class.java,
                R.id.mCommodityCollectionButton to CollectedCommodityActivity::class.java, R.id.mMerchantCollectionButton to CollectedMerchantActivity::class.java,
                R.id.mStoreCollectionButton to CollectedStoreActivity::class.java, R.id.mRecommendEarningsContainer to RecommendEarningsActivity::class.java,
                R.id.mMyOrderButton to OrderActivity::class.java)
        // Each view id maps to the screen a tap on it must start, and these are checked one after
        // another.
        entries.forEach { (id, screen) -> Ui.click(main.findViewById(id)); Ui.nextStarted(screen) }
        val orders = main.findViewById<GridView>(R.id.mOrderGridView)
        // Order grid positions 0 to 3 start OrderActivity with defaultType 3, 4, 5 and 7; position
        // 2, for example, must give 5.
        listOf(3, 4, 5, 7).forEachIndexed { position, type ->
            orders.performItemClick(null, position, 0)
            assertEquals(type, Ui.nextStarted(OrderActivity::class.java).getIntExtra("defaultType", 0))
        }
        // Position 4 starts the after-sales screen instead of OrderActivity.
        orders.performItemClick(null, 4, 0)
        Ui.nextStarted(OrderInAfterSalesActivity::class.java)
        val helpers = main.findViewById<GridView>(R.id.mHelperGridView)
        // Helper positions 0 to 2 open pages whose url extra starts with http, and position 3
        // starts PopularizeActivity.
        for (position in 0..2) {
            helpers.performItemClick(null, position, 0)
            assertTrue(Ui.nextStarted(BrowserActivity::class.java).getStringExtra("url").startsWith("http"))
        }
        helpers.performItemClick(null, 3, 0)
        Ui.nextStarted(PopularizeActivity::class.java)

        // a grade that comes after the screen is gone changes nothing
        val screen = controllers.last()
        // Stopped so that restart() and resume() make the screen ask for its data again, this time
        // with the grade answer held.
        screen.pause().stop()
        answerLate("user/grade", { screen.restart().start().resume() }) {
            // One running call left means every other answer from the restart is in and only the
            // held grade remains.
            Ui.waitFor("the other answers") { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 1 }
            // Destroyed while the grade is held, so the released answer reaches a screen that is
            // gone; close() later meets an already destroyed controller.
            screen.pause().stop().destroy()
        }
    }

    @Test
    fun qrCodeScanOpensMerchantPayAndIgnoresUnknownText() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = start()
        Ui.click(home(main, R.id.mQRCodeImageButton))
        var scanner = open(QRCodeScanActivity::class.java)
        // A JSON payload carrying a merchant code. The scanner finishes and MerchantPayActivity
        // receives M1001 as MerchantCode.
        scanner.onScanQRCodeSuccess("""{"qrCodeType":1001,"mchName":"老码头火锅","mchCode":"M1001"}""")
        Ui.idle()
        assertTrue(scanner.isFinishing)
        assertEquals("M1001", open(MerchantPayActivity::class.java).intent.getStringExtra("MerchantCode"))

        Ui.click(home(main, R.id.mQRCodeImageButton))
        scanner = open(QRCodeScanActivity::class.java)
        // The dialogs shown so far, so the test can check that unknown text adds none.
        val dialogs = ShadowDialog.getShownDialogs().size
        scanner.onScanQRCodeSuccess("HD-unknown-text")
        Ui.idle()
        assertTrue(scanner.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun expiredTokenPromptsOnceClearsUserAndOpensLogin() {
        val main = loggedInMine()
        ApiStub.reset() // the server forgets every token: the one the app keeps has expired
        // back to the app: user info and grade are asked again at once, both answered -300
        (controllers.last() as ActivityController<*>).pause().stop().restart().start().resume()
        // Both the cleared user and a shown dialog are needed before the prompts are counted.
        Ui.waitFor("prompt") { User.get() == null && ShadowDialog.getLatestDialog() != null }
        Ui.quiet()
        // Only AlertDialogs whose message holds 登陆已失效 are counted: two -300 answers arrive, yet
        // exactly one prompt must result.
        val prompts = ShadowDialog.getShownDialogs().filter { it is AlertDialog && shadowOf(it).message.contains("登陆已失效") }
        assertEquals(1, prompts.size)
        // The expiry also puts the bar back on the home tab.
        assertEquals(0, currentTab(main))
        Ui.click((prompts[0] as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        Ui.nextStarted(LoginActivity::class.java)
    }

    @Test
    fun userInfoComingAfterTheTokenExpiredIsNotSaved() {
        val main = loggedInMine()
        // the tab asks the user info again; meanwhile another answer says the token has expired
        answerLate("userBaseInfo/get", { tab(main, 3) }) { EventBus.getDefault().post("", "-300") }
        assertNull(User.get())
    }

    @Test
    fun mainActivity2SwitchesHomeAndMine() {
        // Nothing has started MainActivity2, so it is built from an explicit intent.
        val main = open(MainActivity2::class.java, Intent(app, MainActivity2::class.java))
        assertEquals(2, main.findViewById<BottomNavigationView>(R.id.mBottomNavigationView).childCount)
        tab(main, 1)
        Ui.nextStarted(LoginActivity::class.java)
        assertEquals(0, currentTab(main))
        Ui.login()
        tab(main, 1)
        assertTrue(shown(main, "PersonalCenter"))
        Ui.waitFor("user") { text(main, R.id.mBalanceTextView) == "￥5000" }
        // a tap on the tab already shown asks nothing again
        var asked = 0
        // Counts user-info requests while the mine tab, already shown, is tapped again; none may
        // be sent.
        watching({ if (it.endsWith("userBaseInfo/get")) asked++ }) { tab(main, 1) }
        assertEquals(0, asked)
        tab(main, 0)
        assertTrue(shown(main, "Main"))
    }

    @Test
    fun pushedMessageReachesMainActivity() {
        Ui.login()
        val main = start()
        tab(main, 3)
        Ui.waitFor("mine") { text(main, R.id.mMerchantCollectionNumberTextView) == "0" }
        var added = false
        // Adds merchant M1001 to the collections through UserService directly, so the mine tab has
        // not seen the change.
        OKGoClient.create(UserService::class.java).addCollection(1, "M1001").execute(object : JsonCallBack<BasicResult<Any>>() {
            override fun onSuccess(result: BasicResult<Any>) { added = true }
        })
        Ui.waitFor("collected elsewhere") { added }
        PushAgent.deliver(UMessage().apply { title = "收藏提醒"; text = "您收藏了老码头火锅" })
        // The last notification posted must carry the pushed message's title.
        assertEquals("收藏提醒", shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()).contentTitle)
        // The push also reloads the user, so the collection count goes from 0 to 1.
        Ui.waitFor("user reloaded on the push") { text(main, R.id.mMerchantCollectionNumberTextView) == "1" }

        // A tap on a message whose page extra is infomation starts MessageActivity once 600 ms of
        // looper time have passed.
        PushAgent.click(UMessage().apply { title = "消息"; extra["page"] = "infomation" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        Ui.nextStarted(MessageActivity::class.java)
        User.deleteUser() // logged out, a tap on an order message only says so
        PushAgent.click(UMessage().apply { title = "订单"; extra["page"] = "order" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // With no user, a tap on an order message shows this toast and starts nothing.
        assertEquals("您目前还没有登录!", Ui.lastToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

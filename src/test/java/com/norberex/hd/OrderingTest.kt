/*
 * Drives the app's mall screens in Robolectric against the stubbed API, from adding goods to the
 * shopping car through confirming, addressing and paying orders, and checks both the screens and
 * the stub's stored records. The small helpers find views and dialogs, read the car table and the
 * stub's per-phone rows, and pick specs on a commodity's detail. Each test logs in first, so every
 * helper that reads state keyed by UserSteps.PHONE sees that user. Amounts asserted follow from
 * the stub's prices: each phone costs 199.00, the shirt 129.00, and one line carries 10.00
 * freight.
 */
package com.norberex.hd

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dalvanix.framework.widget.BottomNavigationView
import com.dalvanix.framework.widget.linearlistview.LinearListView
import com.norberex.hd.activities.AccountMgrActivity
import com.norberex.hd.activities.AddOrModifyAddressActivity
import com.norberex.hd.activities.AddressMgrActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.MallCommodityDetailActivity
import com.norberex.hd.activities.MallConfirmOrderActivity
import com.norberex.hd.activities.MallShoppingCarActivity
import com.norberex.hd.activities.dialog.CommodityGroupPricePayWayDialog
import com.norberex.hd.activities.dialog.CommodityPayWayDialog
import com.norberex.hd.activities.dialog.CommodityPriceSelectDialog
import com.norberex.hd.activities.dialog.CommoditySpecDialog
import com.norberex.hd.activities.dialog.InputPayPasswordDialog
import com.norberex.hd.api.BasicListResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.Address
import com.norberex.hd.mvp.model.UserModel
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.widgets.ConditionLayout
import com.norberex.hd.widgets.ShoppingCarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Shopping car, addresses, confirm order and pay (mall and price-group orders). */
@RunWith(RobolectricTestRunner::class)
class OrderingTest : StandInTest() {
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Walks the view tree depth first and returns the text of every TextView in child order, so an
     * assertion can look for a string anywhere in a row without knowing its view id.
     */
    private fun View.texts(): List<String> = if (this is ViewGroup) children().flatMap { it.texts() } else listOfNotNull((this as? TextView)?.text?.toString())
    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }
    /**
     * Takes the most recently shown dialog of type T; last() throws if none of that type has been
     * shown yet, so callers wait for the dialog first.
     */
    private inline fun <reified T> dialog() = ShadowDialog.getShownDialogs().filterIsInstance<T>().last()
    /**
     * Reads every car row in the local database, not only those of the logged-in user; shoppingCar
     * relies on this to see that a second user's empty car leaves the first user's row in place.
     */
    private fun car() = Application.instance.baseDatabase.query(CommodityInShoppingCar::class.java)
    /**
     * Reads the stub's stored collection [what] for the test user and casts each entry to a
     * JSONObject.
     */
    private fun rows(what: String) = (ApiStub.state(what, "phone" to UserSteps.PHONE) as JSONArray).map { it as JSONObject }
    /**
     * Sorted so that the order in which the stub stores orders does not matter: two orders read as
     * [0, 0] whatever order they were made in.
     */
    private fun statuses() = rows("orders").map { it.getIntValue("status") }.sorted()
    /**
     * Returns the user's fields [keys] as strings, in the order asked, for example
     * money("aviableBalance", "consumeBalance") gives ["4493.00", "260.70"] after the paid order
     * in confirmOrderAndPay.
     */
    private fun money(vararg keys: String) = (ApiStub.state("user", "phone" to UserSteps.PHONE) as JSONObject).let { u -> keys.map { u.getString(it) } }

    /** A tap on a view that has no click listener of its own (a check box, a radio button). */
    private fun tap(view: View) = view.performClick().also { Ui.idle() }

    /** The main screen on the mall tab, its recommended goods loaded. */
    private fun mall(): MainActivity = UserSteps.main().apply {
        // Tab index 1 of the bottom bar is the mall tab.
        Ui.click(findViewById<BottomNavigationView>(R.id.mBottomNavigationView).getChildAt(1))
        // The mall list counts as loaded only past 10 items, so rows 1, 3, 4 and 8, which the
        // tests use, exist.
        Ui.waitFor("recommended goods") { findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount > 10 }
    }

    /** The detail of recommended commodity [row]; [button] opens its spec dialog: first values, [more] extra pieces. */
    private fun fromDetail(main: MainActivity, row: Int, button: Int, more: Int = 0): MallCommodityDetailActivity {
        // Scrolling first makes the RecyclerView bind the row, and
        // findViewHolderForAdapterPosition stays null until it has been laid out.
        val list = main.findViewById<RecyclerView>(R.id.mRecyclerView).apply { scrollToPosition(row) }
        Ui.waitFor("row $row") { list.findViewHolderForAdapterPosition(row) != null }
        Ui.click(list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.mRootView))
        val detail = Ui.open(MallCommodityDetailActivity::class.java)
        Ui.click(detail.findViewById(button))
        Ui.waitFor("spec dialog") { ShadowDialog.getShownDialogs().any { it is CommoditySpecDialog && it.isShowing } }
        val spec = dialog<CommoditySpecDialog>()
        val groups = spec.findViewById<ListView>(R.id.mListView)
        // The commodities used here have two spec groups; the wait covers the adapter filling in
        // after the dialog shows.
        Ui.waitFor("spec groups") { groups.childCount == 2 }
        // Checks the first value of each of the two groups; the price line only ends in "件" once a
        // full spec is chosen, which the next wait relies on.
        for (group in 0..1) tap(groups.getChildAt(group).findViewById<ViewGroup>(R.id.mFlowRadioGroup).getChildAt(0))
        Ui.waitFor("spec price") { spec.findViewById<TextView>(R.id.mCommoditySaleNumberTextView).text.endsWith("件") }
        // Each tap on the increase button adds one piece to the quantity of 1, so more = 1 buys 2.
        repeat(more) { Ui.click(spec.findViewById(R.id.mIncreaseImageButton)) }
        Ui.click(spec.findViewById(R.id.mSureButton))
        return detail
    }

    /**
     * Closes the detail screen once the spec is added, so the next call starts again from the mall
     * list.
     */
    private fun addToCar(main: MainActivity, row: Int, more: Int = 0) = fromDetail(main, row, R.id.mAddToShoppingCarButton, more).finish()

    /** The shops of a car screen, one by [name], and its commodity row [commodity]. */
    private fun shops(car: Activity) = car.findViewById<ListView>(R.id.mListView).children().mapNotNull { it.findViewById<ShoppingCarView>(R.id.mShoppingCarView) }
    /**
     * single() throws when no shop or more than one has that merchant name, so a shop that was not
     * removed as expected makes the test fail here.
     */
    private fun shop(car: Activity, name: String) = shops(car).single { it.getData()!!.mchName == name }
    /**
     * The item row is found by the commodity's name text within the shop's LinearListView, and
     * again must be unique.
     */
    private fun item(car: Activity, shop: String, commodity: String) = shop(car, shop).findViewById<LinearListView>(R.id.mRecyclerView).children()
            .single { it.findViewById<TextView>(R.id.mCommodityNameTextView).text == commodity }

    /**
     * Presses the positive button of the dialog Ui.dialogButton returns, which is how every
     * delete, default change and picker choice is confirmed.
     */
    private fun sure() = Ui.click(Ui.dialogButton(DialogInterface.BUTTON_POSITIVE))

    @Test
    fun shoppingCar() {
        UserSteps.login()
        val main = mall()
        // 2 pieces: the spec dialog's quantity starts at 1 and more = 1 adds one.
        addToCar(main, 1, more = 1)  // 优选手机X1 ￥199.00 x2, 数码旗舰店
        addToCar(main, 4)            // 老人手机 ￥199.00 + freight 10.00
        addToCar(main, 8)            // 男士衬衫 ￥129.00, 平台自营店
        // Adding the same spec again merges into the existing row: 2 + 1 gives the 3 asserted
        // below rather than a second row.
        addToCar(main, 1)            // the same spec again: one row of 3
        assertEquals(mapOf("优选手机X1" to 3, "老人手机" to 1, "男士衬衫" to 1), car().associate { it.commodityName to it.buyNumber })

        // Tab index 2 shows the car inside the main screen, so the car's views are looked up on
        // main.
        Ui.click(main.findViewById<BottomNavigationView>(R.id.mBottomNavigationView).getChildAt(2))
        Ui.waitFor("two shops") { shops(main).size == 2 }
        val total = { main.text(R.id.mTotalAmountTextView) }
        assertEquals("￥0.00", total())
        // settling with nothing checked is refused
        Ui.click(main.findViewById(R.id.mSubmitButton))
        Ui.waitForSnack(main, main.getString(R.string.toast_select_commodities_you_want_to_buy))
        // No activity was started: a refused settlement stays on the car.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        val phone = { item(main, "数码旗舰店", "优选手机X1") }
        Ui.click(phone().findViewById(R.id.mCheckboxImageView))
        // Checking the phone row alone gives 3 x 199.00 = 597.00; the increase makes it 4 x 199.00
        // = 796.00 and writes 4 back to the database row.
        assertEquals("￥597.00", total())
        Ui.click(phone().findViewById(R.id.mIncreaseImageButton))
        assertEquals("￥796.00", total())
        assertEquals(4, car().single { it.commodityName == "优选手机X1" }.buyNumber)
        // the shop's box checks all of it, the freight counted once per line
        tap(shop(main, "数码旗舰店").findViewById<CheckBox>(R.id.mShopTextView))
        // Checking 数码旗舰店 adds 老人手机: 796.00 + 199.00 + 10.00 freight = 1005.00; the shirt's shop
        // then adds 129.00 for 1134.00.
        assertEquals("￥1005.00", total())
        tap(shop(main, "平台自营店").findViewById<CheckBox>(R.id.mShopTextView))
        assertEquals("￥1134.00", total())
        Ui.click(item(main, "平台自营店", "男士衬衫").findViewById(R.id.mCheckboxImageView))
        Ui.click(item(main, "数码旗舰店", "老人手机").findViewById(R.id.mCheckboxImageView))
        // Unchecking the shirt (-129.00) and 老人手机 (-209.00) leaves 796.00, and the shop box clears
        // once any of its rows is unchecked.
        assertEquals("￥796.00", total())
        assertTrue(!shop(main, "数码旗舰店").findViewById<CheckBox>(R.id.mShopTextView).isChecked)

        // one row's delete, then the delete of what is checked
        Ui.click(item(main, "平台自营店", "男士衬衫").findViewById(R.id.mDeleteButton))
        // Deleting the shirt's row empties 平台自营店, which disappears from the list, as the shop
        // assertion below checks.
        sure()
        // The bottom delete removes only checked rows, here the 4 phones, leaving 老人手机 unchecked
        // and a total of 0.00.
        Ui.click(main.findViewById(R.id.mDeleteButton))
        sure()
        assertEquals("￥0.00", total())
        assertEquals(listOf("老人手机"), car().map { it.commodityName })
        assertEquals(listOf("数码旗舰店"), shops(main).map { it.getData()!!.mchName })

        Ui.click(item(main, "数码旗舰店", "老人手机").findViewById(R.id.mCheckboxImageView))
        // 199.00 plus its 10.00 freight.
        assertEquals("￥209.00", total())
        Ui.click(main.findViewById(R.id.mSubmitButton))
        // Settlement passes the checked rows to the confirm screen as a parcelable list under
        // "commodities".
        val settled = Ui.nextStarted(MallConfirmOrderActivity::class.java).getParcelableArrayListExtra<CommodityInShoppingCar>("commodities")!!
        assertEquals(listOf("老人手机" to 1), settled.map { it.commodityName to it.buyNumber })

        // the car is the user's own: another user's is empty
        UserSteps.login("13800000002")
        // The second user's car screen shows its empty container while the database still holds
        // the first user's single row.
        val other = Robolectric.buildActivity(MallShoppingCarActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.mEmptyShoppingCarContainer).visibility)
        assertEquals(1, car().size)
    }

    @Test
    fun addresses() {
        UserSteps.login()
        val main = UserSteps.main()
        // Tab index 3 is the mine tab.
        Ui.click(main.findViewById<BottomNavigationView>(R.id.mBottomNavigationView).getChildAt(3))
        Ui.click(main.findViewById(R.id.mNameVerifyButton))
        Ui.click(Ui.open(AccountMgrActivity::class.java).findViewById(R.id.mAddressMgrButton))
        // A controller built on the intent the account screen started, so back() can pause and
        // resume it the way returning from a child screen would, which is when the list reloads.
        val listScreen = Robolectric.buildActivity(AddressMgrActivity::class.java, Ui.nextStarted(AddressMgrActivity::class.java)).setup()
        val list = listScreen.get()
        // The list's ConditionLayout reports Empty when the user has no address; it is used as the
        // wait condition at both the start and the end.
        val empty = { list.findViewById<ConditionLayout>(R.id.mConditionLayout).condition == ConditionLayout.Condition.Empty }
        Ui.waitFor("no address", done = empty)
        val shown = { list.findViewById<RecyclerView>(R.id.mRecyclerView).children() }
        // Rows are found by the "联系人:" text their contact name shows.
        fun row(name: String) = shown().single { "联系人:$name" in it.texts() }
        fun back() { listScreen.pause().resume(); Ui.idle() }
        fun isDefault(name: String) = row(name).findViewById<CheckBox>(R.id.mIsDefaultCheckBox).isChecked

        /** A new address: the province wheel dragged by [wheel] entries. */
        fun add(name: String, phone: String, detail: String, wheel: Int = 0): AddOrModifyAddressActivity {
            Ui.click(list.findViewById(R.id.mAddButton))
            val edit = Ui.open(AddOrModifyAddressActivity::class.java)
            Ui.type(edit.findViewById(R.id.mReceiverEditText), name)
            Ui.type(edit.findViewById(R.id.mContactWayEditText), phone)
            Ui.type(edit.findViewById(R.id.mAddressDetailEditText), detail)
            // Reading edit.picker fails until the area data has loaded, so the belong-address
            // button is only clicked once it succeeds.
            Ui.waitFor("cities") { runCatching { edit.picker }.isSuccess }
            Ui.click(edit.findViewById(R.id.mBelongAddressButton))
            val province = UserSteps.find(ShadowDialog.getLatestDialog().window!!.decorView, NumberPicker::class.java)!!
            // Drags the province wheel by [wheel] rows, using the picker's private row height read
            // by reflection; one row turns 北京市 into 上海市, as the row texts asserted below show.
            if (wheel > 0) province.scrollBy(0, -wheel * ReflectionHelpers.getField<Int>(province, "mSelectorElementHeight"))
            sure()
            Ui.click(edit.findViewById(R.id.mSaveButton))
            return edit
        }

        // an empty name is refused
        val edit = add("", "13900001111", "人民南路1号")
        // With an empty name the save is refused with the receiver hint as the snack message, and
        // the stub gets no address.
        Ui.waitForSnack(edit, edit.getString(R.string.hint_receiver))
        assertEquals(0, rows("addresses").size)
        edit.finish()

        // A screen that finishes after save means the stub accepted the address.
        add("李四", "13900001111", "长安街1号").let { Ui.waitFor("saved") { it.isFinishing } }
        add("王五", "13900002222", "南京路2号", wheel = 1).let { Ui.waitFor("saved") { it.isFinishing } }
        back()
        Ui.waitFor("two addresses") { shown().size == 2 }
        assertTrue("北京市东城区长安街1号" in row("李四").texts() && "上海市黄浦区南京路2号" in row("王五").texts())
        // The first address saved becomes the default without being asked to.
        assertTrue(isDefault("李四"))

        // 王五 becomes the default
        Ui.click(row("王五").findViewById(R.id.mIsDefaultCheckBox))
        // Confirming the change moves the default to 王五 and clears 李四's box.
        sure()
        Ui.waitFor("default moved") { isDefault("王五") && !isDefault("李四") }

        /** [name]'s street changed to [detail] on its edit screen, saved. */
        fun modify(name: String, area: String, detail: String) {
            Ui.click(row(name).findViewById(R.id.mEditButton))
            val modify = Ui.open(AddOrModifyAddressActivity::class.java)
            // The edit screen comes back with the saved area filled in, so only the street needs
            // typing.
            assertEquals(area, modify.text(R.id.mBelongAddressTextView))
            Ui.type(modify.findViewById(R.id.mAddressDetailEditText), detail)
            Ui.click(modify.findViewById(R.id.mSaveButton))
            Ui.waitFor("modified") { modify.isFinishing }
            back()
            Ui.waitFor("modified row") { row(name).texts().contains(area + detail) }
        }
        modify("李四", "北京市东城区", "长安街9号")
        // the default 王五 modified stays the default
        modify("王五", "上海市黄浦区", "南京路8号")
        assertTrue(isDefault("王五") && !isDefault("李四"))
        // The stub holds exactly one address with defaultFlag 1, so the edit kept 王五 as the
        // default.
        assertEquals(listOf("王五"), rows("addresses").filter { it.getIntValue("defaultFlag") == 1 }.map { it.getString("name") })

        // delete 王五 from the list, then 李四 from its edit screen
        Ui.click(row("王五").findViewById(R.id.mDeleteButton))
        sure()
        Ui.waitFor("one left") { shown().size == 1 }
        Ui.click(row("李四").findViewById(R.id.mEditButton))
        val last = Ui.open(AddOrModifyAddressActivity::class.java)
        // The delete on the edit screen, also confirmed in a dialog, finishes that screen.
        Ui.click(last.findViewById(R.id.mDeleteAddressButton))
        sure()
        Ui.waitFor("deleted") { last.isFinishing }
        back()
        Ui.waitFor("none left", done = empty)
    }

    /** An address saved through the app's model ([default] "1" makes it the default). */
    private fun address(name: String, default: String) {
        // Set only in onFinish, which the wait below needs; onSuccess does nothing, so the wait
        // does not tell whether the save succeeded.
        var done = false
        UserModel().addOrModifyAddress(true, "", name, "北京市", "北京市", "西城区", "金融街1号", "", "13900003333", default,
                object : JsonCallBack<BasicListResult<Address>>() {
                    override fun onSuccess(result: BasicListResult<Address>) {}
                    override fun onFinish() { done = true }
                })
        Ui.waitFor("address") { done }
    }

    /** Pay way [way] (0 balance, 1 Alipay, 2 WeChat) and [points] of shopping points on the confirm screen's sheet. */
    private fun payWay(confirm: MallConfirmOrderActivity, way: Int, points: String? = null, pointsShown: String? = points) {
        // The sheet is a DialogFragment; its view is null until it has been created, so the wait
        // is on the view, not on the fragment.
        Ui.waitFor("pay ways") { confirm.supportFragmentManager.findFragmentByTag("CommodityPayWayDialog")?.view != null }
        val sheet = (confirm.supportFragmentManager.findFragmentByTag("CommodityPayWayDialog") as CommodityPayWayDialog).dialog!!
        // [way] is the row position in the sheet's list.
        shadowOf(sheet.findViewById<ListView>(R.id.mListView)).performItemClick(way)
        if (points != null) {
            tap(sheet.findViewById<CheckBox>(R.id.mUseExpenseAmountCheckBox))
            Ui.type(sheet.findViewById<EditText>(R.id.mExpenseAmountEditText), points)
            // [pointsShown] defaults to [points]; a different value means the sheet rewrote what
            // was typed.
            assertEquals(pointsShown, sheet.findViewById<EditText>(R.id.mExpenseAmountEditText).text.toString())
        }
        Ui.click(sheet.findViewById(R.id.mSubmitButton))
    }

    private fun password(password: String) {
        // Each check advances the main looper 50 ms so that delayed posts run, since the password
        // dialog appears only after the pay way sheet is submitted and closed.
        Ui.waitFor("pay password") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); ShadowDialog.getLatestDialog().let { it is InputPayPasswordDialog && it.isShowing } }
        val dialog = ShadowDialog.getLatestDialog()
        Ui.type(dialog.findViewById(R.id.mPayPasswordEditText), password)
        Ui.click(dialog.findViewById(R.id.mSureButton))
    }

    @Test
    fun confirmOrderAndPay() {
        UserSteps.login()
        // 王五 is saved second and as the default, so the confirm screen starts on 王五.
        address("李四", "0")
        address("王五", "1")
        val main = mall()
        addToCar(main, 1, more = 1)
        val detail = fromDetail(main, 4, R.id.mAddToShoppingCarButton)
        Ui.click(detail.findViewById(R.id.mShoppingCarButton))
        val carScreen = Ui.open(MallShoppingCarActivity::class.java)
        Ui.waitFor("car") { shops(carScreen).size == 1 }
        // Only the shop box is checked, so both phone lines (2 x 优选手机X1 and 老人手机) go to the
        // confirm screen.
        tap(shop(carScreen, "数码旗舰店").findViewById<CheckBox>(R.id.mShopTextView))
        Ui.click(carScreen.findViewById(R.id.mSubmitButton))

        val confirm = Ui.open(MallConfirmOrderActivity::class.java)
        Ui.waitFor("default address") { confirm.text(R.id.mNameTextView) == "王五" }
        // another address, picked on the address screen
        Ui.click(confirm.findViewById(R.id.mAddressContainer))
        val addresses = Ui.open(AddressMgrActivity::class.java).findViewById<RecyclerView>(R.id.mRecyclerView)
        Ui.waitFor("addresses") { addresses.childCount == 2 }
        // Tapping a row on the address screen picks it for the order and returns, which the name
        // and address assertions then check on the confirm screen.
        Ui.click(addresses.children().single { "联系人:李四" in it.texts() }.findViewById(R.id.mRootView))
        assertEquals(listOf("李四", "北京市西城区金融街1号"), listOf(confirm.text(R.id.mNameTextView), confirm.text(R.id.mAddressTextView)))
        // 2 x 199.00 free of freight + 199.00 + 10.00 freight = 607.00.
        assertEquals("￥607.00", confirm.text(R.id.mTotalAmountTextView))
        val lines = confirm.findViewById<ListView>(R.id.mCommodityListView).texts()
        assertTrue(lines.toString(), lines.containsAll(listOf("优选手机X1", "x2", "包邮", "老人手机", "x1", "￥10.00")))

        Ui.click(confirm.findViewById(R.id.mSubmitButton))
        // Submitting makes two unpaid orders (status 0) and empties the car of the lines it
        // settled.
        Ui.waitFor("order, car emptied") { statuses() == listOf(0, 0) && car().isEmpty() }
        // The order carries the address picked, not the default.
        assertEquals("李四", rows("orders")[0].getString("receiptPeople"))
        // Alipay ends unpaid, WeChat is not installed, a wrong pay password is refused: the order stays unpaid
        payWay(confirm, 1)
        // The Alipay attempt leaves one payment in the stub, stored as "unpaid", and the order
        // stays open for another try.
        Ui.waitForSnack(confirm, "你已取消支付!")
        assertEquals(listOf("unpaid"), rows("payments").map { it.getString("state") })
        Ui.click(confirm.findViewById(R.id.mSubmitButton))
        payWay(confirm, 2)
        assertEquals("你没有安装微信，不能使用微信支付!", Ui.lastToast())
        Ui.click(confirm.findViewById(R.id.mSubmitButton))
        // more points than the user has are cut to what the user has
        payWay(confirm, 0, "1000", pointsShown = "300.00")
        password("123456")
        Ui.waitForSnack(confirm, "支付密码错误")
        assertEquals(listOf(0, 0), statuses())
        // A refused password changes neither order status nor the balance.
        assertEquals(listOf("5000.00"), money("aviableBalance"))
        // submitting again pays the same order
        Ui.click(confirm.findViewById(R.id.mSubmitButton))
        payWay(confirm, 0, "100")
        password("000001")
        Ui.waitFor("paid") { confirm.isFinishing }
        // 507.00 from the balance, 100.00 from the shopping points, which get 10% of the 607.00 back
        assertEquals(listOf(1, 1), statuses())
        // Balance 5000.00 - 507.00 = 4493.00; points 300.00 - 100.00 = 200.00, plus 10% of 607.00
        // = 60.70, gives 260.70.
        assertEquals(listOf("4493.00", "260.70"), money("aviableBalance", "consumeBalance"))
    }

    /** Buy-now of 青春版手机 with the price group at [index] (0: cash + balance, 3: pending + shopping points). */
    private fun groupOrder(main: MainActivity, index: Int): MallConfirmOrderActivity {
        // Row 3 is 青春版手机; buy-now opens the price group dialog after the spec dialog.
        fromDetail(main, 3, R.id.mBuyRightNowButton)
        Ui.waitFor("price groups") { ShadowDialog.getShownDialogs().any { it is CommodityPriceSelectDialog && it.isShowing } }
        val groups = dialog<CommodityPriceSelectDialog>()
        val rows = groups.findViewById<ListView>(R.id.mPriceGroupListView)
        // The commodity has 4 price groups; [index] picks one by its list position.
        Ui.waitFor("rows") { rows.childCount == 4 }
        shadowOf(rows).performItemClick(index)
        Ui.click(groups.findViewById(R.id.mSubmitButton))
        val confirm = Ui.open(MallConfirmOrderActivity::class.java)
        Ui.waitFor("address") { confirm.text(R.id.mNameTextView) == "李四" }
        // Submitting opens the pay step matching the group: a password dialog, or for cash the
        // group pay-way dialog.
        Ui.click(confirm.findViewById(R.id.mSubmitButton))
        return confirm
    }

    @Test
    fun groupPriceOrders() {
        UserSteps.login()
        address("李四", "1")
        val main = mall()
        // without cash: the pay password alone pays it from the points
        var confirm = groupOrder(main, 3)
        // Group 3 charges half in pending points and half in shopping points, 199.50 + 199.50 =
        // 399.00, with no cash.
        assertEquals("199.50待生效积分+199.50购物积分", confirm.text(R.id.mTotalAmountTextView))
        password("000001")
        Ui.waitFor("paid") { confirm.isFinishing }
        Ui.snacksRunOut() // its 支付成功, which no test awaits
        assertEquals(listOf(1), statuses())
        // 199.50 of each, 10% of 399.00 back as shopping points
        assertEquals(listOf("0.50", "140.40"), money("totalExpectAmount", "consumeBalance"))

        // with cash: Alipay or WeChat only, and it ends unpaid
        confirm = groupOrder(main, 0)
        Ui.waitFor("pay ways") { ShadowDialog.getShownDialogs().any { it is CommodityGroupPricePayWayDialog && it.isShowing } }
        val ways = dialog<CommodityGroupPricePayWayDialog>()
        Ui.click(ways.findViewById(R.id.mSubmitButton))
        // Submitting with no pay way selected leaves the dialog open.
        assertTrue(ways.isShowing)
        // Position 0 picks the first cash way; the stubbed payment then ends unpaid.
        shadowOf(ways.findViewById<ListView>(R.id.mPayWayListView)).performItemClick(0)
        Ui.click(ways.findViewById(R.id.mSubmitButton))
        Ui.waitForSnack(confirm, "你已取消支付!")
        // The new order stays at 0 beside the paid one at 1, and the balance is untouched at
        // 5000.00.
        assertEquals(listOf(0, 1), statuses())
        assertEquals(listOf("5000.00"), money("aviableBalance"))
    }
}

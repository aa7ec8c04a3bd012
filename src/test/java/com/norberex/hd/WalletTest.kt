/*
 * Drives the wallet screens from the mine tab against ApiStub's server, whose state is read back
 * with `ApiStub.state` to check what the UI caused. Accounts log in through `Ui.login`. Balances
 * and records are built by real requests (`answered`, `pay`), not by editing the stub. Screens are
 * followed with `Ui.open`, and dialogs, snackbars and list fragments are read through Robolectric
 * shadows or reflection. Order inside each test matters, because every step starts from the server
 * state the steps before it left.
 */
package com.norberex.hd

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dalvanix.okgogo.OKGoClient
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.norberex.hd.activities.BindBackCardActivity
import com.norberex.hd.activities.ExpenseAmountRecordActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.PopularizeActivity
import com.norberex.hd.activities.RecommendEarningsActivity
import com.norberex.hd.activities.WalletRecordActivity
import com.norberex.hd.activities.WithdrawActivity
import com.norberex.hd.activities.fragment.EarningsRecordFragment
import com.norberex.hd.activities.fragment.RecommendEarningsDetailFragment
import com.norberex.hd.activities.fragment.RecommendMerchantOrMemberFragment
import com.norberex.hd.activities.fragment.WithdrawRecordFragment
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.api.service.CommonService
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.model.MerchantModel
import com.norberex.hd.mvp.model.UserModel
import com.umeng.socialize.ShareAction
import org.junit.After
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

/** Withdraw, bank card, wallet record, recommendation earnings and popularize, from the mine tab. */
@RunWith(RobolectricTestRunner::class)
class WalletTest : StandInTest() {
    companion object {
        /**
         * Both phones are seed accounts; their passwords used in the tests are 000001 for PHONE
         * and 000002 for MEMBER.
         */
        const val PHONE = "13800000001"
        const val MEMBER = "13800000002" // recommended by PHONE
    }

    /**
     * `ShareAction.outcome` outlives a test, so a CANCEL set by one test is put back here before
     * the next.
     */
    @After fun shareSucceedsAgain() { ShareAction.outcome = ShareAction.Outcome.SUCCESS }

    /** Waits for a successful answer to what [start] sends. */
    private fun answered(start: (JsonCallBack<BasicResult<String>>) -> Unit) {
        // Only `onSuccess` sets the flag, so an error answer surfaces as a timeout after
        // `Ui.waitFor`'s 15 seconds.
        var ok = false
        start(object : JsonCallBack<BasicResult<String>>() {
            override fun onSuccess(result: BasicResult<String>) { ok = true }
        })
        Ui.waitFor("answer") { ok }
    }

    /** The logged-in user pays merchant M1001 from the balance. */
    private fun pay(password: String, amount: String) = answered { MerchantModel().balancePay(amount, "M1001", password, it) }

    /** Logs in as [phone] and opens the main screen on its mine tab. */
    private fun mine(phone: String = PHONE): MainActivity {
        // A fresh login each time, so the main screen reads this user's data.
        Ui.login(phone)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Child 3 is the fourth of the four tabs.
        Ui.click(main.findViewById<ViewGroup>(R.id.mBottomNavigationView).getChildAt(3))
        return main
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The texts shown under [view], after a layout pass. */
    private fun texts(view: View): List<String> {
        // Every recursive call idles the looper for 100 ms, so views laid out late are included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (view is TextView) return listOf(view.text.toString())
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    /** The newest snackbar's text. */
    /** Picks item [index] of the list dialog the screen shows (once it shows one). */
    private fun pick(index: Int) {
        // The list dialog appears after a request, so the test waits until its list has an adapter
        // before clicking an item.
        Ui.waitFor("list dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter != null }
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(index)
        Ui.idle()
    }

    private fun payPassword(password: String) {
        // Expects the pay password dialog to be the last one shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.mPayPasswordEditText).setText(password)
        Ui.click(dialog.findViewById(R.id.mSureButton))
    }

    /**
     * The casts require a support FragmentActivity; only fragments of type T are kept.
     */
    private inline fun <reified T : Fragment> Activity.fragments() =
            (this as android.support.v4.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>()

    /**
     * The user's row and card list held for PHONE by ApiStub, read back after each action.
     */
    private fun userState() = ApiStub.state("user", "phone" to PHONE) as JSONObject
    private fun cards() = ApiStub.state("cards", "phone" to PHONE) as JSONArray

    @Test
    fun bindBankCardThenModifyIt() {
        // A clean server state: PHONE starts with no card.
        ApiStub.reset()
        val main = mine()
        Ui.click(main.findViewById(R.id.mWithdrawButton))
        // Kept as a controller, not through `Ui.open`, so the screen can be paused and resumed
        // after the card is bound.
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java, Ui.nextStarted(WithdrawActivity::class.java)).setup()
        Ui.click(withdraw.get().findViewById(R.id.mNotBindBankContainer))
        val bind = Ui.open(BindBackCardActivity::class.java)
        // The cardholder field is filled in from the logged-in user.
        assertEquals("张三", text(bind, R.id.mCardholderEditText))
        Ui.click(bind.findViewById(R.id.mBankOfDepositContainer))
        pick(0)
        Ui.click(bind.findViewById(R.id.mAreaOfDepositContainer))
        pick(22)
        // Item 0 of the bank list and item 22 of the area list give the names checked here.
        assertEquals("中国工商银行" to "四川", text(bind, R.id.mBankOfDepositEditText) to text(bind, R.id.mAreaOfDepositEditText))
        // An 8-digit number is refused locally with a snackbar before anything is sent.
        Ui.type(bind.findViewById(R.id.mCardNumberEditText), "62220000")
        Ui.type(bind.findViewById(R.id.mConfirmCardNumberEditText), "62220000")
        Ui.type(bind.findViewById(R.id.mAddressOfDepositEditText), "高新支行")
        Ui.click(bind.findViewById(R.id.mSaveButton))
        Ui.waitForSnack(bind, "银行卡号格式不对!")
        Ui.type(bind.findViewById(R.id.mCardNumberEditText), "6222000012345678")
        Ui.type(bind.findViewById(R.id.mConfirmCardNumberEditText), "6222000012345678")
        Ui.click(bind.findViewById(R.id.mSaveButton))
        // The bind screen finishes with RESULT_OK only after the server has stored the card.
        Ui.waitFor("card bound") { bind.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
        assertEquals("6222000012345678 中国工商银行 四川", cards().getJSONObject(0).let { "${it["bankAccount"]} ${it["bankName"]} ${it["bankAccountPro"]}" })

        // back on the withdraw screen: the bound card shows, a tap offers to modify it
        withdraw.pause().resume()
        val screen = withdraw.get()
        // Only the last four digits of the card number are shown.
        Ui.waitFor("bound card") { text(screen, R.id.mBankCardDescTextView) == "尾号5678储蓄卡" }
        Ui.click(screen.findViewById(R.id.mBankBindContainer))
        // The tap offers to modify the card; the positive button accepts.
        Ui.click(Ui.dialogButton(DialogInterface.BUTTON_POSITIVE))
        val modify = Ui.open(BindBackCardActivity::class.java)
        // The modify screen opens filled with the stored number.
        assertEquals("6222000012345678", text(modify, R.id.mCardNumberEditText))
        Ui.type(modify.findViewById(R.id.mCardNumberEditText), "6217000087654321")
        Ui.type(modify.findViewById(R.id.mConfirmCardNumberEditText), "6217000087654321")
        Ui.click(modify.findViewById(R.id.mBankOfDepositContainer))
        pick(1)
        Ui.click(modify.findViewById(R.id.mSaveButton))
        // Saving a modification asks for confirmation first.
        Ui.click(Ui.dialogButton(DialogInterface.BUTTON_POSITIVE))
        Ui.waitFor("card modified") { modify.isFinishing }
        // Still one card: the existing card was changed, not a second one added.
        assertEquals(1, cards().size)
        assertEquals("6217000087654321 中国建设银行", cards().getJSONObject(0).let { "${it["bankAccount"]} ${it["bankName"]}" })
    }

    @Test
    fun withdrawRefusesWrongAmountsAndPasswordThenDeductsAndShowsTheRecord() {
        ApiStub.reset()
        Ui.login(PHONE)
        // Binds the card directly through CommonService, so the withdraw screen opens with a card
        // already bound.
        answered { OKGoClient.create(CommonService::class.java).addBankCard("1", "6222000012345678", "张三", "", "四川", "张三", "高新支行", "", "", "").execute(it) }
        val main = mine()
        Ui.click(main.findViewById(R.id.mWithdrawButton))
        val withdraw = Ui.open(WithdrawActivity::class.java)
        Ui.waitFor("bound card") { text(withdraw, R.id.mBankNameTextView) == "中国工商银行" }
        // The seed balance is 5000.00.
        assertEquals("可提现金额：5000.00元", text(withdraw, R.id.mAmountCanBeWithdrawTextView))
        val amount = withdraw.findViewById<EditText>(R.id.mWithdrawAmountEditText)
        val sure = withdraw.findViewById<View>(R.id.mSureButton)
        Ui.type(amount, "6000")
        assertEquals("5000", amount.text.toString()) // more than the balance becomes the balance
        // 50 is below the minimum of 100 and 250 is not a multiple of 100; each is refused with
        // its own snackbar.
        for ((typed, refusal) in listOf("50" to "提现金额不能少于100元", "250" to "提现金额须为100的整数倍")) {
            Ui.type(amount, typed)
            Ui.click(sure)
            Ui.waitForSnack(withdraw, refusal)
        }
        Ui.type(amount, "300")
        Ui.click(sure)
        // A wrong pay password is refused by the server, and the balance stays at 5000.00.
        payPassword("123456")
        Ui.waitForSnack(withdraw, "支付密码错误")
        assertEquals("5000.00", userState().getString("aviableBalance"))
        Ui.click(sure)
        payPassword("000001")
        Ui.waitFor("withdrawn") { withdraw.isFinishing }
        assertEquals("提现申请已提交", Ui.lastToast())
        // 5000.00 − 300 = 4700.00.
        assertEquals("4700.00", userState().getString("aviableBalance"))

        // the screen still holds the balance it was given at login: the stand-in refuses 5000
        Ui.click(main.findViewById(R.id.mWithdrawButton))
        val again = Ui.open(WithdrawActivity::class.java)
        Ui.waitFor("bound card") { text(again, R.id.mBankNameTextView) == "中国工商银行" }
        Ui.type(again.findViewById(R.id.mWithdrawAmountEditText), "5000")
        Ui.click(again.findViewById(R.id.mSureButton))
        payPassword("000001")
        // The server refuses 5000 against the 4700.00 left, and the balance stays unchanged.
        Ui.waitForSnack(again, "余额不足")
        assertEquals("4700.00", userState().getString("aviableBalance"))

        Ui.click(again.findViewById(R.id.mViewDetailButton))
        val records = Ui.open(WalletRecordActivity::class.java)
        val list = records.fragments<WithdrawRecordFragment>().single()
        // Exactly one record, the 300 withdrawal, which is still shown as in progress.
        Ui.waitFor("withdraw records") { list.data.size == 1 }
        val row = texts(list.recyclerView)
        assertTrue(row.toString(), row.containsAll(listOf("￥300.00", "进行中")))
    }

    @Test
    fun walletRecordPagesEarningsAndTheTypeDialogSwitchesToRecommendEarnings() {
        ApiStub.reset()
        Ui.login(MEMBER)
        // MEMBER's payment of 10 earns PHONE, the recommender, 0.10.
        pay("000002", "10") // earns PHONE, the recommender, 0.10
        Ui.login(PHONE)
        // 21 payments of 1 each give a 0.10 gift; 21 rows fill one page of 20 plus one more.
        repeat(21) { pay("000001", "1") } // each gives 0.10 back: 21 gifts, two pages of 20
        val main = mine()
        Ui.click(main.findViewById(R.id.mWithdrawButton))
        Ui.click(Ui.open(WithdrawActivity::class.java).findViewById(R.id.mViewDetailButton))
        val records = Ui.open(WalletRecordActivity::class.java)
        val earnings = records.fragments<EarningsRecordFragment>().single()
        // No withdrawals were made, so that list is empty, and the earnings list starts with its
        // first 20 rows.
        Ui.waitFor("withdraw page empty, earnings page") { records.fragments<WithdrawRecordFragment>().single().data.isEmpty() && earnings.data.size == 20 }
        // Shows the earnings page so that its rows are laid out before their texts are read.
        records.findViewById<android.support.v4.view.ViewPager>(R.id.mViewPager).currentItem = 1
        assertTrue(texts(earnings.recyclerView).containsAll(listOf("￥0.10", "赠送金")))
        earnings.getRefreshView().autoLoadmore()
        // Loading more fetches the 21st row.
        Ui.waitFor("second page") { earnings.data.size == 21 }

        Ui.click(records.findViewById(R.id.mFilterTabButton))
        // The type menu is a private PopupWindow, so it is read by reflection.
        val types = WalletRecordActivity::class.java.getDeclaredField("mTypeDialog").apply { isAccessible = true }.get(records) as PopupWindow
        assertTrue(types.isShowing)
        Ui.click(types.contentView.findViewById(R.id.mReleasedQuantitiesTextView))
        // After the switch the list holds only the one recommendation earning from MEMBER's
        // payment.
        Ui.waitFor("recommend earnings") { earnings.data.size == 1 }
        assertEquals("推荐收益", text(records, R.id.mTypeTabTextView))
        // The recommended member appears with a masked phone number.
        assertTrue(texts(earnings.recyclerView).containsAll(listOf("￥0.10", "138****0002消费者")))
        earnings.getRefreshView().autoRefresh()
        // A pull to refresh keeps the same filtered type.
        Ui.waitFor("refreshed") { !earnings.getRefreshView().isRefreshing }
        assertTrue(texts(earnings.recyclerView).contains("138****0002消费者"))
    }

    @Test
    fun expenseAmountRecordOpensEmpty() {
        Ui.login(PHONE)
        val screen = Robolectric.buildActivity(ExpenseAmountRecordActivity::class.java).setup().get()
        Ui.idle()
        // A new user's screen shows no rows, and its loading dialog is closed once idle.
        assertEquals(0, screen.getAdapter().count)
        assertTrue(!screen.loadDialog.isShowing)
    }

    @Test
    fun recommendEarningsListsDetailsMembersAndMerchants() {
        ApiStub.reset()
        Ui.login(MEMBER)
        // `mine()` then logs in as PHONE, MEMBER's recommender.
        pay("000002", "10")
        val main = mine()
        Ui.click(main.findViewById(R.id.mRecommendEarningsContainer))
        val screen = Ui.open(RecommendEarningsActivity::class.java)
        val details = screen.fragments<RecommendEarningsDetailFragment>().single()
        // Sorting by `getType` puts the members list first and the merchants list second, which
        // the destructuring relies on.
        val (members, merchants) = screen.fragments<RecommendMerchantOrMemberFragment>().sortedBy { it.getType() }
        // Waits for all three lists together: one detail row, one member, three merchants.
        Ui.waitFor("lists") { details.data.size == 1 && members.data.size == 1 && merchants.data.size == 3 }
        assertTrue(texts(details.recyclerView).containsAll(listOf("138****0002", "￥10.00")))
        assertEquals("138****0002", members.data.single().name)
        assertEquals(setOf("蜀香小馆", "锦里担担面", "宽窄巷子茶馆"), merchants.data.map { it.name }.toSet())
    }

    @Test
    fun popularizeDrawsTheLinkAsAQrCodeAndSharesIt() {
        val main = mine()
        val helpers = main.findViewById<GridView>(R.id.mHelperGridView)
        // The fourth item of the helper grid opens the popularize screen.
        helpers.performItemClick(helpers.getChildAt(3), 3, 3L)
        val screen = Ui.open(PopularizeActivity::class.java)
        val qr = screen.findViewById<ImageView>(R.id.mQRCodeImageView)
        Ui.waitFor("QR code") { qr.drawable is BitmapDrawable }
        // The expected link carries the phone and the user id of PHONE.
        val link = "http://127.0.0.1:${ApiStub.port}/pages/popularize?phone=$PHONE&id=1"
        // The QR image must decode back to exactly the link.
        assertEquals(link, decode((qr.drawable as BitmapDrawable).bitmap))
        assertEquals("张三", text(screen, R.id.mUserNameTextView))

        // A cancelled share shows its snackbar; then a successful share records the link it sent.
        ShareAction.outcome = ShareAction.Outcome.CANCEL
        Ui.click(screen.findViewById(R.id.mShareButton))
        Ui.waitForSnack(screen, "已取消分享")
        ShareAction.outcome = ShareAction.Outcome.SUCCESS
        Ui.click(screen.findViewById(R.id.mShareButton))
        Ui.waitForSnack(screen, "分享成功")
        // The shared media carries the same link the QR code holds.
        assertEquals(link, ShareAction.last.media.url)
    }

    private fun decode(bitmap: Bitmap): String {
        // Reads every pixel as an ARGB int, row by row, for the luminance source.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // PURE_BARCODE tells the reader the image holds only the code, with no need to locate it
        // in a scene.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }
}

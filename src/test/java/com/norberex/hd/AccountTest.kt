/*
 * Drives the account jobs end to end through the app's own screens: login, register, forgotten
 * password, password change, logout, an expired token, automatic and manual real-name
 * verification, and profile sex and avatar. Each test types and clicks as a user would, then
 * checks the result both on screen and in the stub server, through ApiStub's state and outbox
 * endpoints and through direct API calls with the user's token. The outbox supplies the image and
 * SMS codes the server issued, so the register and reset screens can be passed with real codes.
 * User.get() holds the logged-in user, which many steps read and which logout or an expired token
 * clears to null.
 */
package com.norberex.hd

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lwkandroid.imagepicker.ImagePickerActivity
import com.lwkandroid.imagepicker.data.ImageBean
import com.norberex.hd.activities.AccountMgrActivity
import com.norberex.hd.activities.ForgetPasswordActivity
import com.norberex.hd.activities.LoginActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.ModifyPasswordActivity
import com.norberex.hd.activities.NameAuthenticationActivity
import com.norberex.hd.activities.NameAuthenticationManualActivity
import com.norberex.hd.activities.RegisterActivity
import com.norberex.hd.activities.UserInfoMgrActivity
import com.norberex.hd.activities.WithdrawActivity
import com.norberex.hd.bean.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.URL
import java.time.Duration

/** The account jobs, from the main screen's tabs and the login screen, against the API server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : StandInTest() {
    /**
     * A getter, so each use reads the application Robolectric has set up for the running test
     * rather than keeping one from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    // ---- what a user sees and does ----

    /** Whether a view of the screen (a field, a snackbar) shows exactly [text]. */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun str(id: Int) = app.getString(id)
    /**
     * The `!!` makes a step that expects a dialog fail at once when no dialog has been shown.
     */
    private fun alert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()!!
    /**
     * False when no dialog has been shown yet or it has no message, so it can be checked
     * repeatedly while the dialog is still coming.
     */
    private fun alertShows(message: String) = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } == message
    /**
     * [which] is one of the DialogInterface.BUTTON_* constants, pressed on the most recent dialog.
     */
    private fun answer(which: Int) = Ui.click(alert().getButton(which))

    /**
     * setup() runs create, start and resume, so the tabs exist and the screen has made its
     * start-up calls before anything is clicked.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * [index] counts the bottom navigation's children from zero; this file uses 3 for the mine
     * tab.
     */
    private fun tab(main: MainActivity, index: Int) = Ui.click(main.findViewById<ViewGroup>(R.id.mBottomNavigationView).getChildAt(index))

    /** The mine tab of a logged-in user, then the button that the screen [type] opens from. */
    private fun <T : Activity> fromMine(button: Int, type: Class<T>): T {
        // A fresh main screen each time, so the mine tab reflects the user who is logged in now.
        val main = main()
        tab(main, 3)
        Ui.click(main.findViewById(button))
        return Ui.open(type)
    }

    /** Phone and password typed on the login screen (the one given, or a new one) and the login button pressed. */
    private fun login(phone: String, password: String, login: LoginActivity = Ui.open(LoginActivity::class.java,
            Intent(app, LoginActivity::class.java))): LoginActivity {
        // The default builds the login screen from an explicit Intent; passing an existing screen
        // retypes both fields on it, which is how tests retry after a refusal.
        Ui.type(login.findViewById(R.id.mPhoneEditText), phone)
        Ui.type(login.findViewById(R.id.mPasswordEditText), password)
        Ui.click(login.findViewById(R.id.mLoginButton))
        return login
    }

    /**
     * The default password is the one the login test shows the seeded users accept; a finishing
     * login screen is taken as success.
     */
    private fun signIn(phone: String, password: String = "hd123456") {
        val login = login(phone, password)
        Ui.waitFor("login") { login.isFinishing }
    }

    /**
     * The cast fails if the server answers with a list rather than a single user row.
     */
    private fun server(phone: String): JSONObject = ApiStub.state("user", "phone" to phone) as JSONObject

    /** A call of the app's API as the app makes it, with the token. */
    private fun api(path: String, token: String): JSONObject =
            JSON.parseObject(URL("http://127.0.0.1:${ApiStub.port}/2.0.0/$path?token=$token").readText())

    /** Step one of register or forgotten password: the image code fetched and shown, then the SMS code sent. */
    private fun verifyPhone(a: Activity, phone: String, purpose: String, wrongImageCode: String? = null) {
        // The phone is typed first so the image and SMS codes are issued for it and land in its
        // outbox.
        Ui.type(a.findViewById(R.id.mPhoneEditText), phone)
        val image = a.findViewById<android.widget.ImageView>(R.id.mImageVerifyCodeImageView)
        // Focusing the image-code field comes before looking for the image, and the image view
        // must hold a drawable before the code is read from the outbox.
        a.findViewById<View>(R.id.mImageVerifyCodeEditText).requestFocus()
        Ui.waitFor("image code") { image.drawable != null }
        // With a wrong code, the SMS button must be refused with a snackbar before the correct
        // code is tried on the same screen.
        if (wrongImageCode != null) {
            Ui.type(a.findViewById(R.id.mImageVerifyCodeEditText), wrongImageCode)
            Ui.click(a.findViewById(R.id.mPhoneVerifyCodeImageView))
            Ui.waitForSnack(a, "图片验证码错误")
        }
        Ui.type(a.findViewById(R.id.mImageVerifyCodeEditText), ApiStub.outbox(phone).getString("imageCode"))
        Ui.click(a.findViewById(R.id.mPhoneVerifyCodeImageView))
        // Both must hold: the outbox has "<purpose>Code" (for example "registerCode"), and the SMS
        // button reads "60s", the first value of its countdown.
        Ui.waitFor("SMS code") { ApiStub.outbox(phone).containsKey(purpose + "Code") && text(a, R.id.mPhoneVerifyCodeImageView) == "60s" }
    }

    /** Step one's SMS code and next, then step two's password twice and complete. */
    private fun steps(a: Activity, smsCode: String, password: String) {
        // Step one's SMS code and next come first; the password fields only matter once step two
        // is shown.
        Ui.type(a.findViewById(R.id.mPhoneVerifyCodeEditText), smsCode)
        Ui.click(a.findViewById(R.id.mNextButton))
        Ui.type(a.findViewById(R.id.mPasswordEditText), password)
        Ui.type(a.findViewById(R.id.mConfirmPasswordEditText), password)
        Ui.click(a.findViewById(R.id.mCompleteButton))
    }

    /**
     * At step two the app goes to the background and back: step one shows again, and next reaches
     * step two again.
     */
    private fun backAtStepTwo(controller: ActivityController<out Activity>) {
        // The SMS code typed here is arbitrary; steps() later types the real one over it before
        // the final next.
        val a = controller.get()
        Ui.type(a.findViewById(R.id.mPhoneVerifyCodeEditText), "123456")
        Ui.click(a.findViewById(R.id.mNextButton))
        // The full lifecycle from pause to resume stands for leaving the app and coming back; the
        // asserts then require step one to show again and next to reach step two again.
        controller.pause().stop().restart().start().resume()
        assertFalse(a.findViewById<View>(R.id.mPasswordEditText).isShown)
        Ui.click(a.findViewById(R.id.mNextButton))
        assertTrue(a.findViewById<View>(R.id.mPasswordEditText).isShown)
    }

    /** 李四 with ID [id] on the real-name screen [auth], its protocol checked, submitted. */
    private fun submitIdentity(auth: Activity, id: String) {
        Ui.type(auth.findViewById(R.id.mRealNameEditText), "李四")
        Ui.type(auth.findViewById(R.id.mIdCardNumberEditText), id)
        // performClick toggles the checkbox, so this helper is called only once per screen; a
        // second call would uncheck the protocol.
        auth.findViewById<View>(R.id.mProtocolCheckBox).performClick()
        Ui.click(auth.findViewById(R.id.mSubmitButton))
    }

    /** A JPEG picked with the image picker the screen [a] started. */
    private fun pick(a: Activity, name: String) {
        val file = File(app.cacheDir, name)
        // A 120×80 JPEG whose colour comes from the name's hash, with `or -0x1000000` forcing full
        // alpha, so each file name gives its own opaque image.
        file.outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(name.hashCode() or -0x1000000) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val bean = ImageBean().apply { imagePath = file.path }
        // The pick is delivered as the result of the picker launch the screen made, with the
        // chosen file in the "ImageBeans" list.
        shadowOf(a).receiveResult(Ui.nextStarted(ImagePickerActivity::class.java), Activity.RESULT_OK, Intent().putParcelableArrayListExtra("ImageBeans", arrayListOf(bean)))
    }

    /**
     * Storage and camera permissions, granted before any screen that opens the image picker.
     */
    private fun grantPictures() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    // ---- the jobs ----

    @Test
    fun login() {
        // The phone typed first has ten digits and must be refused on the device with the
        // phone-error snackbar; then a wrong password is refused by the server; only the third
        // attempt succeeds.
        val main = main()
        tab(main, 3)
        val login = login("1380000000", "hd123456", Ui.open(LoginActivity::class.java))
        Ui.waitForSnack(login, str(R.string.toast_phone_error))
        login("13800000001", "wrong-pass", login)
        Ui.waitForSnack(login, "密码错误")
        login("13800000001", "hd123456", login)
        Ui.waitFor("login") { login.isFinishing }
        assertEquals("13800000001", User.get().phone)
        // Code 0 shows the server accepts the token the app stored at login.
        assertEquals(0, api("user/userBaseInfo/get", User.get().token).getIntValue("code"))
        tab(main, 3)
        // With a user logged in, the mine tab starts no other screen; compare the logout test,
        // where the same tab starts the login screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun registerThenLogin() {
        val phone = "13900000009"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Ui.click(login.findViewById(R.id.mRegisterButton))
        val first = Ui.open(RegisterActivity::class.java)
        verifyPhone(first, phone, "register")
        Ui.type(first.findViewById(R.id.mRecommendPhoneNumberEditText), "13800000001")
        // Picks an SMS code certain to differ from the issued one: "111111" if the server sent
        // "000000", otherwise "000000".
        steps(first, if (ApiStub.outbox(phone).getString("registerCode") == "000000") "111111" else "000000", "pass1234")
        Ui.quiet() // refused: the screen stays and the stand-in has no account for the phone
        assertTrue(!first.isFinishing)
        // Code 2003 is what the state endpoint answers here, because no user row exists for the
        // phone.
        assertEquals(2003, ApiStub.stub("state", "what" to "user", "phone" to phone).getIntValue("code"))
        first.onBackPressed()

        Ui.click(login.findViewById(R.id.mRegisterButton))
        // The second register screen is built from the Intent that was started, so the test keeps
        // its controller and backAtStepTwo can drive its lifecycle.
        val registering = Robolectric.buildActivity(RegisterActivity::class.java, Ui.nextStarted(RegisterActivity::class.java)).setup()
        val again = registering.get()
        Ui.type(again.findViewById(R.id.mPhoneEditText), phone)
        Ui.type(again.findViewById(R.id.mRecommendPhoneNumberEditText), "13800000001")
        backAtStepTwo(registering)
        // No new code is requested on this screen; the "registerCode" still in the phone's outbox
        // from the first attempt is the one accepted.
        steps(again, ApiStub.outbox(phone).getString("registerCode"), "pass1234")
        Ui.waitFor("registered") { again.isFinishing }
        // The recommender typed on the form must be stored on the new user row.
        assertEquals("13800000001", server(phone).getString("recommender"))
        signIn(phone, "pass1234")
        assertEquals(phone, User.get().phone)
    }

    @Test
    fun forgottenPassword() {
        val phone = "13800000002"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Ui.click(login.findViewById(R.id.mForgetPasswordButton))
        val forgetting = Robolectric.buildActivity(ForgetPasswordActivity::class.java, Ui.nextStarted(ForgetPasswordActivity::class.java)).setup()
        val forget = forgetting.get()
        // "x" exercises the refused image code before the real one is entered.
        verifyPhone(forget, phone, "forget", wrongImageCode = "x")
        backAtStepTwo(forgetting)
        steps(forget, ApiStub.outbox(phone).getString("forgetCode"), "newpass9")
        Ui.waitFor("password reset") { forget.isFinishing }

        login(phone, "hd123456", login)
        Ui.quiet() // the old password is refused
        // After a refused login, User.get() must still be null and the login screen must stay
        // open.
        assertTrue(User.get() == null && !login.isFinishing)
        login(phone, "newpass9", login)
        Ui.waitFor("login") { login.isFinishing }
        assertEquals(phone, User.get().phone)
    }

    @Test
    fun changePassword() {
        signIn("13800000002")
        // On the mine tab this button opens the account screen, where the password change starts.
        val account = fromMine(R.id.mNameVerifyButton, AccountMgrActivity::class.java)
        Ui.click(account.findViewById(R.id.mModifyPasswordButton))
        val modify = Ui.open(ModifyPasswordActivity::class.java)
        Ui.type(modify.findViewById(R.id.mOldPasswordTextView), "hd654321")
        Ui.type(modify.findViewById(R.id.mNewPasswordTextView), "hd888888")
        Ui.click(modify.findViewById(R.id.mSureButton))
        // The wrong old password is reported by a toast, and the screen stays open for the retry
        // below.
        Ui.waitFor("wrong old password refused") { Ui.lastToast() == "原密码错误" }
        Ui.type(modify.findViewById(R.id.mOldPasswordTextView), "hd123456")
        Ui.click(modify.findViewById(R.id.mSureButton))
        Ui.waitFor("password changed") { modify.isFinishing }
        // Logging in with the new password confirms the server stored it.
        signIn("13800000002", "hd888888")
    }

    @Test
    fun accountPageAndLogout() {
        signIn("13800000001")
        // The token is kept before logout, because logout clears User.get() while the server check
        // below still needs the token.
        val token = User.get().token
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        tab(main, 3)
        Ui.click(main.findViewById(R.id.mNameVerifyButton))
        val account = Ui.open(AccountMgrActivity::class.java)
        assertEquals("张三", text(account, R.id.mUserNameTextView))
        assertEquals("会员号：13800000001", text(account, R.id.mMemberNumberLeaveTextView))
        assertEquals("已认证", text(account, R.id.mAuthStatusTextView))

        Ui.click(account.findViewById(R.id.mLogoutButton))
        answer(DialogInterface.BUTTON_POSITIVE)
        // -300 is the code the user-info call returns for this token once the logout call has
        // reached the server.
        Ui.waitFor("logout reached the server") { api("user/userBaseInfo/get", token).getIntValue("code") == -300 }
        // Runs main-thread work that is posted up to 200 ms ahead, so the account screen's finish
        // takes effect before it is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(account.isFinishing)
        assertNull(User.get())
        // Pausing and resuming lets the main screen pick up the logout; after that the mine tab
        // must start the login screen.
        screen.pause().resume()
        tab(main, 3)
        Ui.nextStarted(LoginActivity::class.java)
    }

    @Test
    fun expiredTokenPromptsLoginOnMain() {
        signIn("13800000001")
        // Logging out through the API ends the token on the server while the app still holds it,
        // so the next main screen meets an expired token.
        api("user/logout", User.get().token)
        main()
        Ui.waitFor("expired-login prompt") { alertShows("您的登陆已失效!是否重新登陆?") }
        // The user is already cleared while the prompt is open, before any button is pressed.
        assertNull(User.get())
        answer(DialogInterface.BUTTON_POSITIVE)
        Ui.nextStarted(LoginActivity::class.java)
    }

    @Test
    fun realNameVerification() {
        signIn("13800000002")
        val main = main()
        tab(main, 3)
        Ui.click(main.findViewById(R.id.mNameVerifyButton))
        val account = Robolectric.buildActivity(AccountMgrActivity::class.java, Ui.nextStarted(AccountMgrActivity::class.java)).setup()
        // The account screen starts as unverified for this seeded user.
        assertEquals("未认证", text(account.get(), R.id.mAuthStatusTextView))
        Ui.click(account.get().findViewById(R.id.mNameAuthenticationButton))
        val auth = Ui.open(NameAuthenticationActivity::class.java)
        // The ID ending in "A" fails the format check; the negative answer declines manual
        // verification and leaves the form open for a corrected ID ending in "X".
        submitIdentity(auth, "51010419920202345A")
        Ui.waitFor("wrong ID form refused") { alertShows("身份证号码格式不正确,是否申请人工认证?") }
        answer(DialogInterface.BUTTON_NEGATIVE)
        Ui.type(auth.findViewById(R.id.mIdCardNumberEditText), "51010419920202345X")
        Ui.click(auth.findViewById(R.id.mSubmitButton))
        Ui.waitFor("verified") { auth.isFinishing }
        // identityFlag 1 is the server's mark of a verified user.
        assertEquals(1, server("13800000002").getIntValue("identityFlag"))

        // Pause and resume make the account screen reload, so it shows the new status and the
        // submitted name.
        account.pause().resume()
        assertEquals("已认证", text(account.get(), R.id.mAuthStatusTextView))
        assertEquals("李四", text(account.get(), R.id.mUserNameTextView))
    }

    @Test
    fun manualRealNameVerificationFromWithdraw() {
        signIn("13800000002")
        grantPictures()
        val withdraw = fromMine(R.id.mWithdrawButton, WithdrawActivity::class.java)
        // With no bank card bound, withdraw asks a question first; the positive answer leads to
        // real-name verification.
        Ui.click(withdraw.findViewById(R.id.mNotBindBankContainer))
        answer(DialogInterface.BUTTON_POSITIVE)
        val auth = Ui.open(NameAuthenticationActivity::class.java)
        // An 18-character ID ending in "XX" fails the format check; the positive answer this time
        // opens the manual form.
        submitIdentity(auth, "5101041992020234XX")
        Ui.waitFor("offer of manual verification") { alertShows("身份证号码格式不正确,是否申请人工认证?") }
        answer(DialogInterface.BUTTON_POSITIVE)

        val manual = Ui.open(NameAuthenticationManualActivity::class.java)
        Ui.type(manual.findViewById(R.id.mRealNameEditText), "李四")
        Ui.type(manual.findViewById(R.id.mIdCardNumberEditText), "51010419920202345X")
        Ui.type(manual.findViewById(R.id.mPeriodOfValidityEditText), "2016.01.01-2036.01.01")
        Ui.click(manual.findViewById(R.id.mPhotoFrontImageView))
        pick(manual, "front.jpg")
        Ui.click(manual.findViewById(R.id.mPhotoReverseSideImageView))
        pick(manual, "back.jpg")
        // the photos' upload fails (no upload host): the screen stays and says so
        val host = System.setProperty("hd.upload.url", "127.0.0.1:1")
        try {
            Ui.click(manual.findViewById(R.id.mSubmitButton))
            Ui.waitForSnack(manual, "身份证上传照片上传失败，实名认证失败，请稍后再试!")
        } finally {
            System.setProperty("hd.upload.url", host)
        }
        // A failed upload must leave the manual screen open so the same submission can be retried.
        assertFalse(manual.isFinishing)
        Ui.click(manual.findViewById(R.id.mSubmitButton))
        // The longer 30-second limit covers two photo uploads plus the request.
        Ui.waitFor("manual request sent", 30000) { manual.isFinishing }
        val user = server("13800000002")
        assertEquals(1, user.getIntValue("idVerifyReqFlag"))
        assertEquals("2016.01.01-2036.01.01", user.getString("periodOfvalidity"))
        val files = ApiStub.stub("state", "what" to "files").getJSONArray("data")
        // Every key in the comma-separated idPhotos must be among the files the server stored.
        assertTrue(user.getString("idPhotos").split(",").all { files.contains(it) })

        // The status on the account screen is read only after the app's user reports the pending
        // request, so the screen shows the reloaded user.
        Ui.waitFor("user reloaded") { User.get().idVerifyReqFlag == 1 }
        assertEquals("认证中", text(fromMine(R.id.mNameVerifyButton, AccountMgrActivity::class.java), R.id.mAuthStatusTextView))
    }

    @Test
    fun userInfoSexAndAvatar() {
        signIn("13800000001")
        grantPictures()
        val account = fromMine(R.id.mNameVerifyButton, AccountMgrActivity::class.java)
        Ui.click(account.findViewById(R.id.mUserInfoContainer))
        val info = Ui.open(UserInfoMgrActivity::class.java)
        assertEquals("张三", text(info, R.id.mNameTextView))

        Ui.click(info.findViewById(R.id.mSexContainer))
        // Item 1 of the sex dialog's list is the choice the following checks expect the screen and
        // the server to show.
        alert().listView.performItemClick(null, 1, 1)
        Ui.waitFor("sex saved") { text(info, R.id.mSexTextView) == "女" }
        Ui.waitForSnack(info, "性别修改成功")
        assertEquals("女", server("13800000001").getString("sex"))

        Ui.click(info.findViewById(R.id.mUserHeaderImageContainer))
        pick(info, "me.jpg")
        // The avatar counts as saved once the app's user holds a URL under /files/ with the "1_"
        // key prefix.
        Ui.waitFor("avatar uploaded and saved", 30000) { User.get().avatar?.contains("/files/1_") == true }
        val key = server("13800000001").getString("avatar")
        // The user-info API must return the same avatar URL the app holds.
        assertEquals(User.get().avatar, api("user/userBaseInfo/get", User.get().token).getJSONObject("data").getString("avatar"))
        val upload = URL(User.get().avatar).openConnection()
        // The uploaded file is served back from its URL as a JPEG.
        assertEquals("image/jpeg", upload.contentType)
        assertTrue(key.startsWith("1_"))
    }
}

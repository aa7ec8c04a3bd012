package com.norberex.hd

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BaseTransientBottomBar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.Location
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.model.UserModel
import okhttp3.Interceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.simple.eventbus.EventBus
import java.lang.ref.WeakReference
import java.time.Duration

/** What the tests do as a user: run the main looper while answers come back, follow started screens. */
object Ui {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A test's start: the stand-in's seed, no user and no location kept in the app's statics, no
     * location setting, no answer of an earlier test in OkGo's cache, no screen of an earlier test
     * in this JVM left subscribed on the event bus and no snackbar of one left current or queued.
     */
    fun fresh() {
        // SnackbarManager's singleton is nulled so that a snackbar current or queued from an
        // earlier test cannot delay or hide this one's.
        Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager").apply { isAccessible = true }.set(null, null)
        ApiStub.reset()
        (EventBus::class.java.getDeclaredField("subscribers").apply { isAccessible = true }.get(EventBus.getDefault()) as MutableList<*>).clear()
        (OkGo::class.java.getDeclaredField("cache").apply { isAccessible = true }.get(OkGo.getInstance()) as MutableMap<*, *>).clear()
        User.deleteUser()
        // An empty Location, saved, replaces any location kept by an earlier test.
        Location().save()
        System.clearProperty("hd.location")
    }

    /**
     * Runs the main looper (unless [runLooper] is false) until [done] holds (answers from the server
     * stand-in arrive on other threads).
     */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, runLooper: Boolean = true, done: () -> Boolean) {
        // Polls every 20 ms. The deadline is checked after done(), so a condition that holds on
        // the last poll still passes.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            if (runLooper) idle()
            if (done()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * A test's end: waits until no request of the app is on its way, so that none is answered in the
     * next test (Robolectric drops the answers left posted to the main looper with this test).
     */
    fun drain() = waitFor("requests on their way", runLooper = false) { onTheirWay() == 0 }

    /** Waits until every request the app sent is answered and the answers are handled. */
    fun quiet() {
        waitFor("answers") { onTheirWay() == 0 }
        // One more idle handles any answer posted after the last poll.
        idle()
    }

    /**
     * Calls running or queued in OkHttp's dispatcher. Zero means every answer has left the
     * network.
     */
    private fun onTheirWay() = OkGo.getInstance().okHttpClient.dispatcher().let { it.runningCallsCount() + it.queuedCallsCount() }

    /** The next screen the app started, which must be [type]. */
    fun nextStarted(type: Class<out Activity>): Intent {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?: throw AssertionError("no screen started, expected ${type.simpleName}")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, expected ${type.name}")
        return intent
    }

    /** Opens the screen the app started, as the system would. */
    fun <T : Activity> open(type: Class<T>, intent: Intent = nextStarted(type)): T =
            Robolectric.buildActivity(type, intent).setup().get()

    fun click(view: View?) {
        // performClick returns false when no listener handled the click; failing here points at
        // the view rather than at a later wait.
        check(view!!.performClick()) { "nothing handled the click" }
        idle()
    }

    /**
     * Sets the text directly, with no key events.
     */
    fun type(view: View?, text: String) {
        (view as TextView).text = text
    }

    /** A button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last, platform or support. */
    fun dialogButton(which: Int): View = when (val dialog = ShadowDialog.getLatestDialog()) {
        is android.support.v7.app.AlertDialog -> dialog.getButton(which)
        is android.app.AlertDialog -> dialog.getButton(which)
        else -> throw AssertionError("no alert dialog shown")
    }

    /** [phone] (a seed account, password hd123456) logged in through the app's own UserModel. */
    fun login(phone: String = "13800000001") {
        // Deleted first so the wait below sees the newly logged-in user and not one saved before.
        User.deleteUser()
        UserModel().login(phone, "hd123456", "", object : JsonCallBack<BasicResult<User>>() {
            // Saving the answer's user is what gives later requests its token.
            override fun onSuccess(result: BasicResult<User>) = result.data.save()
        })
        waitFor("login") { User.get() != null }
    }

    private fun snackTexts(v: View): List<String> = if (v.id == android.support.design.R.id.snackbar_text) listOf((v as TextView).text.toString())
            else if (v is ViewGroup) (0 until v.childCount).flatMap { snackTexts(v.getChildAt(it)) } else emptyList()

    /**
     * The text of the snackbar the support library's SnackbarManager shows, if it shows one (on
     * [activity] when that is given).
     */
    private fun shownSnack(activity: Activity? = null): String? {
        // Reads private fields by reflection, on the given instance, or statically when of is
        // null.
        fun field(owner: Class<*>, name: String, of: Any?): Any? = owner.getDeclaredField(name).apply { isAccessible = true }.get(of)
        val type = Class.forName("android.support.design.widget.SnackbarManager")
        // The chain is manager, current record, weakly held callback, then the bar that encloses
        // it ("this$0"). A null at any link means no snackbar is shown.
        val record = field(type, "sSnackbarManager", null)?.let { field(type, "mCurrentSnackbar", it) }
        val callback = record?.let { (field(it.javaClass, "callback", it) as WeakReference<*>).get() }
        val bar = callback?.let { field(it.javaClass, "this$0", it) as BaseTransientBottomBar<*> }
        // Compared by root view, so a snackbar shown on another activity does not count.
        return bar?.takeIf { activity == null || (field(BaseTransientBottomBar::class.java, "mTargetParent", it) as View).rootView === activity.window.decorView }
                ?.let { snackTexts(it.view).lastOrNull() }
    }

    /**
     * Runs the main looper, advancing its clock (a snackbar shown before slides out first), until
     * [activity] shows a snackbar with [text]; then lets it run out, as a user reads it.
     */
    fun waitForSnack(activity: Activity, text: String) {
        waitFor("snackbar \"$text\"") {
            // 50 ms of clock per poll lets an earlier snackbar's timeout and exit run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shownSnack(activity) == text
        }
        // The snackbar is left to run out so that the next waitForSnack's snackbar shows at once.
        snacksRunOut()
    }

    /**
     * Runs the main looper, advancing its clock, until no snackbar is on show, so that the next one
     * shows at once: one shown while another is on show waits, held only weakly, and a GC drops it.
     */
    fun snacksRunOut() = waitFor("snackbars to run out") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        shownSnack() == null
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Runs [block] with [interceptor] on every request of the app, then waits for the answers. */
    fun intercepting(interceptor: Interceptor, block: () -> Unit) {
        val client = OkGo.getInstance().okHttpClient
        // The client is rebuilt with the interceptor added. OkGo's own client is put back in
        // finally, even when block throws.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(interceptor).build())
        try {
            block()
            // Waiting inside the try keeps the interceptor in place until every answer to block's
            // requests has arrived.
            quiet()
        } finally {
            OkGo.getInstance().setOkHttpClient(client)
        }
    }

    /** Runs [block] with every request of the app failing as with no network, then waits for the failures. */
    fun offline(block: () -> Unit) = intercepting(Interceptor { throw java.io.IOException("offline") }, block)
}

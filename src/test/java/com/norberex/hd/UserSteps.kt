package com.norberex.hd

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.model.UserModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.net.URLEncoder

/** Steps the messages, collections, browser and image viewer tests share (helpers of those tests only). */
object UserSteps {
    /**
     * The seed account that Ui.login also defaults to.
     */
    const val PHONE = "13800000001"

    /** From a known state: the seed at the stand-in, no saved user, then [phone] logged in through the app's UserModel. */
    fun login(phone: String? = PHONE) {
        ApiStub.reset()
        User.deleteUser()
        // A null phone leaves no one logged in, but the seed is still reset.
        if (phone != null) Ui.login(phone)
    }

    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The stand-in's rows of one kind for [phone]. */
    fun rows(what: String, phone: String = PHONE) = ApiStub.state(what, "phone" to phone) as JSONArray

    /** Pages through the home tab's banners, tapping each, until one opens [type]; its intent. */
    fun openBanner(main: MainActivity, type: Class<out Activity>): Intent {
        // The banner view's first child is its ViewPager.
        val pager = (main.findViewById<ViewGroup>(R.id.mBannerView)).getChildAt(0) as ViewPager
        // More than one child means the pager has laid out its pages.
        Ui.waitFor("banners") { pager.childCount > 1 }
        for (page in 0 until pager.adapter!!.count) {
            pager.currentItem = page
            Ui.idle()
            // Every laid-out child is tapped, not only the current one.
            for (i in 0 until pager.childCount) {
                Ui.click(pager.getChildAt(i))
                val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                // Returns at the first match. Intents started by other banners are consumed by
                // nextStartedActivity along the way.
                if (intent?.component?.className == type.name) return intent
            }
        }
        throw AssertionError("no banner opens ${type.simpleName}")
    }

    /** The first view of [type] under [root], depth first. */
    fun <T : View> find(root: View, type: Class<T>): T? = if (type.isInstance(root)) type.cast(root) else
        (root as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { find(group.getChildAt(it), type) }.firstOrNull() }

    /** The device's back key, pressed and released. */
    fun back(activity: Activity) {
        // Both key down and key up are sent, as a real press does.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Ui.idle()
    }
}

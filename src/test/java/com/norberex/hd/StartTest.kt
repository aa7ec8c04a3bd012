/*
 * Drives the first start through Robolectric: splash, grantor's permission screen, welcome pager,
 * main screen. It runs once with permissions granted and once denied. `firstStart` follows each
 * started screen with `Ui.open`, feeds the permission results straight into the grantor activity,
 * and taps the welcome pager's only clickable page. The granted test then checks the main screen,
 * the image loader handed to Weex, and a splash left early. Last, it checks that a second start
 * goes straight to main because `firstRun` was saved as false.
 */
package com.norberex.hd

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.dalvanix.framework.widget.BottomNavigationView
import com.github.dfqin.grantor.PermissionActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.WelcomeActivity
import com.norberex.hd.ui.activities.SplashActivity
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.common.WXImageStrategy
import com.taobao.weex.dom.WXImageQuality
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : StandInTest() {
    /**
     * The same three permissions are granted on the shadow application and reported in the results
     * array, whose length must match.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)

    /** Splash -> permission request -> welcome pages; a tap on the last page opens the main screen. */
    private fun firstStart(grant: Boolean): MainActivity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Fails unless the splash started the grantor's PermissionActivity next.
        val permission = Ui.open(PermissionActivity::class.java)
        // Granting on the shadow application makes later permission checks pass, not just this one
        // result.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val results = IntArray(permissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // The results are delivered directly, as the system would after its own dialog.
        permission.onRequestPermissionsResult(64, permissions, results)
        if (!grant) {
            // grantor explains what is missing; the user cancels and the app goes on
            Ui.click(Ui.dialogButton(DialogInterface.BUTTON_NEGATIVE))
        }
        // Either path has to reach the welcome screen next; `Ui.open` fails otherwise.
        val welcome = Ui.open(WelcomeActivity::class.java)
        // The pager is taken as the content view's first child.
        val pager = welcome.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager
        // The adapter is set later, so the test waits for it before moving pages.
        Ui.waitFor("welcome pages") { pager.adapter != null }
        // Index 2 is the third welcome page; the layout runs in the `Ui.idle` that follows.
        pager.currentItem = 2
        Ui.idle()
        // `single` fails if no child, or more than one, has a click listener, so the tap lands on
        // exactly one page.
        val lastPage = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.hasOnClickListeners() }
        Ui.click(lastPage)
        return Ui.open(MainActivity::class.java)
    }

    @Test
    fun firstStartShowsWelcomeThenMainAndNextStartGoesStraightToMain() {
        val main = firstStart(grant = true)
        val tabs = main.findViewById<BottomNavigationView>(R.id.mBottomNavigationView)
        // The bottom navigation must hold four tab views.
        assertEquals(4, tabs.childCount)
        val prefs = main.getSharedPreferences(main.packageName, Context.MODE_PRIVATE)
        // The first start must have stored `firstRun` as false; that stored value is what sends
        // the second start straight to main.
        assertFalse(prefs.getBoolean("firstRun", true))
        // the transparent status bar is not translucent
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // the image loader the app hands the Weex engine: a local URL, and a placeholder named by a mipmap
        val image = ImageView(main)
        // The app registered this adapter in the Weex init config.
        val loader = WXSDKEngine.getInitConfig().imgAdapter
        // A local file URL goes through the same call.
        loader.setImage("file:///sdcard/none.png", image, WXImageQuality.NORMAL, WXImageStrategy())
        // The `placeholder` query parameter names the mipmap to show while the image is missing.
        loader.setImage("http://127.0.0.1:${ApiStub.port}/none.png?placeholder=bg_place_holder_circle", image, WXImageQuality.NORMAL, WXImageStrategy())
        // The drawable must be created from the mipmap that the placeholder parameter named.
        assertEquals(R.mipmap.bg_place_holder_circle, shadowOf(image.drawable).createdFromResId)

        // a splash left during its wait opens nothing
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        // Back is pressed during the splash wait, then the splash is destroyed. Idling 3000 ms
        // lets the wait run out, and nothing may start.
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        left.get().onBackPressed()
        left.pause().stop().destroy()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // A fresh splash, with `firstRun` false, opens MainActivity once its wait has passed.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        Ui.nextStarted(MainActivity::class.java)
    }

    @Test
    fun deniedPermissionsStillLeadToWelcome() {
        // The checks inside `firstStart` are the assertions: the cancel button must exist and be
        // handled, and welcome and main must still open.
        firstStart(grant = false)
    }
}

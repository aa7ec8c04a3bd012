package com.norberex.hd

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import com.dalvanix.framework.widget.BottomNavigationView
import com.github.dfqin.grantor.PermissionActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.WelcomeActivity
import com.norberex.hd.ui.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest : StandInTest() {
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)

    /** Splash -> permission request -> welcome pages; a tap on the last page opens the main screen. */
    private fun firstStart(grant: Boolean): MainActivity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val permission = Ui.open(PermissionActivity::class.java)
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val results = IntArray(permissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        permission.onRequestPermissionsResult(64, permissions, results)
        if (!grant) {
            // grantor explains what is missing; the user cancels and the app goes on
            Ui.click(Ui.dialogButton(DialogInterface.BUTTON_NEGATIVE))
        }
        val welcome = Ui.open(WelcomeActivity::class.java)
        val pager = welcome.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager
        Ui.waitFor("welcome pages") { pager.adapter != null }
        pager.currentItem = 2
        Ui.idle()
        val lastPage = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.hasOnClickListeners() }
        Ui.click(lastPage)
        return Ui.open(MainActivity::class.java)
    }

    @Test
    fun firstStartShowsWelcomeThenMainAndNextStartGoesStraightToMain() {
        val main = firstStart(grant = true)
        val tabs = main.findViewById<BottomNavigationView>(R.id.mBottomNavigationView)
        assertEquals(4, tabs.childCount)
        val prefs = main.getSharedPreferences(main.packageName, Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("firstRun", true))

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        Ui.nextStarted(MainActivity::class.java)
    }

    @Test
    fun deniedPermissionsStillLeadToWelcome() {
        firstStart(grant = false)
    }
}

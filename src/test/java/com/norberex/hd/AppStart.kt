/*
 * Runs the app from its launcher screen the way a first-time user goes through it, and saves a
 * numbered PNG of each screen under target/screens/. The class-level setup reads ApiStub.port, so
 * the stub server is running and its system properties are set before any screen makes a call. The
 * pass goes splash, a permission grant, the welcome pages, then the main screen's home and mall
 * tabs.
 */
package com.norberex.hd

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import com.dalvanix.framework.widget.BottomNavigationView
import com.github.dfqin.grantor.PermissionActivity
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.WelcomeActivity
import com.norberex.hd.ui.activities.SplashActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (not a test; README: `mvn -B test -Dtest=AppStart`): the API server stand-in,
 * then the app from its launcher screen under Robolectric, as a first-time user goes through it,
 * saving a PNG of each screen it shows under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    companion object {
        /**
         * Reading the port runs ApiStub's start once per JVM, which sets the API and upload URL
         * properties.
         */
        @BeforeClass @JvmStatic fun server() { ApiStub.port }
    }

    private var shots = 0

    /**
     * Each shot is forced to an exact 480×800 measure and layout before drawing, so every PNG has
     * the same size; the pre-incremented counter makes names like 01-splash and 02-welcome sort in
     * the order taken.
     */
    private fun shot(activity: Activity, name: String) {
        Ui.idle()
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/%02d-%s.png".format(++shots, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }

    @Test
    fun start() {
        shot(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), "splash")
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        // Grants the permissions first, then hands the permission screen a result in which every
        // one is granted, so the app continues as if the user had accepted.
        Ui.open(PermissionActivity::class.java).onRequestPermissionsResult(64, permissions,
                IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })

        val welcome = Ui.open(WelcomeActivity::class.java)
        // The pager is the only child of the content view here; its adapter is set later, so it is
        // checked before the shot.
        val pager = welcome.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager
        Ui.waitFor("welcome pages") { pager.adapter != null }
        shot(welcome, "welcome")
        pager.currentItem = 2
        Ui.idle()
        // single() fails unless exactly one child page on the third page has a click listener;
        // that child is clicked to leave the welcome pages.
        Ui.click((0 until pager.childCount).map { pager.getChildAt(it) }.single { it.hasOnClickListeners() })

        val main = Ui.open(MainActivity::class.java)
        // The real-time pauses give the home and mall content time to arrive before each shot.
        Thread.sleep(1500)
        shot(main, "home")
        val tabs = main.findViewById<BottomNavigationView>(R.id.mBottomNavigationView)
        Ui.click(tabs.getChildAt(1))
        Thread.sleep(1500)
        shot(main, "mall")
    }
}

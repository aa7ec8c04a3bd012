/*
 * Shows a splash screen, then opens WelcomeActivity or MainActivity according to the stored
 * firstRun flag, which defaults to true. On API 23 and up it first checks three runtime
 * permissions; if any is missing it requests them and opens the next screen as soon as the user
 * answers, whether they grant or deny. When no request is needed, the route is posted with a delay
 * on a Handler field.
 */
package com.norberex.hd.ui.activities

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler

import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.norberex.hd.R
import com.norberex.hd.activities.MainActivity
import com.norberex.hd.activities.WelcomeActivity
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.context.BaseActivity
import com.dalvanix.framework.extension.getBoolean

class SplashActivity : BaseActivity() {

    /**
     * Holds the one delayed route posted by jump; it is a field so onDestroy can cancel it.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        StatusBarUtil.setTransparent(this)

        // Runtime permissions exist from API 23 (M); below that, permissions are granted at
        // install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Negated, so true means hasPermission reported that the three permissions are not all
            // granted.
            val hasPermissionDismiss = !PermissionsUtil.hasPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE)

            if (hasPermissionDismiss) {//有权限没有通过，需要申请
                checkPermission()
            } else {
                //说明权限都已经通过，可以做你想做的事情去
                jump()
            }
        } else {
            // Below API 23 the splash always waits the full delay.
            jump()
        }
    }

    private fun checkPermission() {
        // Both outcomes call jump(false), so a denial does not block startup and the next screen
        // opens with no further wait.
        PermissionsUtil.requestPermission(this, object : PermissionListener {
            override fun permissionGranted(permissions: Array<out String>) {
                jump(false)
            }

            override fun permissionDenied(permissions: Array<out String>) {
                jump(false)
            }
        }, *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_PHONE_STATE))

    }

    /**
     * delayed defaults to true; both branches route the same way and differ only in timing, so any
     * change to the routing must be made in both.
     */
    private fun jump(delayed: Boolean = true) {
        if (delayed) {
            // Keeps the splash up for 3000 ms. The Handler uses the looper of the thread that made
            // this activity, so the callback runs on that thread.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    // With no stored firstRun value, the default true opens WelcomeActivity; this
                    // class only reads firstRun and never writes it.
                    if (getBoolean("firstRun",true)){
                        startActivity(Intent(applicationContext, WelcomeActivity::class.java))
                    }else {
                        startActivity(Intent(applicationContext, MainActivity::class.java))
                        // The custom transition is applied only when opening MainActivity;
                        // WelcomeActivity opens with the default animation.
                        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_out)
                    }
                    // finish removes the splash from the back stack, so pressing Back on the next
                    // screen does not return here.
                    finish()
                }
            }, 3000L)

        } else {
            if (getBoolean("firstRun",true)){
                startActivity(Intent(applicationContext, WelcomeActivity::class.java))
            }else {
                startActivity(Intent(applicationContext, MainActivity::class.java))
                overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_out)
            }

            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A splash left before its wait ends opens no next screen.
        handler.removeCallbacksAndMessages(null)
    }
}

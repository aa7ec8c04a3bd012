/*
 * Lets an activity's content draw under a transparent status bar on API 21 and up, then grows
 * chosen views so their content still clears it. After setTransparent, fitNavigationBar or fitView
 * waits for the view's first layout, adds the status bar height to its height and passes that
 * height to setPaddingTop; on older versions every method does nothing.
 */
package com.dalvanix.framework.common

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.dalvanix.framework.extension.getStatusBarHeight
import com.dalvanix.framework.extension.setPaddingTop

@Suppress("DEPRECATION")
object StatusBarUtil {
    fun setTransparent(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // The status bar color only applies with the translucent flag cleared and the
            // bar-background flag added.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    fun fitNavigationBar(bar: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so it runs once; the layout pass that the new params trigger
                    // would otherwise grow the view again.
                    bar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val offset = getStatusBarHeight(bar.context)
                    val params = bar.layoutParams
                    // Example: a 56 px bar with a 24 px status bar becomes 80 px tall, and 24 px
                    // of top padding keeps its 56 px of content below the status bar.
                    params.height = bar.height + offset
                    bar.layoutParams = params
                    bar.setPaddingTop(offset)
                }
            })
        }
    }

    fun fitView(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val offset = getStatusBarHeight(view.context)
                    val params = view.layoutParams
                    params.height = view.height + offset
                    view.layoutParams = params
                    view.setPaddingTop(offset)
                }
            })
        }
    }

}

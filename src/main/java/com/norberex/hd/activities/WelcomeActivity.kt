/*
 * Runs a three-page full-screen image pager. On the pager's first layout it decodes one bitmap per
 * page from the mipmap resources "bg_nav_1" to "bg_nav_3", using ImageUtils.getSmallBitmap with
 * the pager's width and height, and only then attaches the adapter. Tapping the last page calls
 * jump(), which opens MainActivity and stores firstRun as false. The decoded bitmaps are recycled
 * on a background thread when the activity is destroyed.
 */
package com.norberex.hd.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.norberex.hd.R
import com.dalvanix.framework.common.ImageUtils
import com.dalvanix.framework.common.StatusBarUtil
import com.dalvanix.framework.context.BaseActivity

// 导入界面
class WelcomeActivity : BaseActivity() {

    /**
     * One slot per page, indexed by pager position. Slots stay null until onGlobalLayout fills
     * them.
     */
    internal val bitmaps = arrayOfNulls<Bitmap>(3)
    private val adapter = object : PagerAdapter() {
        override fun getCount(): Int = 3

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(applicationContext)
            view.scaleType = ImageView.ScaleType.FIT_XY
            // Only the third page, at position 2, leaves the screen. Views on the other pages get
            // their listener cleared.
            if (position == 2) {
                view.setOnClickListener { jump() }
            } else {
                view.setOnClickListener(null)
            }
            view.setImageBitmap(bitmaps[position])
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as ImageView
            val parent = view.parent as ViewGroup
            parent.removeView(view)
            // The bitmap is detached after removal so the discarded ImageView no longer holds one
            // that onDestroy may recycle.
            view.setImageBitmap(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mViewPager = ViewPager(applicationContext)
        setContentView(mViewPager)
        StatusBarUtil.setTransparent(this)
        mViewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The pager's width and height are zero before the first layout, which is why
                // decoding waits for this callback. Removing the listener first makes the decode
                // run once, not on every later layout pass.
                mViewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)
                for (i in bitmaps.indices) {
                    bitmaps[i] = ImageUtils.getSmallBitmap(resources,
                            resources.getIdentifier("bg_nav_${i + 1}", "mipmap", packageName),
                            mViewPager.width, mViewPager.height)
                }
                // The adapter is attached only after the loop, so instantiateItem reads slots that
                // have already been filled.
                mViewPager.adapter = adapter
            }
        })
    }

    fun jump() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_out)
        val pref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        val editor = pref.edit()
        // The flag goes into the preferences file named after the package name.
        editor.putBoolean("firstRun", false)
        editor.apply()
    }

    override fun onDestroy() {
        // super.onDestroy() below does not wait for this thread to finish.
        Thread {
            for (i in bitmaps.indices) {
                if (bitmaps[i] != null) {
                    val bitmap = bitmaps[i]
                    if (bitmap != null && !bitmap.isRecycled) {
                        bitmap.recycle()
                        bitmaps[i] = null
                    }
                }
            }
        }.start()
        super.onDestroy()
    }

}

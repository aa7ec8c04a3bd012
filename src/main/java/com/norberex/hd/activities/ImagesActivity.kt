/*
 * Shows a list of images from the intent's "data" extra in a ViewPager, starting at the "position"
 * extra and keeping a "current/total" indicator up to date as pages change. Tapping an image
 * closes the screen, and a missing or empty list shows a toast and finishes at once.
 */
package com.norberex.hd.activities

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.norberex.hd.R
import com.norberex.hd.activities.adapter.ImageAdapter
import com.dalvanix.framework.context.BaseActivity
import kotlinx.android.synthetic.main.activity_images.*
import org.jetbrains.anko.toast
import uk.co.senab.photoview.PhotoViewAttacher

class ImagesActivity : BaseActivity(), ViewPager.OnPageChangeListener {


    private var adapter: ImageAdapter? = null
    private var data: ArrayList<String>? = null
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_images)

        data = intent.getStringArrayListExtra("data")
        position = intent.getIntExtra("position", 0)

        if (data != null && !data!!.isEmpty()) {
            // The start index is clamped into the list: with 5 images, 7 becomes 4 and -2 becomes
            // 0.
            if (position < 0) {
                position = 0
            } else if (position > data!!.size - 1) {
                position = data!!.size - 1
            }

            mIndicatorTextView.text = String.format("%d/%d", 1, data!!.size)
            adapter = ImageAdapter(this, data!!, object : PhotoViewAttacher.OnViewTapListener {
                override fun onViewTap(view: View, x: Float, y: Float) {
                    finish()
                }
            })
            mViewPager.adapter = adapter
            // The listener is added before currentItem is set, so a non-zero start page fires
            // onPageSelected and replaces the initial "1/n" text.
            mViewPager.addOnPageChangeListener(this)
            mViewPager.currentItem = position
        } else {
            toast("没有要显示的图片")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the list and the adapter's contents when the screen is destroyed.
        data?.clear()
        data = null
        adapter?.clear()
        adapter = null
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // position is zero-based, so page index 2 of 5 shows "3/5".
        mIndicatorTextView.text = String.format("%d/%d", position + 1, data!!.size)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


}

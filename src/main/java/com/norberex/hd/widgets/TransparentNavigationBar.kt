/*
 * Builds a 48 dp-high bar in code from two TextViews. A back label fills the height on the left,
 * and a title is centred in the frame; the two setTitleText overloads set the title text.
 */
package com.norberex.hd.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.dalvanix.framework.context.BaseActivity
import com.norberex.hd.R
import org.jetbrains.anko.dip

/**
 * Title bar: a back button on the left that calls the activity's onBackClick, and a centred title.
 */
class TransparentNavigationBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val mTitleTextView = TextView(context)

    init {
        minimumHeight = context.dip(48)
        val mBackTextView = TextView(context)
        mBackTextView.text = "返回"
        mBackTextView.textSize = 15f
        mBackTextView.gravity = Gravity.CENTER
        mBackTextView.setPadding(context.dip(12), 0, context.dip(12), 0)
        mBackTextView.setTextColor(resources.getColor(R.color.title_text_color))
        // Safe cast: inside a context that isn't a BaseActivity, such as a wrapped one, the click
        // does nothing.
        mBackTextView.setOnClickListener { (context as? BaseActivity)?.onBackClick(it) }
        addView(mBackTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        mTitleTextView.textSize = 17f
        mTitleTextView.setTextColor(resources.getColor(R.color.title_text_color))
        // Centred in the whole frame, not in the space beside the back label, so a long title can
        // run under the label.
        addView(mTitleTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setTitleText(res: Int) {
        mTitleTextView.setText(res)
    }

    fun setTitleText(title: String?) {
        mTitleTextView.text = title
    }
}

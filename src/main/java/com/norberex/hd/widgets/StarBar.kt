/*
 * Draws a horizontal row of five star images whose filled part reflects a rating from 0 to 5. init
 * reads the XML attributes, builds the five ImageViews with the empty star as background, and then
 * calls updateStarProgress, which lays the filled star over each one. setStarProgress and taps
 * both redraw through that same method. When the bar is changeable, a tap sets the rating to the
 * tapped star's position and notifies the listener.
 */
package com.norberex.hd.widgets

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import com.norberex.hd.R

class StarBar : LinearLayout, View.OnClickListener {

    /**
     * 监听评分变化
     */
    interface OnStarChangedListener {
        fun onStarChanged(number: Float)
    }

    private var changeable: Boolean = false
    private var starProgress: Float = 0f
    /**
     * -1 means no resource, and the value stays -1 when the XML attribute is absent.
     */
    private var starBackgroundDrawableRes = -1
    private var starProgressDrawableRes = -1

    private var horizontalSpace = 10
    /**
     * Overwritten in init, whose fallback is MATCH_PARENT, so these defaults are not the sizes the
     * stars end up with.
     */
    private var starWidth = WRAP_CONTENT
    private var starHeight = WRAP_CONTENT

    private var mOnStarChangedListener: OnStarChangedListener? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * The tag holds the star's 1-based position, so tapping the third star sets the rating to 3.0.
     * Fractional ratings come only from setStarProgress or XML.
     */
    override fun onClick(v: View?) {
        if(v!=null){
            starProgress = v.tag.toString().toFloat()
            updateStarProgress()
            if(mOnStarChangedListener != null){
                mOnStarChangedListener!!.onStarChanged(starProgress)
            }
        }
    }

    fun init(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.StarBar)

        starBackgroundDrawableRes = ta.getResourceId(R.styleable.StarBar_mStarBarBackgroundSrc, -1)
        starProgressDrawableRes = ta.getResourceId(R.styleable.StarBar_mStarBarSrc, -1)

        horizontalSpace = ta.getDimensionPixelSize(R.styleable.StarBar_mStarBarItemHorizontalSpace,10)
        starWidth = ta.getDimensionPixelSize(R.styleable.StarBar_mStarBarItemWidth,MATCH_PARENT)
        starHeight = ta.getDimensionPixelSize(R.styleable.StarBar_mStarBarItemHeight,MATCH_PARENT)

        changeable = ta.getBoolean(R.styleable.StarBar_mStarBarIsChangeable, false)
        starProgress = ta.getFloat(R.styleable.StarBar_mStarBarCurrentProgress, 0f)
        if (starProgress < 0) {
            starProgress = 0f
        } else if (starProgress > 5) {
            starProgress = 5f
        }
        ta.recycle()
        orientation = LinearLayout.HORIZONTAL
        for (i in 0..4) {
            val star = ImageView(context)
            star.tag = i+1
            star.setBackgroundResource(starBackgroundDrawableRes)
            if (changeable){
                star.setOnClickListener(this)
            }
            val layoutParam: LinearLayout.LayoutParams = LayoutParams(starWidth,starHeight)
            // Only the gaps between stars get the spacing, so the last star has no right margin.
            layoutParam.rightMargin = if(i == 4) 0 else horizontalSpace
            addView(star, layoutParam)
            // Runs only once all five children exist, because updateStarProgress reads children 0
            // to 4 by index.
            if(i == 4){
                updateStarProgress()
                break
            }
        }
    }

    /**
     * Any requested orientation is replaced by HORIZONTAL, so the stars stay in one row whether
     * orientation is set from XML or code.
     */
    override fun setOrientation(orientation: Int) {
        super.setOrientation(LinearLayout.HORIZONTAL)
    }

    fun setOnStarChangedListener(listener: OnStarChangedListener) {
        mOnStarChangedListener = listener
    }

    /**
     * 设置移动到那颗星
     */
    fun setStarProgress(progress: Float) {
        // Unlike a tap, this does not call the listener.
        starProgress = progress
        if (starProgress < 0) {
            starProgress = 0f
        } else if (starProgress > 5) {
            starProgress = 5f
        }
        updateStarProgress()
    }

    /**
     * 获取当前星级
     */
    fun getStarProgress(): Float{
        return starProgress
    }

    /**
     * For star i, a rating at or below i leaves the star empty. A rating between i and i+1 shows
     * the clipped image at level 5000 of 10000, which is half the star whatever the fraction. Any
     * higher rating shows the full image. Example: 3.7 gives three full stars, a half fourth star
     * and an empty fifth.
     */
    private fun updateStarProgress() {
        val drawable = getResources().getDrawable(starProgressDrawableRes)
        // LEFT gravity with horizontal clipping keeps the left part of the star visible.
        val clipDrawable = ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        for (i in 0..4) {
            val child: ImageView = getChildAt(i) as ImageView
            if (starProgress == 0f) {
                child.setImageDrawable(null)
            } else if (starProgress <= i) {
                child.setImageDrawable(null)
            } else if (starProgress > i && starProgress < i + 1) {
                child.setImageDrawable(clipDrawable)
                clipDrawable.setLevel(5000)
            } else {
                child.setImageDrawable(drawable)
            }
            if(i == 4){
                break
            }
        }
    }
}

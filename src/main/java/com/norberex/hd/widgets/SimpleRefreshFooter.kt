/*
 * Provides a load-more footer for a SmartRefresh layout that shows a caption, a direction arrow
 * and a progress spinner. Every constructor inflates the same layout and looks up the three views.
 * After that, the refresh layout reports state changes to onStateChanged, which is the only
 * callback here that changes what is shown. The arrow's rotation is the one piece of state carried
 * between calls: ReleaseToLoad turns it over, and PullToUpLoad or None turns it back.
 */
package com.norberex.hd.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.norberex.hd.R
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import org.jetbrains.anko.textResource

class SimpleRefreshFooter : FrameLayout, RefreshFooter {

    /**
     * Bound in init, which every constructor calls, so they are set before any callback can reach
     * them.
     */
    private lateinit var mFooterDescTextView: TextView
    private lateinit var mFooterArrowImageView: ImageView
    private lateinit var mFooterLoadingProgressBar: ProgressBar

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        // Attaches the inflated views as children of this footer, which is why the lookups below
        // must follow this call and can search this view.
        LayoutInflater.from(context).inflate(R.layout.simple_footer, this, true)
        mFooterDescTextView = findViewById(R.id.mFooterDescTextView) as TextView
        mFooterArrowImageView = findViewById(R.id.mFooterArrowImageView) as ImageView
        mFooterLoadingProgressBar = findViewById(R.id.mFooterLoadingProgressBar) as ProgressBar
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onStartAnimator(layout: RefreshLayout?, height: Int, extendHeight: Int) {

    }

    override fun getView(): View {
        return this
    }

    /**
     * Returns 0, so the footer asks for no extra time to show a finished state before the layout
     * moves on.
     */
    override fun onFinish(layout: RefreshLayout?, success: Boolean): Int {
        return 0
    }

    override fun setLoadmoreFinished(finished: Boolean): Boolean {
        return true
    }

    override fun onPullReleasing(percent: Float, offset: Int, footerHeight: Int, extendHeight: Int) {

    }

    /**
     * Translate makes the footer move together with the content as it is pulled, rather than
     * staying fixed behind it.
     */
    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    /**
     * Pull progress is ignored; the footer reacts only to state changes, not to each new offset.
     */
    override fun onPullingUp(percent: Float, offset: Int, footerHeight: Int, extendHeight: Int) {

    }

    override fun onInitialized(kernel: RefreshKernel?, height: Int, extendHeight: Int) {

    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // Any state not listed here leaves the caption, arrow and spinner exactly as the previous
        // state set them.
        when (newState) {
            RefreshState.Loading -> {
                //开始上拉刷新使用默认资源
                mFooterDescTextView.textResource = R.string.loading
                // INVISIBLE rather than GONE keeps the arrow's space in the layout while the
                // spinner is shown.
                mFooterArrowImageView.visibility = View.INVISIBLE
                mFooterLoadingProgressBar.visibility = View.VISIBLE
            }
            RefreshState.None -> {
                //未开始状态
                mFooterDescTextView.textResource = R.string.pull_up_to_load_more
                mFooterArrowImageView.visibility = View.VISIBLE
                mFooterLoadingProgressBar.visibility = View.INVISIBLE
                // Set directly, without animation, so the arrow points the original way at once
                // when the footer goes idle.
                mFooterArrowImageView.rotation = 0f
            }
            RefreshState.PullToUpLoad -> {
                //上拉中使用默认资源
                mFooterDescTextView.textResource = R.string.pull_up_to_load_more
                mFooterArrowImageView.visibility = View.VISIBLE
                mFooterLoadingProgressBar.visibility = View.INVISIBLE
                // ReleaseToLoad turns the arrow to 180, so a rotation that is not a multiple of 360
                // means the arrow is flipped or still turning; it goes back to 0, pointing the
                // original way again.
                if(mFooterArrowImageView.rotation%360!=0f){
                    mFooterArrowImageView.animate().rotation(0f).setDuration(200).start()
                }
            }
            RefreshState.ReleaseToLoad -> {
                //释放使用默认资源
                mFooterDescTextView.textResource = R.string.release_pull_to_load_more
                mFooterArrowImageView.visibility = View.VISIBLE
                // Turns to 180 from wherever the arrow stands, even mid-animation, and PullToUpLoad
                // later turns it back to 0.
                mFooterArrowImageView.animate().rotation(180f).setDuration(200).start()
                mFooterLoadingProgressBar.visibility = View.INVISIBLE
            }
        }
    }
}

/*
 * Shows a sort column label with an icon on its right that tracks one of three sort states, and
 * colors the label to mark whether sorting is active. The state property is the single place that
 * switches both icon and color; setText only changes the caption.
 */
package com.norberex.hd.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.norberex.hd.R
import com.dalvanix.framework.extension.setTextColorRes
import org.jetbrains.anko.textResource

class SortTab: FrameLayout {

    companion object {
        /**
         * These values double as indices into stateResource: 0 is the neutral icon, 1 the
         * high-to-low icon and 2 the low-to-high icon.
         */
        val stateNormal = 0
        val stateUpToDown = 1
        val stateDownToUp = 2
    }

    private var stateResource = intArrayOf(R.mipmap.icon_sort_nor,R.mipmap.icon_sort_from_high_to_low,R.mipmap.icon_sort_from_low_to_high)

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init(){
        LayoutInflater.from(context).inflate(R.layout.layout_sort_tab_item,this,true)
        // The icon sits on the right edge of the text; the initial icon matches stateNormal.
        findViewById<TextView>(R.id.mTextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, stateResource[0], 0)
    }

    fun setText(res:Int){
        findViewById<TextView>(R.id.mTextView).textResource = res
    }

    fun setText(text:String){
        findViewById<TextView>(R.id.mTextView).setText(text)
    }

    /**
     * The setter does not run for this initial value, so until state is first assigned the label
     * keeps the text color from its layout. Example: state = 2 shows the low-to-high icon in
     * colorAccent, while state = 5 is stored as 0 with the neutral icon and the title color.
     */
    var state:Int = stateNormal
        set(state) {
        // Only 0 to 2 are valid indices into stateResource; anything else resets to stateNormal
        // rather than throwing.
        if(state <= 2 && state >= 0){
            field = state
            findViewById<TextView>(R.id.mTextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, stateResource[state], 0)
            if(state == stateNormal){
                findViewById<TextView>(R.id.mTextView).setTextColorRes(R.color.title_text_color)
            }else{
                findViewById<TextView>(R.id.mTextView).setTextColorRes(R.color.colorAccent)
            }
        }else{
            field = 0
            findViewById<TextView>(R.id.mTextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, stateResource[0], 0)
            findViewById<TextView>(R.id.mTextView).setTextColorRes(R.color.title_text_color)
        }
    }
}

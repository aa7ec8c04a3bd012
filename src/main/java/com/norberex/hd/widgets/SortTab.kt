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
         * Each state is also an index into stateResource, so the order of the icons must match
         * these values.
         */
        val StateNormal = 0
        val StateUpToDown = 1
        val StateDownToUp = 2
    }

    private var state:Int = StateNormal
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
        // The icon sits on the right edge of the text; the initial icon matches StateNormal.
        findViewById<TextView>(R.id.mTextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, stateResource[0], 0)
    }

    fun setText(res:Int){
        findViewById<TextView>(R.id.mTextView).textResource = res
    }

    fun setText(text:String){
        findViewById<TextView>(R.id.mTextView).setText(text)
    }

    fun setState(state:Int){
        // Only 0 to 2 are valid indices into stateResource; anything else resets to StateNormal
        // rather than throwing.
        if(state <= 2 && state >= 0){
            this.state = state
            findViewById<TextView>(R.id.mTextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, stateResource[state], 0)
            // The normal state uses the title color; both sorting directions use the accent color
            // to mark the active tab.
            if(state == StateNormal){
                findViewById<TextView>(R.id.mTextView).setTextColorRes(R.color.title_text_color)
            }else{
                findViewById<TextView>(R.id.mTextView).setTextColorRes(R.color.colorAccent)
            }
        }else{
            this.state = 0
            findViewById<TextView>(R.id.mTextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, stateResource[0], 0)
            findViewById<TextView>(R.id.mTextView).setTextColorRes(R.color.title_text_color)
        }
    }

    fun getState():Int{
        return state
    }
}

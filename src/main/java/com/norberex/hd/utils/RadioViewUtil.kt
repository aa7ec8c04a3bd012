/*
 * Sets a view's height so that its width-to-height ratio matches a given pair, waiting for the
 * first layout pass so the width is real.
 */
package com.norberex.hd.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

class RadioViewUtil{
    companion object {
        /**
         * Call before layout; the listener handles one callback only. Example: width 1080 with
         * ratio 16:9 sets the height to 1080*9/16 = 607, with integer division truncating.
         */
        fun fitView(view: View, radioWidth: Int, radioHeight: Int){
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // Removing first keeps the listener one-shot, even though setting layoutParams
                    // below triggers another layout pass.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Compare the ratios by cross-multiplying to avoid truncation and division by zero
                    if (view.width * radioHeight != view.height * radioWidth){
                        // If the view has no params yet, new ones are created with MATCH_PARENT
                        // width; only their height is then overwritten.
                        val layoutParam = view.layoutParams?:ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                        layoutParam.height = view.width * radioHeight / radioWidth
                        view.layoutParams = layoutParam
                    }
                }
            })
        }
    }
}

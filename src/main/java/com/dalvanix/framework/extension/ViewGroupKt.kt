/*
 * Operator extensions let a ViewGroup be indexed and grown or shrunk with plus, minus and their
 * assign forms, taking a View or a layout resource.
 */
package com.dalvanix.framework.extension

import android.view.View
import android.view.ViewGroup

operator fun ViewGroup.get(i: Int): View? = getChildAt(i)

operator fun ViewGroup.minus(child: View) = removeView(child)

operator fun ViewGroup.plus(child: View) = addView(child)

/**
 * Passing this as the root to View.inflate attaches the inflated layout to the group.
 */
operator fun ViewGroup.plus(childRes: Int) {
    View.inflate(context, childRes, this)
}

operator fun ViewGroup.minusAssign(child: View) {
    removeView(child)
}

operator fun ViewGroup.plusAssign(child: View) {
    addView(child)
}

operator fun ViewGroup.plusAssign(childRes: Int) {
    View.inflate(context, childRes, this)
}

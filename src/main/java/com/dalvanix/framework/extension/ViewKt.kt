/*
 * Extensions read colors, color state lists and drawables from the view's resources, return its
 * parent as a ViewGroup, and change a single padding side while keeping the other three.
 */
package com.dalvanix.framework.extension

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

/**
 * 通过资源id获取颜色
 */
fun View.getColorByRes(res: Int): Int {
    return resources.getColor(res)
}

/**
 * 通过资源id获取[ColorStateList]
 */
fun View.getColorStatusListByRes(res: Int): ColorStateList {
    return resources.getColorStateList(res)
}

/**
 * 通过资源id获取[Drawable]
 */
fun View.getDrawableByRes(drawableRes: Int): Drawable {
    return resources.getDrawable(drawableRes)
}

/**
 * 获取这个[View]的父布局
 */
fun View.getParentViewGroup(): ViewGroup? {
    // The safe cast gives null both when there is no parent and when the parent is not a
    // ViewGroup.
    return parent as? ViewGroup
}

/**
 * 设置左间距
 */
fun View.setPaddingLeft(paddingLeft: Int) {
    // The parameter shadows the paddingLeft property, so the new value fills its slot while the
    // other three sides come from the view's current padding.
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

/**
 * 设置上间距
 */
fun View.setPaddingTop(paddingTop: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

/**
 * 设置右间距
 */
fun View.setPaddingRight(paddingRight: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

/**
 * 设置下间距
 */
fun View.setPaddingBottom(paddingBottom: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
}

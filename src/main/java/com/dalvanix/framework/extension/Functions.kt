package com.dalvanix.framework.extension

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

/**
 * The extension helpers in the form that takes the receiver as the first argument, e.g.
 * switchSupportFragment(activity, fragment). Kept in their own file because each has the same JVM
 * signature as its extension twin.
 */

fun currentActivity(activity: Activity): Activity = activity.currentActivity()

fun addSupportFragment(activity: FragmentActivity, containerId: Int, fragment: Fragment, tag: String?) =
    activity.addSupportFragment(containerId, fragment, tag)

fun switchSupportFragment(activity: FragmentActivity, fragment: Fragment) = activity.switchSupportFragment(fragment)

fun getColorByRes(context: Context, res: Int): Int = context.getColorByRes(res)

fun getColorStatusListByRes(context: Context, res: Int): ColorStateList = context.getColorStatusListByRes(res)

fun getStatusBarHeight(context: Context): Int = context.getStatusBarHeight()

fun dip2px(context: Context, dpValue: Float): Int = context.dip2px(dpValue)

/**
 * 拼接两个值，如 append("会员号：", phone)
 */
fun append(text: String, any: Any?): StringBuilder = StringBuilder(text).append(any)

/*
 * Adds Context helpers for reading app package data, meta-data and resources, and for converting
 * between dp, sp and pixel units using the display metrics. The package queries ask the
 * PackageManager and fall back to fixed defaults when lookups fail. The bar-height helpers look up
 * framework dimen resources by name. The unit conversions round to the nearest pixel when
 * producing px and return unrounded floats when going back.
 */
package com.dalvanix.framework.extension

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils

/**
 * 判断APP是否安装
 *
 * @param packageName 包名
 * @return true：安装，false：未安装
 */
fun Context.isAppInstalled(packageName: String): Boolean {
    // An empty name returns false without querying; otherwise each installed package is scanned
    // and the first exact match returns true.
    if (!TextUtils.isEmpty(packageName)) {
        val pInfo = packageManager.getInstalledPackages(0)
        pInfo.forEach {
            if (packageName == it.packageName) {
                return true
            }
        }
    }
    return false
}

/**
 * 获取App版本名称
 *
 * @return String App版本名称
 */
fun Context.getAppVersionName(): String = try {
    // A null version name also falls back to "1.0.0", the same value returned when the lookup
    // throws.
    packageManager.getPackageInfo(packageName, 0)?.versionName ?: "1.0.0"
} catch (e: Exception) {
    "1.0.0"
}

/**
 * 获取App版本号
 *
 * @return Int App版本号
 */
fun Context.getAppVersionCode(): Int = try {
    packageManager.getPackageInfo(packageName, 0)?.versionCode ?: 1
} catch (e: Exception) {
    1
}

/**
 * 获取APP Meta Data
 *
 * @param key Meta Data键
 * @return String
 */
fun Context.getApplicationMetaData(key: String): String {
    //Bundle与String需要判空
    val metaData = applicationInfo.metaData
    // Returns an empty string when the manifest has no meta-data, when the bundle is empty, or
    // when the key is missing or not stored as a string.
    return metaData?.takeIf { !it.isEmpty }?.getString(key) ?: ""
}

/**
 * 获取color值
 */
fun Context.getColorByRes(res: Int): Int = resources.getColor(res)

/**
 * 获取colorState值
 */
fun Context.getColorStatusListByRes(res: Int): ColorStateList = resources.getColorStateList(res)

/**
 * 获取drawable
 */
fun Context.getDrawableByRes(drawableRes: Int): Drawable = resources.getDrawable(drawableRes)

/**
 * 获取状态栏高度（多用在隐藏状态栏后界面以填补状态栏高度）
 */
fun Context.getStatusBarHeight(): Int {
    var result = 0
    // The framework dimen is looked up by name; an identifier of 0 means it was not found, and the
    // height then stays 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = resources.getDimensionPixelSize(resourceId)
    }
    return result
}

/**
 * 获取导航栏高度（多用在隐藏导航栏后界面以填补导航栏高度）
 */
fun Context.getNavigationBarHeight(): Int {
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    //获取NavigationBar的高度
    return resources.getDimensionPixelSize(resourceId)
}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px
 */
fun Context.dip2px(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 10dp at
    // density 2.75 gives 27.5 + 0.5 = 28 px.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
 */
fun Context.px2dip(pxValue: Float): Float {
    val scale = resources.displayMetrics.density
    // No rounding on the way back, e.g. 28 px at density 2.75 gives about 10.18 dp.
    return pxValue / scale
}


/**
 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
 */
fun Context.sp2px(dpValue: Float): Int {
    // Uses scaledDensity, which also reflects the user's font size setting, so the same sp value
    // can give different px on one screen.
    val scale = resources.displayMetrics.scaledDensity
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
 */
fun Context.px2sp(pxValue: Float): Float {
    val scale = resources.displayMetrics.scaledDensity
    return pxValue / scale
}

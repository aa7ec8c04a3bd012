/*
 * Extension functions and properties on Activity and FragmentActivity that read manifest
 * meta-data, measure the screen, run fragment transactions and read or write preferences. The
 * preference helpers all use one private SharedPreferences file named after the package, so a
 * value stored by put under a key is read back by the getter of the same type. Each fragment
 * helper opens its own transaction on the support fragment manager and commits with state loss
 * allowed, so it can still run after state has been saved. Both snackBar overloads anchor to the
 * first child of the content view.
 */
package com.dalvanix.framework.extension

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

/**
 * Description:     // Activity的扩展函数
 */

/**
 * 返回本身
 * @return Activity
 */
fun Activity.currentActivity(): Activity = this

/**
 * 获取Activity中MetaData数据
 * @return String
 */
fun Activity.getActivityMetaData(key: String): String {
    // Returns an empty string when the activity's component cannot be found, instead of letting
    // the exception propagate.
    val info = try {
        packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA) ?: return ""
    } catch (e: PackageManager.NameNotFoundException) {
        return ""
    }
    val metaData = info.metaData
    // A missing or empty meta-data bundle yields an empty string; otherwise the value stored under
    // key is returned.
    return if (metaData == null || metaData.isEmpty) "" else metaData.getString(key)
}

/**
 * 获取当前DecorView视图对象
 * @return View
 */
val Activity.rootView: View
    get() = window.decorView.findViewById(android.R.id.content)

/**
 * 获取屏幕宽高
 * @return DisplayMetrics
 */
fun Activity.getScreenSize(): DisplayMetrics = DisplayMetrics().also {
    // getMetrics fills the new object in place with the app's usable display area, not the full
    // physical screen.
    windowManager.defaultDisplay.getMetrics(it)
}

/**
 * 判断是否有NavigationBar高度
 * @return Boolean
 */
val Activity.isNavigationBarExist: Boolean
    get() {
        val d = windowManager.defaultDisplay
        var realH = 0
        var realW = 0
        val realDisplayMetrics = DisplayMetrics()
        // getRealMetrics exists only from API 17; below that realH and realW stay 0, so the
        // comparison at the end is negative and the property is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics)
            realH = realDisplayMetrics.heightPixels
            realW = realDisplayMetrics.widthPixels
        }

        val displayMetrics = DisplayMetrics()
        d.getMetrics(displayMetrics)
        val displayH = displayMetrics.heightPixels
        val displayW = displayMetrics.widthPixels
        // True when the real size exceeds the usable size on either axis, e.g. real 1080x2340
        // against usable 1080x2214 gives 126 > 0, so true.
        return realW - displayW > 0 || realH - displayH > 0
    }

/**
 * 在此Activity内添加指定Fragment
 * @param containerId 容器ID
 * @param fragment Fragment对象
 * @param tag Fragment标记
 */
fun FragmentActivity.addSupportFragment(containerId: Int, fragment: Fragment, tag: String? = null) {
    // Skips a fragment that is already attached, so the same instance is not added twice.
    if (!fragment.isAdded) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(containerId, fragment, tag)
        // commitAllowingStateLoss lets the commit run after onSaveInstanceState; any exception it
        // throws is caught and dropped.
        try {
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }
}

/**
 * 替换此Activity内容器内容
 * @param containerId 容器ID
 * @param fragment Fragment对象
 * @param tag Fragment标记
 */
fun FragmentActivity.replaceSupportFragment(containerId: Int, fragment: Fragment, tag: String? = null) {
    val transaction = supportFragmentManager.beginTransaction()
    // With a null tag the untagged overload is used, so the fragment cannot later be found through
    // findFragmentByTag.
    if (tag == null) {
        transaction.replace(containerId, fragment)
    } else {
        transaction.replace(containerId, fragment, tag)
    }
    try {
        transaction.commitAllowingStateLoss()
    } catch (e: Exception) {
    }
}

/**
 * 切换Fragment到指定Fragment
 * @param fragment Fragment对象
 */
fun FragmentActivity.switchSupportFragment(fragment: Fragment) {
    // Does nothing when the target is already visible.
    if (!fragment.isVisible) {
        val transaction = supportFragmentManager.beginTransaction()
        val fragments = supportFragmentManager.fragments
        // Every fragment is hidden, the target included; the show queued after these runs later in
        // the same transaction, so only the target ends up visible.
        fragments.map {
            transaction.hide(it)
        }
        transaction.show(fragment)
        try {
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }
}

/**
 * 切换Fragment到指定TAG
 * @param tag TAG
 */
fun FragmentActivity.switchSupportFragmentByTag(tag: String) {
    val fragments = supportFragmentManager.fragments
    val transaction = supportFragmentManager.beginTransaction()
    fragments.map {
        transaction.hide(it)
    }
    // If no fragment carries the tag, the transaction holding the hides is never committed, so
    // nothing changes.
    supportFragmentManager.findFragmentByTag(tag)?.let {
        try {
            transaction.show(it).commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }
}


/**
 * 从SharedPreferences中，读取字符串参数
 * 键：生成的标识符；默认值：空字符串
 */
fun Activity.getString(key: String, defaultValue: String = ""): String {
    // Reads from the private file named after the package and returns defaultValue when the key is
    // absent.
    val pref = this@getString.getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getString(key, defaultValue)
}


/**
 * 从SharedPreferences中，读取整型参数
 * 键：生成的标识符；默认值：0
 */
fun Activity.getInt(key: String, defaultValue: Int = 0): Int {
    val pref = this@getInt.getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getInt(key, defaultValue)
}

/**
 * 从SharedPreferences中，读取长整型参数
 * 键：生成的标识符；默认值：0
 */
fun Activity.getLong(key: String, defaultValue: Long = 0L): Long {
    val pref = this@getLong.getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getLong(key, defaultValue)
}

/**
 * 从SharedPreferences中，读取单精度参数
 * 键：生成的标识符；默认值：0f
 */
fun Activity.getFloat(key: String, defaultValue: Float = 0f): Float {
    val pref = this@getFloat.getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getFloat(key, defaultValue)
}

/**
 * 从SharedPreferences中，读取布尔参数
 * 键：生成的标识符；默认值：false
 */
fun Activity.getBoolean(key: String, defaultValue: Boolean = false): Boolean {
    val pref = this@getBoolean.getSharedPreferences(packageName, Context.MODE_PRIVATE)
    return pref.getBoolean(key, defaultValue)
}


/**
 * 向SharedPreferences中，快捷设置参数
 * 键：生成的标识符；值：<T>
 */
private fun <T> Activity.put(key: String, value: T) {
    val pref = this@put.getSharedPreferences(packageName, Context.MODE_PRIVATE)
    val editor = pref.edit()
    // Only Int, Long, String, Float and Boolean are accepted; any other type throws before apply
    // runs, so nothing is stored.
    when (value) {
        is Int -> {
            editor.putInt(key, value)
        }
        is Long -> {
            editor.putLong(key, value)
        }
        is String -> {
            editor.putString(key, value)
        }
        is Float -> {
            editor.putFloat(key, value)
        }
        is Boolean -> {
            editor.putBoolean(key, value)
        }
        else -> {
            throw Throwable("Type of value is not allowed")
        }
    }
    // apply updates the in-memory preferences at once and writes them to disk in the background.
    editor.apply()
}

/**
 * SnackBar
 * @param message Int
 */
fun Activity.snackBar(message: Int) {
    // The !! throws if the content view is not a ViewGroup or has no children.
    Snackbar.make((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!, message, Snackbar.LENGTH_LONG).show()
}

/**
 * SnackBar
 * @param message CharSequence
 */
fun Activity.snackBar(message: CharSequence) {
    Snackbar.make((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)!!, message, Snackbar.LENGTH_LONG).show()
}

package com.dalvanix.framework.extension

import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Formats with the default locale; the args are strings, so numeric format specifiers like %d
 * cannot be used.
 */
fun TextView.setText(value: String, vararg args: String) {
    text = String.format(value, *args)
}

fun TextView.setText(valueRes: Int, vararg args: String) {
    // The resource string is formatted with args, the same way getString does it.
    text = resources.getString(valueRes, *args)
}

/**
 * This property can only be set. Reading it is a compile error because the getter is deprecated at
 * ERROR level.
 */
var TextView.textColorRes: Int
    @Deprecated(message = "Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = AnkoInternals.noGetter()
    set(value) {
        setTextColor(getColorByRes(value))
    }

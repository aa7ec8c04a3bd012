package com.dalvanix.framework.extension

import android.widget.TextView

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
 * Sets the text color from a color resource id.
 */
fun TextView.setTextColorRes(value: Int) {
    setTextColor(getColorByRes(value))
}

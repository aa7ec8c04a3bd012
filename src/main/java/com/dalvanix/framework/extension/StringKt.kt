package com.dalvanix.framework.extension

import android.text.SpannableStringBuilder
import com.dalvanix.framework.common.StringUtils
import java.util.Locale

/**
 * 转换字符串为[StringBuilder]对象
 */
fun String.toStringBuilder(): StringBuilder = StringBuilder(this)

/**
 * 转换字符串为[StringBuffer]对象
 */
fun String.toStringBuffer(): StringBuffer = StringBuffer(this)

/**
 * 转换字符串为[SpannableStringBuilder]对象
 */
fun String.toSpannableStringBuilder(): SpannableStringBuilder = SpannableStringBuilder(this)

/**
 * 对字符串执行[StringBuilder.append]
 */
infix fun String.append(any: Any): StringBuilder =
    toStringBuilder().append(any)

/**
 * 对字符串执行[String.format]
 */
fun String.format(vararg args: Any): String =
    String.format(this, *args)

/**
 * 对字符串执行[String.format]
 */
fun String.formatWithLocale(locale: Locale, vararg args: Any): String =
    String.format(locale, this, *args)

/**
 * 判断是否符合手机号码的规范
 */
fun String.isPhone() = StringUtils.isPhone(this)

/**
 * 判断是否符合邮箱的规范
 */
fun String.isEmail() = StringUtils.isEmail(this)

package com.dalvanix.framework.extension

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 运算操作的辅助函数，用于接收各种值并转换成BigDecimal：null、空白字符串及其他类型为0
 */
private fun parse(value: Any?): BigDecimal {
    return when (value) {
        null -> BigDecimal.ZERO
        is BigDecimal -> value
        is String -> if (value.trim().isEmpty()) BigDecimal.ZERO else BigDecimal(value.trim())
        is Number -> BigDecimal(value.toString())
        else -> BigDecimal.ZERO
    }
}

/**
 * String转BigDecimal
 */
fun String?.toBigDecimal(): BigDecimal = parse(this)

/**
 * 数值转BigDecimal
 */
fun Number?.toBigDecimal(): BigDecimal = parse(this)

/**
 * String转BigDecimal，四舍五入保留scale位小数（默认2位，金额）
 */
fun String?.toBigDecimalHalfUp(scale: Int = 2): BigDecimal = parse(this).setScale(scale, RoundingMode.HALF_UP)

/**
 * 数值转BigDecimal，四舍五入保留scale位小数（默认2位，金额）
 */
fun Number?.toBigDecimalHalfUp(scale: Int = 2): BigDecimal = parse(this).setScale(scale, RoundingMode.HALF_UP)

/**
 * Add操作的函数，用于接收String参数
 */
fun BigDecimal.add(value: String?): BigDecimal = add(parse(value))

/**
 * Multiply操作的函数，用于接收Int参数
 */
fun BigDecimal.multiply(value: Int?): BigDecimal = multiply(parse(value))

/**
 * 商和余数操作的函数，用于接收Int参数
 */
fun BigDecimal.divideAndRemainder(value: Int?): Array<BigDecimal> = divideAndRemainder(parse(value))

/**
 * 比较操作的函数，用于接收Int参数，可用 < > 运算符
 */
operator fun BigDecimal.compareTo(value: Int?): Int = compareTo(parse(value))

/*
 * Extends BigInteger arithmetic so it can take nullable String, Int, Long, Byte or Short operands
 * directly. Each operator overload converts its operand with the private parse helper and then
 * calls the matching BigInteger member, so they all share one conversion rule: null, blank strings
 * and unmatched types become zero. Because of that, a null or blank divisor reaches divide,
 * divideAndRemainder or mod as zero and raises ArithmeticException. The equals overloads return
 * the compareTo result, so they give -1, 0 or 1 rather than a Boolean. The toBigInteger helpers at
 * the end convert primitives by way of their decimal text.
 */
package com.dalvanix.framework.extension

import java.math.BigInteger

/**
 * 运算操作的辅助函数，用于接收各种值，并条件判断后转换成BigInteger
 */
private fun BigInteger.parse(value: Any?): BigInteger {
    // Conversion goes by the runtime type of value; Int, Long, Short and Byte go through their
    // decimal text, e.g. 42 becomes "42" and then BigInteger 42, so negative values keep their
    // sign.
    return when (value) {
        // Null maps to zero, so adding or subtracting null leaves the receiver unchanged,
        // multiplying by null gives zero, and dividing by null throws.
        null -> BigInteger.ZERO
        is String ->
            if (value.trim().isEmpty()) {
                BigInteger.ZERO
            } else {
                // Trimmed, so a padded number such as " 12" parses; all-blank strings are zero.
                BigInteger(value.trim())
            }
        is Int -> BigInteger(value.toString())
        is Long -> BigInteger(value.toString())
        is Short -> BigInteger(value.toString())
        is Byte -> BigInteger(value.toString())
        is ByteArray -> BigInteger(value)
        else -> BigInteger.ZERO
    }
}

/**
 * Add操作的函数，用于接收String参数
 */
fun BigInteger.add(value: String?): BigInteger {
    // Adding a null or blank string leaves the value unchanged, e.g. 5 add " " gives 5; text that
    // is not a decimal integer, such as "1.5", makes the BigInteger(String) constructor throw
    // NumberFormatException.
    return add(parse(value))
}

/**
 * Subtract操作的函数，用于接收String参数
 */
fun BigInteger.subtract(value: String?): BigInteger {
    return subtract(parse(value))
}

/**
 * Multiply操作的函数，用于接收String参数
 */
fun BigInteger.multiply(value: String?): BigInteger {
    // A null operand multiplies by zero, so the result is zero rather than the receiver.
    return multiply(parse(value))
}

/**
 * Divide操作的函数，用于接收String参数
 */
fun BigInteger.divide(value: String?): BigInteger {
    // Division truncates toward zero, e.g. -7 divided by "2" gives -3; a null or blank divisor
    // parses to zero and throws ArithmeticException.
    return divide(parse(value))
}

/**
 * 商和余数操作的函数，用于接收String参数
 */
fun BigInteger.divideAndRemainder(value: String?): Array<BigInteger> {
    // Returns a two-element array, quotient first and remainder second, where the remainder takes
    // the sign of the receiver, e.g. -7 and "2" give [-3, -1].
    return divideAndRemainder(parse(value))
}

/**
 * CompareTo操作的函数，用于接收String参数
 */
fun BigInteger.compareTo(value: String?): Int {
    // Compares numerically after parsing, so a null argument is compared against zero, e.g. 3
    // against null yields 1.
    return compareTo(parse(value))
}

/**
 * 判等操作的函数，用于接收String参数
 * 注：实际与系统已实现的该函数签名相同，因此优先使用系统函数
 */
fun BigInteger.equals(value: String?): Int {
    // The result is -1, 0 or 1 from compareTo, with 0 meaning equal; null counts as zero, so ZERO
    // against null gives 0.
    return compareTo(parse(value))
}

/**
 * Add操作的函数，用于接收Int参数
 */
fun BigInteger.add(value: Int?): BigInteger {
    return add(parse(value))
}

/**
 * Subtract操作的函数，用于接收Int参数
 */
fun BigInteger.subtract(value: Int?): BigInteger {
    return subtract(parse(value))
}

/**
 * Multiply操作的函数，用于接收Int参数
 */
fun BigInteger.multiply(value: Int?): BigInteger {
    return multiply(parse(value))
}

/**
 * Divide操作的函数，用于接收Int参数
 */
fun BigInteger.divide(value: Int?): BigInteger {
    // The Int divisor converts exactly, including Int.MIN_VALUE; a zero or null divisor throws
    // ArithmeticException.
    return divide(parse(value))
}

/**
 * 商和余数操作的函数，用于接收Int参数
 */
fun BigInteger.divideAndRemainder(value: Int?): Array<BigInteger> {
    return divideAndRemainder(parse(value))
}

/**
 * CompareTo操作的函数，用于接收Int参数
 */
fun BigInteger.compareTo(value: Int?): Int {
    return compareTo(parse(value))
}

/**
 * 判等操作的函数，用于接收Int参数
 * 注：实际与系统已实现的该函数签名相同，因此优先使用系统函数
 */
fun BigInteger.equals(value: Int?): Int {
    return compareTo(parse(value))
}

/**
 * Add操作的函数，用于接收Long参数
 */
fun BigInteger.add(value: Long?): BigInteger {
    return add(parse(value))
}

/**
 * Subtract操作的函数，用于接收Long参数
 */
fun BigInteger.subtract(value: Long?): BigInteger {
    return subtract(parse(value))
}

/**
 * Multiply操作的函数，用于接收Long参数
 */
fun BigInteger.multiply(value: Long?): BigInteger {
    return multiply(parse(value))
}

/**
 * Divide操作的函数，用于接收Long参数
 */
fun BigInteger.divide(value: Long?): BigInteger {
    return divide(parse(value))
}

/**
 * 商和余数操作的函数，用于接收Long参数
 */
fun BigInteger.divideAndRemainder(value: Long?): Array<BigInteger> {
    return divideAndRemainder(parse(value))
}

/**
 * CompareTo操作的函数，用于接收Long参数
 */
fun BigInteger.compareTo(value: Long?): Int {
    return compareTo(parse(value))
}

/**
 * 判等操作的函数，用于接收Long参数
 * 注：实际与系统已实现的该函数签名相同，因此优先使用系统函数
 */
fun BigInteger.equals(value: Long?): Int {
    return compareTo(parse(value))
}

/**
 * Add操作的函数，用于接收Byte参数
 */
fun BigInteger.add(value: Byte?): BigInteger {
    // A Byte is converted by its numeric value rather than as raw two's-complement bytes, so -1
    // stays -1.
    return add(parse(value))
}

/**
 * Subtract操作的函数，用于接收Byte参数
 */
fun BigInteger.subtract(value: Byte?): BigInteger {
    return subtract(parse(value))
}

/**
 * Multiply操作的函数，用于接收Byte参数
 */
fun BigInteger.multiply(value: Byte?): BigInteger {
    return multiply(parse(value))
}

/**
 * Divide操作的函数，用于接收Byte参数
 */
fun BigInteger.divide(value: Byte?): BigInteger {
    return divide(parse(value))
}

/**
 * 商和余数操作的函数，用于接收Byte参数
 */
fun BigInteger.divideAndRemainder(value: Byte?): Array<BigInteger> {
    return divideAndRemainder(parse(value))
}

/**
 * CompareTo操作的函数，用于接收Byte参数
 */
fun BigInteger.compareTo(value: Byte?): Int {
    return compareTo(parse(value))
}

/**
 * 判等操作的函数，用于接收Byte参数
 * 注：实际与系统已实现的该函数签名相同，因此优先使用系统函数
 */
fun BigInteger.equals(value: Byte?): Int {
    return compareTo(parse(value))
}

/**
 * Add操作的函数，用于接收Short参数
 */
fun BigInteger.add(value: Short?): BigInteger {
    return add(parse(value))
}

/**
 * Subtract操作的函数，用于接收Short参数
 */
fun BigInteger.subtract(value: Short?): BigInteger {
    return subtract(parse(value))
}

/**
 * Multiply操作的函数，用于接收Short参数
 */
fun BigInteger.multiply(value: Short?): BigInteger {
    return multiply(parse(value))
}

/**
 * Divide操作的函数，用于接收Short参数
 */
fun BigInteger.divide(value: Short?): BigInteger {
    return divide(parse(value))
}

/**
 * 商和余数操作的函数，用于接收Short参数
 */
fun BigInteger.divideAndRemainder(value: Short?): Array<BigInteger> {
    return divideAndRemainder(parse(value))
}

/**
 * Mod操作的函数，用于接收Short参数
 */
fun BigInteger.mod(value: Short?): BigInteger {
    // Never negative, e.g. -7 with 3 gives 2; a zero divisor throws.
    return mod(parse(value).abs())
}

/**
 * CompareTo操作的函数，用于接收Short参数
 */
fun BigInteger.compareTo(value: Short?): Int {
    return compareTo(parse(value))
}

/**
 * 判等操作的函数，用于接收Short参数
 * 注：实际与系统已实现的该函数签名相同，因此优先使用系统函数
 */
fun BigInteger.equals(value: Short?): Int {
    return compareTo(parse(value))
}

/**
 * Int转BigInteger
 */
fun Int.toBigInteger(): BigInteger {
    // Goes through decimal text, e.g. -15 becomes "-15" and then BigInteger -15.
    return BigInteger(toString())
}

/**
 * Long转BigInteger
 */
fun Long.toBigInteger(): BigInteger {
    return BigInteger(toString())
}

/**
 * Short转BigInteger
 */
fun Short.toBigInteger(): BigInteger {
    return BigInteger(toString())
}

/**
 * Byte转BigInteger
 */
fun Byte.toBigInteger(): BigInteger {
    return BigInteger(toString())
}

/**
 * String转BigInteger
 */
fun String.toBigInteger(): BigInteger {
    // The whole string must be a decimal integer with an optional sign; surrounding spaces or
    // empty text throw NumberFormatException, unlike parse, which trims and maps blanks to zero.
    return BigInteger(this)
}

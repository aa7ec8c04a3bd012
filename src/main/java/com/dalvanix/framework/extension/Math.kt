package com.dalvanix.framework.extension

/**
 * Math.sin with Double
 *
 * @return 计算正弦的Double值
 */
fun Double.sin() = Math.sin(this)

/**
 * Math.cos with Double
 *
 * @return 计算余弦的Double值
 */
fun Double.cos() = Math.cos(this)

/**
 * Math.tan with Double
 *
 * @return 计算正切的Double值
 */
fun Double.tan() = Math.tan(this)

/**
 * Math.asin with Double
 *
 * @return 计算反正弦函数的Double值
 */
fun Double.asin() = Math.asin(this)

/**
 * Math.acos with Double
 *
 * @return 返回反余弦的Double值
 */
fun Double.acos() = Math.acos(this)

/**
 * Math.atan with Double
 *
 * @return 返回反正切函数的Double值
 */
fun Double.atan() = Math.atan(this)

/**
 * Math.toRadians with Double
 */
fun Double.toRadians() = Math.toRadians(this)

/**
 * Math.toDegrees with Double
 */
fun Double.toDegrees() = Math.toDegrees(this)

/**
 * Math.exp with Double
 */
fun Double.exp() = Math.exp(this)

/**
 * Math.log with Double
 */
fun Double.log() = Math.log(this)

/**
 * Math.log10 with Double
 */
fun Double.log10() = Math.log10(this)

/**
 * Math.sqrt with Double
 */
fun Double.sqrt() = Math.sqrt(this)

/**
 * Math.cbrt with Double
 */
fun Double.cbrt() = Math.cbrt(this)

/**
 * Math.IEEEremainder with Double
 */
fun Double.IEEEremainder(divisor: Double) = Math.IEEEremainder(this, divisor)

/**
 * Math.ceil with Double
 */
fun Double.ceil() = Math.ceil(this)

/**
 * Math.floor with Double
 */
fun Double.floor() = Math.floor(this)

/**
 * Math.rint with Double
 */
fun Double.rint() = Math.rint(this)

/**
 * Math.atan2 with Double
 */
fun Double.atan2(x: Double) = Math.atan2(this, x)

/**
 * Math.pow with Double
 */
fun Double.pow(exp: Double) = Math.pow(this, exp)

/**
 * Math.round with Double
 */
fun Double.round(): Long = Math.round(this)

/**
 * Math.abs with Double
 */
fun Double.abs() = Math.abs(this)

/**
 * Math.ulp with Double
 */
fun Double.ulp() = Math.ulp(this)

/**
 * Math.signum with Double
 */
fun Double.signum() = Math.signum(this)

/**
 * Math.sinh with Double
 */
fun Double.sinh() = Math.sinh(this)

/**
 * Math.cosh with Double
 */
fun Double.cosh() = Math.cosh(this)

/**
 * Math.tanh with Double
 */
fun Double.tanh() = Math.tanh(this)

/**
 * Math.expm1 with Double
 */
fun Double.expm1() = Math.expm1(this)

/**
 * Math.log1p with Double
 */
fun Double.log1p() = Math.log1p(this)

/**
 * Math.copySign with Double
 */
fun Double.copySign(sign: Double) = Math.copySign(this, sign)

/**
 * Math.getExponent with Double
 */
fun Double.exponent() = Math.getExponent(this)

/**
 * Math.nextAfter with Double
 */
fun Double.next(direction: Double) = Math.nextAfter(this, direction)

/**
 * Math.nextUp with Double
 */
fun Double.nextUp() = Math.nextUp(this)

/**
 * Math.scalb with Double
 */
fun Double.scalb(scaleFactor: Int) = Math.scalb(this, scaleFactor)

/**
 * 限制这一范围内的值。
 * 返回限制在指定范围内的值，语义相当于 min(max(this, minimum)，maximum)
 */
fun Double.clamp(min: Double, max: Double): Double {
    // If min exceeds max the result is always min, whatever the receiver. Example: 5.0.clamp(0.0,
    // 3.0) gives 3.0; -1.0 gives 0.0.
    return Math.max(min, Math.min(this, max))
}

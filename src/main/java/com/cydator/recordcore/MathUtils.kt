package com.cydator.recordcore

/**
 * Euclid's algorithm, run recursively: gcd(a, 0) is a, so gcd(0, 0) is 0.
 */
object MathUtils {
    /** The greatest common divisor: gcd(1920, 1080) is 120. */
    fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)
}

package com.zalmelor.gujaratiareacalculator.utils.map_area

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Simple math util class.
 */
object MathUtil {
    /**
     * Calculate hav(x) using Haversine formula:
     * `hav(x) = (1 - cos(x)) / 2 = sin<sup>2</sup>(x / 2)`.
     * Uses sin method to reduce effect of rounding error.
     */
    private fun hav(x: Double): Double {
        // Squaring the sine of half the angle avoids the cancellation in 1 - cos(x) when x is
        // small.
        val sinHalf = sin(x * 0.5)
        return sinHalf * sinHalf
    }

    /**
     * Calculate arcHav(x) using arcHaversine formula:
     * `arcHav(x) = 2 * arcSin(sqrt(x))`
     *
     * @param x - The value.
     * @return `arcHav(x)` is the angular distance(in [0..&pi;]).
     */
    fun arcHav(x: Double): Double {
        // x must lie in [0, 1], otherwise sqrt or asin gives NaN. Example: arcHav(1) = 2 * asin(1)
        // = π.
        return 2 * asin(sqrt(x))
    }

    /**
     * Calculate SHD (square haversine distance) of two points from their latitude and
     * longitude.
     *
     * @param lat1 Latitude of first point.
     * @param lat2 Latitude of second point.
     * @param dLng Difference in longitude between first and second point.
     *
     * @return Shd
     */
    fun havDistance(lat1: Double, lat2: Double, dLng: Double): Double {
        // All inputs are in radians, and the result is hav of the central angle, so arcHav of it
        // gives the angular distance. Equal latitudes with dLng = 0 give 0.
        return (hav(lat1 - lat2)
                + hav(dLng) * cos(lat1) * cos(lat2))
    }
}

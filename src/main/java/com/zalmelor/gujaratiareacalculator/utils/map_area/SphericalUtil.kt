package com.zalmelor.gujaratiareacalculator.utils.map_area

import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Geometry on the earth taken as a sphere: areas and lengths of paths given in degrees.
 */
object SphericalUtil {
    /** Mean radius of the earth in metres. */
    private const val EARTH_RADIUS = 6371009.0

    /**
     * Area in square metres enclosed by the path, closed from the last point back to the first.
     * Fewer than three points enclose nothing and give 0.
     */
    fun computeArea(path: List<LatLng>): Double {
        if (path.size < 3) return 0.0
        var total = 0.0
        // Sums the signed areas of the triangles that each edge makes with the north pole; the
        // latitude enters as tan of half its distance from the pole.
        val prev = path[path.size - 1]
        // Starting from the last point makes the first edge the closing edge from last to first.
        var prevTanLat = tan((PI / 2 - Math.toRadians(prev.latitude)) / 2)
        var prevLng = Math.toRadians(prev.longitude)
        for (point in path) {
            val tanLat = tan((PI / 2 - Math.toRadians(point.latitude)) / 2)
            val lng = Math.toRadians(point.longitude)
            total += polarTriangleArea(tanLat, lng, prevTanLat, prevLng)
            prevTanLat = tanLat
            prevLng = lng
        }
        // The sign follows the winding direction. abs gives the same area for clockwise and
        // anticlockwise paths.
        return abs(total * EARTH_RADIUS * EARTH_RADIUS)
    }

    /**
     * Signed area (in steradians) of the triangle between the north pole and two points given by
     * tan of half their polar distance and their longitude in radians.
     */
    private fun polarTriangleArea(tan1: Double, lng1: Double, tan2: Double, lng2: Double): Double {
        val deltaLng = lng1 - lng2
        val t = tan1 * tan2
        return 2 * atan2(t * sin(deltaLng), 1 + t * cos(deltaLng))
    }

    /**
     * Length in metres of the path along great circles from point to point (not closed).
     */
    fun computeLength(path: List<LatLng>): Double {
        var length = 0.0
        // A path of fewer than two points gives 0.
        for (i in 1 until path.size) {
            val a = path[i - 1]
            val b = path[i]
            length += MathUtil.arcHav(
                MathUtil.havDistance(
                    Math.toRadians(a.latitude),
                    Math.toRadians(b.latitude),
                    Math.toRadians(a.longitude - b.longitude)
                )
            )
        }
        // The summed arcs are angles in radians, so multiplying by the radius gives metres.
        return length * EARTH_RADIUS
    }
}

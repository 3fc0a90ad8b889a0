// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Maps SDK, not served here).
package com.google.android.gms.maps.model

import android.graphics.Color

class PolylineOptions {
    internal val points = ArrayList<LatLng>()
    internal var color = Color.BLACK
    internal var width = 10f

    fun addAll(points: Iterable<LatLng>): PolylineOptions = apply { this.points.addAll(points) }

    fun color(color: Int): PolylineOptions = apply { this.color = color }

    /** Width in screen pixels. */
    fun width(width: Float): PolylineOptions = apply { this.width = width }
}

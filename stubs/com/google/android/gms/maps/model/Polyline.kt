// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK, not served here): a line
// that GoogleMap.addPolyline drew; setting its points redraws the map.
package com.google.android.gms.maps.model

class Polyline internal constructor(
    options: PolylineOptions,
    private val onChange: () -> Unit
) {
    val color = options.color
    val width = options.width

    /** The points are copied, as the SDK does; later changes to the given list do not show. */
    var points: List<LatLng> = options.points.toList()
        set(value) {
            field = value.toList()
            onChange()
        }
}

// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, not served here; the real map
// needs the Play services host and its renderer). It keeps the markers, lines and camera it is
// given, its MapView draws them on a plain background, and a tap reaches the click listener as the
// LatLng under the finger.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap internal constructor(private val view: MapView) {

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    private val markerList = ArrayList<Marker>()
    private val polylineList = ArrayList<Polyline>()

    /** Not SDK API: what the map shows, for the app's tests. */
    val markers: List<Marker> get() = markerList.toList()
    val polylines: List<Polyline> get() = polylineList.toList()

    /** The SDK's starting camera: the point 0,0 zoomed out. */
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
        private set

    internal var clickListener: OnMapClickListener? = null

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        clickListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker? {
        val marker = Marker(options.position ?: throw IllegalArgumentException("no position"))
        markerList.add(marker)
        view.invalidate()
        return marker
    }

    fun addPolyline(options: PolylineOptions): Polyline {
        val line = Polyline(options) { view.invalidate() }
        polylineList.add(line)
        view.invalidate()
        return line
    }

    /** Removes every marker and line. */
    fun clear() {
        markerList.clear()
        polylineList.clear()
        view.invalidate()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
        view.invalidate()
    }
}

// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK, not served here).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

object CameraUpdateFactory {
    /** Centres the camera on [latLng] at [zoom] (level 0 shows the whole world 256 dp wide). */
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate =
        CameraUpdate(CameraPosition(latLng, zoom, 0f, 0f))
}

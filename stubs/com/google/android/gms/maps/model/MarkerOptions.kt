// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK, not served here).
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var position: LatLng? = null

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }
}

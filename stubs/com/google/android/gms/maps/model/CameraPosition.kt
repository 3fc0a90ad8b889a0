// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps SDK, not served here).
package com.google.android.gms.maps.model

data class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float)

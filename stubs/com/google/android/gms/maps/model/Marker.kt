// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, not served here): a
// marker that GoogleMap.addMarker placed.
package com.google.android.gms.maps.model

class Marker internal constructor(val position: LatLng)

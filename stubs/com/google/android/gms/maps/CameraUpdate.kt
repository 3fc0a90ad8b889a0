// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, not served here): the
// camera position that GoogleMap.moveCamera moves to.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val position: CameraPosition)

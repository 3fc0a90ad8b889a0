package com.zalmelor.gujaratiareacalculator.utils.map_area

import com.google.android.gms.maps.model.LatLng

object SphericalUtil {
    fun computeArea(path: List<LatLng>): Double = 0.0
}

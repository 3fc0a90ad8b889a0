package com.zalmelor.gujaratiareacalculator.activities.map_area

import android.location.Location
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import com.zalmelor.gujaratiareacalculator.utils.map_area.LocationCallback
import java.text.DecimalFormat
import java.util.Stack

class MapActivity : AppCompatActivity(), LocationCallback {
    companion object {
        val trace = Stack<LatLng>()
        val formatter_two_dec = DecimalFormat("0.00")
    }
    fun clear() {}
    fun addPoint(p: LatLng) {}
    fun moveCamera(p: LatLng) {}
    override fun gotLocation(location: Location?) {}
}

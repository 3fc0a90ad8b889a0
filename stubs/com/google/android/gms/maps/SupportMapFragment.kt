// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, not served here): a
// fragment whose view is a MapView.
package com.google.android.gms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private val pending = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MapView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pending.forEach { (view as MapView).getMapAsync(it) }
        pending.clear()
    }

    /** Hands the map over once the fragment's view exists. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        val mapView = view as MapView?
        if (mapView != null) mapView.getMapAsync(callback) else pending.add(callback)
    }
}

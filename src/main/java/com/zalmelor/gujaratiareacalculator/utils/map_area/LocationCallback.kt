package com.zalmelor.gujaratiareacalculator.utils.map_area

import android.location.Location

/**
 * A callback for when location is found.
 */
interface LocationCallback {
    /**
     * Called when a location is found.
     * @param location The location found.
     */
    fun gotLocation(location: Location?)
}

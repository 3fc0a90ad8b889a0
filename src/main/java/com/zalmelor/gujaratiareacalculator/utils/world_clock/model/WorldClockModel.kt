/*
 * Holds one city's clock entry and formats the present moment in its timezone as 12-hour time with
 * AM/PM.
 */
package com.zalmelor.gujaratiareacalculator.utils.world_clock.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class WorldClockModel(
    val city: String,
    val timezone: String,
    val country: String,
    val countryCode: String
) {
    fun getCurrentTime(): String {
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        // An unrecognised timezone ID makes getTimeZone return GMT, so the shown time falls back
        // to GMT instead of failing.
        sdf.timeZone = TimeZone.getTimeZone(timezone)
        return sdf.format(Date())
    }
}

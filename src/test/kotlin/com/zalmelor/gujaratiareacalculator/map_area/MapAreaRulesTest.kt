/*
 * Checks the spherical geometry and the CSV round trip behind the map area feature, plus the
 * Report screen's unit conversions, on a sphere of radius r = 6371009 m. The octant with vertices
 * (0,0), (0,90) and (90,0) covers an eighth of the sphere, 4πr²/8 = πr²/2. The path along the
 * equator and then up a meridian is two quarter circles, πr. Loading writes into the static
 * MapActivity.trace, so the tests clear it before building an activity.
 */
package com.zalmelor.gujaratiareacalculator.map_area

import android.content.Intent
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.map_area.MapActivity
import com.zalmelor.gujaratiareacalculator.activities.map_area.Report
import com.zalmelor.gujaratiareacalculator.utils.map_area.SphericalUtil
import com.zalmelor.gujaratiareacalculator.utils.map_area.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Stack
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class MapAreaRulesTest {
    private val r = 6371009.0

    @Test
    fun areaOfAnOctantAndOfAnEquatorSquare() {
        val octant = listOf(LatLng(0.0, 0.0), LatLng(0.0, 90.0), LatLng(90.0, 0.0))
        assertEquals(PI * r * r / 2, SphericalUtil.computeArea(octant), 1e3)
        // 1 degree square on the equator: about R² · Δλ · sin(1°) (its top edge is a great circle,
        // not the parallel), either way round.
        val square = listOf(LatLng(0.0, 0.0), LatLng(1.0, 0.0), LatLng(1.0, 1.0), LatLng(0.0, 1.0))
        assertEquals(r * r * Math.toRadians(1.0) * Math.sin(Math.toRadians(1.0)), SphericalUtil.computeArea(square), 1e6)
        // Reversing the winding gives the same area, so the result does not depend on orientation.
        assertEquals(SphericalUtil.computeArea(square), SphericalUtil.computeArea(square.reversed()), 1e-6)
        // Two points enclose nothing, so the area is exactly zero.
        assertEquals(0.0, SphericalUtil.computeArea(octant.take(2)), 0.0)
    }

    @Test
    fun lengthAlongTheEquatorAndAMeridian() {
        val path = listOf(LatLng(0.0, 0.0), LatLng(0.0, 90.0), LatLng(90.0, 90.0))
        assertEquals(PI * r, SphericalUtil.computeLength(path), 1e-3)
        // A single point gives a length of exactly zero.
        assertEquals(0.0, SphericalUtil.computeLength(path.take(1)), 0.0)
    }

    @Test
    fun saveAndLoadRoundTripWithSemicolonsAndSkippedLines() {
        MapActivity.trace.clear()
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        val file = File(RuntimeEnvironment.getApplication().filesDir, "t.csv")
        // saveToFile takes a Stack; its toList is in push order, which is the order the load must
        // restore.
        val points = Stack<LatLng>().apply { push(LatLng(23.0225, 72.5714)); push(LatLng(-1.5, 0.25)) }
        Util.saveToFile(file, points)
        Util.loadFromFile(file, activity)
        assertEquals(points.toList(), MapActivity.trace.toList())

        // Semicolons load with dot or comma decimals; blank and bad lines are skipped.
        file.writeText("1.5;2.5\n1,25;2,75\n1,5;2\n\nabc\n3,4\n")
        // "1,25;2,75" shows that commas are read as decimal marks once a semicolon separates the
        // fields, and "1,5;2" gives 1.5 and 2.0. "3,4" has no semicolon, so it is latitude 3 and
        // longitude 4, and the blank line and "abc" add nothing.
        Util.loadFromFile(file, activity)
        assertEquals(listOf(LatLng(1.5, 2.5), LatLng(1.25, 2.75), LatLng(1.5, 2.0), LatLng(3.0, 4.0)),
            MapActivity.trace.toList())
    }

    @Test
    fun reportConvertsMetres() {
        MapActivity.trace.clear()
        // 1000 m becomes 1.00 km, 3280.84 ft, 1093.61 yd and 0.62 mi; the last entry is 1000 /
        // 1852, matched only up to its opening bracket.
        val intent = Intent(RuntimeEnvironment.getApplication(), Report::class.java).putExtra("distance", 1000f)
        val report = Robolectric.buildActivity(Report::class.java, intent).setup().get()
        val text = report.findViewById<TextView>(R.id.distance).text.toString()
        listOf("1000.00 m", "1.00 km", "3280.84 ft", "1093.61 yd", "0.62 mi", "0.54 (").forEach {
            assertTrue("$it in $text", text.contains(it))
        }
        // With the trace cleared there is no polygon, so the area reads 0.00 ha.
        assertTrue(report.findViewById<TextView>(R.id.area).text.contains("0.00 ha"))
    }
}

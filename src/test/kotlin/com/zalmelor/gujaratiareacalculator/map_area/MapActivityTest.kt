/*
 * Drives MapActivity with a real map fragment under Robolectric and checks its tracing, report,
 * save, load and location buttons. Results are read from the static MapActivity.trace and from the
 * GoogleMap that getMapAsync hands back. trace outlives any single activity, so open() clears it
 * before each build and then idles so the map callback has assigned map before a test reads it.
 * Screen taps reach the map view as down/up MotionEvent pairs, and saved traces are checked in the
 * app's private "traces" directory.
 */
package com.zalmelor.gujaratiareacalculator.map_area

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.map_area.MapActivity
import com.zalmelor.gujaratiareacalculator.activities.map_area.Report
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The map screen's jobs, started as the main screen's map area row starts it. */
@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both are assigned in open(); map is set only once idle delivers the getMapAsync callback.
     */
    private lateinit var activity: MapActivity
    private lateinit var map: GoogleMap

    @Before
    fun open() {
        // trace is shared static state; without this clear, points from an earlier test would
        // change the counts below.
        MapActivity.trace.clear()
        activity = Robolectric.buildActivity(MapActivity::class.java, Intent(app, MapActivity::class.java)).setup().get()
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * A down and an up 10 ms apart at the same pixel, which the map takes as one click that adds a
     * point.
     */
    private fun tap(x: Float, y: Float) {
        val view = activity.supportFragmentManager.findFragmentById(R.id.map)!!.requireView()
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * getDir creates the folder if it is absent, so files can be written into it before the load
     * dialog lists them.
     */
    private fun tracesDir() = activity.getDir("traces", Context.MODE_PRIVATE)

    /**
     * The save button opens a chooser dialog, and its load entry starts loading.
     */
    private fun openLoad() {
        click(R.id.btnSave)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.load).performClick()
        idle()
    }

    @Test
    fun tapsTraceThePathAndClearAllEmptiesIt() {
        // Three taps give three points; y grows downward, so the first tap, higher on screen, has
        // the larger latitude.
        tap(50f, 60f); tap(150f, 60f); tap(150f, 200f)
        assertEquals(3, MapActivity.trace.size)
        assertTrue(MapActivity.trace[0].latitude > MapActivity.trace[2].latitude)
        assertEquals(3, map.markers.size)
        // The single polyline follows the trace in order, and each point has its own marker.
        assertEquals(MapActivity.trace.toList(), map.polylines.single().points)

        click(R.id.btnClear)
        assertTrue(MapActivity.trace.isEmpty())
        // Clear empties the trace and removes the markers; any polyline left must have no points.
        assertTrue(map.markers.isEmpty() && map.polylines.all { it.points.isEmpty() })
    }

    @Test
    fun reportOfAHundredMetreSquare() {
        // 100 m as an angle on a sphere of radius 6371009 m, so the four points form a 100 m
        // square on the equator. The three sides walked give 300 m, and the area is 10,000 m²,
        // which is 1.00 ha or 2.47 ac.
        val d = Math.toDegrees(100 / 6371009.0)
        listOf(LatLng(0.0, 0.0), LatLng(0.0, d), LatLng(d, d), LatLng(d, 0.0)).forEach { activity.addPoint(it) }
        click(R.id.btnViewReport)
        val intent = shadowOf(activity).nextStartedActivity
        // The 0.5 m tolerance covers the top side, which runs at latitude d and is a little
        // shorter than 100 m.
        assertEquals(300f, intent.getFloatExtra("distance", 0f), 0.5f)

        val report = Robolectric.buildActivity(Report::class.java, intent).setup().get()
        val area = report.findViewById<TextView>(R.id.area).text.toString()
        assertTrue(area, area.contains("1.00 ha") && area.contains("2.47 ac"))
        assertTrue(report.findViewById<TextView>(R.id.distance).text.contains("300.00 m"))
    }

    /**
     * The save entry opens a prompt, and its name field and positive button write the file.
     */
    private fun save(name: String) {
        click(R.id.btnSave)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.save).performClick()
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        prompt.findViewById<EditText>(R.id.filename).setText(name)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun saveWritesOneLineAPoint() {
        activity.addPoint(LatLng(23.5, 72.25))
        activity.addPoint(LatLng(23.75, 72.5))
        save("plot")
        // No external storage is mounted on this host, so the private "traces" folder is used.
        val dir = tracesDir()
        // One line per point, latitude then longitude, separated by a comma.
        assertEquals(listOf("23.5,72.25", "23.75,72.5"), File(dir, "plot.csv").readLines())
        assertEquals(app.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast())

        // An empty name falls back to AreaCalculator followed by digits.
        save("")
        assertTrue(dir.list()!!.any { it.matches(Regex("AreaCalculator\\d+\\.csv")) })
    }

    @Test
    fun oneFileLoadsAtOnce() {
        // Loading replaces the existing point: only the file's two points remain, with a marker
        // each, and the camera centres on the first.
        activity.addPoint(LatLng(1.0, 1.0))
        File(tracesDir(), "a.csv").writeText("23.5,72.25\n23.75,72.5\n")
        openLoad()
        assertEquals(listOf(LatLng(23.5, 72.25), LatLng(23.75, 72.5)), MapActivity.trace.toList())
        assertEquals(2, map.markers.size)
        assertEquals(LatLng(23.5, 72.25), map.cameraPosition.target)
    }

    @Test
    fun severalFilesShowThePickerWhereDeleteDeletes() {
        // Two files make load show a picker instead of loading at once; a row's icon deletes that
        // file and drops it from the list.
        File(tracesDir(), "a.csv").writeText("1.0,2.0\n")
        File(tracesDir(), "b.csv").writeText("3.0,4.0\n")
        openLoad()
        val picker = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val list = picker.listView
        val first = list.adapter.getItem(0) as File
        list.adapter.getView(0, null, list).findViewById<View>(R.id.icon).performClick()
        assertFalse(first.exists())
        assertEquals(1, list.adapter.count)

        shadowOf(picker).clickOnItem(0)
        idle()
        // The list order is not assumed; the point that remains is worked out from which file was
        // deleted.
        val kept = if (first.name == "a.csv") LatLng(3.0, 4.0) else LatLng(1.0, 2.0)
        assertEquals(listOf(kept), MapActivity.trace.toList())
    }

    @Test
    fun currentLocationMovesTheCamera() {
        // Location asks for both fine and coarse permissions; granting them with no last known fix
        // leaves the camera where it was.
        val both = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        click(R.id.location)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(both, asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*both.toTypedArray())
        val before = map.cameraPosition
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        assertEquals(before, map.cameraPosition)

        // With a network fix of 22.3, 70.8 stored, the next press moves the camera target there.
        val here = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 22.3; longitude = 70.8 }
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here)
        click(R.id.location)
        assertEquals(LatLng(22.3, 70.8), map.cameraPosition.target)
    }
}

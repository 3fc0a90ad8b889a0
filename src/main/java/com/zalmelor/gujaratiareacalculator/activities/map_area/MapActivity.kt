/*
 * Lets the user tap points on a Google map that build a traced line with a marker on each point.
 * The points live in the companion's trace stack, which outlives each activity, so reopening the
 * screen redraws the earlier trace in onMapReady. The buttons clear the trace, open Report with
 * the trace's length, open the save dialog on the trace, or centre the map on the last known
 * location. The location path asks for permission when needed and continues in
 * onRequestPermissionsResult.
 */
package com.zalmelor.gujaratiareacalculator.activities.map_area

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.map_area.Dialogs
import com.zalmelor.gujaratiareacalculator.utils.map_area.LocationCallback
import com.zalmelor.gujaratiareacalculator.utils.map_area.SphericalUtil
import java.text.DecimalFormat
import java.util.Stack

/**
 * Traces points tapped on the map; the trace feeds the report (distance and area) and the save and
 * load dialog.
 */
class MapActivity : AppCompatActivity(), LocationCallback, OnMapReadyCallback {
    companion object {
        /** The traced points, oldest first; shared with Report and Dialogs. */
        val trace = Stack<LatLng>()
        /**
         * Shared two-decimal format, for example 3.14159 becomes "3.14".
         */
        val formatter_two_dec = DecimalFormat("0.00")
        private const val LOCATION_REQUEST = 1
        private const val ZOOM = 17f
    }

    /**
     * Null until getMapAsync calls onMapReady, so every map call goes through ?.
     */
    private var map: GoogleMap? = null
    /**
     * The one polyline through all points; its point list is replaced each time a point is added.
     */
    private var line: Polyline? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        // Draws behind the system bars; the insets listener pads the root layout so content is not
        // hidden under them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootLayout)) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, systemBarsInsets.top, 0, systemBarsInsets.bottom)
            // Consumed so child views do not apply the same insets a second time.
            WindowInsetsCompat.CONSUMED
        }

        val mToolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "નકશા વિસ્તાર કેલ્ક્યુલેટર"

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        findViewById<View>(R.id.btnClear).setOnClickListener { clear() }
        findViewById<View>(R.id.btnViewReport).setOnClickListener {
            // Report receives only the length from SphericalUtil.computeLength, as a Float under
            // "distance"; the points stay in the shared trace.
            startActivity(
                Intent(this, Report::class.java)
                    .putExtra("distance", SphericalUtil.computeLength(trace).toFloat())
            )
        }
        findViewById<View>(R.id.btnSave).setOnClickListener { Dialogs.getSaveNShare(this, trace).show() }
        findViewById<View>(R.id.location).setOnClickListener {
            // With permission the camera moves at once; without it the same move happens in
            // onRequestPermissionsResult if the user grants it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                gotLocation(lastKnownLocation())
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    LOCATION_REQUEST
                )
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.setOnMapClickListener { addPoint(it) }
        // Points traced before the map was ready (or on an earlier opening) are drawn now.
        for (p in trace) googleMap.addMarker(MarkerOptions().position(p))
        // The line is created with every traced point so the later assignments in addPoint have a
        // polyline to update.
        line = googleMap.addPolyline(newLine().addAll(trace))
    }

    private fun newLine() = PolylineOptions().color(Color.BLUE).width(8f)

    /** Empties the trace and the map. */
    fun clear() {
        trace.clear()
        // map.clear removes the old polyline too, so a new empty one is added; if the map is not
        // ready, line becomes null and onMapReady creates it.
        map?.clear()
        line = map?.addPolyline(newLine())
    }

    /** Adds the point to the trace, with a marker and the line through all points. */
    fun addPoint(p: LatLng) {
        trace.push(p)
        map?.addMarker(MarkerOptions().position(p))
        // The whole stack is given as the new point list, since a Stack is a List.
        line?.points = trace
    }

    fun moveCamera(p: LatLng) {
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(p, ZOOM))
    }

    /** The last location known to the GPS provider, else to the network provider. */
    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // GPS is asked first and the network provider only when GPS has no fix; only providers the
        // device has are asked, and null comes back when neither has a location.
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { it in manager.allProviders }
            .firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, and it belongs to fine location, the first permission
        // asked for; if only coarse is granted, nothing happens.
        if (requestCode == LOCATION_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            gotLocation(lastKnownLocation())
        }
    }

    /** Moves the camera to the location; a null location leaves the map as it is. */
    override fun gotLocation(location: Location?) {
        if (location != null) moveCamera(LatLng(location.latitude, location.longitude))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}

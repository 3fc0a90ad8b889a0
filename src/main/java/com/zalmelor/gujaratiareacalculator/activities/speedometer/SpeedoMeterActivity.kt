package com.zalmelor.gujaratiareacalculator.activities.speedometer

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.github.anastr.speedviewlib.AwesomeSpeedometer
import com.zalmelor.gujaratiareacalculator.R
import java.util.Locale

/**
 * Shows the device's current speed from GPS location updates, in km/h, on the gauge and as text.
 * MainActivity opens it once the location permission is granted; updates run only while the
 * screen is in front.
 */
class SpeedoMeterActivity : AppCompatActivity(), LocationListener {

    private lateinit var speedView: AwesomeSpeedometer
    private lateinit var speedText: TextView
    private lateinit var locationManager: LocationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speedometer)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Speedometer"

        speedView = findViewById(R.id.speedView)
        speedText = findViewById(R.id.textView)
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
    }

    override fun onResume() {
        super.onResume()
        // Without fine location no updates are requested, and the gauge keeps its last reading.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Updates come from GPS only, about once a second. A minimum distance of 0 keeps
            // readings coming while standing still.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Updates are removed here to pair with onResume, so GPS stops whenever the screen leaves
        // the front.
        locationManager.removeUpdates(this)
    }

    /** Location speed is in metres per second; 1 m/s = 3.6 km/h. */
    override fun onLocationChanged(location: Location) {
        // A fix without speed shows 0. At 12.5 m/s this gives 45 km/h.
        val kmh = if (location.hasSpeed()) location.speed * 3.6f else 0f
        speedView.speedTo(kmh)
        // The speed is shown rounded to whole km/h, so 44.6 shows as "45 km/h".
        speedText.text = String.format(Locale.getDefault(), "%.0f km/h", kmh)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}

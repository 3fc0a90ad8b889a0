/*
 * Shows a report of a traced route, listing its distance and enclosed area in several units.
 * onCreate reads the distance from the launching intent's extras. It computes the area from the
 * `trace` list shared through MapActivity's companion, so that list must be filled before this
 * activity starts. Each value is then divided by a metres-per-unit factor and formatted with
 * `formatter_two_dec` into two TextViews. A banner ad loads only if no ad-removal purchase is
 * recorded.
 */
package com.zalmelor.gujaratiareacalculator.activities.map_area

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.lazygeniouz.acv.AdContainerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.map_area.MapActivity.Companion.formatter_two_dec
import com.zalmelor.gujaratiareacalculator.activities.map_area.MapActivity.Companion.trace
import com.zalmelor.gujaratiareacalculator.utils.map_area.SphericalUtil
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.max

class Report : AppCompatActivity(R.layout.activity_report) {

    /**
     * Taken as square metres, since every divisor in the area report is square metres per target
     * unit; it is set once in onCreate.
     */
    private var area = 0.0
    /**
     * Nullable, but it is always assigned in onCreate before the report reads it, which is why the
     * later reads use !!.
     */
    private var distance: Float? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge display
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        // A true value asks for dark status-bar icons, drawn over the colorPrimaryDark background
        // set just above.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true

        // Handle window insets to prevent overlap with status/navigation bars
        val rootLayout = findViewById<View>(R.id.rootLayout)
        // Only top and bottom padding is applied, so content sits between the status and
        // navigation bars. Returning CONSUMED stops child views from receiving these insets again.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                0,
                systemBarsInsets.top,
                0,
                systemBarsInsets.bottom
            )
            WindowInsetsCompat.CONSUMED
        }

        // Setup Toolbar
        val mToolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        // Non-null here because setSupportActionBar was called on the line before.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "રિપોર્ટ"

        val extras = intent.extras
        // extras!! throws if the activity was started without extras. A missing "distance" key
        // yields 0f, and every distance line then shows zero.
        distance = extras!!.getFloat("distance")

        area = SphericalUtil.computeArea(trace)

        // Ad Handling
        val adContainerView = findViewById<AdContainerView>(R.id.adContainerView)
        val purchaseHandler = PurchaseHandler(this)
        if (!purchaseHandler.isAdRemoved) {
            val bannerId: String = getString(R.string.banner)
            adContainerView.loadAdView(bannerId)
        }

        // Distance Report
        val txtDistance: TextView = findViewById(R.id.distance)
        // Only metres, feet and yards are clamped at zero. Example: 1609.344 gives 1.609344 km,
        // 5280 ft, 1760 yd, about 1 mi and about 0.869 nautical miles before formatting.
        val metres = formatter_two_dec.format(max(0f, distance!!).toDouble())
        val kilometres = formatter_two_dec.format(distance!! / 1000.0)
        val feet = formatter_two_dec.format(max(0f, (distance!! / 0.3048f)).toDouble())
        val yards = formatter_two_dec.format(max(0.0, (distance!! / 0.9144)))
        val miles = formatter_two_dec.format(distance!! / 1609.343994140625)
        val nauticalMiles = formatter_two_dec.format(distance!! / 1852.0)
        txtDistance.text =
            "\n1)  $metres m (મીટર)\n" +
                    "2)  $kilometres km (કિલોમીટર)\n" +
                    "3)  $feet ft (ફુટ )\n" +
                    "4)  $yards yd (યાર્ડ)\n" +
                    "5)  $miles mi (માઇલ)\n" +
                    "6)  $nauticalMiles (દરિયાઈ માઇલ)"

        // Area Report
        val txtArea: TextView = findViewById(R.id.area)
        // Each divisor is square metres per unit. Example: 10000 m² gives about 107639.10 ft²,
        // 2.471 ac, 1 ha, 11959.90 yd², 0.01 km², 0.00386 mi² and 15500031 in² before formatting.
        txtArea.text =
            "1)  ${formatter_two_dec.format(max(0.0, (area / 0.09290304)))} ft² (ચોરસ ફુટ)\n" +
                    "2)  ${formatter_two_dec.format((area / 4046.8726099))} ac (એકર) \n" +
                    "3)  ${formatter_two_dec.format((area / 10000))} ha (હેક્ટર)\n" +
                    "4)  ${formatter_two_dec.format((area / 0.83612736))} yd² (ચોરસ યાર્ડ)\n" +
                    "5)  ${formatter_two_dec.format(max(0.0, (area)))} m² (ચોરસ મીટર)\n" +
                    "6)  ${formatter_two_dec.format((area / 1000000))} km² (ચોરસ કિલોમીટર)\n" +
                    "7)  ${formatter_two_dec.format((area / 2589988.110336))} mi² (ચોરસ માઇલ)\n" +
                    "8)  ${formatter_two_dec.format((area / 0.00064516))} in² (ચોરસ ઇંચ)\n"
    }

    /**
     * The toolbar's up arrow goes through the same back handling as the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}

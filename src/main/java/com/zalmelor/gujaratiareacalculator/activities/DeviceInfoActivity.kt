/*
 * Builds a read-only device information screen. getDeviceInfo gathers model, maker, Android
 * version, build identifiers, serial number and RAM as HTML lines and parses them into styled text
 * for one TextView, with formatMemory turning byte counts into GB and MB. onCreate draws edge to
 * edge with inset padding, sets up the toolbar with an up button, and loads a banner only when
 * PurchaseHandler reports that ads are not removed; up navigation closes the activity through
 * onBackPressed.
 */
package com.zalmelor.gujaratiareacalculator.activities

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.lazygeniouz.acv.AdContainerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler

class DeviceInfoActivity : AppCompatActivity() {

    private lateinit var deviceDetailsTextView: TextView

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_device_info)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        window.statusBarColor =
            ContextCompat.getColor(this, R.color.colorPrimaryDark) // Status bar color
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = false // Set to true for dark icons, false for light icons
        }

        // Top and bottom system bar insets become padding on the root layout so content clears
        // both bars under edge-to-edge drawing; the insets are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootLayoutDeviceInfo)) { view, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottomNavBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

            // Apply padding for both the status bar and bottom navigation bar
            view.setPadding(0, statusBarHeight, 0, bottomNavBarHeight)
            insets
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // setSupportActionBar with the toolbar makes supportActionBar non-null, which these !!
        // calls rely on.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Device Information"
        deviceDetailsTextView = findViewById(R.id.deviceDetails)
        deviceDetailsTextView.text= getDeviceInfo()

        val adContainerView = findViewById<AdContainerView>(R.id.adContainerView)

        if(!PurchaseHandler(this).isAdRemoved)
        {
            adContainerView.loadAdView(getString(R.string.banner))
        }
    }

    /**
     * Each line is a bold label, a value and a <br>; Html.fromHtml turns the whole string into a
     * Spanned.
     */
    private fun getDeviceInfo(): Spanned {
        val deviceInfo = StringBuilder()

        deviceInfo.append("<b>Device Name:  </b> ${Build.MODEL}<br>")
        deviceInfo.append("<b>Manufacturer:  </b> ${Build.MANUFACTURER}<br>")
        deviceInfo.append("<b>Android Version:  </b> ${Build.VERSION.RELEASE}<br>")
        deviceInfo.append("<b>API Level:  </b> ${Build.VERSION.SDK_INT}<br>")
        deviceInfo.append("<b>Device ID:  </b> ${Build.ID}<br>")
        deviceInfo.append("<b>Brand:  </b> ${Build.BRAND}<br>")
        deviceInfo.append("<b>Hardware:  </b> ${Build.HARDWARE}<br>")

        // Handle Serial Number safely
        try {
            // Build.getSerial throws SecurityException without the required permission, so that
            // case shows fixed text instead.
            @Suppress("DEPRECATION")
            deviceInfo.append("<b>Serial Number:</b> ${Build.getSerial()}<br>")
        } catch (e: SecurityException) {
            deviceInfo.append("<b>Serial Number:  </b> Permission Denied<br>")
        }

        // Get Memory Info
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // getMemoryInfo fills memoryInfo in place; totalMem and availMem are byte counts.
        activityManager.getMemoryInfo(memoryInfo)

        val totalRam = memoryInfo.totalMem
        val availableRam = memoryInfo.availMem

        deviceInfo.append("<br><b>Total RAM:  </b>"+" ${formatMemory(totalRam)}<br>")
        deviceInfo.append("<b>Available RAM:  </b>"+" ${formatMemory(availableRam)}<br>")

        return Html.fromHtml(deviceInfo.toString(), Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Both units are truncated by toLong: 6442450944 bytes gives 6 GB (6144 MB), and 3758096384
     * bytes gives 3 GB (3584 MB).
     */
    private fun formatMemory(memSize: Long): String {
        var size = memSize.toDouble()
        // Convert to MB by dividing by 1024 - 2 times
        size = size / (1024 * 1024)
        // Now, size is in MB, convert to GB by dividing by 1024
        val gbSize = size / 1024
        return "${gbSize.toLong()} GB " + "(${size.toLong()} MB)"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * The toolbar up button takes the same path as the back key, so it closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}

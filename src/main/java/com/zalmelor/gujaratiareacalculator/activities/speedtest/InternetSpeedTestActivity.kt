/*
 * Measures download and upload throughput and shows each result on its own speedometer and text
 * line. onCreate sets up the edge-to-edge layout, the toolbar and a banner ad. A button click
 * first checks for a Wi-Fi or cellular network, then calls performSpeedTest. That method resets
 * the display on the main thread, runs measureDownloadSpeed and measureUploadSpeed at the same
 * time on the IO dispatcher, waits for both, and writes their Mbps values. The button stays
 * disabled from the click until both results are shown, so a second test cannot start while one is
 * running.
 */
package com.zalmelor.gujaratiareacalculator.activities.speedtest

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.github.anastr.speedviewlib.AwesomeSpeedometer
import com.lazygeniouz.acv.AdContainerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

class InternetSpeedTestActivity : AppCompatActivity() {
    lateinit var speedometer: AwesomeSpeedometer
    lateinit var uploadSpeedometer: AwesomeSpeedometer
    lateinit var speedResultTextView: TextView
    lateinit var uploadSpeedTextView: TextView
    lateinit var btnSpeedTest: Button

    private val NUM_TEST_RUNS = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_internet_speed_test)

        // Window insets
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        // The window draws behind the system bars, so the root layout is padded by the bar heights
        // to keep content out from under them. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootLayoutSpeedTest)) { view, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, sb.top, 0, sb.bottom)
            insets
        }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Internet Speed"

        speedometer = findViewById(R.id.speedometer)
        uploadSpeedometer = findViewById(R.id.uploadSpeedometer)
        speedResultTextView = findViewById(R.id.speedResultTextView)
        uploadSpeedTextView = findViewById(R.id.uploadSpeedTextView)
        btnSpeedTest = findViewById(R.id.btn_speed_test)

        btnSpeedTest.setOnClickListener {
            if (isInternetAvailable()) {
                // The button is disabled before the test starts and is only re-enabled in the
                // final main-thread block of performSpeedTest.
                btnSpeedTest.isEnabled = false
                performSpeedTest()
            } else {
                Toast.makeText(this, "Internet connection not available! Check your internet!", Toast.LENGTH_SHORT).show()
            }
        }

        // Show banner ad if ad not removed
        val adContainer = findViewById<AdContainerView>(R.id.adContainerView)
        val purchaseHandler = PurchaseHandler(this)
        if (!purchaseHandler.isAdRemoved) {
            adContainer.loadAdView(getString(R.string.banner))
        }
    }

    /**
     * Returns false when there is no active network or it has no capabilities. Networks that are
     * neither Wi-Fi nor cellular also count as unavailable.
     */
    private fun isInternetAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    private fun performSpeedTest() {
        // lifecycleScope cancels this coroutine when the activity is destroyed, which also cancels
        // both measurements.
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                speedResultTextView.text = "Testing Download Speed..."
                uploadSpeedTextView.text = "Testing Upload Speed..."
                speedometer.speedTo(0f)
                uploadSpeedometer.speedTo(0f)
            }

            // Run download and upload in parallel
            val downloadDeferred = async {
                measureDownloadSpeed()
            }
            val uploadDeferred = async {
                measureUploadSpeed()
            }
            // Both awaits must finish before anything is displayed. A failed measurement is not
            // thrown here; it arrives as 0.0.
            val finalDownloadSpeed = downloadDeferred.await()
            val finalUploadSpeed = uploadDeferred.await()

            withContext(Dispatchers.Main) {
                speedometer.speedTo(finalDownloadSpeed.toFloat())
                uploadSpeedometer.speedTo(finalUploadSpeed.toFloat())
                // String.format uses the default locale, so the decimal separator can be a comma
                // on some devices.
                speedResultTextView.text = String.format("Download Speed: %.2f Mbps", finalDownloadSpeed)
                uploadSpeedTextView.text = String.format("Upload Speed: %.2f Mbps", finalUploadSpeed)
                btnSpeedTest.isEnabled = true
            }
        }
    }

    /**
     * Throughput is measured as 2 MB divided by the time from sending the request to finishing
     * reading the body. A connection error or a non-2xx status yields 0.0.
     */
    suspend fun measureDownloadSpeed(): Double = withContext(Dispatchers.IO) {
        val client = OkHttpClient()
        val fileSizeBytes = 2 * 1024 * 1024 // 2 MB

        val request = Request.Builder().url(TEST_FILE_URL)
            .header("Range", "bytes=0-${fileSizeBytes - 1}") // Request only part of the file
            .build()
        val startTime = SystemClock.elapsedRealtime()
        val response = try {
            // the transfer is timed until the whole body has arrived
            client.newCall(request).execute().apply { body?.bytes() }
        } catch (e: IOException) {
            return@withContext 0.0 // a failed connection reports 0.0 Mbps, as a failed status does
        }
        val endTime = SystemClock.elapsedRealtime()

        // A partial-content reply to the Range header falls within 200–299, so it counts as
        // success.
        if (!response.isSuccessful) {
            return@withContext 0.0
        }

        val timeTakenSeconds = (endTime - startTime) / 1000.0
        // Elapsed time is whole milliseconds, so a zero reading would divide by zero; it reports
        // 0.0 instead. For example, 2,097,152 bytes in 1.6 s gives 1,310,720 B/s, which is ×8 ÷
        // 1,000,000 ≈ 10.49 Mbps.
        val speedBps = if (timeTakenSeconds > 0) fileSizeBytes / timeTakenSeconds else 0.0
        val speedMbps = (speedBps * 8) / 1_000_000 // Convert bytes per second to Mbps

        response.body?.close()
        return@withContext speedMbps
    }

    /**
     * Uploads a 2 MB POST body. The timing covers sending the body until the response returns; a
     * connection error or a non-2xx status yields 0.0.
     */
    suspend fun measureUploadSpeed(): Double = withContext(Dispatchers.IO) {
        val client = OkHttpClient()
        val fileSizeBytes = 2 * 1024 * 1024 // 2 MB

        // Zero-filled payload to upload
        val uploadData = ByteArray(fileSizeBytes) { 0 }

        val requestBody = uploadData.toRequestBody("application/octet-stream".toMediaTypeOrNull())

        val request = Request.Builder().url(UPLOAD_URL).post(requestBody).build()

        val startTime = SystemClock.elapsedRealtime()
        // execute() returns once the response headers arrive. The response body is never read,
        // only closed.
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            return@withContext 0.0 // a failed connection reports 0.0 Mbps, as a failed status does
        }
        val endTime = SystemClock.elapsedRealtime()

        val timeTakenSeconds = (endTime - startTime) / 1000.0
        if (!response.isSuccessful) {
            // The response is closed on both paths so its connection is released even when the
            // result is discarded.
            response.close()
            return@withContext 0.0
        }

        // Uses the same formula as the download, so 2 MB sent in 0.8 s reports about 20.97 Mbps.
        val speedBps = if (timeTakenSeconds > 0) fileSizeBytes / timeTakenSeconds else 0.0
        val speedMbps = (speedBps * 8) / 1_000_000 // Convert to Mbps
        response.close()
        return@withContext speedMbps
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Finishes the activity explicitly after the default back handling.
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow takes the same path as the back button.
        onBackPressed()
        return true
    }

    companion object {
        /** The download and upload addresses; a test points them at a server on this machine. */
        var TEST_FILE_URL = "http://speedtest.tele2.net/2MB.zip"
        var UPLOAD_URL = "https://httpbin.org/post"
    }
}

/*
 * Robolectric tests that start each tool from the main screen's list and check what it does. Each
 * test taps one row with tap, then reaches the started screen through opened. Where the tool needs
 * a device service, the test first prepares the matching Robolectric shadow: camera and flash,
 * accelerometer, GPS location, network transport or memory info. The speed-test cases send traffic
 * to a MockWebServer and move the shadow clock inside its dispatcher, so measured durations come
 * out at fixed values. That server is shut down after every test.
 */
package com.zalmelor.gujaratiareacalculator.tools

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.anastr.speedviewlib.AwesomeSpeedometer
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.DeviceInfoActivity
import com.zalmelor.gujaratiareacalculator.activities.main.MainActivity
import com.zalmelor.gujaratiareacalculator.activities.measure.RulerOverlayActivity
import com.zalmelor.gujaratiareacalculator.activities.measure.VerticalRulerView
import com.zalmelor.gujaratiareacalculator.activities.speedometer.SpeedoMeterActivity
import com.zalmelor.gujaratiareacalculator.activities.speedtest.InternetSpeedTestActivity
import com.zalmelor.gujaratiareacalculator.activities.spirit.SpiritActivity
import com.zalmelor.gujaratiareacalculator.activities.torch.TorchActivity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    /**
     * The Robolectric application that every test shares: it holds the queue of started activities
     * and the system-service shadows.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only the speed-test cases start this server, through server.url. Every test shuts it down in
     * tearDown.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // Makes any bind to the custom tabs service action fail under Robolectric, so a screen
        // that tries that bind during these tests is refused instead of connecting.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Runs every task queued on the main looper, including posted results and layout passes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the main screen and taps its row [index]. */
    private fun tap(index: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling first and then idling gives the row a view holder. Without that,
        // findViewHolderForAdapterPosition returns null for an off-screen row, and the !! fails.
        list.scrollToPosition(index)
        idle()
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        return main
    }

    /** Opens the screen that the tap started, as the app started it. */
    private fun <T : Activity> opened(cls: Class<T>): T {
        // nextStartedActivity takes the oldest intent off the shadow's queue, so each call sees
        // the next start in order.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The screen is built with that same intent, so any extras the tap put on it reach the
        // activity.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Sets a transport only on the current active network's capabilities; a test that never calls
     * this keeps Robolectric's default network.
     */
    private fun network(transport: Int) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    @Test
    fun torchRowSwitchesTheFlashOnWithItsSoundThenOff() {
        // With the flash feature declared and camera "0" registered, tapping the torch row
        // switches the torch itself rather than opening TorchActivity.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val cameras = app.getSystemService(CameraManager::class.java)
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        for (sound in listOf(R.raw.light_switch_on, R.raw.light_switch_off)) {
            // ShadowMediaPlayer can prepare only sources it has media info for, so both click
            // sounds are registered, each with a duration of 100 ms.
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://${app.packageName}/$sound"), ShadowMediaPlayer.MediaInfo(100, 0)
            )
        }
        val players = mutableListOf<ShadowMediaPlayer>()
        // Each new MediaPlayer's shadow is collected in creation order, so players.last() is the
        // sound from the latest tap.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }

        val main = tap(8)
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        assertEquals(R.raw.light_switch_on, players.last().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        // The second click goes to the same row of the same main screen, with no new activity, and
        // must turn the torch off again.
        main.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        assertFalse(shadowOf(cameras).getTorchMode("0"))
        assertEquals(R.raw.light_switch_off, players.last().sourceResId)
    }

    @Test
    fun torchWithoutFlashLightsTheScreen() {
        // No flash feature is declared here, so the torch row opens TorchActivity, which turns the
        // window to full brightness instead.
        tap(8)
        val torch = opened(TorchActivity::class.java)
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, torch.window.attributes.screenBrightness)
    }

    /** The texts that the spirit level's view draws. */
    private fun drawnTexts(spirit: SpiritActivity): List<String> {
        // The level's drawing view is the first child of R.id.parent.
        val view = spirit.findViewById<LinearLayout>(R.id.parent).getChildAt(0)
        val texts = mutableListOf<String>()
        // This Canvas subclass records every drawText call in drawing order instead of painting,
        // so the list shows what the view wrote and in which order.
        view.draw(object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts += text
            }
        })
        return texts
    }

    @Test
    fun spiritLevelShowsBothAnglesAndCalibrates() {
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val sensors = app.getSystemService(SensorManager::class.java)
        shadowOf(sensors).addSensor(sensor)
        // Event values are the x, y and z acceleration. The 9.5 on z keeps both tilt angles small,
        // one unit on x and two on y.
        val tilt = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(1f, 2f, 9.5f)).setTimestamp(1).build()
        tap(9)
        val spirit = opened(SpiritActivity::class.java)
        shadowOf(sensors).sendSensorEventToListeners(tilt)
        // 6.164 degrees per unit, to the nearest 0.2: 1 -> 6.2 (X), 2 -> 12.4 (Y).
        assertEquals(listOf("Y: 12.4°", "X: 6.2°"), drawnTexts(spirit))

        // Calibrating stores this reading as zero; a level view reopened later starts from it.
        spirit.findViewById<View>(R.id.icon).performClick()
        // A fresh SpiritActivity reads the stored calibration when it starts. Sending the same
        // tilt must therefore show zero on both axes.
        val again = Robolectric.buildActivity(SpiritActivity::class.java).setup().get()
        shadowOf(sensors).sendSensorEventToListeners(tilt)
        assertEquals(listOf("Y: 0.0°", "X: 0.0°"), drawnTexts(again))

        // After a second calibration from the first screen, both stored tares are read back. The
        // -1 default would reveal a missing key.
        spirit.findViewById<View>(R.id.icon).performClick()
        val prefs = app.getSharedPreferences("PrefsCalibration", Context.MODE_PRIVATE)
        assertEquals(0f, prefs.getFloat("XTare", -1f))
        assertEquals(0f, prefs.getFloat("YTare", -1f))

        // Far tilted to one side, with the other axis in range, both end markers of that side show.
        val spiritView = Robolectric.buildActivity(SpiritActivity::class.java).setup().get().findViewById<LinearLayout>(R.id.parent).getChildAt(0)
        // The marker bitmap is private to the view, so it is read by reflection and later matched
        // by identity.
        val marker = spiritView.javaClass.getDeclaredField("textboxRotated270").apply { isAccessible = true }.get(spiritView)
        // -9.5 on x is a far tilt to one side, while the y value of 1 stays within range.
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(-9.5f, 1f, 2f)).setTimestamp(2).build())
        val drawn = mutableListOf<Bitmap>()
        spiritView.draw(object : Canvas(Bitmap.createBitmap(spiritView.width, spiritView.height, Bitmap.Config.ARGB_8888)) {
            // Only this four-argument drawBitmap overload is captured; each drawn bitmap is kept
            // so the marker's uses can be counted.
            override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) { drawn += bitmap }
        })
        assertEquals(2, drawn.count { it === marker })
    }

    @Test
    fun rulerShowsCentimetresLeftAndInchesRight() {
        tap(10)
        val ruler = opened(RulerOverlayActivity::class.java)
        val left = ruler.findViewById<VerticalRulerView>(R.id.leftRuler)
        val right = ruler.findViewById<VerticalRulerView>(R.id.rightRuler)
        assertFalse(left.isInchMode)
        assertTrue(right.isInchMode && right.drawOnRightSide)
        // The centimetre ruler starts at x 0, and the inch ruler ends at its parent's full width,
        // so the two sit on opposite edges.
        assertEquals(0, left.left)
        assertEquals((right.parent as View).width, right.right)
    }

    @Test
    fun speedometerShowsKmPerHour() {
        // Location permission is granted before the tap, so the speedometer can register for GPS
        // updates once it opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        network(NetworkCapabilities.TRANSPORT_WIFI)
        tap(11)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SpeedoMeterActivity::class.java.name, intent.component!!.className)
        // The controller is kept rather than just the activity, so the test can pause the screen
        // later.
        val controller = Robolectric.buildActivity(SpeedoMeterActivity::class.java, intent).setup()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // 10 m/s times 3.6 gives the expected 36 km/h in both the text and the gauge.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { speed = 10f })
        idle()
        val speedometer = controller.get()
        assertEquals("36 km/h", speedometer.findViewById<TextView>(R.id.textView).text.toString())
        assertEquals(36f, speedometer.findViewById<AwesomeSpeedometer>(R.id.speedView).speed, 0.001f)
        controller.pause()
        // After pause, no GPS listener may remain registered.
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun speedTestMeasuresDownloadAndUploadOverWifi() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Each request moves the shadow clock on by 2 s, so the speed test sees a nonzero
                // transfer time for both the download and the upload.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
                // Status 206 with a 2 MiB body answers the ranged GET; any other method, here the
                // upload POST, gets an empty 200.
                return if (request.method == "GET") MockResponse().setResponseCode(206).setBody(Buffer().write(ByteArray(2 * 1024 * 1024)))
                else MockResponse()
            }
        }
        // These URLs are writable statics, so they must be set before the screen opens and starts
        // its test.
        InternetSpeedTestActivity.TEST_FILE_URL = server.url("/2MB.zip").toString()
        InternetSpeedTestActivity.UPLOAD_URL = server.url("/post").toString()
        tap(12)
        val test = opened(InternetSpeedTestActivity::class.java)
        test.btnSpeedTest.performClick()
        // The button stays disabled while the test runs. The loop polls for up to 100 × 50 ms and
        // idles the looper so results posted to the main thread arrive.
        repeat(100) { if (!test.btnSpeedTest.isEnabled) { Thread.sleep(50); idle() } }
        assertTrue(test.btnSpeedTest.isEnabled)
        val mbps = Regex("\\d+\\.\\d\\d Mbps")
        assertTrue(test.speedResultTextView.text.toString(), test.speedResultTextView.text.matches(Regex("Download Speed: $mbps")))
        assertTrue(test.uploadSpeedTextView.text.toString(), test.uploadSpeedTextView.text.matches(Regex("Upload Speed: $mbps")))
        assertTrue(test.speedometer.speed > 0f && test.uploadSpeedometer.speed > 0f)
        // The two requests are keyed by method, so the test does not depend on the order they
        // reached the server.
        val requests = listOf(server.takeRequest(), server.takeRequest()).associateBy { it.method }
        // 2 × 1024 × 1024 = 2,097,152 bytes, and a Range header is inclusive, so the last byte is
        // 2,097,151.
        assertEquals("bytes=0-2097151", requests["GET"]!!.getHeader("Range"))
        assertEquals(2L * 1024 * 1024, requests["POST"]!!.bodySize)
    }

    @Test
    fun speedTestWithoutNetworkSaysSo() {
        // A network that has only a Bluetooth transport must be reported as having no internet.
        network(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        tap(12)
        val test = opened(InternetSpeedTestActivity::class.java)
        test.btnSpeedTest.performClick()
        assertEquals("Internet connection not available! Check your internet!", ShadowToast.getTextOfLatestToast())
        // The button stays enabled, because no test was started.
        assertTrue(test.btnSpeedTest.isEnabled)
    }

    @Test
    fun speedIsBitsPerSecondAndAFailedStatusCountsZero() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The 4 s pass after the headers, while the body is held back.
                Thread { Thread.sleep(500); ShadowSystemClock.advanceBy(Duration.ofSeconds(4)) }.start()
                // The 2 s body delay holds back the transfer, so the 4 s clock jump from the other
                // thread lands inside the measured download time.
                return if (request.method == "GET") MockResponse().setResponseCode(206).setBody(Buffer().write(ByteArray(2 * 1024 * 1024)))
                    .setBodyDelay(2, TimeUnit.SECONDS)
                else MockResponse().setResponseCode(500)
            }
        }
        InternetSpeedTestActivity.TEST_FILE_URL = server.url("/2MB.zip").toString()
        InternetSpeedTestActivity.UPLOAD_URL = server.url("/post").toString()
        val test = Robolectric.buildActivity(InternetSpeedTestActivity::class.java).setup().get()
        // 2,097,152 bytes in 4 s: 524,288 B/s, times 8 bits over 1,000,000 = 4.194304 Mbps.
        assertEquals(4.194304, runBlocking { test.measureDownloadSpeed() }, 1e-9)
        assertEquals(0.0, runBlocking { test.measureUploadSpeed() }, 0.0)

        // A server that refuses the connection counts zero too.
        val closed = MockWebServer().run { start(); url("/").also { shutdown() } }.toString()
        InternetSpeedTestActivity.TEST_FILE_URL = closed
        InternetSpeedTestActivity.UPLOAD_URL = closed
        assertEquals(0.0, runBlocking { test.measureDownloadSpeed() }, 0.0)
        assertEquals(0.0, runBlocking { test.measureUploadSpeed() }, 0.0)
    }

    @Test
    fun deviceInfoShowsTheDeviceAndItsRam() {
        ShadowBuild.setModel("TestModel")
        ShadowBuild.setManufacturer("TestMaker")
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            // 6,000,000,000 bytes / 1,048,576 = 5722.05 MB, shown as 5722. Divided by 1024³ it is
            // 5.59, shown as "5 GB", so the whole part is kept and the rest is dropped.
            totalMem = 6_000_000_000L
            availMem = 2L * 1024 * 1024 * 1024
        })
        tap(13)
        val text = opened(DeviceInfoActivity::class.java).findViewById<TextView>(R.id.deviceDetails).text
            .replace(Regex("\\s+"), " ")
        for (part in listOf("TestModel", "TestMaker", "Android Version:", "API Level: 35",
                "Total RAM: 5 GB (5722 MB)", "Available RAM: 2 GB (2048 MB)")) {
            assertTrue("$part in $text", text.contains(part))
        }
    }
}

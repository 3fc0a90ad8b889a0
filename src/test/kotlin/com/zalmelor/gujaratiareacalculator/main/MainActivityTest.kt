/*
 * Drives MainActivity under Robolectric and checks what each entry point opens: the list rows, the
 * navigation drawer, the options menu, the back key, and the interstitial and app-open ads. Before
 * each start, setUp makes custom tabs unbindable and grants the camera permission, so start()
 * reaches the main screen with no permission prompt in the way. tearDown turns
 * MobileAds.testLoadsSucceed back off for the tests that switch it on. Row taps go through tap(),
 * which scrolls the row into view and idles the main looper before clicking. Results are read
 * through nextStarted(), which skips the system permission screens in the started-activity queue.
 */
package com.zalmelor.gujaratiareacalculator.main

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.zalmelor.gujaratiareacalculator.BaseApp
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.PrivacyPolicyActivity
import com.zalmelor.gujaratiareacalculator.activities.calculator.CalculatorActivity
import com.zalmelor.gujaratiareacalculator.activities.gps_camera.GpsCameraActivity
import com.zalmelor.gujaratiareacalculator.activities.main.MainActivity
import com.zalmelor.gujaratiareacalculator.activities.near_me.NearMeActivity
import com.zalmelor.gujaratiareacalculator.activities.speedometer.SpeedoMeterActivity
import com.zalmelor.gujaratiareacalculator.activities.torch.TorchActivity
import com.zalmelor.gujaratiareacalculator.adapter.MainAdapter
import com.zalmelor.gujaratiareacalculator.adapter.base.BaseAdapter
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The Robolectric application that every helper shadows; permissions, fake packages and the
     * started-activity queue are all set and read on it.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // As on a device without Chrome, no custom tabs service answers.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        // With one of its three permissions granted, the start asks for none.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        MobileAds.testLoadsSucceed = false
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the returned activity is
     * already laid out and in front.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Runs every task queued on the paused main looper; RecyclerView layout, ad callbacks and
     * dialog clicks only take effect after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * RecyclerView binds holders only for rows on screen, and findViewHolderForAdapterPosition
     * returns null for an unbound row, so the row is scrolled to and laid out before its holder is
     * fetched.
     */
    private fun tap(activity: MainActivity, index: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.scrollToPosition(index)
        idle()
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    /**
     * Gives the current active network capabilities with this single transport, so the activity's
     * connectivity check sees, for example, Wi-Fi alone or Bluetooth alone.
     */
    private fun network(transport: Int) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /**
     * Registers a fake package whose activity answers ACTION_VIEW for one scheme; for example,
     * "market" adds viewer.market/viewer.market.View. Under checkActivities(true), a view intent
     * with that scheme then resolves instead of throwing.
     */
    private fun addViewer(scheme: String) {
        val component = ComponentName("viewer.$scheme", "viewer.$scheme.View")
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
        })
    }

    /** The next screen started, past the system's permission dialogs. */
    private fun nextStarted(): Intent? {
        var intent = shadowOf(app).nextStartedActivity
        // Each read removes the intent from the queue, so the loop drains any number of permission
        // screens; null means nothing else was started.
        while (intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS") intent = shadowOf(app).nextStartedActivity
        return intent
    }

    /**
     * Cast to the AppCompat dialog so its buttons can be fetched; a dialog of any other type here
     * fails with ClassCastException.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun appStartsWithToolbarDrawerAndEveryRow() {
        val activity = start()
        assertTrue(activity.application is BaseApp)
        // The toolbar installed as the support action bar carries the app name, and the drawer
        // starts closed.
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        assertFalse(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isOpen)
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as MainAdapter
        // Fourteen rows, with the map area calculator title first.
        assertEquals(14, adapter.itemCount)
        assertEquals("નકશા વિસ્તાર કેલ્ક્યુલેટર", adapter.items[0].title)
    }

    @Test
    fun eachRowOpensItsScreen() {
        // Location is granted and Wi-Fi is up, so rows that check either one go straight to their
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        network(NetworkCapabilities.TRANSPORT_WIFI)
        val activity = start()
        val items = (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as MainAdapter).items
        // Rows are tapped in order, and each must start exactly its own screen; nextStarted
        // consumes that intent before the next tap, and the row title is the assertion message so
        // a failure names the row.
        items.forEachIndexed { index, item ->
            tap(activity, index)
            // The torch row on a device without a flash opens TorchActivity.
            val expected = item.activity ?: TorchActivity::class.java
            assertEquals(item.title, expected.name, nextStarted()?.component?.className)
        }
    }

    @Test
    fun locationRowsAskForThePermissionFirst() {
        // Cellular counts as online, and fine location is not granted, so rows 1 and 11 request
        // the permission instead of opening.
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        val activity = start()
        // Row 1 asks with request code 1780 and starts nothing yet; row 11 asks with 180.
        tap(activity, 1)
        assertEquals(1780, shadowOf(activity).lastRequestedPermission.requestCode)
        assertNull(nextStarted())
        tap(activity, 11)
        assertEquals(180, shadowOf(activity).lastRequestedPermission.requestCode)

        // The grant results are fed back by hand, since no dialog answers them; 1780 then opens
        // NearMeActivity and 180 opens SpeedoMeterActivity.
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(1780, permissions, granted)
        assertEquals(NearMeActivity::class.java.name, nextStarted()!!.component!!.className)
        activity.onRequestPermissionsResult(180, permissions, granted)
        assertEquals(SpeedoMeterActivity::class.java.name, nextStarted()!!.component!!.className)
        // A denial opens nothing; the request made at start (101) opens nothing either.
        activity.onRequestPermissionsResult(1780, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        activity.onRequestPermissionsResult(101, permissions, granted)
        assertNull(nextStarted())

        // Bluetooth alone counts as offline: even a granted result then only toasts and opens
        // nothing.
        network(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        activity.onRequestPermissionsResult(1780, permissions, granted)
        assertNull(nextStarted())
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast())
        // With the permission really granted, tapping row 11 skips the request and reaches the
        // same offline check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Clears the earlier toast, so the toast read below must come from this tap.
        ShadowToast.reset()
        tap(activity, 11)
        assertNull(nextStarted())
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun interstitialShowsOnTheFifthTapThenOpensTheTappedRow() {
        // While this flag is on, ad loads succeed; idle delivers the first interstitial before any
        // tap.
        MobileAds.testLoadsSucceed = true
        val activity = start()
        idle()
        // Taps one to four open the calculator at once.
        repeat(4) {
            tap(activity, 2)
            assertEquals(CalculatorActivity::class.java.name, nextStarted()!!.component!!.className)
        }
        tap(activity, 2)
        // The ad is on screen: the row opens only once it is dismissed.
        assertNull(nextStarted())
        // After idling, the ad's dismissal has run and the held-back row starts.
        idle()
        assertEquals(CalculatorActivity::class.java.name, nextStarted()!!.component!!.className)
        // The next tap after the ad opens directly.
        tap(activity, 2)
        assertEquals(CalculatorActivity::class.java.name, nextStarted()!!.component!!.className)

        // An ad that fails to show on the fifth tap still opens the tapped row.
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!
        // The adapter's interstitial is private, so reflection reaches it and marks it as already
        // shown; the next fifth-tap show then takes the failure path.
        val ad = BaseAdapter::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(adapter)
        FullScreenAd::class.java.getDeclaredField("shown").apply { isAccessible = true }.setBoolean(ad, true)
        // Counting from the tap just after the ad, these three make four taps, so the tap below is
        // the fifth.
        repeat(3) { tap(activity, 2); nextStarted() }
        tap(activity, 2)
        idle()
        assertEquals(CalculatorActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun appOpenAdShowsOnlyAfterALongAbsenceAndNeverOverTheCamera() {
        MobileAds.testLoadsSucceed = true
        val base = app as BaseApp
        // appOpenAdManager and lastBackgroundTime are private on BaseApp, so the test reads the
        // manager and rewinds the background time by reflection.
        val manager = BaseApp::class.java.getDeclaredField("appOpenAdManager").apply { isAccessible = true }.get(base) as BaseApp.AppOpenAdManager
        // Moves the time the app went to the background 21 s back.
        fun awayLong() = BaseApp::class.java.getDeclaredField("lastBackgroundTime").apply { isAccessible = true }.setLong(base, Date().time - 21_000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Loads the app-open ad up front; idle delivers the load before any absence is simulated.
        manager.loadAd(main.get())
        idle()
        // A short absence shows nothing, and neither does a screen opened more than 20 s later.
        main.pause().stop()
        val back = Robolectric.buildActivity(MainActivity::class.java).setup()
        awayLong()
        // The calculator is opened after the rewind, yet no ad appears.
        val calculator = Robolectric.buildActivity(CalculatorActivity::class.java).setup()
        assertFalse(manager.isShowingAd)
        // A long absence that ends in the camera screen shows nothing over it.
        calculator.pause().stop()
        back.pause().stop()
        awayLong()
        val camera = Robolectric.buildActivity(GpsCameraActivity::class.java).create().start()
        // The foreground event is raised by hand once the camera screen has started and before it
        // resumes.
        base.onMoveToForeground()
        camera.resume()
        assertFalse(manager.isShowingAd)
        // A long absence that ends in the main screen shows the ad.
        camera.pause().stop()
        awayLong()
        Robolectric.buildActivity(MainActivity::class.java).create().start()
        base.onMoveToForeground()
        // The same steps ending in MainActivity leave the ad showing, so the camera screen, not
        // the timing, is what held the ad back above.
        assertTrue(manager.isShowingAd)
    }

    @Test
    fun rateOpensTheStoreOrElseTheWebPage() {
        // An intent that nothing resolves now throws, so the rate item has to choose a target that
        // resolves.
        shadowOf(app).checkActivities(true)
        addViewer("http")
        val activity = start()
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        // With only an http viewer, rate opens the Play web page for this package; once a market
        // viewer is added, it opens the market URI instead.
        nav.menu.performIdentifierAction(R.id.nav_rate, 0)
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=${app.packageName}"), nextStarted()!!.data)
        addViewer("market")
        nav.menu.performIdentifierAction(R.id.nav_rate, 0)
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), nextStarted()!!.data)
    }

    @Test
    fun drawerItemsOpenTheirPagesAndTheExitDialog() {
        val activity = start()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.nav_privacy_policy, 0)
        assertEquals(PrivacyPolicyActivity::class.java.name, nextStarted()!!.component!!.className)
        menu.performIdentifierAction(R.id.nav_share, 0)
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // Share sends a text that contains the store link for this package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.zalmelor.gujaratiareacalculator"))
        menu.performIdentifierAction(R.id.nav_otherapp, 0)
        assertEquals("play.google.com", nextStarted()!!.data!!.host)
        menu.performIdentifierAction(R.id.nav_exit, 0)
        assertTrue(latestDialog().isShowing)

        // The privacy policy screen is built separately, and its link intent is read from that
        // activity's own shadow.
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        policy.findViewById<android.view.View>(R.id.privacy_policy_link).performClick()
        val link = shadowOf(policy).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("/PrivacyPolicy.aspx", link.data!!.path)
    }

    @Test
    fun backOpensTheExitDialogWhoseNoKeepsAndYesClosesTheApp() {
        val activity = start()
        // Back opens the exit dialog: No leaves the activity running, and Yes finishes it. idle
        // runs the click handlers posted to the looper.
        activity.onBackPressed()
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun removeAdsWhileBillingIsNotReadyShowsTheDialogAndStaysUnpaid() {
        val activity = start()
        // With billing not ready, the remove-ads item shows a dialog, and a fresh PurchaseHandler
        // still reports ads as present.
        shadowOf(activity).clickMenuItem(R.id.remove_ads)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(PurchaseHandler(activity).isAdRemoved)
    }

    @Test
    fun gamezopOpensACustomTabWithChromeElseTheBrowserElseItsToast() {
        // Unresolved intents throw, and no viewer exists yet, so the Gamezop item only shows its
        // toast.
        shadowOf(app).checkActivities(true)
        val activity: Activity = start()
        shadowOf(activity).clickMenuItem(R.id.gamezop)
        assertNull(nextStarted())
        assertEquals("No Browser found", ShadowToast.getTextOfLatestToast())

        // An https viewer lets it open the game page in a plain browser, without a custom tabs
        // session extra.
        addViewer("https")
        shadowOf(activity).clickMenuItem(R.id.gamezop)
        val browser = nextStarted()!!
        assertEquals("5340.play.gamezop.com", browser.data!!.host)
        assertFalse(browser.hasExtra("android.support.customtabs.extra.SESSION"))

        // Once the Chrome package is installed, it builds a custom tab, marked by the session
        // extra, even though setUp leaves the service unbindable.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.chrome" })
        shadowOf(activity).clickMenuItem(R.id.gamezop)
        assertTrue(nextStarted()!!.hasExtra("android.support.customtabs.extra.SESSION"))
    }
}

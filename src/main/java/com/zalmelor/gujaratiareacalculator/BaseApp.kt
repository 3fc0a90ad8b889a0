/*
 * Shows an app-open ad when the user comes back after more than 20 seconds away. Activity
 * lifecycle callbacks count started activities and track the current one; when the count reaches
 * zero, the time is stamped and wasInBackground is set. On return, the process ON_START observer
 * and onActivityResumed both call showAdIfAvailable, which checks the gap and passes the current
 * activity to the inner AppOpenAdManager. That manager holds one ad at a time, treats it as stale
 * after four hours, and starts the next load when a show ends or no ad is ready.
 */
package com.zalmelor.gujaratiareacalculator

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.zalmelor.gujaratiareacalculator.activities.gps_camera.GpsCameraActivity
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BaseApp : MultiDexApplication(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private var appOpenAdManager: AppOpenAdManager? = null
    private var currentActivity: Activity? = null
    /**
     * Counts activities between onActivityStarted and onActivityStopped; zero means nothing is
     * visible, which is what marks the app as backgrounded.
     */
    private var activityCount = 0
    private var wasInBackground = false // Track if app was in the background
    private var lastBackgroundTime: Long = 0L // Timestamp of last background time

    override fun onCreate() {
        super.onCreate()
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(this@BaseApp) { initializationStatus ->
                // Initialization complete
            }
        }
        appOpenAdManager = AppOpenAdManager()
        // Per-activity callbacks keep the count and the current activity, and the process observer
        // adds one ON_START for each return to the foreground.
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Update currency conversions
        Conversions.getInstance().updateCurrencyConversions(this)
    }

    private fun showAdIfAvailable() {
        val activity = currentActivity
        // wasInBackground is cleared on the first return, whether or not an ad is due, so the
        // ON_START path and the onActivityResumed path cannot both show an ad for one return, and
        // a later screen change shows none. No ad covers the camera screen.
        if (wasInBackground && activity != null) {
            wasInBackground = false
            if (shouldShowAd() && activity !is GpsCameraActivity) {
                appOpenAdManager?.showAdIfAvailable(activity) {
                    Log.d("AppOpenAdManager", "Ad closed, resuming app logic")
                }
            }
        }
    }

    /**
     * Leaving at 100000 ms and coming back at 115000 ms gives 15000, which is not over 20000, so
     * no ad. lastBackgroundTime starts at 0, which would pass, but wasInBackground stays false
     * until the first stop, so a cold start shows nothing.
     */
    private fun shouldShowAd(): Boolean {
        // Logic to prevent showing ads too frequently
        val currentTime = Date().time
        return (currentTime - lastBackgroundTime) > 20000 // 20000 ms = 20 seconds
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        showAdIfAvailable()
    }

    // ActivityLifecycleCallbacks methods
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        activityCount++
        // Set here too, since the process ON_START comes after this but before any resume.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // showAdIfAvailable skips GpsCameraActivity, so no ad covers the camera screen on resume,
        // and a return into it still counts as the return.
        if (wasInBackground) {
            showAdIfAvailable()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activityCount == 0) {
            wasInBackground = true
            lastBackgroundTime = Date().time // Update background time
        }
    }

    /**
     * A new activity starts before the old one stops, so moving between screens keeps the count
     * above zero; the count reaches zero, and the return is flagged, only when the last visible
     * activity stops.
     */
    override fun onActivityStopped(activity: Activity) {
        activityCount--
        if (activityCount == 0) {
            wasInBackground = true
            lastBackgroundTime = Date().time // Update background time
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    inner class AppOpenAdManager {

        var appOpenAd: AppOpenAd? = null
        var isLoadingAd = false
        var isShowingAd = false
        var loadTime: Long = 0

        private val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        /**
         * Returns at once while a load is in flight or a fresh ad is held, so requests never
         * overlap; a stale ad does not block a load, and a successful load replaces it.
         */
        fun loadAd(activity: Activity) {
            if (isLoadingAd || isAdAvailable()) {
                return
            }
            isLoadingAd = true
            val request = AdRequest.Builder().build()
            AppOpenAd.load(activity, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        isLoadingAd = false
                        loadTime = Date().time
                        Log.d("AppOpenAdManager", "Ad Loaded")
                    }

                    // appOpenAd keeps its old value and nothing retries here; the next
                    // showAdIfAvailable call tries again.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isLoadingAd = false
                        Log.e("AppOpenAdManager", "Failed to load Ad: ${loadAdError.message}")
                    }
                })
        }

        fun isAdAvailable(): Boolean {
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
        }

        /**
         * With numHours 4 the limit is 3600000 × 4 = 14400000 ms, so an ad loaded five hours ago
         * fails the check.
         */
        private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            return Date().time - loadTime < 3600000 * numHours
        }

        /**
         * When an ad is already showing or none is fresh, onAdComplete runs at once and a load
         * starts for next time; otherwise it runs only after the ad is dismissed or fails to show.
         */
        fun showAdIfAvailable(activity: Activity, onAdComplete: () -> Unit) {
            if (isShowingAd || !isAdAvailable()) {
                onAdComplete()
                loadAd(activity)
                return
            }
            // Both end callbacks drop the used ad, clear isShowingAd, resume the caller and load a
            // replacement with the same activity.
            appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null
                    isShowingAd = false
                    onAdComplete()
                    loadAd(activity)
                    Log.d("AppOpenAdManager", "Ad dismissed")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    isShowingAd = false
                    onAdComplete()
                    loadAd(activity)
                    Log.e("AppOpenAdManager", "Ad failed to show: ${adError.message}")
                }

                override fun onAdShowedFullScreenContent() {
                    isShowingAd = true
                    Log.d("AppOpenAdManager", "Ad is showing")
                }
            }
            // Set before show so that a call arriving before onAdShowedFullScreenContent takes the
            // early-return path.
            isShowingAd = true
            appOpenAd?.show(activity)
        }
    }
}

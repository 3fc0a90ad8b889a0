package com.zalmelor.gujaratiareacalculator.adapter.base

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler

/**
 * Counts clicks and shows a preloaded interstitial ad; subclasses decide the click threshold and
 * the ad unit.
 */
abstract class BaseAdapter<VH : RecyclerView.ViewHolder>(protected val context: Context) :
    RecyclerView.Adapter<VH>() {

    // ----- Variable Declaration ----
    protected var clickCount: Int = 0
    protected var mInterstitialAd: InterstitialAd? = null
    /**
     * -1 means no item has been clicked yet.
     */
    protected var clickIndex = -1

    init {
        // Ads are preloaded at construction only when the user has not bought ad removal.
        val purchaseHandler = PurchaseHandler(context)
        if (!purchaseHandler.isAdRemoved) {
            loadInterstitialAd() // ✅ Load ad only for non-ad-removed users
        }
    }

    // =================================================================
    // Abstract Methods - To Be Implemented by Subclasses
    // =================================================================

    /**
     * Should return how many times you need to click before showing an ad.
     */
    abstract fun showAdAtClickTimes(): Int

    /**
     * Abstract method for interstitial ad unit ID.
     * Subclasses can define their own ad unit IDs.
     */
    abstract fun getAdUnitId(): String

    /**
     * Called after the interstitial ad is dismissed.
     */
    abstract fun onInterstitialClosed()

    /**
     * Load the interstitial ad using the ad unit ID from subclass.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            context, getAdUnitId(), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    // Set only once an ad exists, since the callback is attached to that ad
                    // object.
                    setFullScreenContentCallback()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.e("AdMob", "Interstitial Ad failed to load: ${adError.message}")
                    mInterstitialAd = null
                }
            },
        )
    }

    private fun setFullScreenContentCallback() {
        mInterstitialAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d("AdMob", "Interstitial Ad dismissed")
                    // Counting restarts after each dismissed ad, so the click threshold applies
                    // afresh.
                    clickCount = 0
                    onInterstitialClosed()
                    // A shown interstitial cannot be shown again, so it is dropped and a new one
                    // loaded.
                    mInterstitialAd = null
                    loadInterstitialAd() // Preload next ad
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.e("AdMob", "Failed to show interstitial ad: ${adError.message}")
                    // Ends as a dismissed ad does: counting restarts, the tapped item opens and a
                    // new ad is loaded.
                    onAdDismissedFullScreenContent()
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d("AdMob", "Interstitial Ad is shown")
                }
            }
    }

    /**
     * Increments the ad click count and returns its previous value.
     */
    protected fun incrementClickCount(): Int = clickCount++

    /**
     * Shows the interstitial ad if loaded; otherwise, reloads the ad.
     */
    protected fun showInterstitialAd() {
        if (mInterstitialAd != null) {
            // If context is not an Activity the ad cannot be shown and the call returns with the
            // ad kept.
            mInterstitialAd?.show(context as? Activity ?: return)
        } else {
            Log.d("AdMob", "Interstitial Ad not ready yet")
            loadInterstitialAd()
        }
    }
}

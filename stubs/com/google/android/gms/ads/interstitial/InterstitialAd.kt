// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads.interstitial

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds

class InterstitialAd private constructor() : FullScreenAd() {
    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            MobileAds.deliverLoad(
                onLoaded = { loadCallback.onAdLoaded(InterstitialAd()) },
                onFailed = { loadCallback.onAdFailedToLoad(it) }
            )
        }
    }
}

// Stand-in for com.google.android.gms.ads.appopen.AppOpenAd (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads.appopen

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds

class AppOpenAd private constructor() : FullScreenAd() {

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, orientation: Int, loadCallback: AppOpenAdLoadCallback) {
            MobileAds.deliverLoad(
                onLoaded = { loadCallback.onAdLoaded(AppOpenAd()) },
                onFailed = { loadCallback.onAdFailedToLoad(it) }
            )
        }
    }
}

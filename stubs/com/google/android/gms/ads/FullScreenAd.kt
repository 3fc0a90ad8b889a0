// Part of the Google Mobile Ads SDK stand-in (not served here): what InterstitialAd and AppOpenAd
// share. show() posts "showed" and then "dismissed" to the ad's FullScreenContentCallback; an ad
// shows only once, a second show() reports "already shown" through onAdFailedToShowFullScreenContent.
package com.google.android.gms.ads

import android.app.Activity

abstract class FullScreenAd internal constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    fun show(activity: Activity) {
        val reused = shown
        shown = true
        MobileAds.post {
            val callback = fullScreenContentCallback
            if (reused) {
                callback?.onAdFailedToShowFullScreenContent(
                    AdError(FullScreenContentCallback.ERROR_CODE_AD_REUSED, "The ad has already been shown.", MobileAds.ERROR_DOMAIN)
                )
            } else {
                callback?.onAdShowedFullScreenContent()
                callback?.onAdDismissedFullScreenContent()
            }
        }
    }
}

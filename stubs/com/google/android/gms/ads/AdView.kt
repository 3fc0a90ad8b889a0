// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, not served here): a plain
// FrameLayout; loadAd reports onAdLoaded or onAdFailedToLoad to adListener later on the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    // The SDK's Java getter/setter pair lets Kotlin write both `adSize = x` and `setAdSize(x)`.
    @get:JvmName("adSizeValue")
    @set:JvmName("adSizeAssign")
    var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(adRequest: AdRequest) {
        MobileAds.deliverLoad(
            onLoaded = { adListener?.onAdLoaded() },
            onFailed = { adListener?.onAdFailedToLoad(it) }
        )
    }
}

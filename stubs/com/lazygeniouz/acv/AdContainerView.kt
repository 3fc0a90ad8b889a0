// Stand-in for com.lazygeniouz.acv.AdContainerView (AdContainerView library, not served here):
// a FrameLayout that holds one banner AdView.
package com.lazygeniouz.acv

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var adView: AdView? = null

    /** Replaces any banner held with a new one for [adUnitId] and loads it. */
    fun loadAdView(adUnitId: String) {
        removeAd()
        val view = AdView(context).apply {
            this.adUnitId = adUnitId
            setAdSize(AdSize.BANNER)
        }
        adView = view
        addView(view)
        view.loadAd(AdRequest.Builder().build())
    }

    fun removeAd() {
        adView?.let { removeView(it) }
        adView = null
    }
}

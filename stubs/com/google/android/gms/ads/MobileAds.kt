// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not served here).
// There is no ad server: every ad load reports failure, unless a test sets testLoadsSucceed.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {

    /**
     * Switch for tests: when true, ad loads succeed; when false (the default), they fail. It is
     * read when a load starts; it is static state, so a test that sets it resets it afterwards.
     */
    @JvmStatic
    var testLoadsSucceed = false

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        post { listener.onInitializationComplete(InitializationStatus()) }
    }

    /** Reports the result of one ad load later on the main looper, as the SDK does. */
    internal fun deliverLoad(onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        val succeed = testLoadsSucceed
        post {
            if (succeed) onLoaded()
            else onFailed(LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR, "No ad server is reachable here", ERROR_DOMAIN))
        }
    }

    internal fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    internal const val ERROR_DOMAIN = "com.google.android.gms.ads"
}

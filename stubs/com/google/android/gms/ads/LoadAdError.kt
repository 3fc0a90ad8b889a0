// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain) {
    companion object {
        const val ERROR_CODE_NETWORK_ERROR = 2
    }
}

// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

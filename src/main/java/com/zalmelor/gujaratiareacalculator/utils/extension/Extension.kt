/*
 * Context helpers that answer three questions: whether the active network uses cellular or Wi‑Fi,
 * whether the package manager knows a package, and which colour the colorAccent resource resolves
 * to.
 */
package com.zalmelor.gujaratiareacalculator.utils.extension

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.core.content.ContextCompat

import com.zalmelor.gujaratiareacalculator.R

fun Context.isOnline(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork
    if (network != null) {
        // Only cellular and Wi‑Fi count, so an active network that has only some other transport
        // yields false.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)!!
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(
            NetworkCapabilities.TRANSPORT_WIFI
        )
    }
    return false
}

fun Context.isAppInstalled(packageName: String): Boolean {
    return try {
        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

val Context.accentColor: Int
    get() = ContextCompat.getColor(this, R.color.colorAccent)

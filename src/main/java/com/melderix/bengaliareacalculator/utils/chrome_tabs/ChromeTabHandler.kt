/*
 * Opens one fixed web page in a Chrome custom tab, falling back to a plain view intent for any
 * browser. warmUp binds to Chrome's service and keeps a session. launchGamezop reuses that session
 * only after the connection callback has run; before that, or after a disconnect, it builds a tab
 * without one. If the fallback also fails, the user sees a short toast.
 */
package com.melderix.bengaliareacalculator.utils.chrome_tabs

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.Toast
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.net.toUri
import com.zalmelor.gujaratiareacalculator.utils.extension.isAppInstalled

class ChromeTabHandler(private val context: Context) {

    /**
     * Written only by the connection callbacks, so it is null until warmUp's bind connects and
     * null again after a disconnect.
     */
    private var customTabsSession: CustomTabsSession? = null

    fun warmUp() {
        // Binds to Chrome's custom tabs service, the browser that launchGamezop opens; no session
        // exists until the connection callback runs.
        CustomTabsClient.bindCustomTabsService(
            context,
            "com.android.chrome",
            object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(
                    name: ComponentName,
                    client: CustomTabsClient
                ) {
                    client.warmup(0L)
                    // Passing null as the callback means this session receives no navigation
                    // events.
                    customTabsSession = client.newSession(null)
                    // Pre-load Gamezop for faster launch
                    customTabsSession?.mayLaunchUrl(GAMEZOP.toUri(), null, null)
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    customTabsSession = null
                }
            })
    }

    fun launchGamezop() {

        // Custom tabs are tied to Chrome here, so without that package the code goes straight to
        // the generic view intent.
        if (context.isAppInstalled("com.android.chrome")) {
            try {
                // Reuse the warmed-up session when available
                val builder = customTabsSession?.let { CustomTabsIntent.Builder(it) }
                    ?: CustomTabsIntent.Builder()

                // Both toolbar colors share one value and become the default scheme, while the
                // light scheme is forced whatever the system theme is.
                val builderColor = CustomTabColorSchemeParams.Builder()
                builderColor.setToolbarColor(Color.parseColor("#2A2A72"))
                builderColor.setSecondaryToolbarColor(Color.parseColor("#2A2A72"))
                builder.setUrlBarHidingEnabled(true)
                builder.setDefaultColorSchemeParams(builderColor.build())
                builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_LIGHT)
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(context, GAMEZOP.toUri())
            } catch (e: Exception) {
                // Fallback to normal browser
                launchBrowser()
            }
        } else {
            launchBrowser()

        }
    }

    private fun launchBrowser() {
        try {
            // Any exception when starting this activity, for example when no app handles the URL,
            // ends in the toast instead of a crash.
            val browserIntent = Intent(Intent.ACTION_VIEW, GAMEZOP.toUri())
            context.startActivity(browserIntent)
        } catch (exception: Exception) {
            Toast.makeText(context, "No Browser found", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val GAMEZOP = "https://5340.play.gamezop.com/"
    }
}

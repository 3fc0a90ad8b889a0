/*
 * Shows the privacy policy screen: onCreate sets the layout, colors the status bar with dark
 * icons, pads privacyLayout by the system bar insets, and makes the link text open the policy page
 * in another app through an ACTION_VIEW intent.
 */
package com.zalmelor.gujaratiareacalculator.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zalmelor.gujaratiareacalculator.R

class PrivacyPolicyActivity : AppCompatActivity() {
    private lateinit var linkText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        // Content draws under the system bars; the insets listener pads privacyLayout so nothing
        // sits beneath them.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        window.statusBarColor =
            ContextCompat.getColor(this, R.color.colorPrimaryDark) // Status bar color
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = true // Set to true for dark icons, false for light icons
        }

        setContentView(R.layout.activity_privacy_policy)

        // Top and bottom bar heights become padding, and returning the insets passes them on
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.privacyLayout)) { view, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottomNavBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

            // Apply padding for both the status bar and bottom navigation bar
            view.setPadding(0, statusBarHeight, 0, bottomNavBarHeight)

            insets
        }

        linkText = findViewById(R.id.privacy_policy_link)
        // Each tap sends a new ACTION_VIEW intent for the fixed policy address to the system.
        linkText.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.policy-host.example/PrivacyPolicy.aspx")
                )
            )
        }
    }
}

package com.zalmelor.gujaratiareacalculator.activities.measure

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zalmelor.gujaratiareacalculator.R

class RulerOverlayActivity : AppCompatActivity() {

    private lateinit var leftRuler: VerticalRulerView
    private lateinit var rightRuler: VerticalRulerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ✅ Enable full-screen mode (Edge-to-Edge)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // ✅ Extend UI into cutout areas (for Android 9+ notch support)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            // Short-edge cutout mode lets the rulers draw under a notch, so they can start at the
            // physical top of the screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }

        // ✅ Hide system bars for immersive mode
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // With the bars hidden, a swipe shows them only briefly and they hide again without giving
        // back space, so the ruler area stays full-screen.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // The window flags are set before the content view is inflated, so the first layout
        // already fills the screen.
        setContentView(R.layout.activity_ruler)

        leftRuler = findViewById(R.id.leftRuler)
        rightRuler = findViewById(R.id.rightRuler)

        // ✅ Set up rulers: left = cm, right = inches
        leftRuler.isInchMode = false     // cm ruler
        // Left ruler in centimetres and right ruler in inches, each with ticks against its outer
        // screen edge.
        leftRuler.drawOnRightSide = false  // ticks and numbers at the left edge

        rightRuler.isInchMode = true    // inches ruler
        rightRuler.drawOnRightSide = true  // ticks and numbers at the right edge
    }
}

package com.zalmelor.gujaratiareacalculator.activities.torch

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.zalmelor.gujaratiareacalculator.R

/**
 * The torch for a device without a camera flash (FlashlightProvider opens it): the screen itself
 * is the light, a white window at full brightness. The brightness belongs to this window, so the
 * screen goes back to its own setting when the activity closes.
 */
class TorchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tourch_main)
        // The attributes are assigned back to the window, because the window applies a change only
        // when attributes are assigned.
        window.attributes = window.attributes.apply {
            screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        }
    }
}

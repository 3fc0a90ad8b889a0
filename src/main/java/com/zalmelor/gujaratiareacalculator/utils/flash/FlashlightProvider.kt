/*
 * Switches the device torch on and off, plays a click sound for each change, and opens
 * TorchActivity instead when the device reports no camera flash. toggleFlash is the entry point:
 * it reads isFlashOn to choose a direction. The on and off methods set torch mode through
 * CameraManager on the first listed camera and update isFlashOn. playSound then picks its clip
 * from that flag.
 */
package com.zalmelor.gujaratiareacalculator.utils.flash

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.media.MediaPlayer
import android.util.Log

import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.torch.TorchActivity

@SuppressLint("NewApi")
class FlashlightProvider(private val context: Context) {

    private var parameters: Camera.Parameters? = null
    private var camManager: CameraManager? = null
    private var mCamera: Camera? = null
    /**
     * Holds only what this object last set, because the flag changes nowhere but in the two switch
     * methods.
     */
    private var isFlashOn = false
    private var hasFlash: Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

    fun toggleFlash() {
        if (isFlashOn) turnFlashlightOff()
        else turnFlashlightOn()
    }

    private fun turnFlashlightOn() {
        if (hasFlash) {
            try {
                camManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                if (camManager != null) {
                    val cameraId = camManager!!.cameraIdList[CAMERA_BACK_ID]

                    camManager!!.setTorchMode(cameraId, true)

                    isFlashOn = true
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
            }

            // Runs after the try even when setTorchMode threw, so the clip then matches the
            // unchanged isFlashOn.
            playSound()
        } else {
            context.startActivity(
                Intent(
                    context,
                    TorchActivity::class.java
                )
            )
        }
    }

    private fun turnFlashlightOff() {
        if (hasFlash) {
            try {
                camManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                if (camManager != null) {
                    val cameraId = camManager!!.cameraIdList[CAMERA_BACK_ID]

                    camManager!!.setTorchMode(cameraId, false)
                    isFlashOn = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            playSound()
        }
    }

    private fun playSound() {
        val mp = MediaPlayer.create(context,
            if (isFlashOn) R.raw.light_switch_on else R.raw.light_switch_off
        )
        // Each call creates its own MediaPlayer, which releases itself once the clip finishes.
        mp.setOnCompletionListener { player -> player.release() }
        mp.start()
    }

    companion object {
        private const val TAG = "FlashlightProvider"
        private const val CAMERA_BACK_ID: Int = 0
    }
}

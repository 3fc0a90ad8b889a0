package com.zalmelor.gujaratiareacalculator.activities.gps_camera

import androidx.appcompat.app.AppCompatActivity

/**
 * Only a type that BaseApp checks an activity against; no screen opens it.
 */
class GpsCameraActivity : AppCompatActivity()

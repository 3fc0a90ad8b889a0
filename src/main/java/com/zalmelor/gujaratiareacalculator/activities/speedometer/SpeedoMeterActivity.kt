package com.zalmelor.gujaratiareacalculator.activities.speedometer

import androidx.appcompat.app.AppCompatActivity

class SpeedoMeterActivity : AppCompatActivity()

package com.zalmelor.gujaratiareacalculator.activities.world_clock

import androidx.appcompat.app.AppCompatActivity

class WorldClockActivity : AppCompatActivity()

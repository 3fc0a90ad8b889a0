package com.zalmelor.gujaratiareacalculator.activities.near_me

import androidx.appcompat.app.AppCompatActivity

class AtoZActivity : AppCompatActivity()

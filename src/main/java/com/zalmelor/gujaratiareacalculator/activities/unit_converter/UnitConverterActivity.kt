package com.zalmelor.gujaratiareacalculator.activities.unit_converter

import androidx.appcompat.app.AppCompatActivity

class UnitConverterActivity : AppCompatActivity()

package com.zalmelor.gujaratiareacalculator.activities.cash_calculator

import androidx.appcompat.app.AppCompatActivity

class SavedCashActivity : AppCompatActivity()

package com.zalmelor.gujaratiareacalculator.utils.unit_converter

import android.content.Context

class Conversions {
    fun updateCurrencyConversions(context: Context) {}
    companion object {
        private val instance = Conversions()
        fun getInstance() = instance
    }
}

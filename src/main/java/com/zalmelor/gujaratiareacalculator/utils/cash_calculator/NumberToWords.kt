package com.zalmelor.gujaratiareacalculator.utils.cash_calculator

object NumberToWords {
    fun convert(number: Long): String = number.toString()
}

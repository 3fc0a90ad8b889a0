package com.zalmelor.gujaratiareacalculator.utils.unit_converter.model

/**
 * What the screen shows for one conversion: the chosen units (indexes into its unit list) and the
 * typed value.
 */
class ConversionState(val conversionId: Int, var unitFrom: Int = 0, var unitTo: Int = 1, var value: String = "1")

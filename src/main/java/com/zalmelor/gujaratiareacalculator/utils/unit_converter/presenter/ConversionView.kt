/*
 * Declares what a unit conversion screen provides to its presenter: unit lists, results, progress
 * and Int-keyed message feedback, currency refresh, restoring a saved ConversionState, and a
 * Context.
 */
package com.zalmelor.gujaratiareacalculator.utils.unit_converter.presenter

import android.content.Context
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.model.Conversion
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.model.ConversionState

interface ConversionView {
    fun showUnitsList(conversion: Conversion)

    fun showResult(result: Double)

    fun showLoadingError(message: Int)

    fun showProgressCircle()

    fun showToast(message: Int)

    fun showToastError(message: Int)

    fun updateCurrencyConversion()

    fun restoreConversionState(state: ConversionState)

    val context: Context
}

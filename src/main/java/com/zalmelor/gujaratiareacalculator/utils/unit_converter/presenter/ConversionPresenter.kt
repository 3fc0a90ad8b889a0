package com.zalmelor.gujaratiareacalculator.utils.unit_converter.presenter

import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.model.ConversionState

/**
 * Drives a ConversionView for one conversion: shows its units, converts on every change and
 * updates the currency rates. The chosen units and value are kept per conversion for the
 * process's life, so coming back to a conversion restores them.
 */
class ConversionPresenter(private val view: ConversionView, private val conversionId: Int) {

    private val conversions = Conversions.getInstance()
    private val conversion = conversions.getById(conversionId)
    /**
     * The map lives in the companion, so every presenter for the same id shares and edits one
     * state object.
     */
    private val state = states.getOrPut(conversionId) { ConversionState(conversionId) }

    fun start() {
        // Without rates the currency units would only show NaN.
        if (conversionId == Conversions.CURRENCY && !conversions.hasCurrencyRates()) {
            view.showLoadingError(R.string.error_loading_currency)
            // Returning here skips showUnitsList and convert, so no result is shown until rates
            // arrive.
            return
        }
        view.showUnitsList(conversion)
        // The state is restored before convert, so the first result uses the kept units and value.
        view.restoreConversionState(state)
        convert()
    }

    fun setValue(value: String) {
        state.value = value
        convert()
    }

    fun setUnitFrom(index: Int) {
        state.unitFrom = index
        convert()
    }

    fun setUnitTo(index: Int) {
        state.unitTo = index
        convert()
    }

    fun updateCurrency() {
        view.showProgressCircle()
        // The callback calls start again on both outcomes, which re-shows the list and the kept
        // state.
        conversions.updateCurrencyConversions(view.context) { success ->
            if (success) {
                view.showToast(R.string.toast_currency_updated)
            } else {
                view.showToastError(R.string.toast_error_updating_currency)
            }
            // Shows the (new or last) rates, or the loading error when there are none.
            start()
        }
    }

    private fun convert() {
        // An empty or partly typed number ("-", ".") counts as 0.
        val value = state.value.toDoubleOrNull() ?: 0.0
        // unitFrom and unitTo are used unchecked, so they must stay inside the conversion's unit
        // list.
        view.showResult(conversion.convert(value, state.unitFrom, state.unitTo))
    }

    companion object {
        private val states = HashMap<Int, ConversionState>()
    }
}

/*
 * Shows the totals sent from the counting screen. onViewCreated caches four TextViews, and
 * displayReceivedData fills them with the rupee total, note and coin counts and the total spelled
 * out by NumberToWords.
 */
package com.zalmelor.gujaratiareacalculator.activities.cash_calculator.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.cash_calculator.NumberToWords

class ReportFragment : Fragment(R.layout.fragment_cash_calculator_report) {

    /**
     * Nullable so that a call before the view exists does nothing through the safe calls.
     */
    private var total: TextView? = null
    private var cashInWords: TextView? = null
    private var numberOfNotes: TextView? = null
    private var numberOfCoins: TextView? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        total = view.findViewById(R.id.totalAmount1)
        cashInWords = view.findViewById(R.id.cashInWord)
        numberOfNotes = view.findViewById(R.id.notes)
        numberOfCoins = view.findViewById(R.id.coins)
    }

    fun displayReceivedData(message: String, notesCount: String, coinsCount: String) {
        total?.text = message
        numberOfNotes?.text = notesCount
        numberOfCoins?.text = coinsCount
        // message is the digit string from getTotalCount, parsed as a Long before conversion to
        // words.
        cashInWords?.text = NumberToWords.convert(message.toLong())
    }
}

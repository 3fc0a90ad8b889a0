/*
 * Shows one saved cash count as a card in a RecyclerView. bind reads column adapterPosition from a
 * table of string rows: rows 0 to 13 hold the counts for each note and coin denomination, and row
 * 14 holds the entry's name. bindMultipliers copies the raw counts into views. bindAnswers turns
 * each count into an amount, shows only the positive ones and writes their sum after a label taken
 * from the layout. Every view is looked up once in the field initializers, so a recycled holder
 * can be bound again without new lookups.
 */
package com.zalmelor.gujaratiareacalculator.adapter.viewholders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R

class CashCalculatorViewHolder(view: View) : RecyclerView.ViewHolder(view) {


    private val cardView: CardView = view.findViewById(R.id.cardView)
    private val linear: LinearLayout = view.findViewById(R.id.calculation_parent)
    private val name: TextView = view.findViewById(R.id.name)
    private val totalAmount: TextView = view.findViewById(R.id.total_amount)
    /**
     * The label is read from the layout once, before any bind writes to totalAmount, so each bind
     * rebuilds the text from the plain label instead of appending to an earlier total.
     */
    private val totalLabel = totalAmount.text.toString()
    /**
     * Multiplier views show the raw count for each denomination, in the same order as rows 0 to 13
     * of the bound table.
     */
    private val twoThousandMultiplier: TextView = view.findViewById(R.id.multiplier2000)
    private val fiveHundredMultiplier: TextView = view.findViewById(R.id.multiplier500)
    private val twoHundredMultiplier: TextView = view.findViewById(R.id.multiplier200)
    private val oneHundredMultiplier: TextView = view.findViewById(R.id.multiplier100)
    private val fiftyMultiplier: TextView = view.findViewById(R.id.multiplier50)
    private val twentyMultiplier: TextView = view.findViewById(R.id.multiplier20)
    private val tenMultiplier: TextView = view.findViewById(R.id.multiplier10)
    private val fiveMultiplier: TextView = view.findViewById(R.id.multiplier5)
    private val twoMultiplier: TextView = view.findViewById(R.id.multiplier2)
    private val oneMultiplier: TextView = view.findViewById(R.id.multiplier1)
    private val tenCoinMultiplier: TextView = view.findViewById(R.id.multiplier10Coin)
    private val fiveCoinMultiplier: TextView = view.findViewById(R.id.multiplier5Coin)
    private val twoCoinMultiplier: TextView = view.findViewById(R.id.multiplier2Coin)
    private val oneCoinMultiplier: TextView = view.findViewById(R.id.multiplier1Coin)
    /**
     * Answer views show count times face value for the matching row; bindAnswers hides any whose
     * amount is not above zero.
     */
    private val twoThousandAnswer: TextView = view.findViewById(R.id.answer2000)
    private val fiveHundredAnswer: TextView = view.findViewById(R.id.answer500)
    private val twoHundredAnswer: TextView = view.findViewById(R.id.answer200)
    private val oneHundredAnswer: TextView = view.findViewById(R.id.answer100)
    private val fiftyAnswer: TextView = view.findViewById(R.id.answer50)
    private val twentyAnswer: TextView = view.findViewById(R.id.answer20)
    private val tenAnswer: TextView = view.findViewById(R.id.answer10)
    private val fiveAnswer: TextView = view.findViewById(R.id.answer5)
    private val twoAnswer: TextView = view.findViewById(R.id.answer2)
    private val oneAnswer: TextView = view.findViewById(R.id.answer1)
    private val tenCoinAnswer: TextView = view.findViewById(R.id.answer10Coin)
    private val fiveCoinAnswer: TextView = view.findViewById(R.id.answer5Coin)
    private val twoCoinAnswer: TextView = view.findViewById(R.id.answer2Coin)
    private val oneCoinAnswer: TextView = view.findViewById(R.id.answer1Coin)

    /**
     * Expects at least 15 rows, each with an entry at adapterPosition; a shorter row makes the
     * index throw IndexOutOfBoundsException.
     */
    fun bind(list: List<List<String>>) {
        bindMultipliers(list)
        bindAnswers(list)

        // Row 14 holds the display names rather than counts.
        name.text = list[14][adapterPosition]

        // Each bind sets a new listener, which replaces the previous one. A tap switches the
        // breakdown section between VISIBLE and GONE.
        cardView.setOnClickListener {
            if (linear.visibility == View.GONE) {
                linear.visibility = View.VISIBLE
            } else {
                linear.visibility = View.GONE
            }
        }
    }

    /**
     * Copies the counts as text without parsing them, and runs before bindAnswers, so these views
     * are already set even if a count later fails to parse.
     */
    private fun bindMultipliers(list: List<List<String>>) {
        twoThousandMultiplier.text = list[0][adapterPosition]
        fiveHundredMultiplier.text = list[1][adapterPosition]
        twoHundredMultiplier.text = list[2][adapterPosition]
        oneHundredMultiplier.text = list[3][adapterPosition]
        fiftyMultiplier.text = list[4][adapterPosition]
        twentyMultiplier.text = list[5][adapterPosition]
        tenMultiplier.text = list[6][adapterPosition]
        fiveMultiplier.text = list[7][adapterPosition]
        twoMultiplier.text = list[8][adapterPosition]
        oneMultiplier.text = list[9][adapterPosition]
        tenCoinMultiplier.text = list[10][adapterPosition]
        fiveCoinMultiplier.text = list[11][adapterPosition]
        twoCoinMultiplier.text = list[12][adapterPosition]
        oneCoinMultiplier.text = list[13][adapterPosition]
    }

    /**
     * Each count must parse as a Long, or toLong() throws. Only amounts above zero are shown and
     * added to the total. For example, counts 3×500 and 4×10 give 1500 + 40 = 1540.
     */
    private fun bindAnswers(list: List<List<String>>) {
        // Starts at zero. The 2000 branch assigns rather than adds, which gives the same sum
        // because it runs first.
        var total  = 0L
        // A recycled holder may still have answer views hidden from an earlier row, so all of them
        // are made visible before each zero or negative amount hides its own view again.
        listOf(twoThousandAnswer, fiveHundredAnswer, twoHundredAnswer, oneHundredAnswer, fiftyAnswer,
            twentyAnswer, tenAnswer, fiveAnswer, twoAnswer, oneAnswer, tenCoinAnswer, fiveCoinAnswer,
            twoCoinAnswer, oneCoinAnswer).forEach { it.visibility = View.VISIBLE }
        // For example, a count of "2" gives 2 × 2000 = 4000, which is shown and becomes the
        // running total.
        val twoThousandAmount = list[0][adapterPosition].toLong() * 2000
        if (twoThousandAmount > 0) {
            twoThousandAnswer.text = twoThousandAmount.toString()
            total = twoThousandAmount
        } else {
            hide(twoThousandAnswer)
        }

        val fiveHundredAmount = list[1][adapterPosition].toLong() * 500
        if (fiveHundredAmount > 0) {
            fiveHundredAnswer.text = fiveHundredAmount.toString()
            total += fiveHundredAmount
        } else {
            hide(fiveHundredAnswer)
        }
        val twoHundredAmount = list[2][adapterPosition].toLong() * 200
        if (twoHundredAmount > 0) {
            twoHundredAnswer.text = twoHundredAmount.toString()
            total += twoHundredAmount
        } else {
            hide(twoHundredAnswer)
        }
        val oneHundredAmount = list[3][adapterPosition].toLong() * 100
        if (oneHundredAmount > 0) {
            oneHundredAnswer.text = oneHundredAmount.toString()
            total += oneHundredAmount
        } else {
            hide(oneHundredAnswer)
        }
        val fiftyAmount = list[4][adapterPosition].toLong() * 50
        if (fiftyAmount > 0) {
            fiftyAnswer.text = fiftyAmount.toString()
            total += fiftyAmount
        } else {
            hide(fiftyAnswer)
        }
        val twentyAmount = list[5][adapterPosition].toLong() * 20
        if (twentyAmount > 0) {
            twentyAnswer.text = twentyAmount.toString()
            total += twentyAmount
        } else {
            hide(twentyAnswer)
        }
        val tenAmount = list[6][adapterPosition].toLong() * 10
        if (tenAmount > 0) {
            tenAnswer.text = tenAmount.toString()
            total += tenAmount
        } else {
            hide(tenAnswer)
        }
        val fiveAmount = list[7][adapterPosition].toLong() * 5
        if (fiveAmount > 0) {
            fiveAnswer.text = fiveAmount.toString()
            total += fiveAmount
        } else {
            hide(fiveAnswer)
        }
        val twoAmount = list[8][adapterPosition].toLong() * 2
        if (twoAmount > 0) {
            twoAnswer.text = twoAmount.toString()
            total += twoAmount
        } else {
            hide(twoAnswer)
        }
        // Face value 1 needs no multiplication.
        val oneAmount = list[9][adapterPosition].toLong()
        if (oneAmount > 0) {
            oneAnswer.text = oneAmount.toString()
            total += oneAmount
        } else {
            hide(oneAnswer)
        }
        // Coins reuse the face values 10, 5, 2 and 1 but have their own count rows, 10 to 13, so
        // notes and coins of the same value are shown and summed separately.
        val tenCoinAmount = list[10][adapterPosition].toLong() * 10
        if (tenCoinAmount > 0) {
            tenCoinAnswer.text = tenCoinAmount.toString()
            total += tenCoinAmount
        } else {
            hide(tenCoinAnswer)
        }
        val fiveCoinAmount = list[11][adapterPosition].toLong() * 5
        if (fiveCoinAmount > 0) {
            fiveCoinAnswer.text = fiveCoinAmount.toString()
            total += fiveCoinAmount
        } else {
            hide(fiveCoinAnswer)
        }
        val twoCoinAmount = list[12][adapterPosition].toLong() * 2
        if (twoCoinAmount > 0) {
            twoCoinAnswer.text = twoCoinAmount.toString()
            total += twoCoinAmount
        } else {
            hide(twoCoinAnswer)
        }
        // A count of "0" or a negative count gives an amount that is not above zero, so this view
        // is hidden and the total is unchanged.
        val oneCoinAmount = list[13][adapterPosition].toLong()
        if (oneCoinAmount > 0) {
            oneCoinAnswer.text = oneCoinAmount.toString()
            total += oneCoinAmount
        } else {
            hide(oneCoinAnswer)
        }

        // With the label "Total" and counts 3 × 500 and 4 × 10, this shows "Total 1540".
        totalAmount.text = "$totalLabel $total"
    }


    /**
     * GONE also removes the view from layout, so hidden rows take up no space in the breakdown.
     */
    private fun hide(view: View) {
        view.visibility = View.GONE
    }

}

package com.zalmelor.gujaratiareacalculator.utils.cash_calculator

/**
 * A rupee amount in words with the Indian grouping the notes use: hundred, thousand, lakh
 * (1,00,000) and crore (1,00,00,000); e.g. 1520 gives "One Thousand Five Hundred Twenty".
 */
object NumberToWords {

    private val units = arrayOf(
        "", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
        "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen",
        "Eighteen", "Nineteen"
    )
    private val tens = arrayOf(
        "", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"
    )

    /**
     * words has no word for zero. Zero is spelt only when it is the whole amount.
     */
    fun convert(number: Long): String = if (number == 0L) "Zero" else words(number)

    private fun words(number: Long): String = when {
        // Expects number ≥ 0; a negative value would index units out of range and throw.
        number < 20 -> units[number.toInt()]
        number < 100 -> tens[(number / 10).toInt()] + rest(number % 10)
        number < 1000 -> units[(number / 100).toInt()] + " Hundred" + rest(number % 100)
        // For 1520: words(1) + " Thousand" + rest(520) gives "One Thousand Five Hundred Twenty".
        number < 1_00_000 -> words(number / 1000) + " Thousand" + rest(number % 1000)
        // For 250000: "Two Lakh" + rest(50000) gives "Two Lakh Fifty Thousand".
        number < 1_00_00_000 -> words(number / 1_00_000) + " Lakh" + rest(number % 1_00_000)
        // Above 99 crore the crore count is itself spelt out, e.g. "One Hundred Crore".
        else -> words(number / 1_00_00_000) + " Crore" + rest(number % 1_00_00_000)
    }

    /**
     * A zero remainder adds nothing, so 2000 gives "Two Thousand" with no trailing words.
     */
    private fun rest(number: Long): String = if (number > 0) " " + words(number) else ""
}

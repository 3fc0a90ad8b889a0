/*
 * Plain checks of two helpers, with no activity involved. NumberToWords.convert is tested on
 * Indian grouping, where a lakh is 1,00,000 and a crore is 1,00,00,000. DatabaseHandler is tested
 * on inserting records, reading each column as a list of strings in insertion order, and deleting
 * by id.
 */
package com.zalmelor.gujaratiareacalculator.cash_calculator

import com.zalmelor.gujaratiareacalculator.utils.cash_calculator.DatabaseHandler
import com.zalmelor.gujaratiareacalculator.utils.cash_calculator.NumberToWords
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun numberToWordsUsesIndianGrouping() {
        assertEquals("Zero", NumberToWords.convert(0))
        assertEquals("Nineteen", NumberToWords.convert(19))
        assertEquals("Ninety", NumberToWords.convert(90))
        // No "and" is placed between the hundreds and the units.
        assertEquals("One Hundred Five", NumberToWords.convert(105))
        assertEquals("Twelve Thousand Three Hundred Forty Five", NumberToWords.convert(12345))
        assertEquals("One Lakh", NumberToWords.convert(1_00_000))
        assertEquals("Ninety Nine Lakh Ninety Nine Thousand Nine Hundred Ninety Nine", NumberToWords.convert(99_99_999))
        // Groups that are zero are skipped: 2 crore, 50 lakh, 0 thousand, 0 hundred, 10.
        assertEquals("Two Crore Fifty Lakh Ten", NumberToWords.convert(2_50_00_010))
        // A crore count above 99 is itself spelled with hundreds.
        assertEquals("One Hundred Twenty Three Crore", NumberToWords.convert(123_00_00_000))
    }

    @Test
    fun databaseAddsCountsColumnsAndRemoves() {
        val db = DatabaseHandler(RuntimeEnvironment.getApplication())
        // The fourteen counts follow the calculator's row order, so the first goes to twoThou, the
        // tenth to oneNote, the eleventh to tenCoin and the last to oneCoin.
        db.addToDatabase("A", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14")
        db.addToDatabase("B", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "9")
        assertEquals(2, db.totalCount)
        assertEquals(listOf("A", "B"), db.name)
        assertEquals(listOf("1", "0"), db.twoThou)
        assertEquals(listOf("10", "0"), db.oneNote)
        assertEquals(listOf("11", "0"), db.tenCoin)
        assertEquals(listOf("14", "9"), db.oneCoin)
        // remove takes the stored id from db.id, not a list position.
        db.remove(db.id[0])
        assertEquals(1, db.totalCount)
        assertEquals(listOf("B"), db.name)
        assertEquals(listOf("9"), db.oneCoin)
    }
}

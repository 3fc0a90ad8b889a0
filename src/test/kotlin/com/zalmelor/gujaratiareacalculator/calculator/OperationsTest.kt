/*
 * Unit tests that call each operation's doOperation(first, second, 2) directly and inspect the
 * cells it returns and its resultOperation text. rows() groups cells by yValue, orders each row by
 * xValue, and prints a comma cell as ",", so decimal alignment shows in the string. ops() keeps
 * the cells that carry an operator sign. Every test uses a fresh operation object, and
 * resultOperation is read after doOperation has run. The tests trace carries, borrows, partial
 * products and long-division steps through those rows.
 */
package com.zalmelor.gujaratiareacalculator.calculator

import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.modal.Cell
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.DiffOperation
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.DivOperation
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.MultiplyOperation
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.SumOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawing rules of each operation, called as MathView calls them. */
@RunWith(RobolectricTestRunner::class)
class OperationsTest {

    /** Each drawn row as text, a comma before the digit it shares a column with. */
    private fun rows(cells: List<Cell>) = cells.filter { it.inside != "" || it.comma }
        .groupBy { it.yValue }.toSortedMap().values
        .map { row -> row.sortedBy { it.xValue }.joinToString("") { if (it.comma) "," else it.inside } }

    /**
     * Only operator cells have a non-empty operation string, so this yields the drawn signs and
     * their grid positions.
     */
    private fun ops(cells: List<Cell>) = cells.filter { it.operation != "" }

    @Test
    fun sumCarriesOverEachColumnToTheLeft() {
        val sum = SumOperation()
        // 9 + 1 carries into the tens, and 9 + 0 + 1 carries into the hundreds, so both columns
        // carry and the result is 100.
        val cells = sum.doOperation("99", "1", 2)
        assertEquals("100", sum.resultOperation)
        // Carries sit above the tens and hundreds columns of the result.
        val result = cells.filter { it.yValue == 4 }.map { it.xValue }
        // take(2) relies on the result row's cells coming in the order doOperation adds them.
        assertEquals(result.take(2), cells.filter { it.carrier }.map { it.xValue })
    }

    @Test
    fun sumPadsDecimalPlaces() {
        val sum = SumOperation()
        // "2,5" is padded to "2,50" to line up with the two decimal places of "0,75", and 2,50 +
        // 0,75 = 3,25.
        val cells = sum.doOperation("2,5", "0,75", 2)
        assertEquals("3,25", sum.resultOperation)
        assertEquals(listOf("2,50", "0,75", "3,25"), rows(cells))
    }

    @Test
    fun differenceBorrows() {
        val diff = DiffOperation()
        // 2 − 7 borrows from the 5, giving 12 − 7 = 5 and 4 − 0 = 4, so the result is 45.
        assertEquals(listOf("52", "7", "45"), rows(diff.doOperation("52", "7", 2)))
        assertEquals("45", diff.resultOperation)
    }

    @Test
    fun smallerMinusLargerIsDrawnSwappedWithChangeSign() {
        val diff = DiffOperation()
        // The larger operand is put on top, so 46 − 12 = 34 is drawn. Then a CHANGE SIGN row and
        // the original equation with −34 follow as single-cell rows.
        val cells = diff.doOperation("12", "46", 2)
        assertEquals("-34", diff.resultOperation)
        assertEquals(listOf("46", "12", "34", "CHANGE SIGN", "12-46=-34"), rows(cells))
    }

    @Test
    fun multiplyAddsShiftedPartialProducts() {
        val mul = MultiplyOperation()
        // 12 × 4 = 48, and 12 × 3 = 36 is shifted one column left, so 48 + 360 = 408.
        val cells = mul.doOperation("12", "34", 2)
        assertEquals("408", mul.resultOperation)
        assertEquals(listOf("12", "34", "48", "36", "408"), rows(cells))
        // The plus between the partial products lies on the grid, left of both rows.
        val plus = ops(cells).single { it.operation == "+" }
        // At xValue 2 the plus lies left of the wider partial product, 36, which is shifted one
        // column left.
        assertEquals(2, plus.xValue)
    }

    @Test
    fun multiplySkipsTheRowOfAZeroDigit() {
        // The digits of 203 from the right give 3 → 315, then 0 → no row, then 2 → 210 shifted two
        // columns, so 315 + 21000 = 21315.
        val cells = MultiplyOperation().doOperation("105", "203", 2)
        assertEquals(listOf("105", "203", "315", "210", "21315"), rows(cells))
    }

    @Test
    fun multiplyKeepsDecimalPlaces() {
        val mul = MultiplyOperation()
        // One decimal place plus two gives three, so 15 × 25 = 375 becomes 0.375. The text result
        // uses a point, while the drawn row uses a comma.
        val cells = mul.doOperation("1,5", "0,25", 2)
        assertEquals("0.375", mul.resultOperation)
        assertEquals("0,375", rows(cells).last())
    }

    @Test
    fun longDivisionWithRemainder() {
        val div = DivOperation()
        val cells = div.doOperation("100", "7", 2)
        // 10 ÷ 7 = 1 with product 7. Bringing down the 0 gives 30, and 30 ÷ 7 = 4 with product 28,
        // leaving remainder 2. The first row holds dividend and divisor, the second the first
        // product and the quotient 14.
        assertEquals("14 remainder 2", div.resultOperation)
        // Dividend and divisor, then product, next partial dividend, product, remainder.
        assertEquals(listOf("1007", "714", "30", "28", "2"), rows(cells))
        // A minus before each partial dividend, a rule under each product only.
        assertEquals(listOf(2, 4), ops(cells).map { it.yValue })
        // Below row 2, border[0] is set only on the product rows, 3 and 5.
        assertEquals(setOf(3, 5), cells.filter { it.border[0] && it.yValue > 2 }.map { it.yValue }.toSet())
    }

    @Test
    fun exactDivisionIsDrawnOnce() {
        val div = DivOperation()
        val cells = div.doOperation("75", "3", 2)
        assertEquals("25 remainder 0", div.resultOperation)
        // 7 ÷ 3 = 2 with product 6, leaving 1. Bringing down 5 gives 15, and 15 ÷ 3 = 5 with
        // product 15, leaving 0. The steps stop there, with no extra rows.
        assertEquals(listOf("753", "625", "15", "15", "0"), rows(cells))
    }

    @Test
    fun decimalDividendShiftsQuotientAndRemainderBack() {
        val div = DivOperation()
        // The division runs as 125 ÷ 2 = 62 remainder 1, and both figures are shifted back one
        // decimal place, giving 6.2 and 0.1.
        val cells = div.doOperation("12,5", "2", 2)
        assertEquals("6.2 remainder 0.1", div.resultOperation)
        assertEquals("12,52", rows(cells)[0])
        assertEquals("6,2", rows(cells)[1].takeLast(3))
    }

    @Test
    fun zeroDivisorDrawsError() {
        val div = DivOperation()
        // A zero divisor still draws the dividend and divisor, with ERROR as the last row.
        val cells = div.doOperation("12,5", "0", 2)
        assertEquals("ERROR", div.resultOperation)
        assertEquals("ERROR", rows(cells).last())
        // The rule stands at the divisor's column; the dividend's point takes no column.
        val divisor = cells.single { it.inside == "0" && it.border[0] }
        // Every cell with border[1] sits in the divisor's column, so the comma cell does not shift
        // the rule.
        assertEquals(setOf(divisor.xValue), cells.filter { it.border[1] }.map { it.xValue }.toSet())
    }
}

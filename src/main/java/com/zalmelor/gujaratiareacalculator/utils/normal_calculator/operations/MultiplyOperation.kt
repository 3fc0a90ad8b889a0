package com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations

import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.modal.Cell
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.base.BaseOperation
import java.math.BigDecimal

/**
 * Draws long multiplication as grid cells: both operands, one row per nonzero partial product,
 * then the full product.
 */
class MultiplyOperation : BaseOperation {
    override var resultOperation: String = ""
        private set

    // Add zeros to all the numbers before comma and after comma so that no. of digits match for
    // every number before comma or after comma
    private fun addZeros(maxSize: Int, string: String, after: Boolean): String {
        val length = string.length
        // Strings already at or above maxSize come back unchanged; padding never truncates.
        if (string.length >= maxSize) {
            return string
        }
        val sb = StringBuilder(string)
        for (i in 0 until maxSize - length) {
            if (after) {
                sb.append('0')
            } else {
                sb.insert(0, '0')
            }
        }
        return sb.toString()
    }

    // Get number of lid zero count from a number which would be removed on cell
    private fun getLidZeroCount(number: String): Int {
        val noBeforeComma = number.split(",".toRegex()).toTypedArray()
        var counter = 0
        var index = 0
        // Counts leading zeros of the integer part only, so "00,5" gives 2 but the scan stops at
        // the comma.
        while (index < noBeforeComma[0].length && number[index] == '0') {
            counter++
            index++
        }
        // One zero is kept when the whole integer part is zeros, so "000,5" drops two and still
        // shows "0,5".
        if (counter == noBeforeComma[0].length) counter--
        return Math.max(counter, 0)
    }

    // Convert a number to cells on UI and add them to grid with specified offset x and y
    private fun numberToCells(offsetX: Int, offsetY: Int, number: String, setTopBorder: Boolean, removeLidZero: Boolean): List<Cell> {
        val cellList = ArrayList<Cell>()
        val lidZeroCount = getLidZeroCount(number)
        var offset = 0
        for (i in 0 until number.length) {
            // Skipped leading zeros still advance offset, so the remaining digits keep the
            // column they had when padded.
            if (i < lidZeroCount && removeLidZero) {
                offset++
                continue
            }
            val cell = Cell()
            cell.xValue = offsetX + offset
            cell.yValue = offsetY
            when (val c = number[i]) {
                ',', '.' -> {
                    // A separator takes no column of its own: offset is not advanced, so it
                    // shares the x of the next digit.
                    cell.comma = true
                }
                else -> {
                    cell.inside = c.toString()
                    offset++
                }
            }
            if (setTopBorder)
                cell.border[2] = true
            cellList.add(cell)
        }
        return cellList
    }

    private fun setBorderBottom(x: Int, y: Int): Cell {
        val cell = Cell()
        cell.xValue = x
        cell.yValue = y
        cell.border[0] = true
        return cell
    }

    override fun doOperation(operand1: String, operand2: String, startCoord: Int): List<Cell> {
        val cellList = ArrayList<Cell>()
        // BigDecimal needs a dot, while the split below works on the comma form; both forms of
        // each operand are kept.
        val num1 = BigDecimal(operand1.replace(",", "."))
        val num2 = BigDecimal(operand2.replace(",", "."))
        val o1Split = operand1.split(",".toRegex()).toTypedArray()
        val o2Split = operand2.split(",".toRegex()).toTypedArray()

        // Find the maximum number of digits before comma
        val before = Math.max(o1Split[0].length, o2Split[0].length)

        // Find the maximum number of digits after comma (after point)
        val after = Math.max(if (o1Split.size == 1) 0 else o1Split[1].length, if (o2Split.size == 1) 0 else o2Split[1].length)

        // Add zeros to all the numbers before comma and after comma so that no. of digits match for every number before comma or after comma
        var s1 = addZeros(before, o1Split[0], false)
        var s2 = addZeros(before, o2Split[0], false)
        if (after > 0) {
            s1 = if (o1Split.size == 2) {
                s1 + "," + addZeros(after, o1Split[1], true)
            } else {
                s1 + "," + addZeros(after, "0", true)
            }
            s2 = if (o2Split.size == 2) {
                s2 + "," + addZeros(after, o2Split[1], true)
            } else {
                s2 + "," + addZeros(after, "0", true)
            }
        }

        // Store partial products of operand 1 with each digit of operand 2 (last digit first)
        val partialProducts = ArrayList<BigDecimal>()

        // Digits are read from the plain string, last first, so index 0 of partialProducts is the
        // units digit's product; "12" gives num1*2 then num1*1.
        val s2NoSign = num2.toPlainString()
        for (i in s2NoSign.length - 1 downTo 0) {
            when (val ch2 = s2NoSign[i]) {
                ',', '.' -> {
                }
                else -> {
                    // A digit of 0 yields a zero product, which still takes a slot here so the
                    // index keeps the column shift.
                    partialProducts.add(num1.multiply(BigDecimal(ch2.toString().toInt())))
                }
            }
        }

        // S1 multiply S2
        val sResult = num1.multiply(num2).toPlainString()

        // Number of digits before adding lid zeros
        val sResultLen = sResult.length

        // Extend (add lid zeros) number so that all numbers are of same length and can fit into our table
        val rowWidth = Math.max(sResultLen, s1.length)
        val s1Prefix = rowWidth - s1.length
        val s2Prefix = rowWidth - s2.length

        // Widest integer part among both operands and the product, plus two columns of margin;
        // every row is right-aligned against this.
        val xNumOffset = Operand.maxLengthBeforeComma(num1.toPlainString().replace(".",""),num2.toPlainString().replace(".",""),sResult.replace(".","")) + 2

        // Draw operand 1 first digit aligned with result first digit
        val o1Start = xNumOffset - Operand.maxLengthBeforeComma(num1.toPlainString().replace(".","")) + 1
        cellList.addAll(numberToCells(o1Start, startCoord, num1.toPlainString(), false, false))
        // Now draw operand 2 below s1
        val o2Start = xNumOffset - Operand.maxLengthBeforeComma(num2.toPlainString().replace(".","")) + 1
        cellList.addAll(numberToCells(o2Start, startCoord + 1, num2.toPlainString(), false, false))

        // Draw border bottom for S1 + S2
        val xMin = Cell.getEquationLeftCoordinates(cellList)
        val xMax = Cell.getEquationRightCoordinates(cellList)
        for (i in xMin until xMax) {
            cellList.add(setBorderBottom(i, startCoord + 1))
        }

        // Draw operation icon (*)
        cellList += Cell().apply {
            // Place the operator sign two columns right of the smaller pad offset.
            xValue = Math.min(s1Prefix, s2Prefix) + 2
            yValue = startCoord
            inside = ""
            operation = "*"
        }

        // Draw partial products, each shifted one column left per digit
        var numStart = startCoord + 2
        var previousRowCells: List<Cell>? = null
        var itCount = 0
        for (i in partialProducts.indices) {
            // With a single-digit multiplier the only partial product equals the result, so no
            // partial rows are drawn; zero products are skipped but their index still counts in
            // the shift.
            if (partialProducts.size > 1 && partialProducts[i].compareTo(BigDecimal.ZERO) != 0) {
                val prefix = xNumOffset - Operand.maxLengthBeforeComma(partialProducts[i].toPlainString().replace(".","")) + 1
                // Dots are removed so the partial product shows as a plain digit run; the first
                // row carries the top border below the operands.
                val rowCells = numberToCells(prefix - i, numStart + itCount, partialProducts[i].toPlainString().replace(".",""), i == 0, true)

                if (previousRowCells != null) {
                    val previousRowLeft = Cell.getEquationLeftCoordinates(previousRowCells)
                    val rowLeft = Cell.getEquationLeftCoordinates(rowCells)

                    // Draw + (plus) icon to separate two rows (partial products)
                    cellList += Cell().apply {
                        // The plus sign goes one column left of whichever of the two rows starts
                        // further left, on the earlier row.
                        xValue = Math.min(previousRowLeft, rowLeft) - 1
                        yValue = numStart + itCount - 1
                        inside = ""
                        operation = "+"
                    }
                }

                cellList.addAll(rowCells)
                itCount++
                previousRowCells = rowCells
            }
        }

        // Draw product result of S1 and S2
        numStart += if (itCount > 1) itCount else 0
        val prefix = xNumOffset - Operand.maxLengthBeforeComma(sResult.replace(".","")) + 1
        cellList.addAll(numberToCells(prefix, numStart, sResult, true, false))

        // The product keeps a dot separator, unlike the comma-form operands.
        resultOperation = sResult

        return cellList
    }
}

package com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations

import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.modal.Cell
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.base.BaseOperation

/**
 * Draws column addition of two comma-separated decimals with carries above and the sum below.
 */
class SumOperation : BaseOperation {
    override var resultOperation: String = ""
        private set

    // Add zeros to all the numbers before comma and after comma so that no. of digits match for
    // every number before comma or after comma
    fun addZeros(maxSize: Int, string: String, after: Boolean): String {
        var string = string
        val length = string.length
        if (string.length >= maxSize) {
            return string
        }
        for (i in 0 until maxSize - length) {
            if (after) {
                // Each pass rebuilds the string; fine for the few digits an operand holds.
                string = String.format("%s0", string)
            } else {
                string = "0$string"
            }
        }
        return string
    }

    // Get number of lid zero count from a number which would be removed on cell
    fun getLidZeroCount(number: String): Int {
        val noBeforeComma = number.split(",".toRegex()).toTypedArray()
        var counter = 0
        var index = 0
        while (index < noBeforeComma[0].length && number[index] == '0') {
            counter++
            index++
        }
        // An all-zero integer part keeps one zero, so "00,7" is shown as "0,7".
        if (counter == noBeforeComma[0].length) counter--
        return Math.max(counter, 0)
    }

    // Convert a number's carrier number to cells on UI and add them to grid with specified offset x and y
    fun carriersToCells(offsetX: Int, offsetY: Int, number: String): List<Cell> {
        val cellList = ArrayList<Cell>()
        var offset = 0
        for (i in 0 until number.length) {
            val c = number[i]
            val cell = Cell()
            // Carry cells follow the digit layout: the comma shares the next digit's column, so
            // carries line up over their digits.
            cell.xValue = offsetX + offset
            cell.yValue = offsetY
            if (c != ',') {
                // A carry cell is flagged only for 1; addition of two digits plus a carry never
                // carries more than 1.
                if (c == '1') { // Set carrier flag only if carrier number is 1
                    cell.carrier = true
                }
                offset++
            }
            cellList.add(cell)
        }
        return cellList
    }

    // Convert a number to cells on UI and add them to grid with specified offset x and y
    fun numberToCells(offsetX: Int, offsetY: Int, number: String, setTopBorder: Boolean): List<Cell> {
        val cellList = ArrayList<Cell>()
        val lidZeroCount = getLidZeroCount(number)
        var offset = 0
        for (i in 0 until number.length) {
            if (i < lidZeroCount) {
                offset++
                continue
            }
            val cell = Cell()
            // Skipped leading zeros still advance offset, keeping each digit in its padded
            // column.
            cell.xValue = offsetX + offset
            cell.yValue = offsetY
            when (val c = number[i]) {
                ',' -> cell.comma = true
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

    override fun doOperation(operand1: String, operand2: String, startCoord: Int): List<Cell> {
        // Start coord := is the starting coordinate (y) for our drawing canvas table

        val cellList = ArrayList<Cell>()
        // Operands are expected in comma form; a dot would stay inside the digit part and fail at
        // digit conversion.
        val o1Split = operand1.split(",".toRegex()).toTypedArray()
        val o2Split = operand2.split(",".toRegex()).toTypedArray()

        // Find the maximum number of digits before comma
        val before = Math.max(o1Split[0].length, o2Split[0].length)

        // Find the maximum number of digits after comma (after point)
        val after = Math.max(if (o1Split.size == 1) 0 else o1Split[1].length, if (o2Split.size == 1) 0 else o2Split[1].length)

        // Add zeros to all the numbers before comma and after comma so that no. of digits match for every number before comma or after comma
        var s1 = addZeros(before, o1Split[0], false)
        var s2 = addZeros(before, o2Split[0], false)
        // An operand without a fraction gets ",0…" so both strings have equal length and commas at
        // the same index.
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

        // Calculate carrier number and result
        var result = ""
        var carrierStr = ""
        var carrier = 0
        // Both strings are padded to the same length, so index i refers to the same column in
        // each, scanned right to left.
        for (i in s1.length - 1 downTo 0) {
            // Commas pass straight through to result and carry strings and leave the running carry
            // unchanged.
            if (s1[i] == ',' || s2[i] == ',') {
                result = String.format(",%s", result)
                carrierStr = String.format(",%s", carrierStr)
                continue
            }
            var columnSum = s1[i].toString().toInt() + s2[i].toString().toInt() + carrier
            // Example: 7+5+1 = 13 gives digit 3 and carry 1.
            if (columnSum >= 10) { //If sum >= 10 then carry 1 to the next digit
                columnSum %= 10
                carrier = 1
            } else {
                carrier = 0
            }
            carrierStr = carrier.toString() + carrierStr
            result = columnSum.toString() + result
        }
        // A final carry adds a leading digit, so the result may be one longer than the operands;
        // "9"+"1" gives "10".
        if (carrier > 0) {
            result = carrier.toString() + result
        }

        // Number of digits before adding lid zeros
        val sResultLen = result.length

        // Extend (add lid zeros) number so that all numbers are of same length and can fit into our table
        val rowWidth = Math.max(sResultLen, s1.length)
        val s1Prefix = rowWidth - s1.length
        val s2Prefix = rowWidth - s2.length

        // Draw operation icon (+)
        cellList += Cell().apply {
            xValue = Math.min(s1Prefix, s2Prefix) + 2
            yValue = startCoord
            inside = ""
            operation = "+"
        }

        // Draw carriers
        val prefix = sResultLen - s1.length
        cellList.addAll(carriersToCells(prefix + 2, startCoord - 1, carrierStr))

        // Draw operand1 first digit aligned with result first digit
        cellList.addAll(numberToCells(prefix + 3, startCoord, s1, false))

        // Draw operand 2 below s1
        cellList.addAll(numberToCells(prefix + 3, startCoord + 1, s2, false))

        // Draw result (s1 + s2)
        cellList.addAll(numberToCells(3, startCoord + 2, result, true))

        resultOperation = result

        return cellList
    }
}

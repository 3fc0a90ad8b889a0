/*
 * Lays out a subtraction as grid cells, the way it is written on paper: the larger number on top,
 * the smaller below, and the difference under a rule, with the integer parts right-aligned.
 * doOperation computes the difference with BigDecimal and positions each row from
 * Operand.maxLengthBeforeComma. numberToCells turns each string into cells. When the operands had
 * to be swapped, it appends a sign-change note with the reversed subtraction and stores that
 * negative value in resultOperation, which keeps the result of the last call.
 */
package com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations

import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.modal.Cell
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.base.BaseOperation
import java.math.BigDecimal

class DiffOperation : BaseOperation {
    override var resultOperation = ""
        private set

    fun numberToCells(offsetX: Int, offsetY: Int, number: String, setTopBorder: Boolean): List<Cell> {
        val cellList: MutableList<Cell> = mutableListOf()
        var offset = 0
        // A separator cell takes the same column as the digit after it, because offset only
        // advances on digits; "1.5" at column 4 puts "1" at 4 and both "." and "5" at 5.
        for (c: Char in number) {
            val cell = Cell()
            cell.xValue = offsetX + offset
            cell.yValue = offsetY
            if (c == ',' || c == '.') {
                cell.comma = true
            } else {
                cell.inside = c.toString()
                offset ++
            }
            if (setTopBorder) {
                cell.border[2] = true // top border
            }
            cellList.add(cell)
        }
        return cellList
    }

    override fun doOperation(operand1: String, operand2: String, startCoord: Int): List<Cell> {
        var change = false
        // Higher order of digits first and so having higher value
        var num1 = BigDecimal(operand1.replace(",", "."))
        var num2 = BigDecimal(operand2.replace(",", "."))
        if (num2 > num1) {
            // if num2 is higher then swap
            val temp = num1
            num1 = num2
            num2 = temp
            change = true
        }
        var result = num1.subtract(num2).toPlainString()
        val cellList: MutableList<Cell> = mutableListOf()

        // operator
        val operatorCell = Cell()
        operatorCell.xValue = 2 // operators start from second
        operatorCell.yValue = startCoord
        operatorCell.inside = ""
        operatorCell.operation = "-"
        cellList.add(operatorCell)

        // number which will going to top
        val maxLengthBeforeComma = Operand.maxLengthBeforeComma(num1.toPlainString(),
                                                            num2.toPlainString(), result)
        // Each row starts at xNumOffset minus its own width plus 1, so its integer part ends at
        // column xNumOffset; overall width 3 gives start 3 for a width-3 number and 5 for a
        // width-1 number.
        val xNumOffset = maxLengthBeforeComma + 2
        val xNumOffsetFirst = xNumOffset - Operand.maxLengthBeforeComma(num1.toPlainString()) + 1
        cellList.addAll(numberToCells(xNumOffsetFirst, startCoord, num1.toPlainString(), false))

        // Second operand
        val xOp2Offset = xNumOffset - Operand.maxLengthBeforeComma(num2.toPlainString()) + 1
        cellList.addAll(numberToCells(xOp2Offset, startCoord + 1, num2.toPlainString(), false))

        val xAnsOffset = xNumOffset - Operand.maxLengthBeforeComma(result) + 1
        cellList.addAll(numberToCells(xAnsOffset, startCoord + 2, result, true))

        // details after calculation
        val xMin = Cell.getEquationLeftCoordinates(cellList)
        val xMax = Cell.getEquationRightCoordinates(cellList)
        val bottomYPoint = startCoord + 2

        val allCells: MutableList<Cell> = mutableListOf()
        allCells.addAll(cellList)
        var x = xMin
        // Adds top-bordered empty cells on the result row from the operator column up to xMax
        // minus 1, so the rule spans the whole equation.
        while (x < xMax) {
            val ruleCell = Cell()
            ruleCell.xValue = x
            ruleCell.yValue = bottomYPoint
            ruleCell.inside = ""
            ruleCell.border[2] = true // Top border
            allCells.add(ruleCell)
            x++
        }

        resultOperation = result

        // The note uses rows startCoord+4 and +6, below the result row, and the sign is flipped
        // only after the rule and the positive layout are built.
        if (change) {
            allCells.addAll(
                numberToCells(2, startCoord + 4, "CHANGE SIGN", false))
            allCells.addAll(
                numberToCells(3, startCoord + 6,
                    "${num2.toPlainString()}-${num1.toPlainString()}=" +
                    "${num2.subtract(num1).toPlainString()}", false)
            )
            result = num2.subtract(num1).toPlainString()
            resultOperation = result
        }

        return allCells
    }
}

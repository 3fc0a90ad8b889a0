/*
 * Divides two decimal operand strings and lays out the working as a grid of Cell objects, in the
 * shape of a written long division. doOperation parses the operands and scales them to whole
 * numbers. It then runs a digit-by-digit long division that records each partial dividend and each
 * subtracted product. Finally it places the dividend, divisor, borders, minus signs, working rows
 * and quotient at columns and rows computed from startCoord, using numberToCells, setOp and
 * setBorderLeft to build the cells. The result text is kept in mOperation and read through
 * resultOperation once doOperation has run.
 */
package com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations

import android.util.Log
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.modal.Cell
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.base.BaseOperation
import java.math.BigDecimal

class DivOperation : BaseOperation {
    /**
     * Holds the text of the last result, either the quotient with its remainder or ERROR; it stays
     * empty until doOperation has been called.
     */
    private var mOperation: String = ""
    override val resultOperation: String get() = mOperation

    /**
     * Counts the leading '0' characters in the part before the first comma, but keeps one zero
     * when that part is all zeros: "007" gives 2, "000" gives 2, "0,5" gives 0, and an empty
     * string gives 0.
     */
    private fun getLidZeroCount(value: String): Int {
        val array = value.split(",").toTypedArray()
        var count = 0
        var index = 0
        // Indexing value instead of array[0] gives the same characters here, because array[0] is a
        // prefix of value and the loop stops at its length.
        while (index < array[0].length && value[index] == '0') {
            count++
            index++
        }
        return Math.max(if (count == array[0].length) count - 1 else count, 0)
    }

    /**
     * Turns value into one Cell per character in row y, starting at column x; when isHorizontal is
     * true, the leading zeros counted by getLidZeroCount are dropped but still use up their
     * columns, so the remaining digits keep their positions.
     */
    private fun numberToCells(
        isHorizontal: Boolean,
        x: Int,
        y: Int,
        value: String,
        isBorderUp: Boolean,
        isBorderDown: Boolean
    ): List<Cell> {
        val cells: MutableList<Cell> = ArrayList()
        var localX = 0
        val count = getLidZeroCount(value)
        for (i in value.indices) {
            if (i < count && isHorizontal) {
                localX++
                continue
            }
            val cell = Cell()
            cell.xValue = x + localX
            cell.yValue = y
            val temp = value[i]
            // A comma or dot becomes a flagged cell without advancing localX, so it shares a
            // column with the digit after it: "1.5" at x=3 puts 1 at column 3 and both the
            // separator and 5 at column 4.
            if (',' == temp || '.' == temp) {
                cell.comma = true
            } else {
                cell.inside = temp.toString()
                localX++
            }
            // isBorderUp sets border index 2 and isBorderDown sets border index 0 on every cell of
            // the number.
            if (isBorderUp) {
                cell.border[2] = true
            }
            if (isBorderDown) {
                cell.border[0] = true
            }
            cells.add(cell)
        }
        return cells
    }

    /**
     * Builds a cell with an empty value that carries only an operation sign; doOperation uses it
     * for the minus signs.
     */
    private fun setOp(x: Int, y: Int, oper: String): Cell {
        val cell = Cell()
        cell.xValue = x
        cell.yValue = y
        cell.inside = ""
        cell.operation = oper
        return cell
    }

    /**
     * Builds an empty cell with only border index 1 set; doOperation places two of these at the
     * divisor's column, on the divisor row and on the quotient row.
     */
    private fun setBorderLeft(x: Int, y: Int): Cell {
        val cell = Cell()
        cell.xValue = x
        cell.yValue = y
        cell.border[1] = true
        return cell
    }

    override fun doOperation(operand1: String, operand2: String, startCoord: Int): List<Cell> {
        val list: MutableList<Cell> = ArrayList()
        // Commas become dots so that decimal-comma input parses; any other non-numeric text makes
        // the BigDecimal constructor throw NumberFormatException.
        var number1 = BigDecimal(operand1.replace(",", "."))
        var number2 = BigDecimal(operand2.replace(",", "."))
        // compareTo is used instead of equals so that a zero of any scale, such as 0.00, takes
        // this branch.
        if (number2.compareTo(BigDecimal.ZERO) == 0) {
            // For a zero divisor, the dividend and divisor go on the first row, the side borders
            // span two rows, and ERROR goes two rows down.
            list.addAll(numberToCells(false, 3, startCoord, number1.toPlainString(), false, false))
            list.addAll(
                numberToCells(
                    false,
                    number1.toPlainString().replace(".", "").length + 3,
                    startCoord,
                    number2.toPlainString(),
                    false,
                    true
                )
            )
            list.add(
                setBorderLeft(
                    number1.toPlainString().replace(".", "").length + 3,
                    startCoord
                )
            )
            list.add(
                setBorderLeft(
                    number1.toPlainString().replace(".", "").length + 3,
                    startCoord + 1
                )
            )
            list.addAll(
                numberToCells(
                    false,
                    3,
                    startCoord + 2,
                    "ERROR",
                    false,
                    false
                )
            )
            mOperation = "ERROR"
        } else {
            // A fractional divisor is made whole by moving the point in both operands by its
            // scale: 7.5 / 0.25 has scale 2 and becomes 750 / 25, with the same quotient.
            if (number2.toPlainString().contains(".")) {
                val scale = number2.stripTrailingZeros().scale()
                number1 = number1.movePointRight(scale)
                number2 = number2.movePointRight(scale)
            }
            number1 = number1.stripTrailingZeros()
            number2 = number2.stripTrailingZeros()
            // A fractional dividend is made whole as well, and its scale is kept in left, so the
            // quotient comes out scaled up and is shifted back by left when shown: 1.25 / 5 runs
            // as 125 / 5 = 25.
            val left = if (number1.stripTrailingZeros().toPlainString().contains(".")) {
                val scale = number1.stripTrailingZeros().scale()
                number1 = number1.movePointRight(scale)
                number1 = number1.stripTrailingZeros()
                scale
            } else {
                0
            }
            // chastList alternates partial dividend and subtracted product and ends with the final
            // remainder. nuleyList holds each entry's column shift: for a partial dividend, the
            // digits brought down with a zero quotient before it; for a product, 0.
            val chastList: MutableList<BigDecimal> = ArrayList()
            val nuleyList: MutableList<Int> = ArrayList()
            var i = 0
            var chast = ""
            // Long division digit by digit: store each partial dividend and the product subtracted from it
            for (index in 0 until number1.toPlainString().length) {
                chast += number1.toPlainString()[index]
                val res = BigDecimal(chast)
                val result = res.divideAndRemainder(number2)
                // A zero quotient digit only lengthens chast, and i counts it: for 125 / 5 the 1
                // is skipped with i=1, then 12, 10, 25 and 25 are recorded, and chast ends as "0".
                if (result[0].compareTo(BigDecimal.ZERO) == 0) {
                    i++
                } else {
                    chastList.add(res)
                    nuleyList.add(i)
                    val div = result[0]
                    val multiplicate = div.multiply(number2)
                    chastList.add(multiplicate)
                    nuleyList.add(0)
                    val rem = res.subtract(multiplicate)
                    // The remainder starts the next partial dividend; a zero remainder gives "0",
                    // so the next chast can carry leading zeros that BigDecimal ignores when
                    // parsing.
                    chast = rem.toPlainString()
                    i = 0
                }
            }
            Log.d("calc", "chast = $chast")
            val remain =
                BigDecimal(chast)
            chastList.add(remain)
            // A remainder starting with "0" is drawn in this block, any other remainder in the
            // else block below.
            if (chast.length > 0 && chast.startsWith("0")) {
                // The shift is getLidZeroCount minus one: "0" gives -1, as in the else block,
                // while "00", left when trailing zero digits are brought down, gives 0.
                nuleyList.add(getLidZeroCount(chast) - 1)
                // The quotient that is drawn comes straight from divideToIntegralValue, not from
                // digits collected in the loop.
                val virod: BigDecimal = number1.divideToIntegralValue(number2)
                val virO = virod.toPlainString()
                if (left == 0) {
                    list.addAll(
                        numberToCells(
                            false,
                            3,
                            startCoord,
                            number1.toPlainString(),
                            false,
                            false
                        )
                    )
                } else {
                    list.addAll(
                        numberToCells(
                            false,
                            3,
                            startCoord,
                            number1.movePointLeft(left).toPlainString(),
                            false,
                            false
                        )
                    )
                }
                list.addAll(
                    numberToCells(
                        false,
                        number1.toPlainString().replace(".", "").length + 3,
                        startCoord,
                        number2.toPlainString(),
                        false,
                        true
                    )
                )
                // After the scaling above, number1 has no dot, so its full length and its dot-free
                // length give the same column.
                list.add(
                    setBorderLeft(
                        number1.toPlainString().length + 3,
                        startCoord
                    )
                )
                list.add(
                    setBorderLeft(
                        number1.toPlainString().length + 3,
                        startCoord + 1
                    )
                )
                // The first minus sign goes at column 2, just left of the dividend at column 3,
                // because the first product is subtracted from the dividend row itself.
                list.add(setOp(2, startCoord, "-"))
                var lastShow = 0
                var entryIndex = 1
                var num = 0
                // Entry 0 is not drawn again because it is the leading part of the dividend row.
                // Each later entry gets its own row and ends at column len0 + 2 + entryIndex / 2 +
                // lastShow, where len0 is the length of chastList[0]. For 125 / 5, len0 is 2: 10
                // ends at column 4 under 12, both 25s end at 5, and the final 0, with its -1
                // shift, also ends at 5.
                while (entryIndex < chastList.size) {
                    lastShow += nuleyList[entryIndex]
                    if (chastList.size > 1) {
                        // Odd entries are products, so they get the isBorderDown border that
                        // separates each product from the difference below it.
                        list.addAll(
                            numberToCells(
                                false,
                                entryIndex / 2 + 3 + lastShow - chastList[entryIndex]
                                    .toPlainString().replace(".", "").length
                                        + chastList[0].toPlainString().replace(".", "").length,
                                startCoord + 1 + num,
                                chastList[entryIndex].toPlainString().replace(".", ""),
                                false,
                                entryIndex % 2 != 0
                            )
                        )
                        // The minus sign sits one column left of the entry; the final remainder
                        // gets none because nothing is subtracted from it.
                        if (entryIndex % 2 == 0 && entryIndex != chastList.size - 1) {
                            list.add(
                                setOp(
                                    chastList[0].toPlainString().replace(".", "").length +
                                            (entryIndex / 2 + 2 + lastShow - chastList[entryIndex]
                                                .toPlainString().replace(".", "").length),
                                    startCoord + 1 + num,
                                    "-"
                                )
                            )
                        }
                        num++
                    }
                    entryIndex++
                }
                // The quotient goes in the row under the divisor, starting at the divisor's
                // column, with the isBorderUp border on it.
                if (left == 0) {
                    list.addAll(
                        numberToCells(
                            false,
                            number1.toPlainString().replace(".", "").length + 3,
                            startCoord + 1,
                            virO,
                            true,
                            false
                        )
                    )
                } else {
                    list.addAll(
                        numberToCells(
                            false,
                            number1.toPlainString().replace(".", "").length + 3,
                            startCoord + 1,
                            virod.movePointLeft(left).toPlainString(),
                            true,
                            false
                        )
                    )
                }
                // Both quotient and remainder are shifted back by left, so 1.25 / 5 shows a
                // quotient of 0.25.
                mOperation = "${virod.movePointLeft(left).toPlainString()} remainder ${remain.movePointLeft(left).toPlainString()}"
            } else {
            // Closes nuleyList so it has one entry for every chastList index read by the loop
            // below.
            nuleyList.add(-1)
            // The layout from here on matches the block above; the two blocks differ only in the
            // last nuleyList entry.
            val virod: BigDecimal = number1.divideToIntegralValue(number2)
            val virO = virod.toPlainString()
            if (left != 0) {
                list.addAll(
                    numberToCells(
                        false,
                        3,
                        startCoord,
                        number1.movePointLeft(left).toPlainString(),
                        false,
                        false
                    )
                )
            } else {
                list.addAll(
                    numberToCells(
                        false,
                        3,
                        startCoord,
                        number1.toPlainString(),
                        false,
                        false
                    )
                )
            }
            list.addAll(
                numberToCells(
                    false,
                    number1.toPlainString().replace(".", "").length + 3,
                    startCoord,
                    number2.toPlainString(),
                    false,
                    true
                )
            )
            list.add(
                setBorderLeft(
                    number1.toPlainString().length + 3,
                    startCoord
                )
            )
            list.add(
                setBorderLeft(
                    number1.toPlainString().length + 3,
                    startCoord + 1
                )
            )
            list.add(setOp(2, startCoord, "-"))
            var lastShow = 0
            var entryIndex = 1
            var num = 0
            while (entryIndex < chastList.size) {
                lastShow += nuleyList[entryIndex]
                if (chastList.size > 1) {
                    list.addAll(
                        numberToCells(
                            false,
                            entryIndex / 2 + 3 + lastShow - chastList[entryIndex]
                                .toPlainString().replace(".", "").length
                                    + chastList[0].toPlainString().replace(".", "").length,
                            startCoord + 1 + num,
                            chastList[entryIndex].toPlainString().replace(".", ""),
                            false,
                            entryIndex % 2 != 0
                        )
                    )
                    // As in the block above, a minus sign goes only before a remainder that has a product
                    // under it.
                    if (entryIndex % 2 == 0 && entryIndex != chastList.size - 1) list.add(
                        setOp(
                            chastList[0].toPlainString().replace(".", "").length +
                                    (entryIndex / 2 + 2 + lastShow - chastList[entryIndex]
                                        .toPlainString().replace(".", "").length),
                            startCoord + 1 + num,
                            "-"
                        )
                    )
                    num++
                }
                entryIndex++
            }
            // The quotient and the result text are shifted back by left.
            if (left != 0) {
                list.addAll(
                    numberToCells(
                        false,
                        number1.toPlainString().replace(".", "").length + 3,
                        startCoord + 1,
                        virod.movePointLeft(left).toPlainString(),
                        true,
                        false
                    )
                )
            } else {
                list.addAll(
                    numberToCells(
                        false,
                        number1.toPlainString().replace(".", "").length + 3,
                        startCoord + 1,
                        virO,
                        true,
                        false
                    )
                )
            }
            mOperation = "${virod.movePointLeft(left).toPlainString()} remainder ${remain.movePointLeft(left).toPlainString()}"
            }
        }
        return list
    }
}

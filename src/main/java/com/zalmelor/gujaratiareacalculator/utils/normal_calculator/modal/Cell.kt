/*
 * Holds one cell of a calculation laid out on a grid: column, row, text, flags, four border sides
 * and an operator symbol. The companion scans a cell list for its row and column bounds, so
 * callers can draw rules and place the next equation.
 */
package com.zalmelor.gujaratiareacalculator.utils.normal_calculator.modal

class Cell {
    var xValue = 0
    var yValue = 0
    var inside = ""
    var carrier = false
    var comma = false
    /**
     * DiffOperation sets index 2 as the top border.
     */
    var border = BooleanArray(4)
    var operation = ""

    companion object {
        fun getNextEquationTopCoordinates(cells: List<Cell>): Int {
            var maxTop = 0
            for (i in cells.indices) {
                if (maxTop < cells[i].yValue) {
                    maxTop = cells[i].yValue
                }
            }
            // Leaves one empty row below the lowest cell; cells on rows 0 to 2 give 4, and an
            // empty list gives 2.
            return maxTop + 2
        }
        fun getEquationRightCoordinates(cells: List<Cell>): Int {
            var xRightLimit = 0
            for (i in cells.indices) {
                if (xRightLimit < cells[i].xValue) {
                    xRightLimit = cells[i].xValue
                }
            }
            // Exclusive bound, one past the largest column; an empty list gives 1.
            return ++ xRightLimit
        }
        /**
         * The smallest column; an empty list gives 0.
         */
        fun getEquationLeftCoordinates(cells: List<Cell>): Int {
            var xLeftLimit = if (cells.isEmpty()) 0 else cells[0].xValue
            for (i in cells.indices) {
                if (xLeftLimit > cells[i].xValue) {
                    xLeftLimit = cells[i].xValue
                }
            }
            return xLeftLimit
        }
    }
}

/*
 * Finds the widest integer part among operand strings: each overload gathers its arguments into a
 * list, and the list version returns the largest count of characters before a point, or 0 for an
 * empty list.
 */
package com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations

object Operand {
    fun maxLengthBeforeComma(operand1: String): Int {
        val operands = ArrayList<String>()
        operands.add(operand1)
        return maxLengthBeforeComma(operands)
    }

    fun maxLengthBeforeComma(operand1: String, operand2: String, operand3: String): Int {
        val operands = ArrayList<String>()
        operands.add(operand1)
        operands.add(operand2)
        operands.add(operand3)
        return maxLengthBeforeComma(operands)
    }

    fun  maxLengthBeforeComma(operands: List<String>): Int {
        var maxLength = 0
        for(i in operands.indices) {
            var comma = operands[i].indexOf('.')
            // A string without '.' counts in full: "12.5" gives 2, "305" gives 3.
            if(comma == -1)
                comma = operands[i].length
            if(maxLength < comma)
                maxLength = comma
        }
        return maxLength
    }
}

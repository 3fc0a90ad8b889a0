/*
 * Contract for an operation that turns two operand strings into grid cells placed from a given top
 * row.
 */
package com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.base

import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.modal.Cell

interface BaseOperation {
    val resultOperation: String
    fun doOperation(operand1: String, operand2: String, topCoordinate: Int): List<Cell>
}

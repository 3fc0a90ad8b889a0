/*
 * Declares an empty class with no members or behavior.
 */
package com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations

class DivOperationExternalSyntheticBackportWithForwarding0

/*
 * A one-method callback that passes a text result along with note and coin counts.
 */
package com.zalmelor.gujaratiareacalculator.utils.cash_calculator

interface Communicator {
    fun respond(data: String, notesCount: String, coinsCount: String)
}

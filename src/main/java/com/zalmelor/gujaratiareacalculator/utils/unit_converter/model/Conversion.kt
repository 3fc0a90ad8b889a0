package com.zalmelor.gujaratiareacalculator.utils.unit_converter.model

import androidx.annotation.StringRes

/**
 * One kind of conversion (length, temperature, ...): its title and its units. Every unit maps a
 * value to the kind's base unit and back, so any unit converts to any other, linear or not.
 */
class Conversion(val id: Int, @StringRes val title: Int, val units: List<UnitItem>) {

    /**
     * from and to are indexes into units, and an index outside the list throws. The value always
     * passes through the base unit. With factors 1000 and 1, convert(2.0, 0, 1) gives 2 * 1000 / 1
     * = 2000.
     */
    fun convert(value: Double, from: Int, to: Int): Double =
        units[to].fromBase(units[from].toBase(value))

    /**
     * name is the unit's label. A plain factor means base = value * factor.
     */
    class UnitItem(
        @StringRes val name: Int,
        val toBase: (Double) -> Double,
        val fromBase: (Double) -> Double,
    ) {
        // A factor of zero makes fromBase divide by zero, giving Infinity or NaN.
        constructor(@StringRes name: Int, factor: Double) : this(name, { it * factor }, { it / factor })
    }
}

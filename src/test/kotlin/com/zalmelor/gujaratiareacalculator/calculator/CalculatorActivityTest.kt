/*
 * Robolectric tests that build CalculatorActivity and type on its on-screen KeyboardView by
 * calling the keyboard's action listener directly, as a key press would. Each test then reads the
 * equation text view and the cells that MathView holds. start() runs before every test, so each
 * test begins with a freshly set-up activity. type() finds each key by its label and sends its
 * codes, then idles the main looper so that posted UI work finishes before the assertions. cells()
 * reads MathView's private cells list by reflection, and rows() turns it into text rows.
 */
package com.zalmelor.gujaratiareacalculator.calculator

import android.inputmethodservice.KeyboardView
import android.os.Looper
import android.widget.TextView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.calculator.CalculatorActivity
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.modal.Cell
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.view.MathView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Types on the calculator's on-screen keyboard through the listener the activity gives it. */
@RunWith(RobolectricTestRunner::class)
class CalculatorActivityTest {
    private lateinit var activity: CalculatorActivity
    /**
     * This is read again on each access, so it shows the text after the latest type() call.
     */
    private val equation get() = activity.findViewById<TextView>(R.id.tvEquation).text.toString()

    @Before
    fun start() {
        // setup() runs create, start and resume, so the keyboard view and its listener exist
        // before any test types.
        activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses the keys whose labels are [keys]; '<' is delete, '*' '/' '-' the operator keys. */
    private fun type(keys: String) {
        val view = activity.findViewById<KeyboardView>(R.id.keyboard_view)
        // The listener getter is protected in KeyboardView, so it is called by reflection. onKey
        // then reaches the handling that the activity installed.
        val listener = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener")
            .apply { isAccessible = true }.invoke(view) as KeyboardView.OnKeyboardActionListener
        // These ASCII characters stand for glyph labels that are hard to type. Any other
        // character, such as a digit, '+', '=' or ',', is looked up by its own label.
        val labels = mapOf('<' to "⌫", '*' to "×", '/' to "÷", '-' to "−")
        for (c in keys) {
            val label = labels[c] ?: c.toString()
            // first throws when no key has the label, so a mistyped test key fails the test rather
            // than being skipped.
            val key = view.keyboard.keys.first { it.label?.toString() == label }
            // The first code is passed as the primary code, with the whole array as the key codes.
            listener.onKey(key.codes[0], key.codes)
        }
        // Idling once after the whole sequence is enough, because the assertions only run after
        // type returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The cast is unchecked because reflection returns Any, and a wrong field type would only fail
     * later, when the list is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun cells(): List<Cell> = MathView::class.java.getDeclaredField("cells")
        .apply { isAccessible = true }.get(activity.findViewById(R.id.mathView)) as List<Cell>

    /** The digits of each drawn row, top to bottom. */
    private fun rows() = cells().filter { it.inside != "" }.groupBy { it.yValue }.toSortedMap().values
        .map { row -> row.sortedBy { it.xValue }.joinToString("") { it.inside } }

    @Test
    fun addsAndDrawsTheColumn() {
        // In the equation, spaces surround "=" but not the operator. The rows are the two operands
        // and the sum, top to bottom.
        type("12+34=")
        assertEquals("12+34 = 46", equation)
        assertEquals(listOf("12", "34", "46"), rows())
    }

    @Test
    fun subtracts() {
        type("52-7=")
        assertEquals("52-7 = 45", equation)
    }

    @Test
    fun multiplies() {
        type("12*34=")
        assertEquals("12*34 = 408", equation)
    }

    @Test
    fun dividesWithRemainder() {
        type("100/7=")
        assertEquals("100/7 = 14 remainder 2", equation)
    }

    @Test
    fun takesADecimalComma() {
        type("2,5")
        assertEquals("2,5", equation)
        type("*4=")
        // The operand keeps its comma, while the result 2.5 × 4 is printed with a point and one
        // decimal, as 10.0.
        assertEquals("2,5*4 = 10.0", equation)
    }

    @Test
    fun divideByZeroDrawsError() {
        type("8/0=")
        assertEquals("8/0 = ERROR", equation)
        // The error text is drawn as its own row in MathView as well as in the equation.
        assertTrue(rows().contains("ERROR"))
    }

    @Test
    fun deleteEditsTheOperandAndDropsAJustChosenOperator() {
        // "12<" removes the last digit, so "1" is left. A delete right after "+" drops the
        // operator. "3-45<=" then edits the second operand from 45 to 4, giving 13 − 4 = 9.
        type("12<")
        assertEquals("1", equation)
        type("+")
        assertEquals("1+", equation)
        type("<")
        assertEquals("1", equation)
        type("3-45<=")
        assertEquals("13-4 = 9", equation)
    }

    @Test
    fun clearEmptiesTheMathView() {
        type("12+34=")
        // Clear is an ordinary view outside the keyboard, so it is clicked directly. It resets the
        // equation to "0" and empties the drawn cells.
        activity.findViewById<android.view.View>(R.id.clear).performClick()
        assertEquals("0", equation)
        assertTrue(cells().isEmpty())
    }
}

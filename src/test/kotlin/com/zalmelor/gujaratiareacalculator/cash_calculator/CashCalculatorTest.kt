/*
 * Robolectric tests for the cash calculator screen, its save dialog and the saved-records list.
 * openFromMain reaches the calculator through the main screen's list row at position 3. The type
 * extension writes a count into one denomination row of R.id.list, and the test then reads the row
 * amount, the total, the note and coin counts, and the amount in words. From the counts typed,
 * rows 0 to 9 are notes of 2000, 500, 200, 100, 50, 20, 10, 5, 2 and 1, and rows 10 to 13 are
 * coins of 10, 5, 2 and 1. Saved records are written and read through DatabaseHandler on the
 * application context.
 */
package com.zalmelor.gujaratiareacalculator.cash_calculator

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.cash_calculator.CashCalculator
import com.zalmelor.gujaratiareacalculator.activities.cash_calculator.SavedCashActivity
import com.zalmelor.gujaratiareacalculator.activities.main.MainActivity
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.MainViewHolder
import com.zalmelor.gujaratiareacalculator.utils.cash_calculator.DatabaseHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The qualifiers set a fixed screen size and density, so the main list lays out the row at
 * position 3 and the saved list's positions are bound where the test expects them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CashCalculatorTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen's cash calculator row opens the calculator. */
    private fun openFromMain(): CashCalculator {
        // The custom tabs service is made unbindable, as on a device without one, before
        // MainActivity is built.
        shadowOf(context).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val rows = main.findViewById<RecyclerView>(R.id.recyclerView)
        (rows.findViewHolderForAdapterPosition(3) as MainViewHolder).parent.performClick()
        // The click starts no real activity. The intent is taken from the shadow and used to build
        // CashCalculator.
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(CashCalculator::class.java, intent).setup().get().also { idle() }
    }

    /**
     * The tests read the totals right after setText without idling, so the screen must update from
     * the text change itself.
     */
    private fun CashCalculator.type(row: Int, count: String) {
        findViewById<LinearLayout>(R.id.list).getChildAt(row)
            .findViewById<EditText>(R.id.multiplier).setText(count)
    }

    /**
     * This is a shortcut for reading any TextView on the calculator as a String.
     */
    private fun CashCalculator.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun countShowsRowAmountsTotalAndReport() {
        val calculator = openFromMain()
        // Row 1 is 500, so 3 × 500 = 1500. Row 10 is the 10 coin, so 2 × 10 = 20. The total is
        // 1520, from 3 notes and 2 coins.
        calculator.type(1, "3")
        calculator.type(10, "2")
        val row = calculator.findViewById<LinearLayout>(R.id.list).getChildAt(1)
        assertEquals("1500", row.findViewById<TextView>(R.id.answer).text.toString())
        assertEquals("Total ₹: 1520", calculator.text(R.id.total_amount))
        assertEquals("1520", calculator.text(R.id.totalAmount1))
        assertEquals("3", calculator.text(R.id.notes))
        assertEquals("2", calculator.text(R.id.coins))
        assertEquals("One Thousand Five Hundred Twenty", calculator.text(R.id.cashInWord))
    }

    @Test
    fun totalsSumEveryRowAndDropAClearedOne() {
        // This test builds the activity with no intent, unlike openFromMain.
        val calculator = Robolectric.buildActivity(CashCalculator::class.java).setup().get()
        // One of each: the notes add to 2888 and the coins to 18, so the total is 2906, from 10
        // notes and 4 coins.
        for (row in 0 until 14) calculator.type(row, "1")
        assertEquals("Total ₹: 2906", calculator.text(R.id.total_amount))
        assertEquals("10", calculator.text(R.id.notes))
        assertEquals("4", calculator.text(R.id.coins))
        // An emptied row counts as zero, so the 2000 note drops out: 2906 − 2000 = 906.
        calculator.type(0, "")
        assertEquals("Total ₹: 906", calculator.text(R.id.total_amount))
        assertEquals("9", calculator.text(R.id.notes))
        // Seven digits of 2000 notes pass Int's range without wrapping.
        calculator.type(0, "9999999")
        val row = calculator.findViewById<LinearLayout>(R.id.list).getChildAt(0)
        // 9999999 × 2000 = 19999998000, which is above Int's maximum of 2147483647.
        assertEquals("19999998000", row.findViewById<TextView>(R.id.answer).text.toString())
        assertEquals("Total ₹: 19999998906", calculator.text(R.id.total_amount))
    }

    @Test
    fun saveNeedsANameThenStoresTheCounts() {
        val calculator = openFromMain()
        calculator.type(1, "3")
        calculator.findViewById<View>(R.id.save).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // With the name left empty, the positive button leaves the dialog open and sets an error
        // on nameWrapper.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(dialog.isShowing)
        assertEquals("નામ ખાલી હોઈ શકતું નથી.", dialog.findViewById<TextInputLayout>(R.id.nameWrapper)!!.error)

        dialog.findViewById<EditText>(R.id.name)!!.setText("Shop")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(!dialog.isShowing)
        val db = DatabaseHandler(context)
        // The insert runs on AsyncTask's pool.
        val end = System.currentTimeMillis() + 5000
        // The loop polls every 20 ms for up to 5 s and stops as soon as a row exists. If no row is
        // saved, the assertions below fail.
        while (db.totalCount == 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf("Shop"), db.name)
        // Only row 1 (500) was typed, so rows left empty are stored as "0".
        assertEquals(listOf("3"), db.fiveHaund)
        assertEquals(listOf("0"), db.tenCoin)
    }

    @Test
    fun savedListShowsTogglesAndSwipesAway() {
        val db = DatabaseHandler(context)
        // The arguments are the name, then the fourteen counts in row order. A has three 500 notes
        // and two 10 coins (1520). B has 9999999 × 2000 plus a 1 coin.
        db.addToDatabase("A", "0", "3", "0", "0", "0", "0", "0", "0", "0", "0", "2", "0", "0", "0")
        db.addToDatabase("B", "9999999", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1")
        // C3 to C14 each hold n one-rupee notes, and D1 to D16 each hold one 2000 note, which
        // makes 30 records in all.
        for (n in 3..14) db.addToDatabase("C$n", "0", "0", "0", "0", "0", "0", "0", "0", "0", "$n", "0", "0", "0", "0")
        for (n in 1..16) db.addToDatabase("D$n", "1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0")
        val calculator = openFromMain()
        // This triggers the toolbar menu item with id 0, which starts SavedCashActivity.
        calculator.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(0, 0)
        val intent = shadowOf(calculator).nextStartedActivity
        val saved = Robolectric.buildActivity(SavedCashActivity::class.java, intent).setup().get()
        idle()
        val list = saved.findViewById<RecyclerView>(R.id.recyclerView)
        // Cards bound again after scrolling to the end and back read one total each.
        list.scrollToPosition(13)
        idle()
        val last = list.findViewHolderForAdapterPosition(13)!!.itemView
        // Position 13 is C14, the last C record, so its only amount is 14 × 1.
        assertEquals("Total ₹: 14", last.findViewById<TextView>(R.id.total_amount).text.toString())
        // Jumping past records without a 500 amount hands A a card that hid it.
        list.scrollToPosition(29)
        idle()
        list.scrollToPosition(0)
        idle()
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("A", first.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("Total ₹: 1520", first.findViewById<TextView>(R.id.total_amount).text.toString())
        val fiveHundred = first.findViewById<TextView>(R.id.answer500)
        // A card that hid the 500 amount for a D record must show it again when it is rebound to
        // A.
        assertEquals(View.VISIBLE, fiveHundred.visibility)
        assertEquals("1500", fiveHundred.text.toString())
        val breakdown = first.findViewById<View>(R.id.calculation_parent)
        // Each click on the card flips the breakdown's visibility between VISIBLE and GONE.
        first.findViewById<View>(R.id.cardView).performClick()
        assertEquals(View.VISIBLE, breakdown.visibility)
        first.findViewById<View>(R.id.cardView).performClick()
        assertEquals(View.GONE, breakdown.visibility)

        // The callback is called directly rather than through a drag, and a left swipe deletes
        // record A.
        saved.swipeCallback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        idle()
        // Thirty records minus A leave 29.
        assertEquals(29, list.adapter!!.itemCount)
        val left = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("B", left.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("19999998000", left.findViewById<TextView>(R.id.answer2000).text.toString())
        // 19999998000 + 1 = 19999998001. B's total passes Int's range here too.
        assertEquals("Total ₹: 19999998001", left.findViewById<TextView>(R.id.total_amount).text.toString())
        // The delete also reaches the database, where the remaining names keep their insertion
        // order.
        assertEquals(listOf("B") + (3..14).map { "C$it" } + (1..16).map { "D$it" }, db.name)
    }
}

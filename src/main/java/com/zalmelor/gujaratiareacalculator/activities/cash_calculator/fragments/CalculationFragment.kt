/*
 * Builds the cash counter screen: one inflated row per denomination, ten notes and then four
 * coins, stacked in a LinearLayout. Typing a count in a row updates that row's product, replaces
 * the matching entry in typeList, redraws the rupee total and passes the total, note count and
 * coin count to the host activity through Communicator. Row index, typeList index and
 * addToDatabase argument position all follow the order of getList, so reordering that list changes
 * what gets saved. The floating button opens a name dialog that stores the fourteen counts on a
 * background thread.
 */
package com.zalmelor.gujaratiareacalculator.activities.cash_calculator.fragments

import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.cash_calculator.Communicator
import com.zalmelor.gujaratiareacalculator.utils.cash_calculator.DatabaseHandler

class CalculationFragment : Fragment(R.layout.fragment_calculation) {

    /**
     * One Type per row at the row's index, seeded with count 0 so totals work before anything is
     * typed; showDialog reads indices 0 to 13 directly.
     */
    val typeList: MutableList<Type> = mutableListOf()
    private lateinit var fab: FloatingActionButton
    private lateinit var scrollView: ScrollView
    /**
     * Lazy so requireContext is first called on use, after the fragment is attached, not at
     * construction.
     */
    private val databaseHandler: DatabaseHandler by lazy {
        DatabaseHandler(requireContext())
    }

    /**
     * The host activity must implement Communicator or this cast throws ClassCastException.
     */
    internal fun getCommunicator(): Communicator = requireActivity() as Communicator

    /**
     * The amount string is both label and face value; the " (Coin)" suffix keeps "10" and "10
     * (Coin)" apart so the note and coin totals can be split.
     */
    private fun getList(): ArrayList<CashItem> {
        val list = ArrayList<CashItem>()
        list.add(CashItem(getDrawable("im1"), "2000"))
        list.add(CashItem(getDrawable("im2"), "500"))
        list.add(CashItem(getDrawable("im3"), "200"))
        list.add(CashItem(getDrawable("im4"), "100"))
        list.add(CashItem(getDrawable("im5"), "50"))
        list.add(CashItem(getDrawable("im6"), "20"))
        list.add(CashItem(getDrawable("im7"), "10"))
        list.add(CashItem(getDrawable("im8"), "5"))
        list.add(CashItem(getDrawable("im9"), "2"))
        list.add(CashItem(getDrawable("im10"), "1"))
        list.add(CashItem(getDrawable("im11"), "10 (Coin)"))
        list.add(CashItem(getDrawable("im12"), "5 (Coin)"))
        list.add(CashItem(getDrawable("im13"), "2 (Coin)"))
        list.add(CashItem(getDrawable("im14"), "1 (Coin)"))
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val listLayout = view.findViewById<LinearLayout>(R.id.list)
        val totalAmount = view.findViewById<TextView>(R.id.total_amount)
        fab = view.findViewById(R.id.save)
        scrollView = view.findViewById(R.id.scrollView)
        fab.setOnClickListener {
            showDialog()
        }

        getList().forEachIndexed { i, item ->

            val dynamicView = View.inflate(requireContext(), R.layout.item_cash_calculator, null)
            val currencyImage = dynamicView.findViewById<ImageView>(R.id.currencyImage)
            val amount = dynamicView.findViewById<TextView>(R.id.amount)
            val multiplier = dynamicView.findViewById<EditText>(R.id.multiplier)
            val answer = dynamicView.findViewById<TextView>(R.id.answer)

            // Adding at index i keeps typeList aligned with the row built in this pass.
            typeList.add(i, Type(count = 0, amount = item.amount))

            // Strips the coin suffix before parsing, e.g. "5 (Coin)" gives 5.
            fun String.checkCoin(): Int =
                if (this.contains(" (Coin)")) this.replace(" (Coin)", "")
                    .toInt() else this.toInt()

            fun String.checkCoinAndReplace(): String =
                if (this.contains(" (Coin)")) this.replace(" (Coin)", "") else this
            amount.text = item.amount.checkCoinAndReplace()
            currencyImage.setImageResource(item.resource)

            multiplier.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) = Unit

                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // An empty field counts as "0", so clearing a row resets it to zero instead of
                    // parsing "".
                    val multi = if (charSequence.isNullOrEmpty()) "0" else charSequence
                    val amt = item.amount.checkCoin()
                    // Example: typing 3 in the "500" row gives an answer of 1500.
                    val multiplyBy = multi.toString().toInt()

                    // Long multiply, so 2000 times a count above about 1,073,741 does not wrap.
                    val result: Long = amt.toLong() * multiplyBy
                    answer.text = result.toString()
                    // Replaces rather than adds, so the list stays at fourteen entries however
                    // often the text changes.
                    typeList[i] = Type(count = multi.toString().toInt(), amount = item.amount)

                    // Totals are recomputed over every row on each keystroke, not adjusted by the
                    // change.
                    totalAmount.text = "Total ₹: ${getTotalCount()}"
                    getCommunicator().respond(getTotalCount(), getTotalNotes(), getTotalCoins())
                }

            })

            // Row height is 65 dp converted to pixels by toDP.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                toDP(65f)
            )
            // setMargins takes pixels, so these 16s are not scaled by screen density.
            params.setMargins(16, 16, 16, 16)

            dynamicView.layoutParams = params
            currencyImage.layoutParams = LinearLayout.LayoutParams(toDP(125f), ViewGroup.LayoutParams.MATCH_PARENT)

            // Note images are stretched to fill their 125 dp slot; coin images keep the default
            // scale type.
            if (!item.amount.contains("(Coin)")) currencyImage.scaleType = ImageView.ScaleType.FIT_XY

            listLayout.addView(dynamicView)
        }
    }

    /**
     * Hides the save button once the scroll view moves down from the top.
     */
    private fun initScrollBehavior() {
        scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 0 && fab.isShown) fab.hide()
            else if (scrollY < 0) fab.show()
        }
    }

    private fun checkScrollBehavior(fragment: CalculationFragment) {
        val y = fragment.scrollView.scrollY
        println("")
        if (y > 0 && fragment.fab.isShown)
            fragment.fab.hide()
        else if (y < 0)
            fragment.fab.show()
    }

    private fun showDialog() {
        val dialogView = View.inflate(requireContext(), R.layout.dialog_save_cash, null)
        val nameWrapper = dialogView.findViewById<TextInputLayout>(R.id.nameWrapper)
        val name = dialogView.findViewById<EditText>(R.id.name)

        // The positive button gets a null listener here and its real one after show(), because
        // getButton returns the button only once the dialog is shown, and the dialog then stays
        // open while the name is empty.
        val dialog = AlertDialog.Builder(requireActivity())
            .setView(dialogView)
            .setPositiveButton("સેવ", null)
            .setNegativeButton("રદ કરો") { dialog, _ ->
                dialog.dismiss()
            }
            .show()

        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isAllCaps = false
        positiveButton.setOnClickListener {
            if (name.text.isEmpty())
                nameWrapper.error = "નામ ખાલી હોઈ શકતું નથી."
            else {
                // The insert runs off the main thread; the counts are read when the task runs, in
                // the order 2000 down to "1 (Coin)".
                AsyncTask.execute {
                    databaseHandler.addToDatabase(
                        name.text.toString(),
                        typeList[0].count.toString(),
                        typeList[1].count.toString(),
                        typeList[2].count.toString(),
                        typeList[3].count.toString(),
                        typeList[4].count.toString(),
                        typeList[5].count.toString(),
                        typeList[6].count.toString(),
                        typeList[7].count.toString(),
                        typeList[8].count.toString(),
                        typeList[9].count.toString(),
                        typeList[10].count.toString(),
                        typeList[11].count.toString(),
                        typeList[12].count.toString(),
                        typeList[13].count.toString()
                    )
                }
                // Dismisses at once, without waiting for the database write.
                dialog.dismiss()
            }
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
    }

    /**
     * Sum of count × face value, e.g. 3 × 500 plus 2 × "10 (Coin)" gives "1520"; held in Long, so
     * large totals do not wrap.
     */
    internal fun getTotalCount(): String {
        var total = 0L
        typeList.forEach { type: Type ->
            total += (type.count).toLong() * type.amount.replace(" (Coin)", "").toInt()
        }
        return total.toString()
    }

    /**
     * Counts pieces, not value: 3 × 500 and 2 × "10 (Coin)" give notes "3" and coins "2".
     */
    internal fun getTotalNotes(): String {
        var total = 0
        typeList.forEach { type: Type ->
            if (!type.amount.contains("(Coin)")) {
                if (type.count != 0) total += type.count
            }
        }
        return total.toString()
    }

    internal fun getTotalCoins(): String {
        var total = 0
        typeList.forEach { type: Type ->
            if (type.amount.contains("(Coin)")) {
                if (type.count != 0) total += type.count
            }
        }
        return total.toString()
    }

    /**
     * Looks up a drawable by name at run time; getIdentifier returns 0 when no drawable has that
     * name.
     */
    private fun getDrawable(name: String): Int {
        return resources.getIdentifier(name, "drawable", requireContext().packageName)
    }

    /**
     * Truncates to an int, e.g. 65 dp at density 2.0 gives 130 pixels.
     */
    private fun toDP(value: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value,
        resources.displayMetrics
    ).toInt()


    class CashItem(val resource: Int, val amount: String)
    class Type(var count: Int, var amount: String)
}

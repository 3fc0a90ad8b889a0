/*
 * Lists saved cash counts read from DatabaseHandler. During construction, fillList copies 16
 * columns into list: 14 denomination columns, then names, then row ids as strings. The columns run
 * parallel, so entry i of each column belongs to the same saved row. remove deletes one row across
 * all columns and from the database. The item count is read from databaseHandler.totalCount rather
 * than from list.
 */
package com.zalmelor.gujaratiareacalculator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.CashCalculatorViewHolder
import com.zalmelor.gujaratiareacalculator.utils.cash_calculator.DatabaseHandler

class SavedCashAdapter(private val context: Context) :
    RecyclerView.Adapter<CashCalculatorViewHolder>() {
    /**
     * Created lazily on first use, which is fillList running from init.
     */
    private val databaseHandler: DatabaseHandler by lazy { DatabaseHandler(context) }
    private val list = arrayListOf<ArrayList<String>>()

    init {
        fillList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CashCalculatorViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_saved_cash, parent, false)
        return CashCalculatorViewHolder(view)
    }

    override fun onBindViewHolder(holder: CashCalculatorViewHolder, position: Int) {
        holder.bind(list)
    }

    override fun getItemCount(): Int {
        return databaseHandler.totalCount
    }

    /**
     * position must be valid in every column. Columns 0 to 14 drop their entry at position. Column
     * 15 reads the id at position, deletes that database row, and removes the first string equal
     * to that id.
     */
    fun remove(position: Int) {
        for ((index, data) in list.withIndex()) {
            if (index != 15) {
                data.removeAt(position)
            } else {
                // The last column holds the database row ids
                val id = data[position].toInt()
                databaseHandler.remove(id)
                data.remove(id.toString())
            }
        }
        notifyItemRemoved(position)
    }

    private fun fillList() {
        list.run {
            add(databaseHandler.twoThou)
            add(databaseHandler.fiveHaund)
            add(databaseHandler.twohaun)
            add(databaseHandler.haundred)
            add(databaseHandler.fiftynote)
            add(databaseHandler.twentyNote)
            add(databaseHandler.tenNote)
            add(databaseHandler.fiveNote)
            add(databaseHandler.twoNote)
            add(databaseHandler.oneNote)
            add(databaseHandler.tenCoin)
            add(databaseHandler.fiveCoin)
            add(databaseHandler.twoCoin)
            add(databaseHandler.oneCoin)
            add(databaseHandler.name)
            // Ids are turned into strings so every column has the same ArrayList<String> type.
            add(databaseHandler.id.map { it.toString() }.toCollection(arrayListOf()))
        }
    }
}

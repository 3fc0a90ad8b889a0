/*
 * Keeps saved cash counts in one SQLite table through SQLiteOpenHelper. addToDatabase inserts a
 * row, remove deletes one by id, and each list property runs its own query for a single column.
 * Since every query sorts by id, the i-th entries of name, id and all count lists describe the
 * same record, and callers can match them by index. A version change drops the table with every
 * saved record.
 */
package com.zalmelor.gujaratiareacalculator.utils.cash_calculator

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The saved cash counts: one row a record, its name and the count of each note and coin in
 * CalculationFragment.getList()'s order (2000 down to 1 in notes, then the 10, 5, 2 and 1 coins).
 * Each column property reads the table afresh, one entry a record, in row id order.
 */
class DatabaseHandler(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Counts rows with a fresh query on each read.
     */
    val totalCount: Int
        get() = DatabaseUtils.queryNumEntries(readableDatabase, TABLE_NAME).toInt()

    val twoThou: ArrayList<String> get() = column(COUNT_COLUMNS[0])
    val fiveHaund: ArrayList<String> get() = column(COUNT_COLUMNS[1])
    val twohaun: ArrayList<String> get() = column(COUNT_COLUMNS[2])
    val haundred: ArrayList<String> get() = column(COUNT_COLUMNS[3])
    val fiftynote: ArrayList<String> get() = column(COUNT_COLUMNS[4])
    val twentyNote: ArrayList<String> get() = column(COUNT_COLUMNS[5])
    val tenNote: ArrayList<String> get() = column(COUNT_COLUMNS[6])
    val fiveNote: ArrayList<String> get() = column(COUNT_COLUMNS[7])
    val twoNote: ArrayList<String> get() = column(COUNT_COLUMNS[8])
    val oneNote: ArrayList<String> get() = column(COUNT_COLUMNS[9])
    val tenCoin: ArrayList<String> get() = column(COUNT_COLUMNS[10])
    val fiveCoin: ArrayList<String> get() = column(COUNT_COLUMNS[11])
    val twoCoin: ArrayList<String> get() = column(COUNT_COLUMNS[12])
    val oneCoin: ArrayList<String> get() = column(COUNT_COLUMNS[13])
    val name: ArrayList<String> get() = column(KEY_NAME)
    /**
     * Ids come back as text and are parsed; the id at a given index is the one to pass to remove
     * for that record.
     */
    val id: ArrayList<Int> get() = column(KEY_ID).mapTo(ArrayList()) { it.toInt() }

    override fun onCreate(db: SQLiteDatabase) {
        // Builds the id and name columns, then one INTEGER column per entry of COUNT_COLUMNS, e.g.
        // note_2000 INTEGER, …, coin_1 INTEGER.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE_NAME ($KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT, $KEY_NAME TEXT, " +
                    COUNT_COLUMNS.joinToString(", ") { "$it INTEGER" } + ")"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    fun addToDatabase(
        name: String, twoThousand: String, fiveHundred: String, twoHundred: String,
        hundred: String, fifty: String, twenty: String, ten: String, five: String, two: String,
        one: String, tenCoin: String, fiveCoin: String, twoCoin: String, oneCoin: String
    ) {
        // Must follow COUNT_COLUMNS order; the value in each slot is stored under the column at
        // the same index.
        val counts = listOf(
            twoThousand, fiveHundred, twoHundred, hundred, fifty, twenty, ten, five, two, one,
            tenCoin, fiveCoin, twoCoin, oneCoin
        )
        val values = ContentValues()
        values.put(KEY_NAME, name)
        // Counts arrive as strings; SQLite's integer affinity stores numeric text as integers.
        COUNT_COLUMNS.forEachIndexed { i, column -> values.put(column, counts[i]) }
        // AUTOINCREMENT gives the new row an id above any used before, so removed ids are not
        // handed out again.
        writableDatabase.insert(TABLE_NAME, null, values)
    }

    fun remove(id: Int) {
        writableDatabase.delete(TABLE_NAME, "$KEY_ID = ?", arrayOf(id.toString()))
    }

    private fun column(column: String): ArrayList<String> {
        val list = ArrayList<String>()
        // Sorting by id keeps the lists aligned; use closes the cursor even if reading throws.
        readableDatabase.query(TABLE_NAME, arrayOf(column), null, null, null, null, KEY_ID).use {
            while (it.moveToNext()) list.add(it.getString(0))
        }
        return list
    }

    companion object {
        private const val DATABASE_NAME = "cash_calculator.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_NAME = "saved_cash"
        private const val KEY_ID = "id"
        private const val KEY_NAME = "name"
        /**
         * This is the order that addToDatabase's arguments and the count properties rely on.
         */
        private val COUNT_COLUMNS = arrayOf(
            "note_2000", "note_500", "note_200", "note_100", "note_50", "note_20", "note_10",
            "note_5", "note_2", "note_1", "coin_10", "coin_5", "coin_2", "coin_1"
        )
    }
}

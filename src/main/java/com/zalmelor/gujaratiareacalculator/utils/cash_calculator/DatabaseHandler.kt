package com.zalmelor.gujaratiareacalculator.utils.cash_calculator

import android.content.Context

class DatabaseHandler(context: Context) {
    val totalCount = 0
    val twoThou = ArrayList<String>(); val fiveHaund = ArrayList<String>(); val twohaun = ArrayList<String>()
    val haundred = ArrayList<String>(); val fiftynote = ArrayList<String>(); val twentyNote = ArrayList<String>()
    val tenNote = ArrayList<String>(); val fiveNote = ArrayList<String>(); val twoNote = ArrayList<String>()
    val oneNote = ArrayList<String>(); val tenCoin = ArrayList<String>(); val fiveCoin = ArrayList<String>()
    val twoCoin = ArrayList<String>(); val oneCoin = ArrayList<String>(); val name = ArrayList<String>()
    val id = ArrayList<Int>()
    fun addToDatabase(vararg values: String) {}
    fun remove(id: Int) {}
}

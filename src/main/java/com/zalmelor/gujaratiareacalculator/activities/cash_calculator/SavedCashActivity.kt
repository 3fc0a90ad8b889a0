/*
 * Shows the saved cash records in a list backed by SavedCashAdapter, which gets the activity as
 * its context. The only edit is a swipe in either direction, which passes the row's position to
 * the adapter's remove.
 */
package com.zalmelor.gujaratiareacalculator.activities.cash_calculator

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.adapter.SavedCashAdapter

/**
 * The saved cash counts, one card a record; swiping a card either way deletes the record.
 */
class SavedCashActivity : AppCompatActivity(R.layout.activity_savecash) {

    /**
     * Set in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var swipeCallback: ItemTouchHelper.SimpleCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "સેવ કરેલી ગણતરીઓ"

        val adapter = SavedCashAdapter(this)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // No drag directions are given and onMove returns false, so rows cannot be reordered.
        swipeCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter's remove does the deletion; the activity keeps no copy of the
                // records.
                adapter.remove(viewHolder.adapterPosition)
            }
        }
        ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow behaves like the back button.
        onBackPressed()
        return true
    }
}

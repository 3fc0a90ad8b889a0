/*
 * Builds the A to Z list from the R.array.listname1 string array, each entry wrapped as an
 * AZListAdapter.ListItem with its position. The adapter is kept in a field so the search view in
 * the options menu can reach its filter. Back and the up arrow both finish the screen.
 */
package com.zalmelor.gujaratiareacalculator.activities.near_me

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.adapter.AZListAdapter

/**
 * Lists the names of R.array.listname1. Each row's index points into R.array.listname, the search
 * words in the same order. The toolbar's search field filters the list as the user types.
 */
class AtoZActivity : AppCompatActivity() {

    private lateinit var listAdapter: AZListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ato_z)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "A થી Z સ્થળો"

        // Typed as Any, so the adapter can take rows of more than one kind.
        val items = ArrayList<Any>()
        resources.getStringArray(R.array.listname1).forEachIndexed { index, name ->
            items.add(AZListAdapter.ListItem(name, index))
        }
        listAdapter = AZListAdapter(this, items)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@AtoZActivity)
            adapter = listAdapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The search field exists only after the menu is inflated, so the filter is wired here and
        // not in onCreate.
        menuInflater.inflate(R.menu.az_search, menu)
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.queryHint = "શોધો"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting runs the same filter as typing, so pressing enter gives the list
                // already shown.
                listAdapter.getFilter().filter(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                listAdapter.getFilter().filter(newText)
                return true
            }
        })
        // Returning true makes the menu, and with it the search field, appear.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow goes through onBackPressed so both exits behave the same.
        onBackPressed()
        return true
    }
}

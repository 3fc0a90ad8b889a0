/*
 * Builds the near-me list from the R.array.placesTitle string array, each title wrapped as a
 * NearMeAdapter.NearMeItem with its position. The adapter gets the activity as its context and is
 * not kept after onCreate.
 */
package com.zalmelor.gujaratiareacalculator.activities.near_me

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.adapter.NearMeAdapter

/**
 * Lists the places of R.array.placesTitle. Each row's index points into R.array.placesList, the
 * search words in the same order; the first row opens the A–Z list.
 */
class NearMeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_near_me)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "નજીકના સ્થળો"

        val items = ArrayList<Any>()
        resources.getStringArray(R.array.placesTitle).forEachIndexed { index, title ->
            items.add(NearMeAdapter.NearMeItem(title, index))
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@NearMeActivity)
            // No reference is kept, since this screen never changes the list after creating it.
            adapter = NearMeAdapter(this@NearMeActivity, items)
        }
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

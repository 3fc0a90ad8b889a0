/*
 * Sets up the world clock screen: a toolbar with an up arrow and a Gujarati title, and a vertical
 * RecyclerView fed by a WorldClockAdapter over ten fixed cities. Each city carries a display name,
 * a time-zone ID, a country and a two-letter country code. The adapter is built in onCreate and
 * has stopAllUpdates called on it in onDestroy, so both methods share the adapter field.
 */
package com.zalmelor.gujaratiareacalculator.activities.world_clock

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.adapter.WorldClockAdapter
import com.zalmelor.gujaratiareacalculator.utils.world_clock.model.WorldClockModel

class WorldClockActivity : AppCompatActivity() {
    /**
     * Set in onCreate and read in onDestroy, so onDestroy relies on onCreate having reached the
     * assignment.
     */
    private lateinit var adapter: WorldClockAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_world_clock)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // supportActionBar only reflects the toolbar after setSupportActionBar; the ?. call skips
        // this setup when there is no action bar.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "વિશ્વ ઘડિયાળ"
        }

        // A code without a flag drawable (here AE) shows default_flag.
        val cities = listOf(
            WorldClockModel("New Delhi", "Asia/Kolkata", "India", "IN"),
            WorldClockModel("Dubai", "Asia/Dubai", "United Arab Emirates", "AE"),
            WorldClockModel("London", "Europe/London", "United Kingdom", "GB"),
            WorldClockModel("Paris", "Europe/Paris", "France", "FR"),
            WorldClockModel("Berlin", "Europe/Berlin", "Germany", "DE"),
            WorldClockModel("Moscow", "Europe/Moscow", "Russia", "RU"),
            WorldClockModel("Beijing", "Asia/Shanghai", "China", "CN"),
            WorldClockModel("Tokyo", "Asia/Tokyo", "Japan", "JP"),
            WorldClockModel("Sydney", "Australia/Sydney", "Australia", "AU"),
            WorldClockModel("New York", "America/New_York", "United States", "US")
        )
        // The second value of each city is an IANA time-zone ID, e.g. Asia/Kolkata.
        adapter = WorldClockAdapter(cities)

        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up finishes this activity, returning to the screen below it; returning true marks the
        // navigation as handled.
        finish()
        return true
    }

    override fun onDestroy() {
        adapter.stopAllUpdates()
        super.onDestroy()
    }
}

/*
 * Shows a list of world clock entries in RecyclerView rows and refreshes each row's time text once
 * a second. onBindViewHolder fills in the city, the country and the flag, then starts a
 * self-rescheduling Runnable on a main-thread Handler for that row's time TextView. A map keyed by
 * TextView holds the current runnable for each view, so rebinding or recycling a row cancels the
 * old one first. The ticks keep running until recycling or stopAllUpdates removes them.
 */
package com.zalmelor.gujaratiareacalculator.adapter

import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.world_clock.model.WorldClockModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class WorldClockAdapter(
    private val worldClockList: List<WorldClockModel>,
) : RecyclerView.Adapter<WorldClockAdapter.WorldClockViewHolder>() {

    /**
     * Bound to the main looper, so every tick runs on the UI thread and may touch the views
     * directly.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * The key is the view itself, not the adapter position, because a recycled holder keeps its
     * TextView while its position changes.
     */
    private val updateRunnables = mutableMapOf<TextView, Runnable>() // Track runnable for each TextView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorldClockViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_clock, parent, false)
        return WorldClockViewHolder(view)
    }

    override fun onBindViewHolder(holder: WorldClockViewHolder, position: Int) {
        val worldClockModel = worldClockList[position]

        // Set static data
        holder.cityName.text = worldClockModel.city
        holder.countryName.text = worldClockModel.country

        // Look up the flag drawable by country code, falling back to the default flag
        val resources: Resources = holder.itemView.context.resources
        // The lowercased country code is used as a drawable name, so "IN" looks up "in". The call
        // returns 0 when no drawable has that name.
        val resourceId: Int = resources.getIdentifier(
            worldClockModel.countryCode.lowercase(),
            "drawable",
            holder.itemView.context.packageName
        )
        val imageResourceId = if (resourceId == 0) R.drawable.default_flag else resourceId
        holder.imgFlag.setImageResource(imageResourceId)

        // Start updating time for this holder
        startUpdatingTime(holder.cityTime, worldClockModel.timezone)
    }

    override fun getItemCount(): Int = worldClockList.size

    private fun startUpdatingTime(textView: TextView, timeZoneId: String) {
        // A recycled holder may still have a ticking runnable from its earlier binding. Without
        // this removal, the old runnable would keep writing another city's time into the same
        // view.
        stopUpdatingTime(textView) // Ensure only one runnable per TextView

        val updateRunnable = object : Runnable {
            override fun run() {
                val timeZone = TimeZone.getTimeZone(timeZoneId)
                // The pattern gives a 12-hour clock with an AM/PM marker, for example "03:07:09
                // PM". Java's TimeZone falls back to GMT for an unknown ID.
                val dateFormat =
                    SimpleDateFormat("hh:mm:ss a", Locale.getDefault())
                dateFormat.timeZone = timeZone
                val formattedTime = dateFormat.format(Date())

                textView.post {
                    if (textView.text.toString() != formattedTime) {
                        textView.text = formattedTime // Update only if different
                    }
                }

                // Each run schedules the next one, so the chain only stops when removeCallbacks
                // removes it.
                handler.postDelayed(this, 1000) // Schedule next update
            }
        }

        // Save the runnable in the map
        updateRunnables[textView] = updateRunnable
        handler.post(updateRunnable)
    }

    // Runs every tracked update immediately
    fun updateTimes() {
        // Each run here also posts its next tick one second later.
        updateRunnables.forEach { (textView, runnable) ->
            runnable.run()
        }
    }

    private fun stopUpdatingTime(textView: TextView) {
        val runnable = updateRunnables[textView]
        runnable?.let {
            handler.removeCallbacks(it)
        }
        updateRunnables.remove(textView)
    }

    override fun onViewRecycled(holder: WorldClockViewHolder) {
        super.onViewRecycled(holder)
        stopUpdatingTime(holder.cityTime) // Cleanup to avoid memory leaks
    }

    // Call this to cleanup all tasks
    fun stopAllUpdates() {
        updateRunnables.values.forEach { handler.removeCallbacks(it) }
        updateRunnables.clear()
    }

    inner class WorldClockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cityName: TextView = itemView.findViewById(R.id.tvCity)
        val countryName: TextView = itemView.findViewById(R.id.tvCountry)
        val cityTime: TextView = itemView.findViewById(R.id.tvTime)
        val imgFlag: ImageView = itemView.findViewById(R.id.imgFlag)
    }
}

/*
 * Holds the title text, icon image and parent layout of one list item. They are looked up by id
 * once at construction, so the adapter can fill them without further lookups.
 */
package com.zalmelor.gujaratiareacalculator.adapter.viewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R

class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Read from itemView on each access rather than stored.
     */
    val context: Context
        get() = itemView.context

    val textView: TextView = itemView.findViewById(R.id.txtTitle)
    val gridIcon: ImageView = itemView.findViewById(R.id.menu_icon)
    val parent: LinearLayout = itemView.findViewById(R.id.parent)
}

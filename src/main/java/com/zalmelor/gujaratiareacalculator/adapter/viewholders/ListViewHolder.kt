/*
 * Holds one title text view for a list row, found by id once when the holder is created.
 */
package com.zalmelor.gujaratiareacalculator.adapter.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R

class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var title: TextView = itemView.findViewById(R.id.txtTitle)
}

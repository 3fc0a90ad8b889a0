/*
 * Keeps a title text view and a card view for one list row, both found by id when the holder is
 * created.
 */
package com.zalmelor.gujaratiareacalculator.adapter.viewholders

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R

class NearMeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    internal var title: TextView = itemView.findViewById(R.id.txtTitle)

    /**
     * Being internal var, code in the same module may replace the found view.
     */
    internal var cardView: CardView = itemView.findViewById(R.id.near_me_card)
}

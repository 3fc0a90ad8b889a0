/*
 * Holds an ad row's view and exposes its ad_holder RelativeLayout as the container for ad content.
 */
package com.zalmelor.gujaratiareacalculator.adapter.viewholders

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R

class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal val relativeLayout: RelativeLayout =
        itemView.findViewById(R.id.ad_holder)
}

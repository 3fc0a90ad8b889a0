/*
 * Holds the single image view of one list item, looked up by id once when the holder is created so
 * each bind can reuse it.
 */
package com.zalmelor.gujaratiareacalculator.adapter.viewholders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R

class UnitConverterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    internal var imageView: ImageView = itemView.findViewById(R.id.unit_converter_item)
}

/*
 * Feeds a list view with one row per file, each showing a readable name and an icon that deletes
 * that file. getView fills each row and stores the row's position on the icon. The shared click
 * listener reads that position back, removes the file from the list, deletes it from storage and
 * refreshes the view.
 */
package com.zalmelor.gujaratiareacalculator.utils.map_area

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.zalmelor.gujaratiareacalculator.R

import java.io.File
import java.util.Date

/**
 * Adapter to display a list of files with a delete button.
 */
internal class DeleteAdapter(private val files: MutableList<File>) : BaseAdapter() {

    private val deleteListener = View.OnClickListener { v ->
        val pos = v.tag as Int
        files.removeAt(pos).delete()
        notifyDataSetChanged()
    }

    fun getFile(position: Int): File {
        return files[position]
    }

    override fun getCount(): Int {
        return files.size
    }

    override fun getItem(position: Int): Any {
        return files[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        //Reuse holders for smoother scrolling
        val holder: ViewHolder

        if (convertView == null) {
            convertView = View.inflate(parent.context, R.layout.deletelistitem, null)
            holder = ViewHolder()
            holder.iv = convertView.findViewById(R.id.icon)
            holder.tv = convertView.findViewById(R.id.text)
            holder.iv?.setOnClickListener(deleteListener)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        var filename = files[position].name
        // A name like AreaCalculator1700000000000.csv is shown as a locale date built from
        // the milliseconds between the prefix and the last dot.
        if (filename.startsWith("AreaCalculator")) {
            try {
                // A suffix that is not a whole number, such as AreaCalculatorCopy.csv, raises
                // NumberFormatException and leaves the full name, extension included, on screen.
                val date = Date(
                    filename.substring(
                        "AreaCalculator".length,
                        filename.lastIndexOf(".")
                    ).toLong()
                )
                filename = date.toLocaleString()
            } catch (e: NumberFormatException) {
                //If weird number continue with raw filename
            }
        } else {
            // Other names lose only their last extension, so field.csv shows as field.
            filename = filename.substring(0, filename.lastIndexOf("."))
        }
        holder.tv!!.text = filename
        holder.iv!!.tag = position
        return convertView!!
    }

    private class ViewHolder {
        var tv: TextView? = null
        var iv: View? = null
    }

}

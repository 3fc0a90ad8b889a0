package com.zalmelor.gujaratiareacalculator.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.model.Birthday

/**
 * The passed list is edited in place by removeItem and setData, so the caller's list changes too.
 */
class BirthdayAdapter(private var birthdays: MutableList<Birthday>) :
    RecyclerView.Adapter<BirthdayAdapter.BirthdayViewHolder>() {

    // Callback invoked before an item is removed
    var onDelete: ((Birthday) -> Unit)? = null

    inner class BirthdayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BirthdayViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_birthday, parent, false)
        return BirthdayViewHolder(view)
    }

    override fun onBindViewHolder(holder: BirthdayViewHolder, position: Int) {
        val birthday = birthdays[position]
        holder.nameTextView.text = birthday.name
        holder.dateTextView.text = birthday.date
    }

    override fun getItemCount(): Int = birthdays.size

    /**
     * position must be a current index; an out-of-range value throws before anything is notified.
     */
    fun removeItem(position: Int) {
        // Notify listener before removing
        onDelete?.invoke(birthdays[position])
        birthdays.removeAt(position)
        notifyItemRemoved(position)
    }

    fun setData(newData: List<Birthday>) {
        // Clears and refills rather than replacing the reference, keeping the list shared with the
        // caller. newData is copied first, since the caller may pass that same list back.
        val items = newData.toList()
        birthdays.clear()
        birthdays.addAll(items)
        notifyDataSetChanged()
    }
}

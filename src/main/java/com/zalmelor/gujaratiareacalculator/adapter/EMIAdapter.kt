/*
 * Fills a ListView with one row per entry of an EMI schedule, where each entry is one
 * comma-separated string split into five fields. getView inflates a row only when no recycled view
 * is passed in, then writes the month as is and the other four fields with a rupee prefix.
 */
package com.zalmelor.gujaratiareacalculator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.zalmelor.gujaratiareacalculator.R

class EMIAdapter(private val context: Context, private val emiList: ArrayList<String>) :
    BaseAdapter() {

    override fun getCount(): Int = emiList.size

    override fun getItem(position: Int): Any = emiList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_emi_detail, parent, false)

        val tvMonth = view.findViewById<TextView>(R.id.tvMonth)
        val tvBalance = view.findViewById<TextView>(R.id.tvBalance)
        val tvPrincipal = view.findViewById<TextView>(R.id.tvPrincipal)
        val tvEMI = view.findViewById<TextView>(R.id.tvEMI)
        val tvInterest = view.findViewById<TextView>(R.id.tvInterest)

        // Fields are positional: "3,9500,480,600,120" shows month 3, balance ₹9500, principal
        // ₹480, EMI ₹600 and interest ₹120. An entry with fewer than five fields throws, and a
        // comma inside a value shifts the fields after it.
        val emiData = emiList[position].split(",") // Format: "month,balance,principal,emi,interest"

        tvMonth.text = emiData[0]
        tvBalance.text = "₹${emiData[1]}"
        tvPrincipal.text = "₹${emiData[2]}"
        tvEMI.text = "₹${emiData[3]}"
        tvInterest.text = "₹${emiData[4]}"

        return view
    }
}

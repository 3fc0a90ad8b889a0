/*
 * Shows a grid of unit converter icons with one medium-rectangle ad placed among them. Each icon
 * opens UnitConverterDetail, passing item.index as the conversion_type extra. Clicks are counted
 * only while an interstitial is loaded. On the fifth counted click the interstitial is shown, and
 * the chosen index is stored in clickIndex. onInterstitialClosed later uses clickIndex to open the
 * detail screen.
 */
package com.zalmelor.gujaratiareacalculator.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.unit_converter.UnitConverterDetail
import com.zalmelor.gujaratiareacalculator.adapter.base.BaseAdapter
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.AdViewHolder
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.UnitConverterViewHolder

class UnitConverterAdapter(context: Context, private var objects: ArrayList<Any>) :
    BaseAdapter<RecyclerView.ViewHolder>(context) {

    private val mContext: Context = context

    init {
        insertAd(context)
    }

    /**
     * Only one ad is requested, and it is inserted at index 9 once it loads. objects must hold at
     * least 9 entries at that time for the insert to succeed.
     */
    private fun insertAd(context: Context) {
        val adView = AdView(context).apply {
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adSize = AdSize.MEDIUM_RECTANGLE
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    objects.add(9, this@apply)
                    notifyItemInserted(9)
                }
            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Ad rows are recognised by instance type, and onCreateViewHolder relies on the resulting 0 or
     * 1.
     */
    override fun getItemViewType(position: Int) = if (objects[position] is AdView) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_unit_converter, parent, false)
            UnitConverterViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_adapter_banner, parent, false)
            AdViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UnitConverterViewHolder) {
            // Reads the row at adapterPosition, so the item stays correct after the ad is
            // inserted.
            val item = objects[holder.adapterPosition] as UnitConverterItem
            holder.imageView.setImageResource(item.resourceId)

            holder.itemView.setOnClickListener {
                if (mInterstitialAd != null) {
                    incrementClickCount()
                }
                if (clickCount == showAdAtClickTimes() && mInterstitialAd != null) {
                    // The index is stored because navigation is deferred until
                    // onInterstitialClosed runs.
                    clickIndex = item.index
                    mInterstitialAd?.show(mContext as Activity)
                } else {
                    Log.d("TAG", "onBindViewHolder: ${item.index}")
                    context.startActivity(
                        Intent(context, UnitConverterDetail::class.java)
                            .putExtra("conversion_type", item.index)
                    )
                }
            }
        } else {
            holder as AdViewHolder
            val adView = objects[holder.adapterPosition] as AdView
            // The AdView is detached from any earlier container before being added, since a view
            // can have only one parent.
            holder.relativeLayout.run {
                removeAllViews()
                if (adView.parent != null) {
                    (adView.parent as ViewGroup).removeAllViews()
                }
                addView(adView)
            }
        }
    }

    override fun getItemCount() = objects.size

    override fun getAdUnitId() = context.getString(R.string.secondInterstitial)

    /**
     * Uses the index stored at click time, because the item is no longer in scope here.
     */
    override fun onInterstitialClosed() {
        context.startActivity(
            Intent(context, UnitConverterDetail::class.java)
                .putExtra("conversion_type", clickIndex)
        )
    }

    override fun showAdAtClickTimes(): Int {
        return 5
    }

    /**
     * resourceId is the icon drawable, and index is passed as the conversion_type extra.
     */
    class UnitConverterItem(val resourceId: Int, val index: Int)
}

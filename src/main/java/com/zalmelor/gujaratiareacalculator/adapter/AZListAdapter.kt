/*
 * Shows a searchable list of places in a RecyclerView, mixing place rows with ads, and opens a
 * tapped place in a maps app. The constructor starts a chain of ad loads that puts each loaded ad
 * into the full list every 15 positions. objects holds every row and ad, while itemsFiltered is
 * what the RecyclerView shows. The filter replaces itemsFiltered and each ad insert replaces
 * objects, so the two share one reference only while no search is active.
 */
package com.zalmelor.gujaratiareacalculator.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.AdViewHolder
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.ListViewHolder
import com.zalmelor.gujaratiareacalculator.utils.extension.isOnline

import java.util.Locale

/**
 * objects may hold only ListItem rows and AdView entries, since binding casts every non-AdView
 * entry to ListItem.
 */
class AZListAdapter(context: Context, objects: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Full list of rows and ads that the filter reads from; an ad insert swaps in a new copy
     * rather than changing this list in place.
     */
    private var objects: ArrayList<Any> = objects

    /**
     * Starts as the same list object as objects, so ads inserted before any filtering are shown.
     */
    private var itemsFiltered: ArrayList<Any> = objects

    /**
     * Starts the ad chain at position 15, so a list with fewer than 16 entries never requests an
     * ad.
     */
    init {
        insertAd(context)
    }

    /**
     * place is the text shown in the row; index picks the entry in the string array listname used
     * for the map search, so a row keeps its place when filtering moves it.
     */
    class ListItem(
        val place: String,
        val index: Int
    )

    // Loads an ad and, once it has loaded, inserts it at the given position and schedules the next one
    private fun insertAd(context: Context, index: Int = 15) {
        /**
         * Stops once the next slot would be at or past the end of the full list; with 40 rows, ads
         * go in at 15 and then 30.
         */
        if (index < objects.size) {

            val adView = AdView(context)
            adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE)

            adView.adListener = (object : AdListener() {
                override fun onAdLoaded() {
                    // The insert happens only on load success; a failed load ends the chain, so no
                    // further ads are placed. The ad goes into a copy of the full list, so a search
                    // filtering the old one on another thread is not disturbed; the shown list
                    // gets it only while it is that full list.
                    val shown = itemsFiltered === objects
                    objects = ArrayList(objects).apply { add(index, adView) }
                    if (shown) {
                        itemsFiltered = objects
                        notifyItemInserted(index)
                    }
                    // The next slot is counted in the list that already holds this ad, so 14 place
                    // rows sit between consecutive ads.
                    insertAd(context, index + 15)
                }
            })

            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =

        if (viewType == 0) {
            val rowItems: View =
                LayoutInflater.from(parent.context).inflate(R.layout.list_adapter, parent, false)
            ListViewHolder(rowItems)
        } else {
            val bannerView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_adapter_banner, parent, false)
            AdViewHolder(bannerView)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {

        val position = holder.adapterPosition
        val context = holder.itemView.context

        if (holder is ListViewHolder) {

            val placesName: Array<String> = context.resources.getStringArray(R.array.listname)

            // Every entry that is not an AdView reaches here and must be a ListItem, or the cast
            // throws ClassCastException.
            val dataModel = itemsFiltered[position] as ListItem

            holder.title.text = dataModel.place

            val colorArray = context.resources.getStringArray(R.array.colorList)
            // Colours cycle by position in the shown list, so a place can change colour when a
            // search moves it; with five colours, position 7 uses colorArray[2].
            val resolveColor: Int = Color.parseColor(colorArray[position % colorArray.size])

            // mutate gives this row its own drawable state, so the tint does not spread to other
            // views sharing the same background resource.
            val wrappedDrawable: Drawable = holder.itemView.background.mutate()
            wrappedDrawable.setColorFilter(resolveColor, PorterDuff.Mode.SRC_ATOP)

            holder.itemView.setOnClickListener {

                // The place name goes into the query of a geo URI, so the maps app searches for it
                // by name.
                val gmmIntentUri =
                    Uri.parse("geo:0,0?q=" + placesName[dataModel.index])

                if (context.isOnline().not()) {
                    Toast.makeText(context, "ઇન્ટરનેટ કનેક્શન નથી!", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                try {
                    // First attempt: any activity in the maps package that handles the URI.
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri).apply {
                        setPackage("com.google.android.apps.maps")
                    }
                    context.startActivity(mapIntent)
                } catch (e: ActivityNotFoundException) {
                    if (context.isOnline().not()) {
                        Toast.makeText(context, "ઇન્ટરનેટ કનેક્શન નથી!", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    try {
                        // Fallback that names the maps activity class directly; if this also
                        // fails, the user is asked to install a maps app.
                        val mapsActivityIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri).apply {
                            setClassName(
                                "com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity"
                            )
                        }
                        context.startActivity(mapsActivityIntent)
                    } catch (innerEx: ActivityNotFoundException) {
                        Toast.makeText(
                            context,
                            "કૃપા કરીને નકશા એપ્લિકેશનને ઇન્સ્ટોલ કરો",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        } else {
            val adHolder: AdViewHolder = (holder as AdViewHolder)
            val adView: AdView = itemsFiltered[adHolder.adapterPosition] as AdView
            val adContainer: RelativeLayout = adHolder.relativeLayout
            adContainer.removeAllViews()

            // A View can have only one parent, and a recycled ad may still sit in an old
            // container, so it is detached first; otherwise addView would throw
            // IllegalStateException.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeAllViews()
            }

            adContainer.addView(adView)
        }
    }

    override fun getItemCount(): Int =
        itemsFiltered.size

    override fun getItemViewType(position: Int): Int =
        if (itemsFiltered[position] is AdView) 1 else 0

    override fun getFilter() = filter

    private val filter = object : Filter() {

        // With ads at 15 and 30 and a query matching three places before 15 and two after, the
        // result is three matches, the ad from 15, then two matches; the ad at 30 is dropped.
        override fun performFiltering(constraint: CharSequence?): FilterResults {

            val filterList: ArrayList<Any>

            // A null or empty query returns the full list itself, not a copy, so itemsFiltered
            // becomes identical to objects again and later ad loads are shown.
            if (constraint == null || constraint == "") {
                filterList = this@AZListAdapter.objects
            } else {
                filterList = ArrayList()
                var adCount = 0

                // The query is trimmed, so a constraint of only spaces becomes empty, matches
                // every place and still keeps just the first ad.
                val searchQuery = constraint.toString().lowercase().trim()
                for (item in this@AZListAdapter.objects) {

                    if (item is ListItem && item.place.lowercase(Locale.getDefault()).contains(searchQuery)) {
                        filterList.add(item)
                    }

                    // Keep only the first ad in filtered results
                    if (item is AdView && adCount == 0) {
                        filterList.add(item)
                        adCount++
                    }
                }
            }

            return FilterResults().apply {
                values = filterList
            }
        }

        override fun publishResults(
            constraint: CharSequence?,
            result: FilterResults?
        ) {
            @Suppress("UNCHECKED_CAST")
            itemsFiltered = result!!.values as ArrayList<Any>
            notifyDataSetChanged()
        }
    }
}

/*
 * Shows a RecyclerView grid of places with medium-rectangle banner ads mixed in. The objects list
 * holds NearMeItem entries for place cells and AdView entries for ads. getItemViewType maps these
 * to 0 and 1, and onCreateViewHolder picks the layout from that type. Ads are requested from init,
 * and each one is inserted into objects only once it loads. Tapping the first cell opens
 * AtoZActivity, sometimes after an interstitial ad. Tapping any other cell opens a map search for
 * that place.
 */
package com.zalmelor.gujaratiareacalculator.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.near_me.AtoZActivity
import com.zalmelor.gujaratiareacalculator.adapter.base.BaseAdapter
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.AdViewHolder
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.NearMeViewHolder
import com.zalmelor.gujaratiareacalculator.utils.extension.isOnline

class NearMeAdapter(context: Context, private var objects: ArrayList<Any>) :
    BaseAdapter<RecyclerView.ViewHolder>(context) {

    /**
     * Kept so the interstitial can be shown with the context cast to Activity.
     */
    private val mContext: Context = context

    init {
        insertAd(context)
    }

    /**
     * Chains ad loads. The first ad goes at index 11, and each successful load requests the next
     * ad 11 slots further on. For example, with 30 places the ads land at 11 (count becomes 31)
     * and 22 (count 32), and then 33 is not below 32, so the chain stops.
     */
    private fun insertAd(context: Context, index: Int = 11) {
        // The bound is checked against the count when the ad is requested, not when it loads.
        if (index < itemCount) {
            val adView = AdView(context).apply {
                adUnitId = "ca-app-pub-0000000000000000/0000000000"
                adSize = AdSize.MEDIUM_RECTANGLE
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        // Insertion and the next request happen only in onAdLoaded, so a failed
                        // load adds nothing and ends the chain.
                        objects.add(index, this@apply)
                        notifyItemInserted(index)
                        insertAd(context, index + 11)
                    }
                }
            }
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.custom_grid_layout1, parent, false)
            NearMeViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_adapter_banner, parent, false)
            AdViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NearMeViewHolder) {
            // Holds the map query strings. It is indexed by item.index, not by adapter position,
            // because ad rows shift positions.
            val list = context.resources.getStringArray(R.array.placesList)
            val item = objects[holder.adapterPosition] as NearMeItem
            holder.title.text = item.place

            val colors = context.resources.getStringArray(R.array.colorList)
            // Colors cycle by adapter position, and ad rows count toward that position. With 5
            // colors, position 7 uses colors[2].
            val color = Color.parseColor(colors[position % colors.size])

            // mutate() makes this cell's background separate from the shared drawable state, so
            // the tint does not spread to other cells.
            with(holder.itemView.background.mutate()) {
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }

            holder.itemView.setOnClickListener {
                if (holder.adapterPosition == 0) {
                    // A click is counted only while an interstitial is loaded.
                    if (mInterstitialAd != null) {
                        incrementClickCount()
                    }
                    // On the click where the count reaches 5, the ad is shown instead of
                    // navigating. onInterstitialClosed then opens the same screen.
                    if (clickCount == showAdAtClickTimes() && mInterstitialAd != null) {
                        mInterstitialAd?.show(mContext as Activity)
                    } else {
                        val intent = Intent(context, AtoZActivity::class.java)
                        context.startActivity(intent)
                    }
                } else {
                    // Builds a geo URI with zero coordinates and the place name as the search
                    // query.
                    val gmmIntentUri = Uri.parse("geo:0,0?q=" + list[item.index])
                    try {
                        // When offline, a short toast is shown and the click stops there.
                        if (context.isOnline())
                            with(Intent(Intent.ACTION_VIEW, gmmIntentUri)) {
                                return@with setPackage("com.google.android.apps.maps").apply {
                                    context.startActivity(this)
                                }
                            } else {
                            Toast.makeText(
                                context,
                                "ઇન્ટરનેટ કનેક્શન નથી!",
                                Toast.LENGTH_SHORT
                            ).show()
                            return@setOnClickListener
                        }
                    } catch (e: ActivityNotFoundException) {
                        // If no activity matches the maps package, the intent is retried with an
                        // explicit activity class in that package.
                        try {
                            if (context.isOnline()) {
                                with(Intent(Intent.ACTION_VIEW, gmmIntentUri)) {
                                    return@with setClassName(
                                        "com.google.android.apps.maps",
                                        "com.google.android.maps.MapsActivity"
                                    ).apply {
                                        context.startActivity(this)
                                    }
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    "ઇન્ટરનેટ કનેક્શન નથી!",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }
                        } catch (ex: ActivityNotFoundException) {
                            // If both attempts find no activity, a long toast is shown instead.
                            Toast.makeText(
                                context,
                                "કૃપા કરીને નકશા એપ્લિકેશનને ઇન્સ્ટોલ કરો",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        } else {
            holder as AdViewHolder
            val adView = objects[holder.adapterPosition] as AdView
            // An AdView can have only one parent. The old container is emptied before the AdView
            // is attached to this recycled holder.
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

    override fun getItemViewType(position: Int) = if (objects[position] is AdView) 1 else 0

    /**
     * The interstitial unit id comes from a string resource, unlike the hard-coded banner unit id.
     */
    override fun getAdUnitId() = context.getString(R.string.secondInterstitial)

    /**
     * Runs the navigation that the first cell's click skipped when it showed the interstitial.
     */
    override fun onInterstitialClosed() {
        val intent = Intent(context, AtoZActivity::class.java)
        context.startActivity(intent)
    }

    override fun showAdAtClickTimes() = 5

    /**
     * place is the shown label, and index selects the entry in placesList.
     */
    class NearMeItem(val place: String, val index: Int)
}

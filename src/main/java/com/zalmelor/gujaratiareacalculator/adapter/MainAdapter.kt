/*
 * Fills the main screen's grid from a fixed list of fourteen tools and decides what each tap does.
 * A tap is counted through BaseAdapter only while an interstitial is loaded. When the count equals
 * showAdAtClickTimes(), the ad is shown and onInterstitialClosed opens the tapped row later;
 * otherwise open runs at once. open starts the row's activity, or toggles the torch for the row
 * without one. The two location screens go through openWithLocation, which checks permission and
 * then connectivity before starting them.
 */
package com.zalmelor.gujaratiareacalculator.adapter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.DeviceInfoActivity
import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.BirthdayReminderActivity
import com.zalmelor.gujaratiareacalculator.activities.calculator.CalculatorActivity
import com.zalmelor.gujaratiareacalculator.activities.cash_calculator.CashCalculator
import com.zalmelor.gujaratiareacalculator.activities.emi_calculator.EmiCalculatorActivity
import com.zalmelor.gujaratiareacalculator.activities.map_area.MapActivity
import com.zalmelor.gujaratiareacalculator.activities.measure.RulerOverlayActivity
import com.zalmelor.gujaratiareacalculator.activities.near_me.NearMeActivity
import com.zalmelor.gujaratiareacalculator.activities.speedometer.SpeedoMeterActivity
import com.zalmelor.gujaratiareacalculator.activities.speedtest.InternetSpeedTestActivity
import com.zalmelor.gujaratiareacalculator.activities.spirit.SpiritActivity
import com.zalmelor.gujaratiareacalculator.activities.unit_converter.UnitConverterActivity
import com.zalmelor.gujaratiareacalculator.activities.world_clock.WorldClockActivity
import com.zalmelor.gujaratiareacalculator.adapter.base.BaseAdapter
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.MainViewHolder
import com.zalmelor.gujaratiareacalculator.utils.extension.isOnline
import com.zalmelor.gujaratiareacalculator.utils.flash.FlashlightProvider

/**
 * The main screen's list: one row per tool. A tap opens its screen, through the interstitial every
 * showAdAtClickTimes() taps; onInterstitialClosed opens the tapped row.
 */
class MainAdapter(context: Context) : BaseAdapter<MainViewHolder>(context) {

    /**
     * Kept because openWithLocation casts it to Activity for the permission request, so the
     * adapter must be built with an Activity context.
     */
    private val mContext: Context = context

    /**
     * One provider for the screen, so its on/off state carries from one tap to the next.
     */
    private val flashlightProvider = FlashlightProvider(context)

    /**
     * Grid order: rows are looked up by adapter position in onBindViewHolder and open, so
     * reordering changes what each cell opens.
     */
    val items = listOf(
        MainItem(R.drawable.map_area, "નકશા વિસ્તાર કેલ્ક્યુલેટર", MapActivity::class.java),
        MainItem(R.drawable.find_near_me, "નજીકના સ્થળો", NearMeActivity::class.java),
        MainItem(R.drawable.calculator, "કેલ્ક્યુલેટર", CalculatorActivity::class.java),
        MainItem(R.drawable.cash_calculator, "રોકડ કેલ્ક્યુલેટર", CashCalculator::class.java),
        MainItem(R.drawable.emi_calculator, "EMI કેલ્ક્યુલેટર", EmiCalculatorActivity::class.java),
        MainItem(R.drawable.unit_calculator, "એકમ કન્વર્ટર", UnitConverterActivity::class.java),
        MainItem(R.drawable.world_clock, "વિશ્વ ઘડિયાળ", WorldClockActivity::class.java),
        MainItem(R.drawable.birthday_reminder, "જન્મદિવસ રીમાઇન્ડર", BirthdayReminderActivity::class.java),
        MainItem(R.drawable.tourch1, "ફ્લેશલાઇટ", null),
        MainItem(R.drawable.spirit_level, "સ્પિરિટ લેવલ", SpiritActivity::class.java),
        MainItem(R.drawable.measure_distance, "માપપટ્ટી", RulerOverlayActivity::class.java),
        MainItem(R.drawable.speedometer, "સ્પીડોમીટર", SpeedoMeterActivity::class.java),
        MainItem(R.drawable.network_check, "ઇન્ટરનેટ સ્પીડ", InternetSpeedTestActivity::class.java),
        MainItem(R.drawable.device_information, "ઉપકરણ માહિતી", DeviceInfoActivity::class.java),
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        // attachToRoot is false because the RecyclerView attaches the cell itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_grid_layout, parent, false)
        return MainViewHolder(view)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.title
        holder.gridIcon.setImageResource(item.icon)
        // A new listener is set on each bind; it reads holder.adapterPosition at tap time, not the
        // position bound here.
        holder.parent.setOnClickListener {
            // With no ad loaded, taps are not counted and fall through to open.
            if (mInterstitialAd != null) {
                incrementClickCount()
            }
            // Both checks are needed: with the limit 5, the tap that makes the count 5 shows the
            // ad instead of opening the tool, but only if an ad is still loaded.
            if (clickCount == showAdAtClickTimes() && mInterstitialAd != null) {
                // The tapped row is kept so onInterstitialClosed can open it after the ad.
                clickIndex = holder.adapterPosition
                showInterstitialAd()
            } else {
                open(holder.adapterPosition)
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * The ad unit comes from the secondInterstitial string resource.
     */
    override fun getAdUnitId() = context.getString(R.string.secondInterstitial)

    override fun onInterstitialClosed() {
        // clickIndex was set just before the ad was shown, so the user still lands on the tool
        // they tapped.
        open(clickIndex)
    }

    override fun showAdAtClickTimes() = 5

    /**
     * Near me and the speedometer need the location permission first; MainActivity's
     * onRequestPermissionsResult opens them once it is granted.
     */
    private fun open(position: Int) {
        val item = items[position]
        when (item.activity) {
            // The torch row has no activity; the shared provider flips the light on or off without
            // leaving this screen.
            null -> flashlightProvider.toggleFlash()
            // Each location screen has its own request code, so the permission result can tell
            // which one was tapped.
            NearMeActivity::class.java -> openWithLocation(item.activity, 1780)
            SpeedoMeterActivity::class.java -> openWithLocation(item.activity, 180)
            else -> context.startActivity(Intent(context, item.activity))
        }
    }

    private fun openWithLocation(activity: Class<*>, requestCode: Int) {
        // Only fine location is checked; when it is missing, both fine and coarse are requested
        // and nothing opens now.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                mContext as Activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                requestCode
            )
        } else if (context.isOnline()) {
            context.startActivity(Intent(context, activity))
        } else {
            // Reached only when permission is held but there is no connection; the screen is not
            // opened.
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * icon is the row's drawable; activity is the screen it opens, null for the torch.
     */
    class MainItem(val icon: Int, val title: String, val activity: Class<out Activity>?)
}

package com.zalmelor.gujaratiareacalculator.near_me

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Gives the active network the one transport (e.g. Wi-Fi), or no active network at all when null. */
fun network(transport: Int?) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no transport, both the default-network flag and the active network info are cleared, so
    // the code under test sees no connection at all.
    if (transport == null) {
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        return
    }
    // The capabilities are attached to whatever network is active by default, so only its
    // transport type changes.
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addTransportType(transport)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Scrolls the list to a row, lays it out and returns that row's view. */
fun row(list: RecyclerView, position: Int): View {
    list.scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    // Scrolling alone leaves the row unbound until the next layout pass. Measuring at the list's
    // own size keeps its bounds unchanged.
    list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
    list.layout(list.left, list.top, list.right, list.bottom)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Runs the main looper until cond holds (the adapters' Filter works on its own thread). */
fun settle(cond: () -> Boolean) {
    // This polls for at most 200 × 10 ms, about 2 s, and then returns without failing. The
    // caller's own assertion is what reports a timeout.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(10)
    }
}

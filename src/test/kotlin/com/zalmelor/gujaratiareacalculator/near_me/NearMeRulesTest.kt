/*
 * Checks AZListAdapter's search filter and its ad rows, and how NearMeActivity and AtoZActivity
 * handle a tap when ads shift the rows or the network type is not accepted. Filter results are
 * published through the main looper, so each filter call is followed by settle, which waits for
 * the expected count. Tests that switch MobileAds.testLoadsSucceed on switch it off in finally, so
 * later tests start with loads failing.
 */
package com.zalmelor.gujaratiareacalculator.near_me

import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.near_me.AtoZActivity
import com.zalmelor.gujaratiareacalculator.activities.near_me.NearMeActivity
import com.zalmelor.gujaratiareacalculator.adapter.AZListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NearMeRulesTest {

    @Test
    fun filterIgnoresCaseAndOuterSpacesAndEmptyQueryRestoresAll() {
        val items = arrayListOf<Any>(
            AZListAdapter.ListItem("Surat", 0), AZListAdapter.ListItem("Rajkot", 1), AZListAdapter.ListItem("Ahmedabad", 2)
        )
        val adapter = AZListAdapter(RuntimeEnvironment.getApplication(), items)
        // "  SUR " is trimmed and compared without case, so it matches only Surat; an empty query
        // brings all three back.
        adapter.getFilter().filter("  SUR ")
        settle { adapter.itemCount == 1 }
        assertEquals(1, adapter.itemCount)
        adapter.getFilter().filter("")
        settle { adapter.itemCount == 3 }
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun adLoadedAfterANarrowSearchGoesToTheFullList() {
        MobileAds.testLoadsSucceed = true
        try {
            // Forty places, so the lists below can be counted with and without ad rows.
            val adapter = AZListAdapter(RuntimeEnvironment.getApplication(), ArrayList((0 until 40).map { AZListAdapter.ListItem("Place $it", it) }))
            // The search ends before the first ad has loaded.
            val filter = adapter.getFilter()
            // performFiltering and publishResults are called directly through reflection, so the
            // search finishes synchronously, before idle lets the first ad load.
            val perform = Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java).apply { isAccessible = true }
            Filter::class.java.declaredMethods.single { it.name == "publishResults" }
                .apply { isAccessible = true }.invoke(filter, "place 1", perform.invoke(filter, "place 1"))
            shadowOf(Looper.getMainLooper()).idle()
            // "place 1" matches Place 1 and Place 10 to 19, which is eleven rows, with no ad among
            // them.
            assertEquals(11, adapter.itemCount)
            filter.filter("")
            // The empty query gives the 40 places plus two ad rows, so the ad that loaded during
            // the narrow search appears in the full list.
            settle { adapter.itemCount == 42 }
            assertEquals(42, adapter.itemCount)
        } finally {
            MobileAds.testLoadsSucceed = false
        }
    }

    @Test
    fun rowIndexNotPositionPicksSearchWordWhenAdsShiftRows() {
        // With ads loaded, the list has 32 rows and row 11 holds an AdView. Row 12 must therefore
        // take its search word from its own index, not its adapter position, and it searches
        // Medical Store.
        network(NetworkCapabilities.TRANSPORT_WIFI)
        MobileAds.testLoadsSucceed = true
        try {
            val activity = Robolectric.buildActivity(NearMeActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            assertEquals(32, list.adapter!!.itemCount)
            assertTrue((row(list, 11) as android.view.ViewGroup).getChildAt(0) is AdView)
            row(list, 12).performClick()
            assertEquals("geo:0,0?q=Medical Store", shadowOf(activity).nextStartedActivity.data.toString())
        } finally {
            MobileAds.testLoadsSucceed = false
        }
    }

    @Test
    fun aToZOtherTransportCountsAsOffline() {
        // Ethernet counts as offline on the A-to-Z screen, so its first row shows the offline
        // toast and starts nothing.
        network(NetworkCapabilities.TRANSPORT_ETHERNET)
        val activity = Robolectric.buildActivity(AtoZActivity::class.java).setup().get()
        row(activity.findViewById(R.id.recyclerView), 0).performClick()
        assertEquals("ઇન્ટરનેટ કનેક્શન નથી!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

/*
 * Checks NearMeActivity and the AtoZActivity that its first row opens: the rows shown against the
 * string arrays, and what a tap does online, offline or with no maps app. open() builds the screen
 * and idles the main looper so the list is laid out before rows are read. tap() clicks a row and
 * idles again so toasts and started intents are in place. Online taps send ACTION_VIEW geo queries
 * of the form geo:0,0?q=<English place name>, aimed at the Google Maps package.
 */
package com.zalmelor.gujaratiareacalculator.near_me

import android.content.Intent
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.near_me.AtoZActivity
import com.zalmelor.gujaratiareacalculator.activities.near_me.NearMeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NearMeScreensTest {

    private fun open(): NearMeActivity {
        val activity = Robolectric.buildActivity(NearMeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Reads each row's txtTitle in adapter order.
     */
    private fun titles(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.txtTitle).text.toString() }

    private fun tap(activity: NearMeActivity, position: Int) {
        row(activity.findViewById(R.id.recyclerView), position).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nearMeShowsEveryTitle() {
        val activity = open()
        assertEquals(activity.resources.getStringArray(R.array.placesTitle).toList(), titles(activity.findViewById(R.id.recyclerView)))
    }

    @Test
    fun tapOnlineSendsGeoSearchToMaps() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        val activity = open()
        // Row 4 searches Petrol Pump, and the intent is aimed at the maps package.
        tap(activity, 4)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals("geo:0,0?q=Petrol Pump", sent.data.toString())
        assertEquals("com.google.android.apps.maps", sent.`package`)
    }

    @Test
    fun tapOfflineShowsNoConnectionToast() {
        // With no transport given, the tap shows the offline toast and starts nothing.
        network(null)
        val activity = open()
        tap(activity, 1)
        assertEquals("ઇન્ટરનેટ કનેક્શન નથી!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tapWithoutMapsAppAsksToInstallIt() {
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Unresolvable intents now throw, as on a device with no maps app, and the tap ends in a
        // toast asking for the maps app to be installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val activity = open()
        tap(activity, 2)
        assertEquals("કૃપા કરીને નકશા એપ્લિકેશનને ઇન્સ્ટોલ કરો", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aToZFromFirstRowListsFiltersAndSendsGeoSearch() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        val nearMe = open()
        // Row 0 opens AtoZActivity instead of a map search.
        tap(nearMe, 0)
        val opened = shadowOf(nearMe).nextStartedActivity
        assertEquals(AtoZActivity::class.java.name, opened.component!!.className)

        // The screen is built from the started intent, so it receives the same extras that
        // NearMeActivity sent.
        val activity = Robolectric.buildActivity(AtoZActivity::class.java, opened).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(activity.resources.getStringArray(R.array.listname1).toList(), titles(list))

        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // The station query leaves four rows, in list order.
        search.setQuery("સ્ટેશન", false)
        settle { list.adapter!!.itemCount == 4 }
        assertEquals(listOf("બસ સ્ટેશન", "ફાયર સ્ટેશન", "પોલીસ સ્ટેશન", "રેલ્વે સ્ટેશન"), titles(list))

        // Row 2 of the filtered list sends its own English name, Police Station, so a filtered
        // position still maps to the right search word.
        row(list, 2).performClick()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals("geo:0,0?q=Police Station", sent.data.toString())
    }
}

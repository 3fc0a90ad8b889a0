package com.zalmelor.gujaratiareacalculator.world_clock_birthday

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.world_clock.WorldClockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class WorldClockTest {
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.flag() = shadowOf(findViewById<ImageView>(R.id.imgFlag).drawable).createdFromResId

    // The zone's time now or up to two seconds ago (the clock runs on real time).
    private fun nowIn(zone: String) = (0..2).map { back ->
        SimpleDateFormat("hh:mm:ss a", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone(zone) }
            .format(Date(System.currentTimeMillis() - back * 1000L))
    }

    @Test
    fun listShowsCitiesWithFlagAndTheirZoneTimeTickingEachSecond() {
        val controller = Robolectric.buildActivity(WorldClockActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
        val delhi = list.getChildAt(0)
        val dubai = list.getChildAt(1)
        assertEquals("New Delhi India", delhi.text(R.id.tvCity) + " " + delhi.text(R.id.tvCountry))
        assertEquals(R.drawable.`in`, delhi.flag())
        assertEquals("Dubai United Arab Emirates", dubai.text(R.id.tvCity) + " " + dubai.text(R.id.tvCountry))
        assertEquals(R.drawable.default_flag, dubai.flag())
        assertTrue(dubai.text(R.id.tvTime) in nowIn("Asia/Dubai"))

        val time = delhi.findViewById<TextView>(R.id.tvTime)
        time.text = ""
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(time.text.toString() in nowIn("Asia/Kolkata"))

        controller.pause().stop().destroy()
        time.text = ""
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals("", time.text.toString())
    }
}

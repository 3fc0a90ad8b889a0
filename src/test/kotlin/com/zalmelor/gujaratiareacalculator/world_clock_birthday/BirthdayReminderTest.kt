/*
 * Tests the birthday reminder screen from start to end: entering a name, date and time, the
 * Room-backed list, the alarm set for each saved birthday and the notification its receiver posts.
 * Room and the adapter report back through the main looper, so the tests poll with waitUntil
 * instead of asserting right after a save. The database singleton is closed and cleared after each
 * test, so the next test opens a new database.
 */
package com.zalmelor.gujaratiareacalculator.world_clock_birthday

import android.Manifest
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.BirthdayReminderActivity
import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.BirthdayReminderReceiver
import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.database.BirthdayDatabase
import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.model.Birthday
import com.zalmelor.gujaratiareacalculator.adapter.BirthdayAdapter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BirthdayReminderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read returns the alarms scheduled at that moment, not a copy taken at
     * construction.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val dao get() = BirthdayDatabase.getDatabase(app).birthdayDao()

    @After
    fun dropDatabaseSingleton() {
        // INSTANCE is private, so reflection closes the open database and sets it to null. The
        // next getDatabase call then builds a new one.
        val field = BirthdayDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as BirthdayDatabase?)?.close()
        field.set(null, null)
    }

    // Room works on its own threads; its results come back through the main looper.
    private fun waitUntil(done: () -> Boolean) {
        // Fails the test after 20 s of wall-clock time. The main looper is idled on every pass, so
        // Room's posted results can arrive.
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > deadline) fail("timed out")
            Thread.sleep(10)
        }
    }

    private fun open() = Robolectric.buildActivity(BirthdayReminderActivity::class.java).setup().get()

    private fun AppCompatActivity.rows(): List<String> {
        @Suppress("UNCHECKED_CAST")
        val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each position is bound into a new holder of view type 0, so the rows can be read without
        // laying out the RecyclerView.
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(findViewById(R.id.recyclerView), 0)
            adapter.bindViewHolder(holder, it)
            val view = holder.itemView
            view.findViewById<android.widget.TextView>(R.id.nameTextView).text.toString() + " " +
                view.findViewById<android.widget.TextView>(R.id.dateTextView).text
        }
    }

    private fun AppCompatActivity.pickDate() {
        findViewById<EditText>(R.id.date_edit_text).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 11, 25) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AppCompatActivity.pickTime() {
        findViewById<EditText>(R.id.time_edit_text).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AppCompatActivity.save(name: String) {
        findViewById<EditText>(R.id.name_edit_text).setText(name)
        findViewById<android.view.View>(R.id.reminder_button).performClick()
    }

    @Test
    fun addedBirthdayIsListedKeptAndItsAlarmPostsTheNotification() {
        val screen = open()
        // Without the permission the screen asks for it; refused, the screen works on.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        screen.pickDate()
        screen.pickTime()
        screen.save("Asha")
        waitUntil { screen.rows() == listOf("Asha 25/12/2030 09:30") }
        // A second screen reads the same database, which shows the birthday was stored and not
        // only kept in the first screen's adapter.
        assertEquals(listOf("Asha 25/12/2030 09:30"), open().also { s -> waitUntil { s.rows().isNotEmpty() } }.rows())

        // Firing the only scheduled alarm delivers it to the receiver, which posts the
        // notification checked below.
        shadowOf(app.getSystemService(AlarmManager::class.java)).fireAlarm(alarms.single())
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("It's Asha's Birthday! \uD83C\uDF89", posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("birthday_reminder", posted.channelId)
        assertEquals(BirthdayReminderActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun removingBirthdayDeletesItAndCancelsItsAlarm() {
        val screen = open()
        screen.pickDate()
        screen.save("Ravi")
        waitUntil { screen.rows().size == 1 }
        (screen.findViewById<RecyclerView>(R.id.recyclerView).adapter as BirthdayAdapter).removeItem(0)
        assertTrue(alarms.isEmpty())
        waitUntil { runBlocking { dao.getAllBirthdays() }.isEmpty() }
        assertTrue(screen.rows().isEmpty())
        // The list that the adapter shares, handed back to setData, keeps its rows.
        val shared = mutableListOf(Birthday(1, "Asha", "01/01/2030"))
        assertEquals(1, BirthdayAdapter(shared).apply { setData(shared) }.itemCount)
    }

    @Test
    fun alarmGoesOffAtThePickedDateAndMinute() {
        val screen = open()
        screen.pickTime()
        screen.pickDate()
        screen.save("Asha")
        waitUntil { alarms.isNotEmpty() }
        // clear() resets the seconds and milliseconds to zero, so the alarm must fire at the start
        // of the picked minute, in the default time zone.
        val expected = Calendar.getInstance().apply { clear(); set(2030, 11, 25, 9, 30) }
        assertEquals(expected.timeInMillis, alarms.single().triggerAtTime)
    }

    @Test
    fun emptyNameOrDateShowsErrorAndSavesNothing() {
        val screen = open()
        screen.pickTime()
        // A name of only a space counts as empty.
        screen.save(" ")
        assertEquals("Please enter a name", screen.findViewById<EditText>(R.id.name_edit_text).error)
        screen.save("Asha")
        // With a valid name but no date, saving stops at the date check.
        assertEquals("Please pick a date", screen.findViewById<EditText>(R.id.date_edit_text).error)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alarms.isEmpty())
        assertTrue(runBlocking { dao.getAllBirthdays() }.isEmpty())
    }

    @Test
    fun daoReplacesRowWithSameIdAndDeletesByKey() = runBlocking {
        dao.insertBirthday(Birthday(1, "Asha", "01/01/2030"))
        // The same id replaces the earlier row instead of adding a second one, and the row without
        // an id gets a new key.
        dao.insertBirthday(Birthday(1, "Asha", "02/02/2030"))
        dao.insertBirthday(Birthday(name = "Ravi", date = "03/03/2030"))
        assertEquals(listOf("02/02/2030", "03/03/2030"), dao.getAllBirthdays().map { it.date })
        // Only the key has to match for a delete; the name and date here are blank.
        dao.deleteBirthday(Birthday(1, "", ""))
        assertEquals(listOf("Ravi"), dao.getAllBirthdays().map { it.name })
    }

    @Test
    fun receiverWithoutNameCongratulatesSomeone() {
        // An empty intent carries no name, so the text falls back to "Someone".
        BirthdayReminderReceiver().onReceive(app, Intent())
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("It's Someone's Birthday! \uD83C\uDF89", posted.extras.getString(Notification.EXTRA_TEXT))
    }
}

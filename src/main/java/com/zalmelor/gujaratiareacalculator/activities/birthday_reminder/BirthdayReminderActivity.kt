/*
 * Lets the user save a named birthday with a date and optional time, keeps it in the Room database
 * through BirthdayDao, and schedules a one-time alarm that fires a broadcast to
 * BirthdayReminderReceiver. The two pickers write into the shared reminderTime calendar, and
 * saveBirthday reads it when the button is pressed. Each save runs in lifecycleScope in this
 * order: insert, set the alarm, clear the form, then reload the list from the database. Removal
 * goes through the adapter's onDelete callback, which cancels the alarm before it deletes the row.
 */
package com.zalmelor.gujaratiareacalculator.activities.birthday_reminder

import android.Manifest
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.database.BirthdayDao
import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.database.BirthdayDatabase
import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.model.Birthday
import com.zalmelor.gujaratiareacalculator.adapter.BirthdayAdapter
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BirthdayReminderActivity : AppCompatActivity() {
    private lateinit var nameEditText: EditText
    private lateinit var dateEditText: EditText
    private lateinit var timeEditText: EditText
    private lateinit var adapter: BirthdayAdapter
    private lateinit var birthdayDao: BirthdayDao
    /**
     * The list handed to BirthdayAdapter; the activity never changes it itself and refreshes only
     * through adapter.setData.
     */
    private val birthdays = mutableListOf<Birthday>()

    // The date and time picked so far; seconds are dropped so the alarm goes off on the minute.
    private val reminderTime: Calendar = Calendar.getInstance().apply {
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birthday_reminder)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "જન્મદિવસ રીમાઇન્ડર"
        }

        nameEditText = findViewById(R.id.name_edit_text)
        dateEditText = findViewById(R.id.date_edit_text)
        timeEditText = findViewById(R.id.time_edit_text)
        // birthdayDao must be set before loadBirthdays runs or the form is saved, since both use
        // it.
        birthdayDao = BirthdayDatabase.getDatabase(this).birthdayDao()

        dateEditText.setOnClickListener { showDatePicker() }
        timeEditText.setOnClickListener { showTimePicker() }
        findViewById<Button>(R.id.reminder_button).setOnClickListener { saveBirthday() }

        adapter = BirthdayAdapter(birthdays)
        // When the adapter calls this, the alarm is cancelled first because cancelAlarm only needs
        // the name and date, not the database row; the delete then runs in the background.
        adapter.onDelete = { birthday ->
            cancelAlarm(birthday)
            lifecycleScope.launch { birthdayDao.deleteBirthday(birthday) }
        }
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Drag directions are 0, so rows can only be swiped, and onMove refuses every move.
        ItemTouchHelper(object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The swiped position goes to the adapter's removeItem.
                adapter.removeItem(viewHolder.adapterPosition)
            }
        }).attachToRecyclerView(recyclerView)

        // The list is filled asynchronously, so it starts empty and updates once the query
        // returns.
        loadBirthdays()

        // Android 13+ shows BirthdayReminderReceiver's notification only with this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // The reply is not handled here; alarms are scheduled whether or not the permission is
            // granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
    }

    private fun showDatePicker() {
        // The dialog opens on reminderTime's current date, which is today until a date is picked.
        DatePickerDialog(this, { _, year, month, dayOfMonth ->
            reminderTime.set(year, month, dayOfMonth)
            // Calendar months and DatePickerDialog months are both zero-based, so the month goes
            // into set unchanged; only the date fields change, so a time picked earlier is kept.
            dateEditText.setText(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(reminderTime.time))
            // Clears the error that saveBirthday sets when no date was picked.
            dateEditText.error = null
        }, reminderTime.get(Calendar.YEAR), reminderTime.get(Calendar.MONTH),
            reminderTime.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showTimePicker() {
        // The 24-hour dialog writes only the hour and minute, so the picked date stays.
        TimePickerDialog(this, { _, hourOfDay, minute ->
            reminderTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
            reminderTime.set(Calendar.MINUTE, minute)
            timeEditText.setText(SimpleDateFormat("HH:mm", Locale.getDefault()).format(reminderTime.time))
        }, reminderTime.get(Calendar.HOUR_OF_DAY), reminderTime.get(Calendar.MINUTE), true).show()
    }

    /**
     * Only the name and date are required; with no time picked, the alarm uses the hour and minute
     * the activity was created at, because reminderTime started from the current time.
     */
    private fun saveBirthday() {
        val name = nameEditText.text.toString().trim()
        val date = dateEditText.text.toString()
        if (name.isEmpty()) {
            nameEditText.error = "Please enter a name"
            return
        }
        if (date.isEmpty()) {
            dateEditText.error = "Please pick a date"
            return
        }
        // The stored date is the shown text, such as dd/MM/yyyy HH:mm; with no time the trailing
        // space is trimmed so the date stands alone, and this text is later part of the alarm key.
        val birthday = Birthday(name = name, date = "$date ${timeEditText.text}".trim())
        // Read before the coroutine starts so later picks cannot change this alarm; a time in the
        // past is not rejected.
        val triggerAtMillis = reminderTime.timeInMillis
        lifecycleScope.launch {
            // Room runs suspending DAO calls on its own background executor.
            birthdayDao.insertBirthday(birthday)
            setAlarm(birthday, triggerAtMillis)
            Toast.makeText(this@BirthdayReminderActivity,
                "Reminder set for ${birthday.name}", Toast.LENGTH_SHORT).show()
            // Only the text fields are cleared; reminderTime keeps the last date and time, and the
            // next pickers open on it.
            nameEditText.text.clear()
            dateEditText.text.clear()
            timeEditText.text.clear()
            // The list is reloaded from the database rather than appended, so it shows the stored
            // rows in DAO order.
            adapter.setData(birthdayDao.getAllBirthdays())
        }
    }

    private fun loadBirthdays() {
        // Runs in lifecycleScope, so the query is dropped if the activity is destroyed first.
        lifecycleScope.launch { adapter.setData(birthdayDao.getAllBirthdays()) }
    }

    // One PendingIntent per name and date, so a removed birthday can find its own alarm again.
    private fun reminderIntent(birthday: Birthday, flags: Int): PendingIntent? =
        PendingIntent.getBroadcast(
            this,
            (birthday.name + birthday.date).hashCode(),
            Intent(this, BirthdayReminderReceiver::class.java).putExtra("name", birthday.name),
            flags or PendingIntent.FLAG_IMMUTABLE
        )

    /**
     * The PendingIntent carries the name as the "name" extra and RTC_WAKEUP wakes the device at
     * the wall-clock time.
     */
    private fun setAlarm(birthday: Birthday, triggerAtMillis: Long) {
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // FLAG_UPDATE_CURRENT reuses an existing intent with the same key, so two birthdays with
        // the same name and date share one alarm, and the later one replaces the earlier one.
        val pendingIntent = reminderIntent(birthday, PendingIntent.FLAG_UPDATE_CURRENT) ?: return
        // From Android 12 an exact alarm needs the user's permission; without it the inexact call
        // is used, and that alarm may fire late.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
        }
    }

    private fun cancelAlarm(birthday: Birthday) {
        // FLAG_NO_CREATE returns null when no intent with this key exists, and then there is
        // nothing to cancel.
        val pendingIntent = reminderIntent(birthday, PendingIntent.FLAG_NO_CREATE) ?: return
        (getSystemService(ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
        // Cancelling the PendingIntent as well as the alarm means a later lookup with this key
        // finds nothing.
        pendingIntent.cancel()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}

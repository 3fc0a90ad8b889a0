package com.zalmelor.gujaratiareacalculator.activities.birthday_reminder

import androidx.appcompat.app.AppCompatActivity

class BirthdayReminderActivity : AppCompatActivity()

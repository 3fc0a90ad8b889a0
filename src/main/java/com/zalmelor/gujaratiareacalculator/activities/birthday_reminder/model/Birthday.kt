/*
 * Room row in the birthdays table; the default id 0 lets Room assign the key on insert.
 */
package com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "birthdays")
data class Birthday(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val date: String
)

/*
 * Room access to the birthdays table: insert, delete, lookup by name and full listing, all as
 * suspend functions that must run in a coroutine. REPLACE makes an insert whose id already exists
 * overwrite that row.
 */
package com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.model.Birthday

@Dao
interface BirthdayDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBirthday(birthday: Birthday)

    @Delete
    suspend fun deleteBirthday(birthday: Birthday)

    @Query("SELECT * FROM birthdays WHERE name = :name")
    suspend fun getBirthdayByName(name: String): Birthday

    @Query("SELECT * FROM birthdays")
    suspend fun getAllBirthdays(): List<Birthday>
}

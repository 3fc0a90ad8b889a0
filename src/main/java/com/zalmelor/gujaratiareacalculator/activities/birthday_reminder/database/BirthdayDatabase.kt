/*
 * Room database with only the Birthday table, shared through one instance built on first use.
 * getDatabase reads the volatile field without a lock and checks it again inside synchronized, so
 * two threads cannot each build a database. Using the application context keeps an Activity from
 * being held by the instance.
 */
package com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.zalmelor.gujaratiareacalculator.activities.birthday_reminder.model.Birthday

@Database(entities = [Birthday::class], version = 1, exportSchema = false)
abstract class BirthdayDatabase : RoomDatabase() {
    abstract fun birthdayDao(): BirthdayDao

    companion object {
        @Volatile
        private var INSTANCE: BirthdayDatabase? = null

        fun getDatabase(context: Context): BirthdayDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    BirthdayDatabase::class.java,
                    "birthday_database"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}

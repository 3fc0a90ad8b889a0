/*
 * Turns a received broadcast with an optional "name" extra into a high-priority birthday
 * notification. onReceive builds the message and passes it to showNotification. showNotification
 * registers the "birthday_reminder" channel with a custom sound, wraps BirthdayReminderActivity in
 * a PendingIntent for taps, and posts the notification.
 */
package com.zalmelor.gujaratiareacalculator.activities.birthday_reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.util.Log

import androidx.core.app.NotificationCompat

import com.zalmelor.gujaratiareacalculator.R

class BirthdayReminderReceiver:BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("BirthdayReminderReceiver", "Notification Triggered for ${intent.getStringExtra("name")}")
        val name = intent.getStringExtra("name")
        // If the "name" extra is missing, the text uses "Someone", so the message is never built
        // from null.
        showNotification(context, "Birthday Reminder", "It's ${name ?: "Someone"}'s Birthday! \uD83C\uDF89")
    }

    private fun showNotification(context: Context, title: String, message: String) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val intent = Intent(context, BirthdayReminderActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TASK
            // makes a tap open the reminder screen in a fresh task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val soundUri =
            Uri.parse("android.resource://${context.packageName}/${R.raw.happy_birthday_notification}")

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        val channel = NotificationChannel(
            "birthday_reminder",
            "Birthday Reminder",
            NotificationManager.IMPORTANCE_HIGH
        )
        channel.setSound(soundUri, audioAttributes)
        // Re-creating an existing channel does not change its sound or importance, so edits to
        // these settings only take effect for a new or deleted channel.
        notificationManager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(context, "birthday_reminder")
            .setSmallIcon(R.drawable.ic_birthday)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        // The id comes from the clock, so notifications posted in different milliseconds get
        // different ids and do not replace each other.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }
}

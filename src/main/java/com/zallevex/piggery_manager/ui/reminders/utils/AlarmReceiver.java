/*
 * Keys everything by the reminder's numeric row id. That id is the request code of the broadcast
 * PendingIntent, the extra read back in onReceive, the request code of the notification's content
 * intent and the notification id. setAlarm and setRepeatAlarm schedule a one-off or a repeating
 * wake-up alarm, and cancelAlarm rebuilds an equal PendingIntent to remove it. When an alarm
 * fires, onReceive turns the id into a uid, loads the model and posts the notification.
 */
package com.zallevex.piggery_manager.ui.reminders.utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import model.ReminderModel;

import app.util.Utils2;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.ReminderAdapter;
import com.zallevex.piggery_manager.ui.reminders.CreateReminderActivity;

/**
 * Reminder alarms: sets and cancels a reminder's alarm (keyed by its row id) and, when the alarm
 * fires, shows the reminder as a notification that opens it for editing.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Extra that carries the row id from alarmIntent to onReceive.
     */
    static final String EXTRA_REMINDER_ID = "reminderId";
    /**
     * Registered again on each notification on Android 8 and later. Creating a channel whose id
     * already exists leaves that channel in place.
     */
    static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to -1 when the extra is absent.
        long reminderId = intent.getLongExtra(EXTRA_REMINDER_ID, -1);
        ReminderAdapter reminderAdapter = ReminderAdapter.getInstance();
        // Converts the row id to the uid that the adapter's lookups and the edit screen work with.
        String uid = reminderAdapter.getUID(reminderId);
        Cursor cursor = reminderAdapter.getReminder(uid);
        ReminderModel reminder = reminderAdapter.buildModelInstance(cursor);
        // The cursor is closed once the model is built, since only the model is read after this.
        Utils2.closeCursor(cursor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.nav_menu_reminders), NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent editIntent = new Intent(context, CreateReminderActivity.class);
        editIntent.putExtra("reminderUid", uid);
        editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The row id cast to int keeps its low 32 bits, so ids up to Integer.MAX_VALUE each get
        // their own request code. FLAG_UPDATE_CURRENT refreshes the uid extra of an existing
        // PendingIntent, and a mutability flag is required from Android 12 on.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) reminderId, editIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(reminder.getTitle())
                .setContentText(reminder.getMessage())
                .setTicker(reminder.getTitle())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The same id as notification id means that a later firing of the same reminder replaces
        // its earlier notification instead of adding another.
        NotificationManagerCompat.from(context).notify((int) reminderId, builder.build());
    }

    /**
     * PendingIntent matching ignores extras but compares the component and the request code. Each
     * call for one id therefore addresses the same system entry, which lets set and cancel pair
     * up.
     */
    private PendingIntent alarmIntent(Context context, long reminderId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_REMINDER_ID, reminderId);
        return PendingIntent.getBroadcast(context, (int) reminderId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setAlarm(Context context, long fireTime, long reminderId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes fireTime as wall-clock epoch milliseconds and wakes the device. Setting
        // an equal PendingIntent again replaces the earlier alarm, and from Android 4.4 on, set
        // may deliver inexactly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, alarmIntent(context, reminderId));
    }

    public void setRepeatAlarm(Context context, long fireTime, long reminderId, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires first at fireTime and then every interval milliseconds, for example
        // 86400000 for once a day. From Android 4.4 on, the repeats are inexact.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, fireTime, interval, alarmIntent(context, reminderId));
    }

    public void cancelAlarm(Context context, long reminderId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = alarmIntent(context, reminderId);
        // Removes the scheduled alarm, then cancels the PendingIntent token itself so that it no
        // longer lingers in the system.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }
}

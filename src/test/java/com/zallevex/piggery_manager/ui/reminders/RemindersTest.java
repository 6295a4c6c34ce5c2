/*
 * Drives one reminder through its whole life on the main looper. The list's add button starts the
 * editor, and saving stores a row and schedules one alarm. Firing that alarm's PendingIntent posts
 * a notification whose content intent reopens the editor, and a second save changes the title
 * without adding a row or an alarm. A rebuilt list then checks that search filters its adapter and
 * that a confirmed delete removes the row and clears the alarm. The looper is idled after saving,
 * firing and confirming so posted work runs before each check.
 */
package com.zallevex.piggery_manager.ui.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.db.adapter.ReminderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Reminders: added from the list, its alarm set; when the alarm fires a notification shows, which
 * opens the reminder for editing; the list's search finds it; deleting it from the list cancels the
 * alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every alarm set through the application's AlarmManager, so the test can
     * count them, fire the next one and see it cancelled.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * Both the add path and the notification path reuse this; the intent alone decides whether the
     * editor opens blank or on the existing reminder. isFinishing confirms the editor closed
     * itself after the save menu item.
     */
    private void saveReminder(Intent intent, String title) {
        CreateReminderActivity editor = Robolectric.buildActivity(CreateReminderActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.title)).setText(title);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Lets the save's posted work finish before the caller reads the table.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    private String onlyReminderTitle() {
        // Exactly one row is required, so an edit that inserted a second reminder instead of
        // updating fails here; the cursor is closed before returning.
        Cursor cursor = ReminderAdapter.getInstance().fetchAllRecords("created_at DESC");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        cursor.close();
        return title;
    }

    @Test
    public void reminderIsAddedFiredEditedAndDeleted() throws Exception {
        ReminderListActivity list = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        list.floatingActionButton.performClick();
        saveReminder(shadowOf(list).getNextStartedActivity(), "Deworm sows");
        assertEquals("Deworm sows", onlyReminderTitle());
        // One alarm is scheduled once the reminder is created.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Sends the alarm's PendingIntent directly, as the system would when it goes off; idling
        // lets the receiver post the notification.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Deworm sows", shadowOf(notification).getContentTitle().toString());

        // The content intent is unwrapped to the Intent it was built from, so the editor opens on
        // the same reminder the alarm belonged to.
        saveReminder(shadowOf(notification.contentIntent).getSavedIntent(), "Deworm all sow's");
        assertEquals("Deworm all sow's", onlyReminderTitle());
        // The edit leaves one alarm, not a second one beside the first.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // A fresh list is built so it loads the edited title from the database.
        list = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        // The query includes an apostrophe and is only part of the title, yet it still matches the
        // one row.
        list.onQueryTextChange("all sow's");
        assertEquals(1, list.recyclerAdapter.getItemCount());
        list.onQueryTextChange("boars");
        assertEquals(0, list.recyclerAdapter.getItemCount());
        // Clearing the query restores the full list, and idling lets the RecyclerView lay out so
        // the holder at position 0 exists.
        list.onQueryTextChange("");
        shadowOf(Looper.getMainLooper()).idle();
        ReminderRecyclerAdapter.ItemViewHolder holder =
                (ReminderRecyclerAdapter.ItemViewHolder) list.mRecyclerView.findViewHolderForAdapterPosition(0);
        // Delete goes through the holder's popup handler, which only removes the reminder after
        // the confirm dialog's positive button.
        holder.onMenuItemClick(new RoboMenuItem(R.id.delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ReminderAdapter.getInstance().fetchAllRecords("created_at DESC").getCount());
        assertNull(alarms.getNextScheduledAlarm());
    }
}

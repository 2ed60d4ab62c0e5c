package com.caldara.tapwrench.calendars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldara.tapwrench.calendars.activities.EventDetailsActivity;
import com.caldara.tapwrench.calendars.models.Event;
import com.caldara.tapwrench.configs.ModuleConfig;

import io.realm.Realm;

public class AlarmReceiver extends BroadcastReceiver {

    String TAG = "AlarmReceiver";
    public static final String kNotificationContent = "calendars.NotificationContent";
    public static final String kNotificationEvent = "calendars.NotificationEvent";

    @Override
    public void onReceive(Context context, Intent intent) {

        ModuleConfig config = intent.getParcelableExtra("kConfig");

        // Without a config nothing is done, including the boot rescheduling below, so every intent
        // sent here must carry "kConfig".
        if (config == null) return;

        // Alarms do not survive a reboot, so on boot each saved event gets its reminder set again
        // and no notification is shown.
        if (intent.getAction() != null && context != null &&
                intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            Log.d(TAG, "onReceive: BOOT_COMPLETED");
            Log.d(TAG, "onReceive: Will add reminders for my saved events...");
            // The Realm instance is closed even if scheduling throws.
            try (Realm realm = Realm.getDefaultInstance()) {
                for (Event e : Event.getSavedEvents(0L, realm)) {
                    NotificationScheduler.setReminder(config, context, AlarmReceiver.class, e);
                }
            }
            Log.d(TAG, "onReceive: Finished adding reminders for my saved events.");
            return;
        }

        // Either extra may be absent; nulls are passed on unchanged.
        String mNotificationContent = intent.getStringExtra(kNotificationContent);
        String mNotificationEventId = intent.getStringExtra(kNotificationEvent);

        Log.d(TAG, "onReceive: for event with title: "+ mNotificationContent);

        NotificationScheduler.showNotification(config, context, EventDetailsActivity.class, mNotificationEventId, mNotificationContent);
    }
}

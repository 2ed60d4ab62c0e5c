/*
 * Receives two kinds of broadcast: the system's boot-completed broadcast and the alarms that
 * NotificationScheduler sets up. Both need a ModuleConfig, read from the intent or, for boot only,
 * taken from the first calendar module in AppConfig. On boot, it reschedules a reminder for each
 * saved event in Realm, naming this receiver as the alarm target so that those alarms come back
 * here. Every other intent is handed to NotificationScheduler.showNotification with the content
 * and event id extras.
 */
package com.caldara.tapwrench.calendars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldara.tapwrench.calendars.activities.EventDetailsActivity;
import com.caldara.tapwrench.calendars.models.Event;
import com.caldara.tapwrench.configs.CalendarConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.util.AppConfig;

import io.realm.Realm;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

    String TAG = "AlarmReceiver";
    /**
     * Extra key for the notification text; it is logged as the event title and shown in the
     * notification.
     */
    public static final String kNotificationContent = "calendars.NotificationContent";
    /**
     * Extra key for the id of the event the notification refers to.
     */
    public static final String kNotificationEvent = "calendars.NotificationEvent";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Alarm intents carry their module config under Helpers.ARG_CONFIG.
        ModuleConfig config = intent.getParcelableExtra(Helpers.ARG_CONFIG);

        // The system's boot broadcast carries no config: its reminders are set with the app's
        // calendar module's. Any other intent without a config is ignored.
        if (config == null && Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            ArrayList<ModuleConfig> calendars = AppConfig.getAllModuleConfigFor(CalendarConfig.CALENDAR);
            if (!calendars.isEmpty()) config = calendars.get(0);
        }
        if (config == null) return;

        // Both this check and the one above compare the action case-insensitively.
        if (intent.getAction() != null && context != null &&
                intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG, "onReceive: BOOT_COMPLETED");
            Log.d(TAG, "onReceive: Will add reminders for my saved events...");
            // try-with-resources closes the Realm instance once all reminders are scheduled.
            try (Realm realm = Realm.getDefaultInstance()) {
                for (Event e : Event.getSavedEvents(0L, realm)) {
                    NotificationScheduler.setReminder(config, context, AlarmReceiver.class, e);
                }
            }
            Log.d(TAG, "onReceive: Finished adding reminders for my saved events.");
            // Returning here keeps the boot broadcast from also reaching showNotification.
            return;
        }

        // A missing extra comes back as null and is passed on unchanged.
        String notificationContent = intent.getStringExtra(kNotificationContent);
        String notificationEventId = intent.getStringExtra(kNotificationEvent);

        Log.d(TAG, "onReceive: for event with title: "+ notificationContent);

        NotificationScheduler.showNotification(config, context, EventDetailsActivity.class, notificationEventId, notificationContent);
    }
}

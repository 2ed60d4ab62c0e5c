/*
 * Schedules, cancels and shows event reminders. setReminder builds a broadcast PendingIntent keyed
 * by the hash of the event's guid and sets an alarm one hour before the start. cancelReminder
 * looks up that same PendingIntent by its key. showNotification builds the tap intent to the given
 * activity and hands the finished notification to the application. Because a guid always maps to
 * the same request code, a later call can replace or cancel the earlier alarm.
 */
package com.caldara.tapwrench.calendars;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.calendars.models.Event;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.util.AppConfig;

/**
 * Event reminders: an alarm one hour before a saved event starts, whose broadcast to the receiver
 * (AlarmReceiver) shows a notification that opens the event's details.
 */
public class NotificationScheduler {

    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    static final long REMINDER_LEAD_MILLIS = 60 * 60 * 1000;

    /** Sets (or replaces) the event's alarm; an event that has started gets none. */
    public static void setReminder(ModuleConfig config, Context context, Class<?> receiver, Event event) {
        long start = event.getStartDateTime().getTime();
        // Only the start time is checked, so an event starting within the hour still gets an alarm
        // whose time has already passed, and AlarmManager delivers such an alarm right away.
        if (start <= System.currentTimeMillis()) {
            return;
        }

        Intent intent = new Intent(context, receiver);
        intent.putExtra(Helpers.ARG_CONFIG, config);
        intent.putExtra(AlarmReceiver.kNotificationContent,
                event.getSubject() + " (" + event.getTime(AppConfig.shouldHideEndTime()) + ")");
        intent.putExtra(AlarmReceiver.kNotificationEvent, event.getGuid());

        // The guid's hash is the request code. Setting a reminder again for the same event
        // therefore updates this intent's extras (FLAG_UPDATE_CURRENT), and the new alarm takes
        // the place of the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, event.getGuid().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, start - REMINDER_LEAD_MILLIS, pendingIntent);
    }

    /** Cancels the event's alarm, if one is set. */
    public static void cancelReminder(Context context, Class<?> receiver, Event event) {
        // PendingIntent matching ignores extras, so a bare intent to the same receiver with the
        // same request code finds the one setReminder made. FLAG_NO_CREATE returns null when no
        // such intent exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, event.getGuid().hashCode(),
                new Intent(context, receiver), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        }
    }

    /** Shows the reminder; tapping it opens the activity (EventDetailsActivity) for that event. */
    public static void showNotification(ModuleConfig config, Context context, Class<?> activity, String eventId, String content) {
        Intent intent = Helpers.startingIntentWithConfig(config, activity, context);
        intent.putExtra("arg.SelectedEventId.EventDetails", eventId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null eventId uses request code 0. FLAG_UPDATE_CURRENT lets a later notification for
        // the same event replace the extras of the earlier tap intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, eventId == null ? 0 : eventId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        // From Android 8.0, a notification needs a channel, so the builder takes the application's
        // channel; older versions use the constructor without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, TapWrenchApplication.getInstance().getNotificationChannel());
        } else {
            builder = new Notification.Builder(context);
        }
        // setAutoCancel removes the notification once it is tapped. The title is the module's
        // title, and the text is the subject and time that setReminder put in the intent.
        Notification notification = builder
                .setSmallIcon(R.drawable.ic_notifications_image)
                .setContentTitle(config.getTitle())
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        TapWrenchApplication.getInstance().showNotification(notification);
    }
}

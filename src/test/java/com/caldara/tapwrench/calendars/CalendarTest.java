/*
 * Robolectric tests for the calendar module. CalendarActivity lists events fetched from the CMS
 * and stored in Realm, and EventDetailsActivity opens one event and offers directions, an
 * add-to-calendar insert, sharing and saving. Saving ties into reminders: NotificationScheduler
 * sets an AlarmManager alarm, AlarmReceiver turns it into a notification that reopens the event,
 * and a boot broadcast sets reminders again. startCalendar waits until the list has rows, so every
 * test starts with the events in Realm. Event dates are relative to today, and day(offset) builds
 * expected date text in the same format the detail screen shows.
 */
package com.caldara.tapwrench.calendars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.activities.EventDetailsActivity;
import com.caldara.tapwrench.calendars.models.Event;
import com.caldara.tapwrench.configs.CalendarConfig;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionItemsActivity;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Before
    public void setUp() {
        // The returned base URL is not needed here.
        AppTest.startCms();
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private CalendarConfig config() {
        // The first calendar module config in AppConfig, cast so calendar-specific getters such as
        // getPagePartID are available.
        return (CalendarConfig) AppConfig.getAllModuleConfigFor(CalendarConfig.CALENDAR).get(0);
    }

    /**
     * Waits for at least one adapter row, which means the fetch has stored events. The controller
     * is returned so a test can run the list through pause and resume.
     */
    private ActivityController<CalendarActivity> startCalendar() {
        Intent intent = Helpers.startingIntentWithConfig(config(), config().getActivity(), context());
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
        RecyclerView list = calendar.get().findViewById(R.id.calendarRecyclerView);
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return calendar;
    }

    private CalendarActivity openCalendar() {
        return startCalendar().get();
    }

    /**
     * Creates a fresh holder with view type 0 and binds the given position to it, so any row can
     * be read without laying out the RecyclerView. This assumes the adapter builds each row from
     * view type 0. The unchecked warning comes from treating the wildcard adapter as taking plain
     * ViewHolders.
     */
    @SuppressWarnings("unchecked")
    private String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Titles in adapter order, read through rowText, so off-screen rows count too.
     */
    private List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(rowText(list, i, R.id.eventRowTitleTextView));
        }
        return titles;
    }

    /**
     * The toolbar title is polled rather than read once, so the returned screen has its event
     * content filled in.
     */
    private EventDetailsActivity openDetails(Intent intent, String title) {
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        CollapsingToolbarLayout toolbar = details.findViewById(R.id.eventCollapsingToolbar);
        AppTest.waitUntil(() -> title.equals(String.valueOf(toolbar.getTitle())));
        return details;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Offset 0 is today and negative offsets are past days. Calendar.add rolls over month and year
     * ends, so an offset near the end of a month still formats the right date.
     */
    private String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(day.getTime());
    }

    @Test
    public void listsTheWindowAndOpensDetailsWithTheirActions() {
        CalendarActivity calendar = openCalendar();
        RecyclerView list = calendar.findViewById(R.id.calendarRecyclerView);
        // 14 days from today (the last one in 13 days): neither the potluck 3 days ago nor the concert in 14 days
        assertEquals(List.of("Sunday Worship", "Midweek Bible Study", "Youth Night", "Heritage Gallery Tour",
                "Family Retreat Day", "The Rose Window: a Talk"), titles(list));
        // Position 4 is the all-day event, whose row shows "All Day" in place of a time range.
        assertEquals("All Day", rowText(list, 4, R.id.eventRowTimeTextView));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(calendar).getNextStartedActivityForResult().intent;
        // The detail intent carries the event guid, not its title or row data.
        assertEquals("cal-bible-study", started.getStringExtra("arg.SelectedEventId.EventDetails"));
        EventDetailsActivity details = openDetails(started, "Midweek Bible Study");

        assertEquals(day(2), text(details, R.id.eventDateTextView));
        assertEquals("7:00 PM - 8:30 PM", text(details, R.id.eventTimeTextView));
        assertEquals("Fellowship Hall", text(details, R.id.eventLocationNameTextView));
        assertEquals("124 Hope Street", text(details, R.id.eventAddressOneTextView));
        assertEquals("Nashville, TN", text(details, R.id.eventCityStateTextView));
        assertTrue(text(details, R.id.eventDescriptionTextView).startsWith("We are reading"));
        assertEquals(View.GONE, details.findViewById(R.id.bannerImageView).getVisibility());

        details.findViewById(R.id.getDirectionsButton).performClick();
        // The directions intent's scheme-specific part is a geo query of "0,0" with the location
        // name and the event title in brackets.
        assertEquals("0,0?q=Fellowship Hall(Midweek Bible Study)", shadowOf(details).getNextStartedActivity().getData().getSchemeSpecificPart());

        details.findViewById(R.id.addToCalendarButton).performClick();
        Intent insert = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Midweek Bible Study", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Fellowship Hall", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The insert intent's end minus begin is 90 minutes, the 7:00 to 8:30 PM span shown above,
        // in milliseconds: 90 × 60 × 1000 = 5,400,000.
        assertEquals(90 * 60 * 1000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        details.findViewById(R.id.shareEventButton).performClick();
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text combines the title, the location name and the same long date as the date
        // field.
        assertEquals("Check out the Midweek Bible Study event at Fellowship Hall on " + day(2), share.getStringExtra(Intent.EXTRA_TEXT));

        // Save, go back: the host learns of the saved event, a reminder is set, and it can list only saved events
        details.findViewById(R.id.saveEventToggleButton).performClick();
        details.onBackPressed();
        // Going back reports the row position the screen was opened from, here 1, so the list
        // knows which row changed.
        assertEquals(1, shadowOf(details).getResultIntent().getIntExtra("arg.SelectedRowPosition.EventDetails", -1));
        // Passes the detail screen's result to the list as the framework would.
        shadowOf(calendar).receiveResult(started, Activity.RESULT_OK, shadowOf(details).getResultIntent());

        try (Realm realm = Realm.getDefaultInstance()) {
            Event saved = Event.getSavedEvents(config().getPagePartID(), realm).get(0);
            assertEquals("cal-bible-study", saved.getGuid());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
            // The reminder fires one hour before the saved event's start. peekNextScheduledAlarm
            // reads the alarm without removing it.
            assertEquals(saved.getStartDateTime().getTime() - 60 * 60 * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
        }
        // The options menu is built by hand with a RoboMenu. The saved-events item is visible once
        // an event is saved, and selecting it narrows the list to saved events only.
        Menu menu = new RoboMenu(context());
        calendar.onCreateOptionsMenu(menu);
        calendar.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.savedEventsMenuItem).isVisible());
        calendar.onOptionsItemSelected(menu.findItem(R.id.savedEventsMenuItem));
        assertEquals(List.of("Midweek Bible Study"), titles(list));
    }

    @Test
    public void reminderShowsNotificationThatOpensTheEvent() {
        openCalendar();
        Event event;
        try (Realm realm = Realm.getDefaultInstance()) {
            event = realm.where(Event.class).equalTo("guid", "cal-youth-night").findFirst();
        }
        NotificationScheduler.setReminder(config(), context(), AlarmReceiver.class, event);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        // The broadcast intent is taken from the alarm's PendingIntent so it can be delivered by
        // hand.
        Intent broadcast = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();

        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        new AlarmReceiver().onReceive(context(), new Intent());
        // An intent without the reminder's data produces no notification.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        new AlarmReceiver().onReceive(context(), broadcast);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification text is the title followed by the time range in brackets.
        assertEquals("Youth Night (6:00 PM - 9:00 PM)", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        EventDetailsActivity details = openDetails(open, "Youth Night");
        // Opened from the notification, this event shows its banner and hides the location block.
        assertEquals(View.VISIBLE, details.findViewById(R.id.bannerImageView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.eventLocationWrapper).getVisibility());
    }

    /**
     * Opens details for the guid with row position 0 and clicks the save toggle. Calling it twice
     * for one event saves and then unsaves it.
     */
    private void toggleSaved(String guid, String title) {
        openDetails(EventDetailsActivity.startingIntentWithExtras(config(), guid, title, 0, context()), title)
                .findViewById(R.id.saveEventToggleButton).performClick();
    }

    /** Fires every scheduled alarm through the receiver and returns the reminders it shows. */
    private List<String> fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so the returned list holds only what this round of alarms
        // showed.
        notifications.cancelAll();
        // getNextScheduledAlarm removes each alarm as it returns it, so the loop drains the queue
        // and stops at null.
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.getNextScheduledAlarm()) != null; ) {
            new AlarmReceiver().onReceive(context(), shadowOf(alarm.operation).getSavedIntent());
        }
        List<String> shown = new ArrayList<>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            shown.add(shadowOf(notification).getContentText().toString());
        }
        return shown;
    }

    @Test
    public void onlySavedEventsRemindAndBootSetsTheirRemindersAgain() {
        ActivityController<CalendarActivity> list = startCalendar();
        toggleSaved("cal-youth-night", "Youth Night");
        toggleSaved("cal-gallery-tour", "Heritage Gallery Tour");
        // Cycling the list after each save lets it pick up the change before the next toggle.
        list.pause().stop().start().resume();
        toggleSaved("cal-youth-night", "Youth Night");
        list.pause().stop().start().resume();
        // The event saved and then unsaved sets no reminder. Only the event still saved fires.
        assertEquals(List.of("Heritage Gallery Tour (1:00 PM - 2:00 PM)"), fireAlarms());

        // fireAlarms has drained every alarm, so any alarm found next must come from the boot
        // handling. Idling the looper lets the receiver run.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Heritage Gallery Tour (1:00 PM - 2:00 PM)"), fireAlarms());
    }

    @Test
    public void oneDayWebViewCalendarHidesDateAndExhibitLocationOpensTheCollection() {
        openCalendar();
        // A copy of the calendar config with one day of retrieval and web-view content, opened for
        // the gallery tour at row position 3.
        Map<String, Object> oneDay = new HashMap<>(config().config);
        oneDay.put("NumDaysRetrieval", 1);
        oneDay.put("LoadContentInWebView", true);
        Intent intent = EventDetailsActivity.startingIntentWithExtras(new CalendarConfig(oneDay), "cal-gallery-tour", "Heritage Gallery Tour", 3, context());
        EventDetailsActivity details = openDetails(intent, "Heritage Gallery Tour");

        // With a one-day window the date field is hidden, and web-view mode swaps the text
        // description for the WebView.
        assertEquals(View.GONE, details.findViewById(R.id.eventDateTextView).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.eventDescriptionWebView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.eventDescriptionTextView).getVisibility());
        // This event's location leads to an exhibit collection rather than a map, so directions
        // are hidden.
        assertEquals(View.GONE, details.findViewById(R.id.getDirectionsButton).getVisibility());
        View locationDetails = details.findViewById(R.id.openLocationDetailsButton);
        // The location-details button becomes visible only after a wait, so it is polled before
        // the click.
        AppTest.waitUntil(() -> locationDetails.getVisibility() == View.VISIBLE);
        locationDetails.performClick();
        assertEquals(ExhibitsCollectionItemsActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshFetchesTheEventsAgain() throws Exception {
        CalendarActivity calendar = openCalendar();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Deleting every Event in a transaction empties the table, so only the pull can refill
            // it.
            realm.beginTransaction();
            realm.delete(Event.class);
            realm.commitTransaction();
            AppTest.pull(calendar.findViewById(R.id.calendarSwipeRefreshLayout));
            // Six is the number of events the fetch stores. The Realm instance is queried inside
            // the poll on the test thread.
            AppTest.waitUntil(() -> realm.where(Event.class).findAll().size() == 6);
        }
    }

    @Test
    public void endTimeIsHiddenOnRequest() {
        openCalendar();
        try (Realm realm = Realm.getDefaultInstance()) {
            Event worship = realm.where(Event.class).equalTo("guid", "cal-sunday-worship").findFirst();
            // getTime(false) gives the start–end range, and getTime(true) drops the end time.
            assertEquals("10:00 AM - 11:30 AM", worship.getTime(false));
            assertEquals("10:00 AM", worship.getTime(true));
        }
    }
}

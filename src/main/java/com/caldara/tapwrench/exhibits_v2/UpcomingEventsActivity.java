/*
 * Takes event ids from the intent, asks each calendar module for its events over the exhibit
 * module's number of days, and records, for each requested id, the calendar that reported it.
 * mPendingFetches counts requests still out; when it reaches zero, showEvents loads the matching
 * Event objects from Realm in id order into mEvents, which backs the list. A tap passes the
 * recorded calendar and the event to EventDetailsActivity.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.calendars.CalendarServices;
import com.caldara.tapwrench.calendars.activities.EventDetailsActivity;
import com.caldara.tapwrench.calendars.models.Event;
import com.caldara.tapwrench.configs.CalendarConfig;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.util.AppConfig;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the calendar events with the given ids, fetched through the app's calendar modules for the
 * exhibit module's number of days. A tap opens the event's details.
 */
public class UpcomingEventsActivity extends BaseActivityWithInteraction implements AdapterView.OnItemClickListener {
    /**
     * Private key, written only by startingIntentWithExtras.
     */
    private static final String ARG_EVENT_IDS = "arg.UpcomingEvents.EventIds";

    private ArrayList<String> mEventIds;
    private final ArrayList<Event> mEvents = new ArrayList<>();
    /**
     * Maps each event id to the calendar that returned it. showEvents also uses it as a filter, so
     * an id that no calendar returned is never listed.
     */
    private final Map<String, CalendarConfig> mCalendarForEvent = new HashMap<>();
    private ArrayAdapter<Event> mAdapter;
    /**
     * Requests started in onStart whose responses have not yet arrived.
     */
    private int mPendingFetches;

    public static Intent startingIntentWithExtras(ModuleConfig config, ArrayList<String> eventIds, String name, Context context) {
        Intent intent = Helpers.startingIntentWithConfig(config, UpcomingEventsActivity.class, context);
        intent.putExtra("ScreenName", String.format(Locale.US, "Upcoming Events - %s", name));
        intent.putExtra("ScreenTitle", name);
        intent.putStringArrayListExtra(ARG_EVENT_IDS, eventIds);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_events);

        mEventIds = getIntent().getStringArrayListExtra(ARG_EVENT_IDS);
        // A missing extra becomes an empty list, so the fetches still run and the empty view is
        // shown.
        if (mEventIds == null) {
            mEventIds = new ArrayList<>();
        }
        // android.R.id.text1 is passed so the base getView can find a TextView; both lines are
        // then set by hand, overwriting the default text.
        mAdapter = new ArrayAdapter<Event>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mEvents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Event event = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(event.getSubject());
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        event.getStartDateForDetails() + ", " + event.getTime(AppConfig.shouldHideEndTime()));
                return row;
            }
        };
        ListView listView = findViewById(R.id.upcomingEventsListView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on returning from the details screen. A fetch in progress or a filled
        // list skips refetching, while an empty result is fetched again.
        if (mPendingFetches > 0 || !mEvents.isEmpty()) {
            return;
        }
        int days = new ExhibitsModuleConfig(mModuleConfig.config).getNoOfDays();
        for (ModuleConfig module : AppConfig.getAllModuleConfigFor(CalendarConfig.CALENDAR)) {
            // Modules that are not already CalendarConfig instances are wrapped in one built from
            // their config map; the final local lets the listener record which calendar answered.
            final CalendarConfig calendar = module instanceof CalendarConfig ? (CalendarConfig) module : new CalendarConfig(module.config);
            // Incremented before queuing. Responses come later on the main thread, so the count
            // reaches the full number of requests before any callback lowers it.
            mPendingFetches++;
            CalendarServices.getEvents(calendar.getPagePartID(), days, new Response.Listener<BooleanMessageResponseObject>() {
                @Override
                public void onResponse(BooleanMessageResponseObject response) {
                    mPendingFetches--;
                    if (response.getSuccess()) {
                        for (String guid : ((UpcomingEventsResponseObject) response).getEventIds()) {
                            // The first response to list an id wins; for example, if two calendars
                            // both return id X, X keeps the calendar whose response arrived first.
                            if (mEventIds.contains(guid) && !mCalendarForEvent.containsKey(guid)) {
                                mCalendarForEvent.put(guid, calendar);
                            }
                        }
                    } else {
                        // A failed calendar still lowers the count, so the list is shown once the
                        // others are done.
                        handleFailedFetch(response.getMessage());
                    }
                    if (mPendingFetches == 0) {
                        showEvents();
                    }
                }
            }, TapWrenchApplication.getInstance().getRequestQueue());
        }
        // With no calendar modules no request was made, so the empty list is shown straight away.
        if (mPendingFetches == 0) {
            showEvents();
        }
    }

    /** The fetched events in the order of the given ids. */
    private void showEvents() {
        mEvents.clear();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (String guid : mEventIds) {
                Event event = realm.where(Event.class).equalTo("guid", guid).findFirst();
                // Ids are walked in intent order, so the list keeps that order; ids not found in
                // Realm are skipped.
                if (event != null && mCalendarForEvent.containsKey(guid)) {
                    mEvents.add(event);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        ((ListView) findViewById(R.id.upcomingEventsListView)).setEmptyView(findViewById(R.id.upcomingEventsEmptyTextView));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Event event = mEvents.get(position);
        Intent intent = EventDetailsActivity.startingIntentWithExtras(mCalendarForEvent.get(event.getGuid()),
                event.getGuid(), event.getSubject(), position, true, this);
        startActivity(intent);
    }
}

/*
 * Builds a date-range request for one page part's events and sends it on the given Volley queue.
 * On reply, storeEvents writes each event to Realm, and the listener then gets the list of guids.
 * Every outcome reaches the listener as an UpcomingEventsResponseObject, with success false and a
 * message when parsing fails or the network call fails.
 */
package com.caldara.tapwrench.calendars;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldara.tapwrench.calendars.models.Event;
import com.caldara.tapwrench.exhibits_v2.UpcomingEventsResponseObject;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.util.AppConfig;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a calendar module's events into Realm. The listener gets an UpcomingEventsResponseObject
 * with the guids of the fetched events, in the server's order.
 */
public class CalendarServices {

    /**
     * Set on every request, so a caller can cancel all of them through the queue by this tag.
     */
    public static final String REQUESTS_TAG = "CalendarV2RequestsTag";

    /**
     * Events of the page part that start from today 00:00 up to (not including) 00:00 numDays
     * later.
     */
    public static void getEvents(final int pagePartId, int numDays, final Response.Listener<BooleanMessageResponseObject> listener, RequestQueue queue) {
        // Dates are day-only and use Locale.US so the query string keeps ASCII digits. The
        // device's time zone decides which day counts as today.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        String startDate = dayFormat.format(day.getTime());
        // For example, numDays 7 on 2026-03-01 gives an endDate of 2026-03-08, and numDays 0 gives
        // the same day for both dates.
        day.add(Calendar.DAY_OF_YEAR, numDays);
        String endDate = dayFormat.format(day.getTime());

        String url = String.format(Locale.US, "%s/calendar/events?pagePartId=%d&startDate=%s&endDate=%s",
                AppConfig.getAPIv3(), pagePartId, startDate, endDate);

        // A null body makes this a GET request.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing Events array, or an event lacking a required field, throws
                    // JSONException here, and then no events are stored.
                    listener.onResponse(new UpcomingEventsResponseObject(true, null, storeEvents(response.getJSONArray("Events"))));
                } catch (JSONException e) {
                    listener.onResponse(new UpcomingEventsResponseObject(false, "Error: " + e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(new UpcomingEventsResponseObject(false, "Download error! Check internet connection."));
            }
        });
        request.setTag(REQUESTS_TAG);
        queue.add(request);
    }

    /** Stores the events, keeping the saved flag of those already stored, and returns their guids. */
    static ArrayList<String> storeEvents(JSONArray jsonEvents) throws JSONException {
        // All events are parsed before the transaction opens, so a bad entry throws before
        // anything is written.
        ArrayList<Event> events = new ArrayList<>();
        for (int i = 0; i < jsonEvents.length(); i++) {
            events.add(new Event(jsonEvents.getJSONObject(i)));
        }
        ArrayList<String> guids = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            for (Event event : events) {
                // Reads the stored row inside the transaction so the device-only saved flag
                // survives. Otherwise copyToRealmOrUpdate would overwrite it with the parsed
                // default of false.
                Event stored = realm.where(Event.class).equalTo("guid", event.getGuid()).findFirst();
                event.setSavedEvent(stored != null && stored.isSavedEvent());
                realm.copyToRealmOrUpdate(event);
                // Guids are collected in the array's order. A guid sent twice appears twice here,
                // while Realm keeps only one row for it.
                guids.add(event.getGuid());
            }
            realm.commitTransaction();
        }
        return guids;
    }
}

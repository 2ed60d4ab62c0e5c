/*
 * Loads the module's events as a JSON array from the v3 API, turns each element into an Event and
 * keeps the ones isValid accepts in mEvents, which backs the RecyclerView adapter. The success and
 * error paths both end in refreshList, which rebinds the rows and shows the no-events text when
 * mEvents is empty. Each row's checkbox reads and writes the event's favourite state through
 * Event. The single request is tagged so onStop can cancel it.
 */
package com.caldara.tapwrench.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.util.AppConfig;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The events module: its upcoming events with day and time, each of which can be marked as a
 * favourite (kept on the device by Event).
 */
public class EventsActivity extends BaseActivityWithInteraction {

    /**
     * Set on the request and passed to cancelAll in onStop; Volley delivers no callback for a
     * cancelled request.
     */
    static final String REQUEST_TAG = "EventsRequestsTag";

    /**
     * Adapter data; each response clears and refills this same list, so the adapter keeps its
     * reference.
     */
    private final ArrayList<Event> mEvents = new ArrayList<>();
    private RecyclerView.Adapter<EventViewHolder> mAdapter;
    private TextView mNoEventsTextView;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        mNoEventsTextView = findViewById(R.id.noEventsTextView);
        RecyclerView recyclerView = findViewById(R.id.eventsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new EventsAdapter();
        recyclerView.setAdapter(mAdapter);

        mRequestQueue = TapWrenchApplication.getInstance().getRequestQueue();
        loadEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a pending load from calling back into a stopped screen; since loadEvents runs only
        // from onCreate, a cancelled load is not retried when the screen returns.
        mRequestQueue.cancelAll(REQUEST_TAG);
    }

    private void loadEvents() {
        // With pagePartId 42 this gives <APIv3>/calendar/moduleevents?pagePartId=42; Locale.US
        // keeps the number in ASCII digits.
        String url = String.format(Locale.US, "%s/calendar/moduleevents?pagePartId=%d",
                AppConfig.getAPIv3(), mModuleConfig.getPagePartID());

        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                mEvents.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        Event event = new Event(response.getJSONObject(i));
                        // Events that started before today are not listed.
                        if (event.isValid()) {
                            mEvents.add(event);
                        }
                    }
                } catch (JSONException | ParseException e) {
                    // A bad element ends the loop: events parsed before it stay in the list and
                    // are still shown under the failure message.
                    handleFailedFetch("Error: " + e.getMessage());
                }
                refreshList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleFailedFetch("Download error! Check internet connection.");
                // Refreshing on error too makes the empty-list text appear rather than a blank
                // screen.
                refreshList();
            }
        });
        request.setTag(REQUEST_TAG);
        mRequestQueue.add(request);
    }

    private void refreshList() {
        mAdapter.notifyDataSetChanged();
        mNoEventsTextView.setVisibility(mEvents.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class EventsAdapter extends RecyclerView.Adapter<EventViewHolder> {
        @Override
        public int getItemCount() {
            return mEvents.size();
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.events_row, parent, false));
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            final Event event = mEvents.get(position);
            holder.titleTextView.setText(event.getSubject());
            holder.dayTextView.setText(event.getStartDay());
            holder.timeTextView.setText(event.getStartEndTime());
            // A recycled holder still carries the listener of the row it showed before; without
            // clearing it, setChecked would add or remove that other event as a favourite.
            holder.favoriteCheckBox.setOnCheckedChangeListener(null);
            holder.favoriteCheckBox.setChecked(event.isFavorite(EventsActivity.this));
            holder.favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean on) {
                    // Each change is stored at once through Event, so isFavorite reads back the
                    // same state when the row is bound again.
                    if (on) {
                        event.addToFavorites(EventsActivity.this);
                    } else {
                        event.removeFromFavorites(EventsActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Looks up the row's views once, so rebinding a recycled row only sets values.
     */
    private static class EventViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView dayTextView;
        final TextView timeTextView;
        final CheckBox favoriteCheckBox;

        EventViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.eventsRowTitleTextView);
            dayTextView = itemView.findViewById(R.id.eventsRowDayTextView);
            timeTextView = itemView.findViewById(R.id.eventsRowTimeTextView);
            favoriteCheckBox = itemView.findViewById(R.id.eventsRowFavoriteCheckBox);
        }
    }
}

/*
 * Shows a calendar module's events in a RecyclerView, built from Realm rows found by the guids of
 * the last fetch, or from the saved events when that mode is on. loadEvents sends the request,
 * stores the returned guids in its listener and calls refreshList, which rebuilds mEvents and
 * notifies the adapter. The adapter and row holders read mEvents directly, so the list should
 * change only through refreshList. onStart fetches only when no guids are held. Both onStart and
 * the return from the details screen call updateSavedEvents, which reschedules reminders and tells
 * the host whether any saved events exist.
 */
package com.caldara.tapwrench.calendars;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.activities.EventDetailsActivity;
import com.caldara.tapwrench.calendars.models.Event;
import com.caldara.tapwrench.calendars.views.CalRecyclerView;
import com.caldara.tapwrench.exhibits_v2.UpcomingEventsResponseObject;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.util.AppConfig;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The calendar module's first screen: its events for the next NumDaysRetrieval days, or the saved
 * events when the host asks for them. A tap opens the event's details; on return the list scrolls
 * back to that row.
 */
public class CalendarListFragment extends CalendarBaseFragment {

    /**
     * Identifies the details launch in onActivityResult; results with any other request code are
     * ignored there.
     */
    private final int mDetailsRequestCode = 133;

    /**
     * Opened in onCreate and closed in onDestroy; the Event objects in mEvents are live rows of
     * this instance, so they cannot be read once it is closed.
     */
    private Realm mRealm;
    /**
     * Guids from the last successful fetch, in server order. A success replaces the whole list and
     * a failure keeps it, so a failed refresh still shows the earlier events.
     */
    private ArrayList<String> mEventIds = new ArrayList<>();
    /**
     * The rows the adapter shows. It is final so the adapter always reads the same list, which
     * refreshList clears and refills.
     */
    private final List<Event> mEvents = new ArrayList<>();
    /**
     * When true, refreshList shows the saved events sorted by start time instead of the fetched
     * ones.
     */
    private boolean mShowSavedEvents;
    private boolean mHideDate;
    private boolean mHideEndTime;

    private CalRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mNoEventsTextView;
    private EventsAdapter mAdapter;

    public CalendarListFragment() {
        // required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_list, container, false);
        mNoEventsTextView = view.findViewById(R.id.noEventsTextView);
        mRecyclerView = view.findViewById(R.id.calendarRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mAdapter = new EventsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.calendarSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a fetch is running starts no second request; the spinner of the
                // running fetch stays on until its reply.
                if (!mIsLoading) {
                    loadEvents();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Dates are hidden when the module shows only today's events or when the app hides date
        // details. Both flags are read once here and then used by every row bind.
        mHideDate = mConfig.isShowOnlyEventsForToday() || AppConfig.shouldHideDateDetails();
        mHideEndTime = AppConfig.shouldHideEndTime();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only while no guids are held, so coming back to the screen reuses the last list.
        // A successful fetch that returns no events also leaves mEventIds empty, so the next start
        // fetches again.
        if (mEventIds.isEmpty() && !mIsLoading) {
            loadEvents();
        }
        // Runs on every start, right after a fetch has been started, so it works from what Realm
        // holds at this moment.
        updateSavedEvents();
    }

    private void loadEvents() {
        // Set before the request goes out so that the refresh listener and onStart do not queue a
        // second one.
        mIsLoading = true;
        mSwipeRefreshLayout.setRefreshing(true);
        CalendarServices.getEvents(mConfig.getPagePartID().intValue(), mConfig.getNumDaysRetrieval(),
                new Response.Listener<BooleanMessageResponseObject>() {
                    @Override
                    public void onResponse(BooleanMessageResponseObject response) {
                        mIsLoading = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (response.getSuccess()) {
                            // The cast holds because CalendarServices.getEvents replies with an
                            // UpcomingEventsResponseObject in each of its outcomes.
                            mEventIds = ((UpcomingEventsResponseObject) response).getEventIds();
                        } else {
                            // The old guids stay, so the list below is rebuilt from them.
                            mActionsHandler.handleFailedFetch(response.getMessage());
                        }
                        // Runs on both branches so that the rows and the empty label match the
                        // current data.
                        refreshList();
                    }
                }, mRequestQueue);
    }

    /**
     * Shows the saved events instead of the fetched ones, or the fetched ones again.
     */
    public void showSavedEvents(boolean show) {
        mShowSavedEvents = show;
        refreshList();
    }

    private void refreshList() {
        mEvents.clear();
        if (mShowSavedEvents) {
            // The query results are copied into mEvents so they can be sorted there.
            for (Event event : Event.getSavedEvents(mConfig.getPagePartID().longValue(), mRealm)) {
                mEvents.add(event);
            }
            Collections.sort(mEvents, new Comparator<Event>() {
                @Override
                public int compare(Event a, Event b) {
                    // Ascending by start: events at 9:00 and 8:00 come out as 8:00, then 9:00.
                    return a.getStartDateTime().compareTo(b.getStartDateTime());
                }
            });
        } else {
            for (String guid : mEventIds) {
                // Looks up each guid separately to keep the server's order. A guid with no stored
                // row is skipped, so the list can be shorter than mEventIds.
                Event event = mRealm.where(Event.class).equalTo("guid", guid).findFirst();
                if (event != null) {
                    mEvents.add(event);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty label shows both when there are no fetched events and when there are no saved
        // ones.
        mNoEventsTextView.setVisibility(mEvents.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets a reminder for each saved event and tells the host whether there are any.
     */
    private void updateSavedEvents() {
        boolean available = false;
        for (Event event : Event.getSavedEvents(mConfig.getPagePartID().longValue(), mRealm)) {
            // Every saved event is passed on. setReminder itself skips events that have already
            // started and replaces an existing alarm for the same guid.
            NotificationScheduler.setReminder(mConfig, getContext(), AlarmReceiver.class, event);
            available = true;
        }
        // With no listener attached, the saved-events flag goes unreported.
        if (mListener != null) {
            mListener.onSavedEventsUpdated(available);
        }
        // Rebuilds the list only in saved mode. A save or unsave on the details screen changes the
        // saved set but not the fetched guids.
        if (mShowSavedEvents) {
            refreshList();
        }
    }

    private void onEventSelected(int position) {
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a row that is being removed
        // or rebound; this guard drops such clicks.
        if (position < 0 || position >= mEvents.size()) {
            return;
        }
        Event event = mEvents.get(position);
        // The row position travels with the intent and comes back in the result, which is how the
        // list knows where to scroll.
        Intent intent = EventDetailsActivity.startingIntentWithExtras(mConfig, event.getGuid(), event.getSubject(), position, getActivity());
        startActivityForResult(intent, mDetailsRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == mDetailsRequestCode) {
            // Saved state may have changed on the details screen, so reminders and the host flag
            // are updated before scrolling.
            updateSavedEvents();
            // With no result data or no extra, the -1 fails the range check below and nothing
            // scrolls.
            int position = (data == null) ? -1 : data.getIntExtra("arg.SelectedRowPosition.EventDetails", -1);
            // Checked against the current size because the list may have been rebuilt shorter
            // while the details were open.
            if (position >= 0 && position < mEvents.size()) {
                mRecyclerView.betterSmoothScrollToPosition(position);
            }
        }
    }

    /**
     * Binds straight from mEvents. The item count and positions are right only because refreshList
     * calls notifyDataSetChanged after each change.
     */
    private class EventsAdapter extends RecyclerView.Adapter<EventViewHolder> {
        @Override
        public int getItemCount() {
            return mEvents.size();
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_event_row, parent, false));
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            Event event = mEvents.get(position);
            // Visibility is set on every bind because holders are reused across rows.
            holder.dateTextView.setVisibility(mHideDate ? View.GONE : View.VISIBLE);
            holder.dateTextView.setText(event.getStartDateForDetails());
            holder.titleTextView.setText(event.getSubject());
            holder.timeTextView.setText(event.getTime(mHideEndTime));
            // Set on each bind for the same reason. A row without a location hides the label but
            // still receives the empty text.
            holder.locationTextView.setVisibility(event.hasLocation() ? View.VISIBLE : View.GONE);
            holder.locationTextView.setText(event.getLocation());
        }
    }

    /**
     * Holds a row's views, looked up once per inflated row; a click passes the row's position at
     * click time to onEventSelected.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView dateTextView;
        final TextView titleTextView;
        final TextView timeTextView;
        final TextView locationTextView;

        EventViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.eventRowDateTextView);
            titleTextView = itemView.findViewById(R.id.eventRowTitleTextView);
            timeTextView = itemView.findViewById(R.id.eventRowTimeTextView);
            locationTextView = itemView.findViewById(R.id.eventRowLocationTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onEventSelected(getAdapterPosition());
        }
    }
}

/*
 * Robolectric test that opens the events screen through the intent a beacon campaign produces and
 * checks the listed rows. It waits for the list to fill, then checks each row's title, day and
 * time text. It also checks that ticking favourites is saved in the "TWEvents" shared preferences
 * and restored on a second opening. The row helper creates and binds its own view holder for a
 * position, so rows can be read without laying the list out.
 */
package com.caldara.tapwrench.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.models.cached.CachedBeaconCampaign;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.BeaconMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void setUp() {
        // Runs before each test so the events screen has CMS data to load.
        AppTest.startCms();
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The events screen as a beacon campaign for the events module's page part opens it. */
    private RecyclerView openEvents() throws Exception {
        // A campaign with ID 9 whose action page part is 7201; retrieveCalendarIntent turns it
        // into the intent that starts the events screen.
        CachedBeaconCampaign campaign = new CachedBeaconCampaign(new JSONObject().put("ID", 9).put("ActionPagePartID", 7201));
        Intent intent = new BeaconMessageReceiver().retrieveCalendarIntent(context(), campaign);
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.eventsRecyclerView);
        // The list fills after setup returns, so this polls until the adapter has at least one row
        // before the test reads the count.
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Each call creates a fresh holder of view type 0 and binds it, so a checkbox returned by
        // favorite belongs to that one binding only.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private CheckBox favorite(RecyclerView list, int position) {
        return row(list, position).itemView.findViewById(R.id.eventsRowFavoriteCheckBox);
    }

    private String favorites() {
        // Gives the empty string when nothing has been saved yet.
        return context().getSharedPreferences("TWEvents", Context.MODE_PRIVATE).getString("Favorites", "");
    }

    @Test
    public void listsUpcomingEventsAndKeepsFavourites() throws Exception {
        RecyclerView list = openEvents();
        // the prayer meeting two days ago is not listed
        assertEquals(4, list.getAdapter().getItemCount());
        // Computed from the current clock, so the expected day label always matches the event the
        // CMS dated one day ahead.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals("Men's Breakfast", text(row(list, 0), R.id.eventsRowTitleTextView));
        assertEquals(new SimpleDateFormat("MMM d", Locale.US).format(tomorrow.getTime()), text(row(list, 0), R.id.eventsRowDayTextView));
        assertEquals("9:00 AM - 10:00 AM", text(row(list, 0), R.id.eventsRowTimeTextView));
        assertEquals("All Day", text(row(list, 1), R.id.eventsRowTimeTextView));
        assertEquals("12:15 PM - 1:45 PM", text(row(list, 2), R.id.eventsRowTimeTextView));
        // the CMS left out whether the bake sale lasts all day
        assertEquals("10:00 AM - 11:00 AM", text(row(list, 3), R.id.eventsRowTimeTextView));

        favorite(list, 0).performClick();
        favorite(list, 1).performClick();
        favorite(list, 2).performClick();
        // The stored value lists the IDs in click order, so rows 0, 1 and 2 carry the IDs 12, 40
        // and 7.
        assertEquals("12,40,7", favorites());
        favorite(list, 1).performClick();
        // Unticking row 1 removes only its ID, 40, and keeps the order of the rest.
        assertEquals("12,7", favorites());

        // A new activity reads the saved preference, so rows 0 and 2 come up ticked and row 1 does
        // not.
        RecyclerView again = openEvents();
        assertTrue(favorite(again, 0).isChecked());
        assertFalse(favorite(again, 1).isChecked());
        assertTrue(favorite(again, 2).isChecked());
    }
}

/*
 * Adds the calendar list fragment once, then keeps the options menu in step with two flags. One
 * flag comes from the fragment's saved-events callback, and the other tracks which list is shown.
 * Toggling the menu item updates the flag, tells the fragment, and rebuilds the menu.
 */
package com.caldara.tapwrench.calendars;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;

/**
 * Hosts the calendar list. Once saved events exist, a menu item switches the list between the
 * module's events and the saved ones.
 */
public class CalendarActivity extends BaseActivityWithInteraction implements CalendarBaseFragment.OnCalFragmentInteractionListener {

    /**
     * Neither flag is saved with the instance state, so both start false after the activity is
     * recreated.
     */
    private boolean mHasSavedEvents;
    private boolean mShowingSavedEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Only adds the fragment when the container is empty, so recreation keeps the restored
        // fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.calendarFragmentContainer) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.calendarFragmentContainer, Helpers.newInstance(CalendarListFragment.class.getName(), mModuleConfig))
                    .commit();
        }
    }

    @Override
    public void onSavedEventsUpdated(boolean savedEventsAvailable) {
        mHasSavedEvents = savedEventsAvailable;
        // When the last saved event is gone while saved events are shown, the list switches back
        // to all events.
        if (!savedEventsAvailable && mShowingSavedEvents) {
            showSavedEvents(false);
        }
        // Makes the menu run onPrepareOptionsMenu again with the new flags.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.savedEventsMenuItem);
        // The item stays visible while saved events are shown, even if there are none, so the user
        // can switch back. Its title names the list that a tap switches to.
        item.setVisible(mHasSavedEvents || mShowingSavedEvents);
        item.setTitle(mShowingSavedEvents ? R.string.calendar_all_events : R.string.calendar_saved_events);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.savedEventsMenuItem) {
            showSavedEvents(!mShowingSavedEvents);
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSavedEvents(boolean show) {
        mShowingSavedEvents = show;
        // The fragment can be absent before its transaction commits; the flag is updated either
        // way.
        CalendarListFragment fragment = (CalendarListFragment) getSupportFragmentManager().findFragmentById(R.id.calendarFragmentContainer);
        if (fragment != null) {
            fragment.showSavedEvents(show);
        }
    }
}

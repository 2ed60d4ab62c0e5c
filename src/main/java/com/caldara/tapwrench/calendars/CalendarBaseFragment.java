/*
 * Shared base for the calendar fragments, tying each one to its host activity and its calendar
 * settings. onAttach requires the host to implement OnCalFragmentInteractionListener and keeps it
 * as mListener; onDetach clears it and cancels pending calendar requests. onActivityCreated fills
 * the fields below from the inherited mModuleConfig, so subclasses can rely on them only after
 * that call.
 */
package com.caldara.tapwrench.calendars;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.CalendarConfig;
import com.caldara.tapwrench.searching_filtering.ISearchingAndFiltering;
import com.caldara.tapwrench.shared.TWBaseFragment;

public abstract class CalendarBaseFragment extends TWBaseFragment {

    /**
     * Non-null only between onAttach and onDetach.
     */
    protected OnCalFragmentInteractionListener mListener;

    // Fields
    protected CalendarConfig mConfig;
    /**
     * Copied from the config's title in onActivityCreated.
     */
    protected String mTitle;
    /**
     * Reset to false each time onActivityCreated runs.
     */
    protected boolean mIsLoading;
    /**
     * The application-wide Volley queue, not one owned by this fragment.
     */
    protected RequestQueue mRequestQueue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCalFragmentInteractionListener) {
            mListener = (OnCalFragmentInteractionListener) context;
        } else {
            // Fails at attach time rather than on a later callback to a missing listener.
            throw new RuntimeException(context.toString()
                    + " must implement OnCalFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (mRequestQueue != null) {
            // Volley cancels every request in the queue with this tag, including ones queued by
            // other holders of the shared queue.
            mRequestQueue.cancelAll(CalendarServices.REQUESTS_TAG);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Init fields
        if (mModuleConfig instanceof CalendarConfig) {
            mConfig = (CalendarConfig) mModuleConfig;
        } else {
            mConfig = new CalendarConfig(mModuleConfig.config);
        }
        mTitle = mConfig.getTitle();
        mIsLoading = false;
        mRequestQueue = TapWrenchApplication.getInstance().getRequestQueue();
    }

    /**
     * This interface must be implemented by the attached activity;
     * after attaching, the fragment keeps a reference to it as its listener.
     */
    public interface OnCalFragmentInteractionListener extends ISearchingAndFiltering {

        /**
         * Called when the saved events have changed.
         *
         * @param savedEventsAvailable whether saved events are available
         */
        void onSavedEventsUpdated(boolean savedEventsAvailable);
    }
}

package com.caldara.tapwrench.exhibits_v2;

import com.caldara.tapwrench.shared.BooleanMessageResponseObject;

import java.util.ArrayList;

/**
 * Container for the response object that will be used to retrieve a list of event ids that
 * is related to a specific exhibit item
 */

public class UpcomingEventsResponseObject extends BooleanMessageResponseObject {

    /**
     * This stays null unless the three-argument constructor is used, so callers must handle a null
     * list.
     */
    private ArrayList<String>eventIds;

    public UpcomingEventsResponseObject(Boolean success) {
        super(success);
    }

    public UpcomingEventsResponseObject(Boolean success, String message) {
        super(success, message);
    }

    public UpcomingEventsResponseObject(Boolean success, String message, ArrayList<String>eventIds) {
        super(success, message);
        this.eventIds = eventIds;
    }

    public ArrayList<String> getEventIds() {
        return this.eventIds;
    }

}

/*
 * Carries a status flag and message from the shared boolean-message response, plus a list of topic
 * names that only the three-argument constructor sets.
 */
package com.caldara.tapwrench.notifications;

import com.caldara.tapwrench.shared.BooleanMessageResponseObject;

import java.util.ArrayList;

public class NotificationTopicsResponseObject extends BooleanMessageResponseObject {

    public ArrayList<String> getTopicNames() {
        return topicNames;
    }

    /**
     * Stays null when either shorter constructor is used, so callers must check it before
     * iterating.
     */
    private ArrayList<String> topicNames;

    public NotificationTopicsResponseObject(Boolean status) {
        super(status);
    }

    public NotificationTopicsResponseObject(Boolean status, String message) {
        super(status, message);
    }

    public NotificationTopicsResponseObject(Boolean status, String message, ArrayList<String> topics) {
        super(status, message);
        topicNames = topics;
    }
}

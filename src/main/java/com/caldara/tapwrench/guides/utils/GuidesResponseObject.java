/*
 * Adds an optional guide list to the success flag and message of BooleanMessageResponseObject. The
 * two-argument constructor, which GuideServices uses for failures, leaves the list null, so read
 * getGuides only after getSuccess is true.
 */
package com.caldara.tapwrench.guides.utils;

import com.caldara.tapwrench.guides.models.GuideItem;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;

import java.util.ArrayList;

/**
 * Response that adds a list of guides to the success flag and message.
 */
public class GuidesResponseObject extends BooleanMessageResponseObject {
    /**
     * Stays null unless the three-argument constructor is used.
     */
    private ArrayList<GuideItem> guides;

    public GuidesResponseObject(Boolean success, String message) {
        super(success, message);
    }

    public GuidesResponseObject(Boolean success, String message, ArrayList<GuideItem> guides) {
        super(success, message);
        this.guides = guides;
    }

    public ArrayList<GuideItem> getGuides() {
        return guides;
    }
}

/*
 * Result of loading exhibit collections: the success flag and message from
 * BooleanMessageResponseObject, plus a list of collections. Only the three-argument constructor
 * sets that list; with the other two, getCollections returns null.
 */
package com.caldara.tapwrench.exhibits_v2;

import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;

import java.util.ArrayList;

public class CollectionsResponseObject extends BooleanMessageResponseObject {
    private ArrayList<ExhibitItemCollection> collections;

    public CollectionsResponseObject(Boolean success)  {
        super(success);
    }

    public CollectionsResponseObject(Boolean success, String message) {
        super(success, message);
    }

    public CollectionsResponseObject(Boolean success, String message, ArrayList<ExhibitItemCollection> collections) {
        super(success, message);
        this.collections = collections;
    }

    public ArrayList<ExhibitItemCollection> getCollections() {
        return collections;
    }

}

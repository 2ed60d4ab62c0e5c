/*
 * Extends the exhibit model with the id of its guide. Each location's visited mark is kept in a
 * private SharedPreferences file under a key built from the guide id and the object id, so the
 * same exhibit in two guides has two separate marks. The parcel form is the exhibit's fields
 * followed by the guide id.
 */
package com.caldara.tapwrench.guides.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitMedia;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stop of a guide, shown as an exhibit card. Whether it was visited is kept on the device, per
 * guide.
 */
public class GuideLocation extends ExhibitItem {
    private static final String VISITS_PREFERENCES = "GuideLocationVisits";
    /**
     * Set by both constructors and used only in the visit key.
     */
    private long guideId;

    public static Parcelable.Creator<GuideLocation> CREATOR = new Parcelable.Creator<GuideLocation>() {
        public GuideLocation createFromParcel(Parcel source) {
            return new GuideLocation(source);
        }

        public GuideLocation[] newArray(int size) {
            return new GuideLocation[size];
        }
    };

    public GuideLocation(JSONObject json, long guideId) throws JSONException {
        super(json);
        this.guideId = guideId;
    }

    public GuideLocation(Parcel in) {
        super(in);
        // Read after super so the order matches writeToParcel.
        this.guideId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.guideId);
    }

    public String getAddress() {
        return fullAddress;
    }

    public boolean hasLocation() {
        // Only a position at exactly 0,0 counts as no location; latitude 0 with longitude 12 still
        // counts as a location.
        return position != null && (position.getLatitude() != 0d || position.getLongitude() != 0d);
    }

    /**
     * The first photo of the location, null without one.
     */
    public String getDetailImageURL() {
        for (ExhibitMedia m : getMedia()) {
            if (m.getMediaType() == ExhibitMedia.MediaType.PHOTO) return m.getImageURL();
        }
        return null;
    }

    private String visitedKey() {
        // Guide 7 and object 42 give "visited_7_42"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "visited_%d_%d", guideId, objectId);
    }

    private static SharedPreferences visits(Context context) {
        return context.getSharedPreferences(VISITS_PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isVisited(Context context) {
        return visits(context).getBoolean(visitedKey(), false);
    }

    /**
     * Flips the stored visited mark and returns the new one.
     */
    public boolean toggleVisitedStatus(Context context) {
        // Reads the current mark and writes its inverse. apply() updates the in-memory preferences
        // at once and saves to disk in the background, so an isVisited call right after already
        // sees the new value.
        boolean visited = !isVisited(context);
        visits(context).edit().putBoolean(visitedKey(), visited).apply();
        return visited;
    }
}

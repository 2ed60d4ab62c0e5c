/*
 * Holds a guide parsed from CMS JSON or restored from a Parcel, and derives tour progress from the
 * visited marks that its GuideLocations keep on the device. The JSON constructor tags each
 * location with this guide's id, so visits are stored per guide. writeToParcel and the Parcel
 * constructor must keep the same field order: id, name, details, image key, the sequential flag as
 * 0 or 1, then the typed location list. The visit helpers walk locations in list order and ask
 * each one for its stored mark through the given Context, so their results change as soon as a
 * location is toggled.
 */
package com.caldara.tapwrench.guides.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.Model;
import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guide: its texts, image and ordered locations. A sequential guide is toured in order.
 */
public class GuideItem extends Model {
    private String name;
    private String details;
    private String imageFileKey;
    private boolean sequentialGuide;
    private ArrayList<GuideLocation> locations;

    public static Parcelable.Creator<GuideItem> CREATOR = new Parcelable.Creator<GuideItem>() {
        public GuideItem createFromParcel(Parcel source) {
            return new GuideItem(source);
        }

        public GuideItem[] newArray(int size) {
            return new GuideItem[size];
        }
    };

    /**
     * "Locations" may be missing: the list then stays empty until the guide is fetched by its id.
     */
    public GuideItem(JSONObject json) throws JSONException {
        // "ID" and "Name" are required: getLong and getString throw JSONException when either is
        // missing. The other keys use opt readers, so an absent description or image key becomes
        // an empty string and IsSequential becomes false.
        this.id = json.getLong("ID");
        this.name = sanitize(json.getString("Name"));
        this.details = sanitize(json.optString("Description"));
        this.imageFileKey = sanitize(json.optString("ImageFileKey"));
        this.sequentialGuide = json.optBoolean("IsSequential", false);
        this.locations = new ArrayList<>();
        JSONArray jsonLocations = json.optJSONArray("Locations");
        if (jsonLocations != null) {
            for (int i = 0; i < jsonLocations.length(); i++) {
                // Each location receives this guide's id, which becomes part of its visit key.
                this.locations.add(new GuideLocation(jsonLocations.getJSONObject(i), this.id));
            }
        }
    }

    public GuideItem(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.details = in.readString();
        this.imageFileKey = in.readString();
        this.sequentialGuide = in.readInt() == 1;
        this.locations = new ArrayList<>();
        // The list is created first because readTypedList fills an existing list.
        in.readTypedList(this.locations, GuideLocation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.details);
        dest.writeString(this.imageFileKey);
        dest.writeInt(this.sequentialGuide ? 1 : 0);
        dest.writeTypedList(this.locations);
    }

    public long getGuideId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public String getDetailImageURL() {
        // A null or empty key gives null instead of a bare asset URL, so callers can fall back to
        // a placeholder.
        if (StringUtil.isNullOrEmpty(imageFileKey)) return null;
        return StringUtil.assetURLWithSuffix(imageFileKey);
    }

    public boolean isSequentialGuide() {
        return sequentialGuide;
    }

    public ArrayList<GuideLocation> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<GuideLocation> locations) {
        this.locations = locations;
    }

    /**
     * Counts stored marks; for example, 5 locations with 2 ticked gives 2.
     */
    public int visitedLocationsCount(Context context) {
        int count = 0;
        for (GuideLocation location : locations) {
            if (location.isVisited(context)) count++;
        }
        return count;
    }

    /**
     * The index of the last visited location, -1 when none is visited.
     */
    public int positionForLastVisitedLocation(Context context) {
        // Scanning from the end makes the first hit the highest visited index. Locations 0 and 2
        // visited out of 4 gives 2, even though 1 is unvisited.
        for (int i = locations.size() - 1; i >= 0; i--) {
            if (locations.get(i).isVisited(context)) return i;
        }
        return -1;
    }

    /**
     * The locations from the first unvisited one at or after position to the end; when all of
     * those are visited, every location from position on.
     */
    public ArrayList<GuideLocation> getTourLocationsStartingWithPosition(int position, Context context) {
        // With marks [visited, visited, unvisited, visited], position 1 finds i=2 and returns
        // locations 2 and 3. Position 3 finds nothing unvisited, so start stays 3 and only
        // location 3 is returned.
        int start = position;
        for (int i = position; i < locations.size(); i++) {
            if (!locations.get(i).isVisited(context)) {
                start = i;
                break;
            }
        }
        // Math.min clamps a position past the end, giving an empty list. The subList view is
        // copied, so changing the result leaves locations untouched.
        return new ArrayList<>(locations.subList(Math.min(start, locations.size()), locations.size()));
    }

    public void unvisitAllLocations(Context context) {
        for (GuideLocation location : locations) {
            // Only visited locations are toggled, since toggling an unvisited one would mark it
            // visited.
            if (location.isVisited(context)) location.toggleVisitedStatus(context);
        }
    }

    public ArrayList<GeographicMapLocation> getMapLocations() {
        ArrayList<GeographicMapLocation> mapLocations = new ArrayList<>();
        for (GuideLocation location : locations) {
            // One map location per guide location, in list order.
            mapLocations.add(location.getMapLocation());
        }
        return mapLocations;
    }
}

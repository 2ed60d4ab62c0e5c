package com.caldara.tapwrench.calendars.models;

import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.util.StringUtil;

import io.realm.RealmObject;

import org.json.JSONObject;

/**
 * Where an event takes place: a map location with an address, or an exhibit collection or item
 * (its type, id and the page part of its exhibits module).
 */
public class LocationItem extends RealmObject {

    private int locationId;
    private int locationType;
    private int pagePartId;
    private String address;
    private String city;
    private String state;
    private double latitude;
    private double longitude;

    public LocationItem() {}

    public LocationItem(JSONObject json) {
        this.locationId = json.optInt("LocationId");
        this.locationType = json.optInt("LocationType");
        this.pagePartId = json.optInt("PagePartId");
        this.address = Helpers.sanitizeNotNull(json.optString("Address"));
        this.city = Helpers.sanitizeNotNull(json.optString("City"));
        this.state = Helpers.sanitizeNotNull(json.optString("State"));
        this.latitude = json.optDouble("Latitude", 0);
        this.longitude = json.optDouble("Longitude", 0);
    }

    public int getLocationId() { return locationId; }
    public int getLocationType() { return locationType; }
    public int getPagePartId() { return pagePartId; }
    public String getAddress() { return address; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    public boolean hasAddress() {
        return !StringUtil.isNullOrEmpty(address);
    }

    /** "City, ST", either part alone, or "" when both are empty. */
    public String getCityStateString() {
        if (StringUtil.isNullOrEmpty(city)) {
            return StringUtil.isNullOrEmpty(state) ? "" : state;
        }
        return StringUtil.isNullOrEmpty(state) ? city : city + ", " + state;
    }

    /** 0,0 means no coordinates. */
    public boolean hasLocationCoordinates() {
        return latitude != 0 || longitude != 0;
    }
}

package com.caldara.tapwrench.models.cached;

import io.realm.RealmObject;

/**
 * The geographic details found for an event of the events module, kept under the event's id.
 */
public class CachedEvent extends RealmObject {

    private long id;
    private double latitude;
    private double longitude;
    private String state;
    private double distanceInMiles;

    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setState(String state) { this.state = state; }
    public void setDistanceInMiles(double distanceInMiles) { this.distanceInMiles = distanceInMiles; }
}

/*
 * Holds one calendar event as a Realm row, built from a server JSON object and queried by its
 * saved flag and page part. The JSON constructor requires Guid, Subject, StartDateTime and
 * EndDateTime and treats the other keys as optional, so a missing required key throws
 * JSONException. The formatting methods turn the stored dates into the text that list rows and
 * reminders show.
 */
package com.caldara.tapwrench.calendars.models;

import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.util.StringUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A calendar event as stored in Realm, keyed by its guid. The saved flag lives only on the device.
 */
public class Event extends RealmObject {

    /**
     * copyToRealmOrUpdate matches rows by this key, so fetching the same guid again updates its
     * row in place.
     */
    @PrimaryKey
    private String guid;
    private long pagePartId;
    private String subject;
    private String location;
    private String description;
    private Date startDateTime;
    private Date endDateTime;
    private boolean allDay;
    private String imageFileKey;
    private LocationItem locationItem;
    /**
     * Never read from JSON; storeEvents copies it over from the stored row so a refetch does not
     * reset it.
     */
    private boolean savedEvent;

    public Event() {}

    public Event(JSONObject json) throws JSONException {
        this.guid = json.getString("Guid");
        // An event without a PagePartId gets 0, and so it is found only by getSavedEvents(0, ...),
        // which applies no page-part filter.
        this.pagePartId = json.optLong("PagePartId");
        this.subject = Helpers.sanitizeNotNull(json.getString("Subject"));
        this.location = Helpers.sanitizeNotNull(json.optString("Location"));
        this.description = Helpers.sanitizeNotNull(json.optString("Description"));
        this.startDateTime = Helpers.convertStringToDate(json.getString("StartDateTime"), Helpers.DateFormatType.DATE_TIME_SITEWRENCH);
        this.endDateTime = Helpers.convertStringToDate(json.getString("EndDateTime"), Helpers.DateFormatType.DATE_TIME_SITEWRENCH);
        this.allDay = json.optBoolean("IsAllDay");
        this.imageFileKey = Helpers.sanitizeNotNull(json.optString("ImageFileKey"));
        // optJSONObject returns null for a missing or non-object value, which leaves locationItem
        // null.
        JSONObject jsonLocation = json.optJSONObject("LocationItem");
        if (jsonLocation != null) {
            this.locationItem = new LocationItem(jsonLocation);
        }
    }

    /**
     * Saved events of one page part, or of every page part when pagePartId is 0.
     */
    public static RealmResults<Event> getSavedEvents(long pagePartId, Realm realm) {
        // Filters on the device-only saved flag; a pagePartId of 0 adds no second filter.
        RealmQuery<Event> query = realm.where(Event.class).equalTo("savedEvent", true);
        if (pagePartId != 0) {
            query = query.equalTo("pagePartId", pagePartId);
        }
        return query.findAll();
    }

    public String getGuid() { return guid; }
    public String getSubject() { return subject; }
    public String getLocation() { return location; }
    public String getDescription() { return description; }
    public Date getStartDateTime() { return startDateTime; }
    public Date getEndDateTime() { return endDateTime; }
    public LocationItem getLocationItem() { return locationItem; }

    public boolean isSavedEvent() { return savedEvent; }
    public void setSavedEvent(boolean savedEvent) { this.savedEvent = savedEvent; }

    /**
     * Null and empty both count as having no location.
     */
    public boolean hasLocation() {
        return !StringUtil.isNullOrEmpty(location);
    }

    public boolean hasImage() {
        return !StringUtil.isNullOrEmpty(imageFileKey);
    }

    public String getImageURL() {
        return StringUtil.assetURLWithSuffix(imageFileKey);
    }

    /** For example "Friday, December 18, 2026". */
    public String getStartDateForDetails() {
        // Formatted in the device's default time zone, with English day and month names from
        // Locale.US.
        return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(startDateTime);
    }

    /** "All Day", "9:00 AM - 10:30 AM", or "9:00 AM" when the end time is hidden. */
    public String getTime(boolean hideEndTime) {
        // All-day events ignore both times and the hideEndTime flag.
        if (allDay) {
            return "All Day";
        }
        SimpleDateFormat justMinutes = new SimpleDateFormat("h:mm a", Locale.US);
        // A missing end time falls back to the start time alone, the same as when the end is
        // hidden.
        if (hideEndTime || endDateTime == null) {
            return justMinutes.format(startDateTime);
        }
        return justMinutes.format(startDateTime) + " - " + justMinutes.format(endDateTime);
    }
}

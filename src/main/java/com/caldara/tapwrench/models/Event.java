/*
 * Represents a calendar event that can be built from a server JSON object, copied, or moved
 * through a Parcel, and then shown with formatted dates, placed on a map and tracked as a
 * favorite. Coordinates come either from location text that is itself a "lat,lng" pair or from
 * geocoding that text. The geocoding step can also fill in a state, and a distance can then be
 * measured from a device location. Favorites are kept in shared preferences as a comma-separated
 * id list, which is read and rewritten whole on each change. Once geo details are computed, they
 * can be pushed into the matching Realm cache rows.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.caldara.tapwrench.models.cached.CachedEvent;
import com.caldara.tapwrench.util.StringUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends Model
{
    /**
     * Turns the metres from Location.distanceTo into miles.
     */
    private static final double METERS_PER_MILE = 1609.344;

    private String subject;
    private String detail;
    private String locationText;
    private double latitude;
    private double longitude;
    /**
     * Filled by geocoding, and replaced by an abbreviation from the states map when one exists.
     */
    private String state;
    /**
     * Zero means no distance has been set; see hasDistanceInMiles.
     */
    private double distanceInMiles;
    private Date startDateTime;
    private Date endDateTime;
    private String recurrenceRule;
    public int eventSeriesID;
    public Boolean isAllDay;
    public Boolean isPrivate;
    private List<EventCategory> categories;
    /**
     * Set to the current time when built from JSON, and carried through copies and parcels.
     */
    private Date dateFetched;

    public static Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>()
    {
        public Event createFromParcel(Parcel in)
        {
            return new Event(in);
        }

        public Event[] newArray(int size)
        {
            return new Event[size];
        }
    };

    public Event() {}

    /**
     * Copies the shown fields but leaves latitude, longitude, state and distance at their
     * defaults. The copy shares the same category list object as the source rather than copying
     * it.
     */
    public Event(Event event) {

        super();

        this.id = event.getId();
        this.subject = event.getSubject();
        this.detail = event.getDetail();
        this.locationText = event.getLocationText();
        this.startDateTime = event.getStartDateTime();
        this.endDateTime = event.getEndDateTime();
        this.recurrenceRule = event.getRecurrenceRule();
        this.eventSeriesID = event.eventSeriesID;
        this.isAllDay = event.isAllDay;
        this.isPrivate = event.isPrivate;
        this.categories = event.getCategories();
        this.dateFetched = event.getDateFetched();
    }

    /**
     * Fields are read in order, so when a required key is missing the JSONException is only logged
     * and every later field keeps its default (null or zero). For example, a missing Location
     * leaves coordinates, dates, flags and categories unset.
     */
    public Event(JSONObject json) {
        try {
            this.id = json.getLong("EventModuleId");
            this.subject = sanitize(json.getString("Subject"));
            this.detail = sanitize(json.getString("Description"));
            this.locationText = sanitize(json.getString("Location"));
            // Must run after locationText is set, since it parses coordinates out of it.
            setCoordsFromLocationString();
            this.startDateTime = convertStringToDate(json.getString("StartDateTime"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.endDateTime = convertStringToDate(json.getString("EndDateTime"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.recurrenceRule = sanitize(json.getString("RecurrenceRule"));
            // EventGroupId is optional: a missing or non-integer value gives series id 0 instead
            // of aborting the rest of the parse.
            try {
                this.eventSeriesID = json.getInt("EventGroupId");
            } catch (JSONException ignored) {
                this.eventSeriesID = 0;
            }
            this.dateFetched = Calendar.getInstance().getTime();
            this.isAllDay = json.getBoolean("IsAllDay");
            this.isPrivate = json.getBoolean("IsPrivate");
            this.categories = new ArrayList<EventCategory>();
            JSONArray jsonCategories = json.getJSONArray("Categories");
            for(int i = 0; i < jsonCategories.length(); i++) {
                this.categories.add(new EventCategory(jsonCategories.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.v("[ERROR - Event]", e.getMessage());
            Log.v("[ERROR - Event]", e.getStackTrace().toString());
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. Recurrence rule, series id, state and
     * distance are not in the parcel and come back as null or 0. The category list is created
     * first so readTypedList can fill it.
     */
    public Event(Parcel in)
    {
        super();

        this.id = in.readLong();
        this.subject = in.readString();
        this.detail = in.readString();
        this.locationText = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.startDateTime = new Date(in.readLong());
        this.endDateTime = new Date(in.readLong());
        this.categories = new ArrayList<EventCategory>();
        this.isAllDay = in.readInt() == 1;
        this.isPrivate = in.readInt() == 1;
        this.dateFetched = new Date(in.readLong());
        in.readTypedList(this.categories, EventCategory.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.subject);
        dest.writeString(this.detail);
        dest.writeString(this.locationText);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeLong(this.startDateTime.getTime());
        dest.writeLong(this.endDateTime.getTime());
        dest.writeInt(this.isAllDay ? 1 : 0);
        dest.writeInt(this.isPrivate ? 1 : 0);
        dest.writeLong(this.dateFetched.getTime());
        dest.writeTypedList(this.categories);
    }

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public String getLocationText() { return locationText; }
    public void setLocationText(String location) { this.locationText = location; }

    public String getStartTime() {
        // "h" is the hour 1-12, so a 12:15 PM start prints as "12:15 PM", as in getStartEndTime.
        SimpleDateFormat justMinutes = new SimpleDateFormat("h:mm a", Locale.US);
        return justMinutes.format(this.startDateTime);
    }
    /**
     * Three-letter US month, such as "Jan".
     */
    public String getStartDateMonth() {
        SimpleDateFormat justMonth = new SimpleDateFormat("MMM", Locale.US);
        return justMonth.format(this.startDateTime);
    }
    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getRecurrenceRule() {
        return recurrenceRule;
    }

    public void setRecurrenceRule(String recurrenceRule) {
        this.recurrenceRule = recurrenceRule;
    }

    /**
     * Any non-null rule counts, including an empty string.
     */
    public boolean isRecurring() { return recurrenceRule != null;
    }

    /**
     * Returns the live list, so changes made by callers affect this event.
     */
    public List<EventCategory> getCategories() { return categories; }

    /**
     * Stores a copy, so later changes to the argument do not reach this event.
     */
    public void setCategories(List<EventCategory> categories) {
        this.categories = new ArrayList<>(categories);
    }

    public void setDateFetched(Date date) { this.dateFetched = date; }
    public Date getDateFetched() { return dateFetched; }

    /**
     * Builds a map pin from this event. The id is reused as the location id, narrowed to int, and
     * the raw location text becomes the address.
     */
    public GeographicMapLocation getMapLocation()
    {
        GeographicMapLocation geographicMapLocation = new GeographicMapLocation();

        geographicMapLocation.setId(this.id);
        geographicMapLocation.setLocationId((int)this.id);
        geographicMapLocation.setName(this.subject);
        geographicMapLocation.setDetail(this.detail);
        geographicMapLocation.setAddress(this.locationText);
        geographicMapLocation.setPosition(new Position(this.getLatitude(), this.getLongitude()));

        return geographicMapLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Event event = (Event) o;

        // Besides the base class check, equality needs the same id and the same start time, so two
        // occurrences of one event with different starts are distinct.
        if (id != event.id) return false;
        return startDateTime != null ? startDateTime.equals(event.startDateTime) : event.startDateTime == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in the same fields that equals compares, folding the 64-bit id into an int.
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (startDateTime != null ? startDateTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "subject='" + subject + '\'' +
                ", detail='" + detail + '\'' +
                ", locationText='" + locationText + '\'' +
                ", startDateTime=" + startDateTime +
                ", endDateTime=" + endDateTime +
                ", recurrenceRule='" + recurrenceRule + '\'' +
                ", categories=" + categories +
                "} " + super.toString();
    }

    /* Favoriting logic */


    public static ArrayList<Integer> getFavorites(Context context) {
        // The list lives under the key Favorites as ids joined by commas, such as "12,40,7"; an
        // empty string means no favorites.
        SharedPreferences preferences = context.getSharedPreferences("TWEvents", Context.MODE_PRIVATE);
        ArrayList<Integer> favorites = new ArrayList<>();
        String stringFavorites = preferences.getString("Favorites", "");
        if (stringFavorites.isEmpty()) {
            return favorites;
        }
        String[] stringFaves = stringFavorites.split(",");
        for (String stringFave : stringFaves) {
            // Each comma-separated piece must be an integer string.
            favorites.add(Integer.parseInt(stringFave));
        }
        return favorites;
    }

    public void addToFavorites(Context context) {
        // The isFavorite check keeps an id from being stored twice.
        if (!isFavorite(context)) {
            SharedPreferences preferences = context.getSharedPreferences("TWEvents", Context.MODE_PRIVATE);
            ArrayList<Integer> favorites = getFavorites(context);
            // The long id is narrowed to int to match the stored list.
            favorites.add((int) this.id);
            String stringFavorites = StringUtils.join(favorites, ",");
            Log.v("NEW", stringFavorites);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Favorites", stringFavorites);
            // apply writes in the background, while the in-memory preferences see the new list at
            // once.
            editor.apply();
        }
    }

    public void removeFromFavorites(Context context) {
        if (isFavorite(context)) {
            SharedPreferences preferences = context.getSharedPreferences("TWEvents", Context.MODE_PRIVATE);
            ArrayList<Integer> favorites = getFavorites(context);

            for (Integer fave : favorites
                 ) {
                int check = fave.intValue();
                // Compares by value, then remove(fave) removes that Integer object rather than an
                // index. The break stops the loop before the modified list is iterated again. For
                // example, removing 40 from "12,40,7" saves "12,7", and removing the only id saves
                // "", which reads back as an empty list.
                if (check == (int) this.id) {
                    Log.v("REMOVAL", "WAS SUCCESSFUL");
                    favorites.remove(fave);
                    break;
                }
            }

            String stringFavorites = StringUtils.join(favorites, ",");
            Log.v("SAVED", stringFavorites);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Favorites", stringFavorites);
            editor.apply();
        }
    }

    /**
     * Valid means a start time at or after midnight today, so an event that started earlier today
     * still counts while yesterday's does not. A missing start is invalid.
     */
    public Boolean isValid() throws ParseException {
        Date todaysDate = dateWithoutTime(Calendar.getInstance().getTime());

        if (getStartDateTime() == null) {
            return false;
        }

        if (getStartDateTime().compareTo(todaysDate) < 0) {
            return false;
        }

        return true;
    }


    /**
     * Drops the time of day by formatting to a day-only string and parsing it back, which gives
     * midnight of that day in the default time zone and locale. Null input returns null.
     */
    public Date dateWithoutTime(Date date) throws ParseException {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd yyyy");
        return formatter.parse(formatter.format(date));
    }

    public Boolean isFavorite(Context context) {
        ArrayList<Integer> favorites = getFavorites(context);
        // Membership is checked by the id narrowed to int.
        return favorites.contains((int) this.id);
    }


    /**
     * Prints like "Mar 5", with no leading zero on the day.
     */
    public String getStartDay() {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d", Locale.US);
        return formatter.format(this.startDateTime);
    }

    public String getEndDay() {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d", Locale.US);
        return formatter.format(this.endDateTime);
    }

    public String getStartEndTime() {
        // A null isAllDay counts as not all day; otherwise both times print as, for example, "9:00
        // AM - 5:30 PM".
        if(Boolean.TRUE.equals(isAllDay)) {
            return "All Day";
        } else {
            SimpleDateFormat justMinutes = new SimpleDateFormat("h:mm a", Locale.US);
            return String.format("%s - %s", justMinutes.format(this.startDateTime), justMinutes.format(this.endDateTime));
        }
    }

    /**
     * Geocodes the location text and keeps only the first of up to five matches. With no match, or
     * on an IOException that is only printed, latitude, longitude and state are left unchanged.
     */
    public void setGeoDetailsFromLocationText(Context context, HashMap<String, Object> statesMap) {
        Geocoder geocoder = new Geocoder(context);

        try {
            List<Address> addresses = geocoder.getFromLocationName(locationText, 5);

            if (addresses == null || addresses.size() == 0) { return; }

            Address address = addresses.get(0);

            address.getLatitude();
            address.getLongitude();
            address.getAdminArea();
            // The admin area is replaced by the map's value for it when there is one, otherwise
            // kept as returned; a null map skips the lookup.
            state = address.getAdminArea();

            if (statesMap != null) {
                String stateAbbreviation = (String) statesMap.get(state);
                if (stateAbbreviation != null) {
                   state = stateAbbreviation;
                }
            }

            this.latitude = address.getLatitude();
            this.longitude = address.getLongitude();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    // region Lat / Lng

    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLatitude() { return latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLongitude() { return longitude; }

    // endregion

    // region State

    public void setState(String state) { this.state = state; }
    public String getState() { return state; }
    /**
     * A null state and an empty state both count as no state.
     */
    public boolean hasState() {
        return state != null && state.length() > 0;
    }

    // endregion

    // region Distance

    public void setDistanceToLocation(Location location) {
        // Copying the given location keeps its provider, and only the coordinates are then
        // replaced with this event's. For example, 3218.688 metres gives 2.0 miles.
        Location eventLocation = new Location(location);
        eventLocation.setLatitude(this.latitude);
        eventLocation.setLongitude(this.longitude);
        this.distanceInMiles = location.distanceTo(eventLocation) / Event.METERS_PER_MILE;
    }
    public void setDistanceInMiles(double distance) { this.distanceInMiles = distance; }
    public double getDistanceInMiles() { return distanceInMiles; }
    public boolean hasDistanceInMiles() {
        // Zero is treated as unknown, so an event at exactly the reference location reads as
        // having no distance.
        return distanceInMiles > 0;
    }

    // endregion

    public void updateCachedObjectWithGeoDetails(Context context) {
        //Updates local cached versions of event to include lat, long, state and distance
        Realm realm = Realm.getDefaultInstance();

        // Every cached row with this id is updated inside one transaction, which Realm requires
        // for writes. A null state is stored as an empty string, and the instance is closed after
        // the commit.
        RealmResults<CachedEvent> cachedEvents = realm.where(CachedEvent.class).equalTo("id", id).findAll();
        realm.beginTransaction();
        for(int i = 0; i < cachedEvents.size(); i++) {
            cachedEvents.get(i).setLatitude(latitude);
            cachedEvents.get(i).setLongitude(longitude);
            cachedEvents.get(i).setState(state == null ? "" : state);
            cachedEvents.get(i).setDistanceInMiles(distanceInMiles);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Returns true if the event takes place on the given date
     */
    public boolean occursOnDate(Date date) {

        // Translate the dates to calendars
        Calendar startDate = Calendar.getInstance();
        // Only the start date is compared, by year and day of year in the default time zone. A
        // multi-day event therefore matches only its first day, and times of day are ignored.
        startDate.setTime(this.getStartDateTime());
        Calendar otherDate = Calendar.getInstance();
        otherDate.setTime(date);

        // check to see if the two dates occur in the same year on the same day
        return startDate.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR) && startDate.get(Calendar.DAY_OF_YEAR) == otherDate.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A text such as "41.5,-81.7" becomes latitude 41.5 and longitude -81.7. Any other text, such
     * as a street address or three comma-separated parts, sets both to 0, while a null text leaves
     * them unchanged.
     */
    public void setCoordsFromLocationString() {
        if (locationText == null) { return; }
        String components[] = locationText.split(",");
        if (locationComponentsAreCoordinates(components)) {
            this.latitude = Double.parseDouble(components[0]);
            this.longitude = Double.parseDouble(components[1]);
        } else {
            this.latitude = 0;
            this.longitude = 0;
        }
    }

    boolean locationComponentsAreCoordinates(String[] components) {
        // There must be exactly two pieces, and both must be numbers as NumberUtils.isNumber
        // judges them.
        return components.length == 2 && NumberUtils.isNumber(components[0]) && NumberUtils.isNumber(components[1]);
    }

    public boolean locationTextHasCoordinates() {
        if (locationText == null) { return false; }
        return locationComponentsAreCoordinates(locationText.split(","));
    }

    public boolean shouldHideLocation() {
        // The location is hidden when empty or when it is only a raw coordinate pair.
        return StringUtil.isNullOrEmpty(locationText) || locationTextHasCoordinates();
    }

}

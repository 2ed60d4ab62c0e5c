/*
 * Holds one place for a map, built with the setters by callers and passed between screens as a
 * Parcel. The Parcel constructor reads the fields in the same order writeToParcel writes them,
 * ending with the category list.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A place shown on a map: an event's location, an exhibit or a guide stop.
 */
public class GeographicMapLocation implements Parcelable {
    /**
     * A long id kept apart from the int locationId; callers set each separately.
     */
    private long id;
    private int locationId;
    private String name;
    private String detail;
    private String address;
    private String imageFileKey;
    private Position position;
    private int sortOrder;
    /**
     * Created with the object so readStringList has a list to fill and addCategory never meets
     * null.
     */
    private ArrayList<String> categories = new ArrayList<>();

    public static final Parcelable.Creator<GeographicMapLocation> CREATOR = new Parcelable.Creator<GeographicMapLocation>() {
        @Override
        public GeographicMapLocation createFromParcel(Parcel in) {
            return new GeographicMapLocation(in);
        }

        @Override
        public GeographicMapLocation[] newArray(int size) {
            return new GeographicMapLocation[size];
        }
    };

    /**
     * Leaves texts and position null and numbers 0 until the setters are called.
     */
    public GeographicMapLocation() {
    }

    protected GeographicMapLocation(Parcel in) {
        id = in.readLong();
        locationId = in.readInt();
        name = in.readString();
        detail = in.readString();
        address = in.readString();
        imageFileKey = in.readString();
        // Position's class loader lets the nested Parcelable be created; a null position written
        // by writeParcelable reads back as null.
        position = in.readParcelable(Position.class.getClassLoader());
        sortOrder = in.readInt();
        in.readStringList(categories);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(locationId);
        out.writeString(name);
        out.writeString(detail);
        out.writeString(address);
        out.writeString(imageFileKey);
        out.writeParcelable(position, flags);
        out.writeInt(sortOrder);
        out.writeStringList(categories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public int getLocationId() { return locationId; }

    public void setLocationId(int locationId) { this.locationId = locationId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDetail() { return detail; }

    public void setDetail(String detail) { this.detail = detail; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getImageFileKey() { return imageFileKey; }

    public void setImageFileKey(String imageFileKey) { this.imageFileKey = imageFileKey; }

    public Position getPosition() { return position; }

    public void setPosition(Position position) { this.position = position; }

    public int getSortOrder() { return sortOrder; }

    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }

    /**
     * Returns the live list, so changes made through it change this location.
     */
    public ArrayList<String> getCategories() { return categories; }

    /**
     * Appends without checking, so the same category can appear twice.
     */
    public void addCategory(String category) { categories.add(category); }
}

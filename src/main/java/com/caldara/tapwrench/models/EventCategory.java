/*
 * Holds an event category's id and name, read from the service's JSON or from a Parcel.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category that an event of the events module belongs to.
 */
public class EventCategory extends Model
{
    private String name;

    public static Parcelable.Creator<EventCategory> CREATOR = new Parcelable.Creator<EventCategory>()
    {
        public EventCategory createFromParcel(Parcel in)
        {
            return new EventCategory(in);
        }

        public EventCategory[] newArray(int size)
        {
            return new EventCategory[size];
        }
    };

    /**
     * "CategoryId" and "Name" are both required; either missing throws a JSONException.
     */
    public EventCategory(JSONObject json) throws JSONException {
        this.id = json.getLong("CategoryId");
        this.name = sanitize(json.getString("Name"));
    }

    /**
     * Reads the id then the name, the order writeToParcel writes them.
     */
    public EventCategory(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }
}

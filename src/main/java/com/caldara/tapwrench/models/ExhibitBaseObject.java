/*
 * Holds the fields that exhibit collections and items share and writes them to a Parcel.
 * Subclasses call the Parcel constructor first and then read their own fields, and write theirs
 * after super.writeToParcel, so the base fields always lead in a fixed order.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Fields shared by exhibit collections and exhibit items, parcelled in declaration order.
 */
public abstract class ExhibitBaseObject implements Parcelable
{
    protected Integer objectId;
    protected int displayOrder;
    protected String name;
    protected String detail;
    protected Date dateCreated;
    protected String fullAddress;
    protected boolean isActive;
    protected Position position;
    protected int locationItemType;

    /**
     * Defaults give empty texts, an active object and a default Position; dateCreated stays null.
     */
    public ExhibitBaseObject()
    {
        this.objectId = 0;
        this.displayOrder = 0;
        this.name = "";
        this.detail = "";
        this.fullAddress = "";
        this.isActive = true;
        this.position = new Position();
    }

    public ExhibitBaseObject(Parcel in)
    {
        this.objectId = in.readInt();
        this.displayOrder = in.readInt();
        this.name = in.readString();
        this.detail = in.readString();
        // -1 stands for a null dateCreated, matching writeToParcel; any other value is
        // milliseconds since the epoch.
        long created = in.readLong();
        this.dateCreated = created == -1 ? null : new Date(created);
        this.fullAddress = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        this.isActive = in.readInt() == 1;
        // Position's own class loader is passed so the unparcelled Position can be created.
        this.position = in.readParcelable(Position.class.getClassLoader());
        this.locationItemType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.objectId);
        dest.writeInt(this.displayOrder);
        dest.writeString(this.name);
        dest.writeString(this.detail);
        dest.writeLong(this.dateCreated == null ? -1 : this.dateCreated.getTime());
        dest.writeString(this.fullAddress);
        dest.writeInt(this.isActive ? 1 : 0);
        dest.writeParcelable(this.position, flags);
        dest.writeInt(this.locationItemType);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public Integer getObjectId()
    {
        return objectId;
    }

    public String getName()
    {
        return name;
    }

    public String getDetail()
    {
        return detail;
    }

    public Position getPosition()
    {
        return position;
    }

    public int getLocationItemType()
    {
        return locationItemType;
    }

    @Override
    public String toString()
    {
        return "ExhibitBaseObject{objectId=" + objectId + ", name='" + name + "'}";
    }
}

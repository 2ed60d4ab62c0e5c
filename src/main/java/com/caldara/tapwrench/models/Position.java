/*
 * A latitude and longitude pair that can travel between Android components as a Parcelable.
 * writeToParcel and CREATOR have to keep the same field order.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the map.
 */
public class Position implements Parcelable {
    private double latitude;
    private double longitude;

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the first double read becomes the
            // latitude, which matches the order writeToParcel writes them.
            return new Position(in.readDouble(), in.readDouble());
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    /**
     * The no-argument constructor leaves both coordinates at 0.0.
     */
    public Position() {
    }

    public Position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    @Override
    public String toString() {
        return "Position{" + latitude + ", " + longitude + "}";
    }
}

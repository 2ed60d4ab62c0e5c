/*
 * Holds calendar settings, either read from a config map or restored from a Parcel, added after
 * the fields ModuleConfig handles. The Parcel constructor reads in the same order that
 * writeToParcel writes, after the superclass part, so the two must change together.
 */
package com.caldara.tapwrench.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.calendars.Helpers;

import java.util.Map;

public class CalendarConfig extends ModuleConfig {
    public static final String CALENDAR = "CALENDAR";

    private double defaultFilteredDistance;
    private boolean loadContentInWebView;
    private int numDaysRetrieval;

    public double getDefaultFilteredDistance() {
        return defaultFilteredDistance;
    }

    public boolean isLoadContentInWebView() {
        return loadContentInWebView;
    }

    public int getNumDaysRetrieval() {
        return numDaysRetrieval;
    }

    public boolean isShowOnlyEventsForToday() {
        // True only for exactly 1 day: 1 gives true, while 0 or 7 give false.
        return (numDaysRetrieval == 1);
    }

    public CalendarConfig(Map<String, Object>  configs) {
        super(configs);
        defaultFilteredDistance = Helpers.parseDouble(configs.get("DefaultRadius"));
        // False is passed as the fallback for this key.
        loadContentInWebView = Helpers.getBoolean(configs.get("LoadContentInWebView"), false);
        numDaysRetrieval = Helpers.parseInt(configs.get("NumDaysRetrieval"));
    }

    public static Parcelable.Creator<CalendarConfig> CREATOR = new Parcelable.Creator<CalendarConfig>() {

        @Override
        public CalendarConfig [] newArray(int size) {
            return new CalendarConfig[size];
        }

        @Override
        public CalendarConfig createFromParcel(Parcel in) {
            return new CalendarConfig(in);
        }
    };

    public CalendarConfig(Parcel in) {
        super(in);
        defaultFilteredDistance = in.readDouble();
        // The boolean travels as the int 1 or 0, and any value other than 1 reads back as false.
        loadContentInWebView = (in.readInt() == 1);
        numDaysRetrieval = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeDouble(defaultFilteredDistance);
        out.writeInt(loadContentInWebView ? 1 : 0);
        out.writeInt(numDaysRetrieval);
    }

}

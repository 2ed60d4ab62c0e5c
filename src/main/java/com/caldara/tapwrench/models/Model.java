package com.caldara.tapwrench.models;

import android.os.Parcelable;

import com.caldara.tapwrench.shared.Helpers;

import java.util.Date;

/**
 * Base of the parcelable models: an id, and the parsing helpers the JSON constructors use.
 */
public abstract class Model implements Parcelable {

    /**
     * The same formats as Helpers.DateFormatType.
     */
    public enum DateFormatType {
        DATE_TIME_SITEWRENCH,
        DATE_TIME_UNIVERSAL
    }

    protected long id;

    public long getId() {
        return id;
    }

    /**
     * JSON nulls ("null" or null) become "".
     */
    protected String sanitize(String value) {
        return Helpers.sanitizeNotNull(value);
    }

    protected Date convertStringToDate(String value, DateFormatType type) {
        return Helpers.convertStringToDate(value, Helpers.DateFormatType.valueOf(type.name()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((Model) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + "}";
    }
}

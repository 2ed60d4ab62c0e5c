/*
 * Holds one member's details from the membership service and carries them between screens and into
 * storage. The JSON constructor and toJSON use the same six keys, so a member written by toJSON
 * reads back the same. The Parcel constructor and writeToParcel use one fixed field order.
 * hasExpired and willExpireSoon both run through isOverBy, which parses the stored expiry day on
 * each call; an expiry that does not parse counts as never over.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One member of a Centaman membership, as the membership service describes it. The expiry is a
 * day ("yyyy-MM-dd"): the membership is valid until that day ends.
 */
public class CentamanMember implements Parcelable {
    /** Days before the expiry from which willExpireSoon is true. */
    static final int EXPIRY_WARNING_DAYS = 30;

    public String membershipType;
    public String membershipID;
    private String firstName;
    private String lastName;
    private String expiry;
    private String photoData;

    /**
     * Each key is read with optString, so a key missing from the service's object leaves that
     * field as an empty string rather than failing.
     */
    public CentamanMember(JSONObject json) {
        membershipID = json.optString("MemberID");
        firstName = json.optString("FirstName");
        lastName = json.optString("LastName");
        membershipType = json.optString("MembershipType");
        expiry = json.optString("Expiry");
        photoData = json.optString("Photo");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    protected CentamanMember(Parcel in) {
        membershipType = in.readString();
        membershipID = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        expiry = in.readString();
        photoData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(membershipType);
        out.writeString(membershipID);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(expiry);
        out.writeString(photoData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CentamanMember> CREATOR = new Creator<CentamanMember>() {
        @Override
        public CentamanMember createFromParcel(Parcel in) {
            return new CentamanMember(in);
        }

        @Override
        public CentamanMember[] newArray(int size) {
            return new CentamanMember[size];
        }
    };

    /**
     * The same keys the service sends, so a stored member reads back through the JSON constructor.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("MemberID", membershipID);
        json.put("FirstName", firstName);
        json.put("LastName", lastName);
        json.put("MembershipType", membershipType);
        json.put("Expiry", expiry);
        json.put("Photo", photoData);
        return json;
    }

    public String getName() {
        // The trim drops the separating space when one name is empty, so a member with only a last
        // name gets no leading space.
        return String.format("%s %s", firstName, lastName).trim();
    }

    public String getExpiration() {
        Date date = getExpiryDate();
        if (date == null) {
            // An expiry that does not parse as a day is shown as the raw stored text, without the
            // "Expires" prefix.
            return expiry;
        }
        return "Expires " + new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
    }

    /**
     * Base64 image data, empty when the member has no photo.
     */
    public String getMemberPhotoData() {
        return photoData;
    }

    /**
     * True from EXPIRY_WARNING_DAYS before the expiry on, and after it.
     */
    public boolean willExpireSoon() {
        // Moves "now" 30 days ahead and asks whether the expiry is over by then; with the expiry
        // ending in 10 days this is true, and it stays true once the membership has expired.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_YEAR, EXPIRY_WARNING_DAYS);
        return isOverBy(soon.getTime());
    }

    public boolean hasExpired() {
        return isOverBy(new Date());
    }

    /**
     * The expiry day D parses to midnight at the start of D in the device's time zone; adding a
     * day gives the start of D+1. So during D the result is false, and from that midnight on it is
     * true, because "not before" includes the exact instant.
     */
    private boolean isOverBy(Date date) {
        Date expiryDate = getExpiryDate();
        if (expiryDate == null) {
            return false;
        }
        Calendar end = Calendar.getInstance();
        end.setTime(expiryDate);
        end.add(Calendar.DAY_OF_YEAR, 1);
        return !date.before(end.getTime());
    }

    private Date getExpiryDate() {
        try {
            // The pattern is built on every call because SimpleDateFormat instances keep internal
            // state; a parse failure becomes null, which callers treat as no known expiry.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expiry);
        } catch (ParseException e) {
            return null;
        }
    }
}

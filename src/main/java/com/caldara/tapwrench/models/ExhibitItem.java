/*
 * Builds exhibit items from the service's JSON, from a collection shown as a single item, or from
 * a Parcel, and turns an item into a map location. Each constructor but the Parcel one starts from
 * this(), so an item always has an empty lookup code, an empty media list and the exhibit-item
 * type before fields are filled. compareTo orders items for lists.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.exhibits_v2.Helpers;
import com.caldara.tapwrench.shared.Constants;
import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exhibit of a collection with its photo, video and audio media. Items sort by display order,
 * then by name.
 */
public class ExhibitItem extends ExhibitBaseObject implements Comparable<ExhibitItem>
{
    public String quickLookupCode;
    private List<ExhibitMedia> media;

    /**
     * Parcelable needs this static CREATOR so the system can rebuild items from a Parcel.
     */
    public static Parcelable.Creator<ExhibitItem> CREATOR = new Parcelable.Creator<ExhibitItem>()
    {
        public ExhibitItem createFromParcel(Parcel source)
        {
            return new ExhibitItem(source);
        }

        public ExhibitItem[] newArray(int size)
        {
            return new ExhibitItem[size];
        }
    };

    public ExhibitItem()
    {
        super();
        this.quickLookupCode = "";
        this.media = new ArrayList<>();
        this.locationItemType = Constants.LocationElementType.ExhibitItem.getValue();
    }

    public ExhibitItem(JSONObject json) throws JSONException
    {
        this();
        this.objectId = json.getInt("ID");
        // DisplayOrder is taken only when it is a JSON integer; a string such as "3" or a null
        // leaves the default 0.
        if (json.has("DisplayOrder") && json.get("DisplayOrder") instanceof Integer) {
            this.displayOrder = json.getInt("DisplayOrder");
        }
        this.name = Helpers.sanitizeNotNull(json.getString("Name"));
        // Line breaks in the description become <br /> tags, so the text is meant for HTML
        // display.
        this.detail = Helpers.sanitizeNotNull(json.optString("Description")).replace("\n", "<br />");
        this.dateCreated = Helpers.convertStringToDate(json.optString("DateCreated"), com.caldara.tapwrench.shared.Helpers.DateFormatType.DATE_TIME_UNIVERSAL);
        this.fullAddress = Helpers.getAddressFromData(json);
        this.isActive = json.optBoolean("IsActive", true);
        this.quickLookupCode = Helpers.sanitizeNotNull(json.optString("QuickLookupCode"));
        // Both coordinates must be present to replace the default Position; either missing keeps
        // it.
        if (json.has("Latitude") && json.has("Longitude")) {
            this.position = new Position(json.optDouble("Latitude", 0d), json.optDouble("Longitude", 0d));
        }
        // "Media" is optional; any element that is not an object throws and stops the constructor.
        JSONArray jsonMedia = json.optJSONArray("Media");
        if (jsonMedia != null) {
            for (int i = 0; i < jsonMedia.length(); i++) {
                this.media.add(new ExhibitMedia(jsonMedia.getJSONObject(i)));
            }
        }
    }

    /**
     * The collection shown as one card: its texts, position and type, with its image as the photo.
     */
    public ExhibitItem(ExhibitItemCollection collection)
    {
        this();
        this.objectId = collection.getObjectId();
        this.displayOrder = collection.displayOrder;
        this.name = collection.getName();
        this.detail = collection.getDetail();
        this.dateCreated = collection.dateCreated;
        this.fullAddress = collection.fullAddress;
        this.isActive = collection.isActive;
        this.position = collection.getPosition();
        this.locationItemType = collection.getLocationItemType();
        if (!StringUtil.isNullOrEmpty(collection.getImageFileKey())) {
            this.media.add(new ExhibitMedia(collection.getImageFileKey()));
        }
    }

    public ExhibitItem(Parcel in)
    {
        // Base fields come first, then the lookup code and media in the order writeToParcel writes
        // them.
        super(in);
        this.quickLookupCode = in.readString();
        this.media = new ArrayList<>();
        in.readTypedList(this.media, ExhibitMedia.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.quickLookupCode);
        dest.writeTypedList(this.media);
    }

    public List<ExhibitMedia> getMedia()
    {
        return media;
    }

    public boolean hasQuickLookupCode()
    {
        return !StringUtil.isNullOrEmpty(quickLookupCode);
    }

    public GeographicMapLocation getMapLocation()
    {
        // The item's id fills both the long id and the int location id.
        GeographicMapLocation geographicMapLocation = new GeographicMapLocation();
        geographicMapLocation.setId(this.objectId.intValue());
        geographicMapLocation.setLocationId(this.objectId);
        geographicMapLocation.setName(this.name);
        geographicMapLocation.setDetail(this.detail);
        geographicMapLocation.setAddress(this.fullAddress);
        // Only the first photo's key becomes the map image; with no photo the image key is left
        // unset.
        for (ExhibitMedia m : this.media) {
            if (m.getMediaType() == ExhibitMedia.MediaType.PHOTO) {
                geographicMapLocation.setImageFileKey(m.getFileKey());
                break;
            }
        }
        geographicMapLocation.setPosition(this.position);
        geographicMapLocation.setSortOrder(this.displayOrder);
        return geographicMapLocation;
    }

    @Override
    public int compareTo(ExhibitItem other)
    {
        // Lower display order sorts first: 1 against 2 gives -1.
        if (this.displayOrder != other.displayOrder) {
            return this.displayOrder < other.displayOrder ? -1 : 1;
        }
        // Ties fall back to a case-sensitive name comparison, so "Zebra" sorts before "apple".
        return this.name.compareTo(other.name);
    }
}

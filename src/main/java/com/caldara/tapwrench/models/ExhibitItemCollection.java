/*
 * Holds one exhibit collection: its image key, a menu-button flag and its list of exhibit items,
 * on top of the shared fields of ExhibitBaseObject. Instances come either from server JSON or from
 * a Parcel written by writeToParcel. The JSON constructor first runs the no-argument one for
 * defaults. A collection can also be turned into a map pin.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.caldara.tapwrench.exhibits_v2.Helpers;
import com.caldara.tapwrench.shared.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitItemCollection extends ExhibitBaseObject
{
    private String imageFileKey;
    private List<ExhibitItem> items;
    private boolean shouldShowMenuButton;

    public void setImageFileKey(String imageFileKey)
    {
        this.imageFileKey = imageFileKey;
    }

    public void setItems(List<ExhibitItem> items)
    {
        this.items = items;
    }

    public void setShouldShowMenuButton(boolean shouldShowMenuButton)
    {
        this.shouldShowMenuButton = shouldShowMenuButton;
    }

    public String getImageFileKey()
    {
        return imageFileKey;
    }
    public List<ExhibitItem> getItems()
    {
        return items;
    }

    public static Parcelable.Creator<ExhibitItemCollection> CREATOR = new Parcelable.Creator<ExhibitItemCollection>()
    {
        public ExhibitItemCollection createFromParcel(android.os.Parcel source)
        {
            return new ExhibitItemCollection(source);
        }

        public ExhibitItemCollection[] newArray(int size)
        {
            return new ExhibitItemCollection[size];
        }
    };

    public ExhibitItemCollection()
    {
        super();
        this.imageFileKey = "";
        this.items = new ArrayList<>();
        // Tags this object with the exhibit-collection location element type; the JSON constructor
        // gets this tag by chaining here.
        this.locationItemType = Constants.LocationElementType.ExhibitCollection.getValue();
    }

    /**
     * Any JSONException is logged and rethrown as a plain Exception carrying its message, so a bad
     * collection fails as a whole instead of being returned half filled.
     */
    public ExhibitItemCollection(JSONObject json) throws Exception
    {
        this();

        try
        {
            // Accepts either ID or ExhibitCollectionId as the identifier, preferring ID.
            if (json.has("ID")) {
                this.objectId = json.getInt("ID");
            } else {
                this.objectId = json.getInt("ExhibitCollectionId");
            }

            // Only a JSON integer replaces the default order; a string or null value is ignored.
            if(json.has("DisplayOrder") && json.get("DisplayOrder") instanceof Integer) {
                this.displayOrder = json.getInt("DisplayOrder");
            }

            this.name = Helpers.sanitizeNotNull(json.getString("Name"));
            this.detail = Helpers.sanitizeNotNull(json.getString("Description"));
            if (this.detail != null) {
                // Turns each newline into an HTML line break, so "a\nb" becomes "a<br />b".
                this.detail = this.detail.replace("\n", "<br />");
            }
            this.dateCreated = Helpers.convertStringToDate(json.getString("DateCreated"), com.caldara.tapwrench.shared.Helpers.DateFormatType.DATE_TIME_UNIVERSAL);
            this.imageFileKey = Helpers.sanitizeNotNull(json.getString("ImageFileKey"));
            this.fullAddress = Helpers.getAddressFromData(json);
            this.isActive = Helpers.parseBoolean(json.getString("IsActive"));

            Log.i("BLAAAAAA", "ExhibitItemCollection: TRUE/FALSE " + this.isActive);

            // Both keys must be present and numeric; otherwise the position is a default Position
            // rather than null.
            if (json.has("Latitude") && json.has("Longitude"))
            {
                try
                {
                    this.position = new Position(json.getDouble("Latitude"), json.getDouble("Longitude"));
                }
                catch (JSONException ex)
                {
                    this.position = new Position();
                }
            }
            else
            {
                this.position = new Position();
            }

            this.items = new ArrayList<>();
            if (json.has("Items")) {
                JSONArray jsonItems = json.getJSONArray("Items");
                for (int i = 0; i < jsonItems.length(); i++) {
                    this.items.add(new ExhibitItem(jsonItems.getJSONObject(i)));
                }
                // Puts items in their natural order, as ExhibitItem's compareTo defines it.
                Collections.sort(this.items);
            }
        }
        catch (JSONException ex)
        {
            Log.v("ExhibitItemCollection", ex.getMessage());
            throw new Exception("Exhibits.ExhibitItemCollection: <" + ex.getMessage() + ">");
        }
    }

    public ExhibitItemCollection(Parcel in)
    {
        // Base fields are read first, then this class's fields in the same order writeToParcel
        // writes them.
        super(in);
        this.imageFileKey = in.readString();
        this.shouldShowMenuButton = in.readInt() == 1;
        this.items = new ArrayList<>();
        in.readTypedList(this.items, ExhibitItem.CREATOR);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imageFileKey);
        dest.writeInt(this.shouldShowMenuButton ? 1 : 0);
        dest.writeTypedList(this.items);
    }

    public GeographicMapLocation getMapLocation()
    {
        GeographicMapLocation geographicMapLocation = new GeographicMapLocation();

        geographicMapLocation.setId(this.objectId.intValue());
        geographicMapLocation.setLocationId(this.objectId);
        geographicMapLocation.setName(this.name);
        geographicMapLocation.setDetail(this.detail);
        geographicMapLocation.setImageFileKey(this.imageFileKey);
        geographicMapLocation.setPosition(this.position);
        geographicMapLocation.setSortOrder(displayOrder);
        // The collection's name doubles as the pin's category, and the display order becomes the
        // pin's sort order.
        geographicMapLocation.addCategory(this.name);

        return geographicMapLocation;
    }

    public boolean isShouldShowMenuButton() {
        return shouldShowMenuButton;
    }

    @Override
    public String toString() {
        return "ExhibitItemCollection{" +
                ", imageFileKey='" + imageFileKey + '\'' +
                ", items=" + items +
                "} " + super.toString();
    }
}

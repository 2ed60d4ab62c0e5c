/*
 * Holds the settings of an exhibits module, built either from a string-keyed map read through
 * Helpers or from a Parcel. The superclass takes its share of each source first, and then this
 * class reads its own fields. The Parcel constructor and writeToParcel must handle the superclass
 * data first and then this class's fields in exactly the same sequence, because a Parcel is read
 * by position. Getters and setters expose each value directly, and equality narrows the superclass
 * check to the collection ID.
 */
package com.caldara.tapwrench.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.exhibits_v2.Helpers;
import com.caldara.tapwrench.util.StringUtil;

import java.util.Map;

public class ExhibitsModuleConfig extends ModuleConfig {

    public static final String EXHIBITS = "EXHIBITS";
    public static final String EXHIBITS_COLLECTION_V2 = "EXHIBITS_COLLECTION_V2";
    public static final String EXHIBITS_V2 = "EXHIBITS_V2";

    /**
     * Read from the "CollectionId" key, and the only field of this class that equals compares.
     */
    private long collectionID;
    private int noOfDays;
    private boolean exhibitCodeSupport;
    private String exhibitCodeSearchMessage;
    private boolean hasActionIcons;
    private boolean hideMapView;
    private boolean alwaysShowMediaControls;
    private boolean sortAlphabetically;
    private String audioIconName;
    private String locationIconName;
    private String shareIconName;
    private String videoIconName;
    private boolean hasActionText;
    private String actionTextColor;

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static Parcelable.Creator<ExhibitsModuleConfig> CREATOR = new Parcelable.Creator<ExhibitsModuleConfig>() {
        @Override
        public ExhibitsModuleConfig createFromParcel(Parcel source) {
            return new ExhibitsModuleConfig(source);
        }

        @Override
        public ExhibitsModuleConfig[] newArray(int size) {
            return new ExhibitsModuleConfig[size];
        }
    };

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setAlwaysShowMediaControls(boolean alwaysShowMediaControls) {
        this.alwaysShowMediaControls = alwaysShowMediaControls;
    }

    public void setAudioIconName(String audioIconName) {
        this.audioIconName = audioIconName;
    }

    public void setCollectionID(long collectionID) {
        this.collectionID = collectionID;
    }

    public void setExhibitCodeSearchMessage(String exhibitCodeSearchMessage) {
        this.exhibitCodeSearchMessage = exhibitCodeSearchMessage;
    }

    public void setExhibitCodeSupport(boolean exhibitCodeSupport) {
        this.exhibitCodeSupport = exhibitCodeSupport;
    }

    public void setHasActionIcons(boolean hasActionIcons) {
        this.hasActionIcons = hasActionIcons;
    }

    public void setHasActionText(boolean hasActionText) {
        this.hasActionText = hasActionText;
    }

    public void setHideMapView(boolean hideMapView) {
        this.hideMapView = hideMapView;
    }

    public void setLocationIconName(String locationIconName) {
        this.locationIconName = locationIconName;
    }

    public void setNoOfDays(int noOfDays) {
        this.noOfDays = noOfDays;
    }

    public void setShareIconName(String shareIconName) {
        this.shareIconName = shareIconName;
    }

    public void setSortAlphabetically(boolean sortAlphabetically) {
        this.sortAlphabetically = sortAlphabetically;
    }

    public void setVideoIconName(String videoIconName) {
        this.videoIconName = videoIconName;
    }

    public String getActionTextColor() {
        return actionTextColor;
    }

    public String getAudioIconName() {
        return audioIconName;
    }

    public long getCollectionID() {
        return collectionID;
    }

    public boolean isExhibitCodeSupport() {
        return exhibitCodeSupport;
    }

    public boolean isHasActionText() {
        return hasActionText;
    }

    public boolean isHasActionIcons() {
        return hasActionIcons;
    }

    public boolean isAlwaysShowMediaControls() {
        return alwaysShowMediaControls;
    }

    public boolean isHideMapView() {
        return hideMapView;
    }

    public boolean isSortAlphabetically() {
        return sortAlphabetically;
    }

    public String getExhibitCodeSearchMessage() {
        return exhibitCodeSearchMessage;
    }

    public String getLocationIconName() {
        return locationIconName;
    }

    public int getNoOfDays() {
        return noOfDays;
    }

    public String getShareIconName() {
        return shareIconName;
    }

    public String getVideoIconName() {
        return videoIconName;
    }

    /**
     * The superclass consumes the same map first. Each Helpers call here names a map key and, for
     * most fields, passes a second argument as the fallback: 7 for NoOfDays, true for
     * HasActionIcons, false for action text, map hiding, forced media controls and alphabetical
     * sorting, and a fixed string for the search message, the four icon names and the text colour.
     */
    public ExhibitsModuleConfig(Map<String, Object> map) {
        super(map);

        collectionID = Helpers.parseLong(map.get("CollectionId"));
        noOfDays = Helpers.parseInt(map.get("NoOfDays"), 7);
        // Unlike the other flags, this uses the one-argument overload, so no fallback is given
        // here.
        exhibitCodeSupport = Helpers.getBoolean(map.get("ExhibitCodeSupport"));
        exhibitCodeSearchMessage = Helpers.getString(map.get("ExhibitCodeSearchMessage"), "Enter Code");
        hasActionText = Helpers.getBoolean(map.get("HasActionText"), false);
        hasActionIcons = Helpers.getBoolean(map.get("HasActionIcons"), true);
        hideMapView = Helpers.getBoolean(map.get("HideMapView"), false);
        alwaysShowMediaControls = Helpers.getBoolean(map.get("AlwaysShowMediaControls"), false);
        sortAlphabetically = Helpers.getBoolean(map.get("SortAlphabetically"), false);
        audioIconName = Helpers.getString(map.get("AudioIcon"), "exhibits_audio");
        locationIconName = Helpers.getString(map.get("LocationIcon"), "exhibits_location");
        shareIconName = Helpers.getString(map.get("ShareIcon"), "exhibits_share");
        videoIconName = Helpers.getString(map.get("VideoIcon"), "exhibits_video");
        // The fallback is a six-digit hex colour string written without a leading '#'.
        actionTextColor = Helpers.getString(map.get("ActionTextColor"), "0053A1");
    }

    /**
     * Reads must follow the writeToParcel order exactly: superclass data, then the long ID, the
     * day count and the rest. Booleans arrive as ints, where 1 reads as true and any other value
     * reads as false. hasActionText comes after the icon names, not with the other flags, so
     * moving any single read would shift every value after it.
     */
    public ExhibitsModuleConfig(Parcel source) {
        super(source);

        collectionID = source.readLong();
        noOfDays = source.readInt();
        exhibitCodeSupport = source.readInt() == 1;
        exhibitCodeSearchMessage = source.readString();
        hasActionIcons = source.readInt() == 1;
        hideMapView = source.readInt() == 1;
        alwaysShowMediaControls = source.readInt() == 1;
        sortAlphabetically = source.readInt() == 1;
        audioIconName = source.readString();
        locationIconName = source.readString();
        shareIconName = source.readString();
        videoIconName = source.readString();
        hasActionText = source.readInt() == 1;
        actionTextColor = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the superclass data first lets super(source) in the Parcel constructor consume
        // it before this class starts reading.
        super.writeToParcel(dest, flags);

        dest.writeLong(collectionID);
        dest.writeInt(noOfDays);
        dest.writeInt(exhibitCodeSupport ? 1 : 0);
        dest.writeString(exhibitCodeSearchMessage);
        dest.writeInt(hasActionIcons ? 1 : 0);
        dest.writeInt(hideMapView ? 1 : 0);
        dest.writeInt(alwaysShowMediaControls ? 1 : 0);
        dest.writeInt(sortAlphabetically ? 1 : 0);
        dest.writeString(audioIconName);
        dest.writeString(locationIconName);
        dest.writeString(shareIconName);
        dest.writeString(videoIconName);
        dest.writeInt(hasActionText ? 1 : 0);
        dest.writeString(actionTextColor);
    }

    /**
     * Returns false for a null or empty string, which can arrive through setActionTextColor or
     * from a parcel.
     */
    public boolean hasActionTextColor() {
        return !StringUtil.isNullOrEmpty(actionTextColor);
    }

    /**
     * Two configs are equal when the superclass comparison passes and their collection IDs match;
     * all the other exhibit settings are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }

        ExhibitsModuleConfig that = (ExhibitsModuleConfig) o;

        return collectionID == that.getCollectionID();
    }

}

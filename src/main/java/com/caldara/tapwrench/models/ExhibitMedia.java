/*
 * Describes one media asset of an exhibit item: a photo, video or audio file identified by a file
 * key or a remote URL, with its name, dates and active flag. It is built from an asset key alone,
 * from server JSON, or from a Parcel. The address to load is resolved lazily by getMediaURLString
 * and cached in mediaURLString.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitMedia extends Model
{
    //region Fields
    public enum MediaType {
        PHOTO,
        VIDEO,
        AUDIO
    }
    private boolean isActive;
    /**
     * Defaults to photo, which the asset-key constructor also sets explicitly.
     */
    private ExhibitMedia.MediaType mediaType = ExhibitMedia.MediaType.PHOTO;
    protected String name;
    protected Date dateCreated;
    private Date dateModified;
    private String fileKey;
    private String remoteUrl;

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * A non-empty value set here is returned as is by getMediaURLString, instead of one built from
     * the key or URL.
     */
    public void setMediaURLString(String mediaURLString) {
        this.mediaURLString = mediaURLString;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    //region Getters
    public ExhibitMedia.MediaType getMediaType()
    {
        return mediaType;
    }
    public String getName()
    {
        return name;
    }
    public Date getDateCreated()
    {
        return dateCreated;
    }
    public Date getDateModified()
    {
        return dateModified;
    }
    public String getFileKey()
    {
        return fileKey;
    }
    public String getRemoteUrl()
    {
        return remoteUrl;
    }

    public boolean isActive() {
        return isActive;
    }

    //endregion

    //endregion

    //region Parcelable

    public static Parcelable.Creator<ExhibitMedia> CREATOR = new Parcelable.Creator<ExhibitMedia>()
    {
        public ExhibitMedia createFromParcel(android.os.Parcel source)
        {
            return new ExhibitMedia(source);
        }

        public ExhibitMedia[] newArray(int size)
        {
            return new ExhibitMedia[size];
        }
    };

    //endregion

    //region Creation
    public ExhibitMedia(String assetKey)
    {
        super();
        this.dateCreated = new Date();
        this.dateModified = new Date();

        this.fileKey = assetKey;
        this.mediaType = ExhibitMedia.MediaType.PHOTO;
        this.name = assetKey;
    }

    /**
     * Only the id is required: without it the error is only logged and the rest keeps its
     * defaults. Other missing keys give active, a photo, "" texts and no (null) dates.
     */
    public ExhibitMedia(JSONObject json)
    {
        try
        {
            this.id = json.getLong("ExhibitItemMediaId");
            // IsActive defaults to true when absent.
            this.isActive = json.optBoolean("IsActive", true);
            int mediaType = json.optInt("MediaType");
            // 0 (or none) is a photo, 1 a video, and any other value is audio.
            this.mediaType = (mediaType == 0) ? ExhibitMedia.MediaType.PHOTO : ((mediaType == 1) ? ExhibitMedia.MediaType.VIDEO : ExhibitMedia.MediaType.AUDIO);

            this.name = sanitize(json.optString("Name"));
            this.dateCreated = convertStringToDate(json.optString("DateCreated"), Model.DateFormatType.DATE_TIME_UNIVERSAL);
            this.dateModified = convertStringToDate(json.optString("DateModified"), Model.DateFormatType.DATE_TIME_UNIVERSAL);

            this.fileKey = sanitize(json.optString("FileKey"));
            this.remoteUrl = sanitize(json.optString("FileRemoteURL"));
        }
        catch (JSONException ex)
        {
            Log.v("MEDIA", ex.getMessage());
        }
    }

    public ExhibitMedia(Parcel in)
    {
        super();
        this.id = in.readLong();
        this.isActive = in.readInt() == 1;
        // The type travels as its enum constant name, written by writeToParcel and read back with
        // valueOf, so both sides need the same constants.
        this.mediaType = ExhibitMedia.MediaType.valueOf(in.readString());
        this.name = in.readString();
        // -1 stands for a missing date, as in ExhibitBaseObject.
        long created = in.readLong();
        this.dateCreated = created == -1 ? null : new Date(created);
        long modified = in.readLong();
        this.dateModified = modified == -1 ? null : new Date(modified);
        this.fileKey = in.readString();
        this.remoteUrl = in.readString();
    }

    //endregion

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, and null dates go out as -1. The cached
        // media URL is not written and is rebuilt on demand.
        dest.writeLong(this.id);
        dest.writeInt(this.isActive ? 1 : 0);
        dest.writeString(this.mediaType.toString());
        dest.writeString(this.name);
        dest.writeLong(this.dateCreated == null ? -1 : this.dateCreated.getTime());
        dest.writeLong(this.dateModified == null ? -1 : this.dateModified.getTime());

        dest.writeString(this.fileKey);
        dest.writeString(this.remoteUrl);
    }

    public boolean hasFileKey() { return !StringUtil.isNullOrEmpty(fileKey); }
    public boolean hasRemoteUrl() { return !StringUtil.isNullOrEmpty(remoteUrl); }

    public String getImageURL() {
        // Joins the site's asset base URL and the file key with a slash, so a base of B and a key
        // of abc.jpg give B/abc.jpg.
        String imageURLBase = AppConfig.getAssetsBaseURLForSiteID(AppConfig.getSiteID());
        return String.format(Locale.US, "%s/%s", imageURLBase, fileKey);
    }


    /**
     * Cache for getMediaURLString, which can also be set directly.
     */
    private String mediaURLString;
    public String getMediaURLString() {
        // Built only while the cache is null or empty, preferring the file key over the remote
        // URL; both go through StringUtil.assetURLWithSuffix. With neither available, the field
        // stays as it was, null or empty.
        if (StringUtil.isNullOrEmpty(mediaURLString)) {
            if (hasFileKey()) {
                mediaURLString = StringUtil.assetURLWithSuffix(fileKey);
            } else if ( hasRemoteUrl() ){
                mediaURLString = StringUtil.assetURLWithSuffix(remoteUrl);
            }
        }
        return mediaURLString;
    }



    @Override
    public String toString() {
        return "ExhibitMedia{" +
                "name='" + name + '\'' +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", fileKey='" + fileKey + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                "} " + super.toString();
    }
}

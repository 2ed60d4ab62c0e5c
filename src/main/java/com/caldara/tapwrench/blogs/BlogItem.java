/*
 * Holds a blog post built either from the service JSON or from a Parcel, and the two Parcel paths
 * must read and write fields in the same order. Getters expose the parsed values, and the image
 * URL and display date are derived on request.
 */
package com.caldara.tapwrench.blogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.models.Model;
import com.caldara.tapwrench.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One blog post, built from the blog service JSON or a Parcel. The image is a file key on the
 * asset server; a post without one has no banner.
 */
public class BlogItem extends Model {

    private String title;
    private String text;
    private String imageFileKey;
    private Date datePublished;

    /**
     * Parcelable entry point; createFromParcel depends on the constructor reading fields in
     * writeToParcel's order.
     */
    public static Parcelable.Creator<BlogItem> CREATOR = new Parcelable.Creator<BlogItem>() {
        public BlogItem createFromParcel(Parcel in) {
            return new BlogItem(in);
        }

        public BlogItem[] newArray(int size) {
            return new BlogItem[size];
        }
    };

    /**
     * BlogPostId, Title and DatePublished are required and throw JSONException when missing.
     * Missing Text or ImageFileKey come back from optString as empty strings before sanitizing.
     */
    public BlogItem(JSONObject json) throws JSONException {
        this.id = json.getLong("BlogPostId");
        this.title = sanitize(json.getString("Title"));
        this.text = sanitize(json.optString("Text"));
        this.imageFileKey = sanitize(json.optString("ImageFileKey"));
        this.datePublished = convertStringToDate(json.getString("DatePublished"), DateFormatType.DATE_TIME_SITEWRENCH);
    }

    public BlogItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.text = in.readString();
        this.imageFileKey = in.readString();
        // The date travels as epoch milliseconds, so writeToParcel needs datePublished to be
        // non-null.
        this.datePublished = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.imageFileKey);
        dest.writeLong(this.datePublished.getTime());
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Date getDatePublished() {
        return datePublished;
    }

    public boolean hasImage() {
        return !StringUtil.isNullOrEmpty(imageFileKey);
    }

    /**
     * Null when the post has no image key, so callers must check hasImage or handle null.
     */
    public String getImageURL() {
        return hasImage() ? StringUtil.assetURLWithSuffix(imageFileKey) : null;
    }

    /** For example "March 7, 2026". */
    public String getDisplayDate() {
        // A new formatter is made on each call. Locale.US keeps the month names English, and the
        // device's default time zone applies.
        return new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(datePublished);
    }

    /** The post's page on the blog's site: the blog URL, "/post/" and the post id. */
    public String getUrlForPost(String blogUrl) {
        // For a blog URL B and post id 42, this gives "B/post/42".
        return String.format(Locale.US, "%s/post/%d", blogUrl, id);
    }
}

/*
 * Models a photo frame entry read from a JSON array, holding its name and image source, and
 * carries it between Android components as a Parcelable. framesListFromData walks the array, takes
 * each element's "FieldValues" object, and builds a frame only for entries flagged "Active". The
 * private JSON constructor reads "Name" and the "Src" inside "Imageurl". Parceling writes name and
 * then image source, and the parcel constructor reads them back in that same order. The URL
 * getters build sized asset URLs from the image source on first use and cache them in fields.
 */
package com.caldara.tapwrench.photobooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoFrame implements Parcelable {
  private String name;
  private String primaryImage;
  private String primaryImageURLString;
  private String thumbnailImageURLString;

  public String getName() {
    return name;
  }

  public String getPrimaryImage() {
    return primaryImage;
  }

  private String primaryImageData;

  public String getPrimaryImageData() {
    return primaryImageData;
  }

  /**
   * Any parse problem, such as a missing key or a value of the wrong type, is rewrapped as a plain
   * Exception that keeps the original message, so callers deal with one exception type.
   */
  private PhotoFrame(JSONObject jsonFrame) throws Exception {
    try {
      this.name = jsonFrame.getString("Name");
      this.primaryImage = jsonFrame.getJSONObject("Imageurl").getString("Src");
    } catch (Exception e) {
      // On unexpected structure, treat as unknown error
      throw new Exception("LFProduct: <" + e.getMessage() + ">");
    }
  }

  /**
   * An element without "FieldValues" makes getJSONObject throw and aborts the whole list, while a
   * missing "Active" counts as false; for example, entries with Active true, false and absent
   * yield a list of one frame.
   */
  static ArrayList<PhotoFrame> framesListFromData(JSONArray jsonFrames) throws Exception {
    ArrayList<PhotoFrame> frames = new ArrayList<PhotoFrame>();
    for (int i = 0; i < jsonFrames.length(); i++) {
      JSONObject frame = jsonFrames.getJSONObject(i).getJSONObject("FieldValues");
      if (frame.optBoolean("Active", false)) {
        frames.add(new PhotoFrame(frame));
      }
    }
    return frames;
  }

  /**
   * Android uses this creator to rebuild frames from a parcel through the parcel constructor.
   */
  public static Parcelable.Creator<PhotoFrame> CREATOR = new Parcelable.Creator<PhotoFrame>() {
    public PhotoFrame createFromParcel(Parcel in) {
      return new PhotoFrame(in);
    }

    public PhotoFrame[] newArray(int size) {
      return new PhotoFrame[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The write order must match the reads in the parcel constructor; the cached URL strings are
    // not written, so after unparceling the getters rebuild them.
    out.writeString(this.name);
    out.writeString(this.primaryImage);
  }

  public PhotoFrame(Parcel parcel) {
    this.name = parcel.readString();
    this.primaryImage = parcel.readString();
  }

  private Bitmap getBitmap(String fileName, Context context) {
    // Remove file extension
    int indexOfFileExtension = fileName.lastIndexOf(".");
    fileName = indexOfFileExtension > 0 ? fileName.substring(0, indexOfFileExtension) : fileName;

    // Replace all dashes with underlines
    fileName = fileName.replaceAll("-", "_");
    Log.v("PHOTOFRAME",fileName);

    // The cleaned name, for example "gold_frame", is looked up as a drawable in this app's
    // package.
    int id = context.getResources().getIdentifier("drawable/" + fileName, null, context.getPackageName());
    return ((BitmapDrawable)context.getResources().getDrawable(id)).getBitmap();
  }

  public String getPrimaryImageURLString() {
    // On first call this formats "<src>?w=1080&h=1080" with Locale.US so the digits stay ASCII,
    // passes it to StringUtil.assetURLWithSuffix and keeps the result for later calls.
    if (StringUtil.isNullOrEmpty(primaryImageURLString)) {
      primaryImageURLString = StringUtil.assetURLWithSuffix(String.format(Locale.US, "%s?w=%d&h=%d", this.primaryImage, 1080, 1080));
    }
    return primaryImageURLString;
  }

  public String getThumbnailImageURLString() {
    // Same lazy build and cache as the primary URL, but sized 200 by 200 for thumbnails.
    if (StringUtil.isNullOrEmpty(thumbnailImageURLString)) {
      thumbnailImageURLString = StringUtil.assetURLWithSuffix(String.format(Locale.US, "%s?w=%d&h=%d", this.primaryImage, 200, 200));
    }
    return thumbnailImageURLString;
  }

  @Override
  public String toString() {
    return "PhotoFrame{" +
            "name='" + name + '\'' +
            ", url=" + primaryImage +
            '}';
  }
}

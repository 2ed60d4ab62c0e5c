/*
 * A single gallery photo identified only by its file key. The key is read from the JSON file_key
 * field and carried through parcels as one string.
 */
package com.caldara.tapwrench.photos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of a gallery, known by its file key on the asset server.
 */
public class PhotoGalleryImage implements Parcelable {
  private final String fileKey;

  public PhotoGalleryImage(JSONObject json) throws JSONException {
    // getString throws JSONException when file_key is absent. The whole gallery parse then fails
    // rather than holding a photo without a key.
    fileKey = json.getString("file_key");
  }

  private PhotoGalleryImage(Parcel in) {
    // The key is read back as the one string that writeToParcel writes.
    fileKey = in.readString();
  }

  public String getFileKey() {
    return fileKey;
  }

  public static final Parcelable.Creator<PhotoGalleryImage> CREATOR = new Parcelable.Creator<PhotoGalleryImage>() {
    public PhotoGalleryImage createFromParcel(Parcel in) {
      return new PhotoGalleryImage(in);
    }

    public PhotoGalleryImage[] newArray(int size) {
      return new PhotoGalleryImage[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(fileKey);
  }
}

/*
 * Keeps a gallery's photos as PhotoGalleryImage entries, in the order of the JSON array, and moves
 * them between screens as a Parcelable. The JSON constructor converts each element of the array in
 * turn. The parcel constructor and writeToParcel pair readTypedList with writeTypedList through
 * PhotoGalleryImage.CREATOR, so they have to change together.
 */
package com.caldara.tapwrench.photos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gallery's photos in display order, parsed from the gallery service JSON. It travels to the
 * zoom screen as a Parcelable.
 */
public class PhotoGallery implements Parcelable {
  private final List<PhotoGalleryImage> photos = new ArrayList<PhotoGalleryImage>();

  /**
   * The settings object is not read. An element that is not an object makes getJSONObject throw
   * JSONException, and so does a missing file key inside PhotoGalleryImage, so no partial gallery
   * is built.
   */
  public PhotoGallery(JSONObject settings, JSONArray photos) throws JSONException {
    for (int i = 0; i < photos.length(); i++) {
      this.photos.add(new PhotoGalleryImage(photos.getJSONObject(i)));
    }
  }

  private PhotoGallery(Parcel in) {
    in.readTypedList(photos, PhotoGalleryImage.CREATOR);
  }

  /**
   * Returns the internal list itself, so changes made by a caller alter this gallery.
   */
  public List<PhotoGalleryImage> getPhotos() {
    return photos;
  }

  public static final Parcelable.Creator<PhotoGallery> CREATOR = new Parcelable.Creator<PhotoGallery>() {
    public PhotoGallery createFromParcel(Parcel in) {
      return new PhotoGallery(in);
    }

    public PhotoGallery[] newArray(int size) {
      return new PhotoGallery[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeTypedList(photos);
  }
}

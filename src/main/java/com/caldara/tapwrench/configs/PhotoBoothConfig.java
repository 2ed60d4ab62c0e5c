/*
 * Holds the photo booth module's settings in the shared ModuleConfig form, built either from a
 * configuration map or from a Parcel.
 */
package com.caldara.tapwrench.configs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Photo booth module settings.
 */
public class PhotoBoothConfig extends ModuleConfig {
    public static final String PHOTOBOOTH = "PHOTOBOOTH";

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray only allocates the typed
     * array.
     */
    public static Parcelable.Creator<PhotoBoothConfig> CREATOR = new Parcelable.Creator<PhotoBoothConfig>() {
        @Override
        public PhotoBoothConfig createFromParcel(Parcel in) {
            return new PhotoBoothConfig(in);
        }

        @Override
        public PhotoBoothConfig[] newArray(int size) {
            return new PhotoBoothConfig[size];
        }
    };

    public PhotoBoothConfig(Map<String, Object> map) {
        super(map);
    }

    public PhotoBoothConfig(Parcel in) {
        super(in);
    }
}

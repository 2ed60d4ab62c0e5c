/*
 * Adds no fields to ModuleConfig. Both of its kind strings map to MediaEpisodesActivity in
 * ModuleConfig.getActivity, and its creator keeps the subclass type through a Parcel.
 */
package com.caldara.tapwrench.configs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Media archive module settings (kinds MEDIA_ARCHIVE and MEDIA_ARCHIVE_V2).
 */
public class MediaArchiveModuleConfig extends ModuleConfig {
    public static final String MEDIA_ARCHIVE = "MEDIA_ARCHIVE";
    public static final String MEDIA_ARCHIVE_V2 = "MEDIA_ARCHIVE_V2";

    /**
     * Parcel uses this creator for this class, so the rebuilt object is a
     * MediaArchiveModuleConfig.
     */
    public static Parcelable.Creator<MediaArchiveModuleConfig> CREATOR = new Parcelable.Creator<MediaArchiveModuleConfig>() {
        @Override
        public MediaArchiveModuleConfig createFromParcel(Parcel in) {
            return new MediaArchiveModuleConfig(in);
        }

        @Override
        public MediaArchiveModuleConfig[] newArray(int size) {
            return new MediaArchiveModuleConfig[size];
        }
    };

    public MediaArchiveModuleConfig(Map<String, Object> map) {
        super(map);
    }

    public MediaArchiveModuleConfig(Parcel in) {
        super(in);
    }
}

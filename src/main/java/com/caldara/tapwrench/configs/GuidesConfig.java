/*
 * Guides module settings reuse every exhibits field unchanged. GUIDES is the kind string that
 * ModuleConfig.getActivity maps to GuidesActivity.
 */
package com.caldara.tapwrench.configs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Guides module settings; the map and media options are the exhibits ones.
 */
public class GuidesConfig extends ExhibitsModuleConfig {
    public static final String GUIDES = "GUIDES";

    /**
     * Unparceling through this creator yields a GuidesConfig, not its parent type.
     */
    public static Parcelable.Creator<GuidesConfig> CREATOR = new Parcelable.Creator<GuidesConfig>() {
        @Override
        public GuidesConfig createFromParcel(Parcel in) {
            return new GuidesConfig(in);
        }

        @Override
        public GuidesConfig[] newArray(int size) {
            return new GuidesConfig[size];
        }
    };

    public GuidesConfig(Map<String, Object> map) {
        super(map);
    }

    public GuidesConfig(Parcel in) {
        super(in);
    }
}

package com.caldara.tapwrench.configs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page module (PAGE or LINK): its URL is shown in a WebFragment.
 */
public class PageConfig extends ModuleConfig {

    public static Parcelable.Creator<PageConfig> CREATOR = new Parcelable.Creator<PageConfig>() {
        @Override
        public PageConfig createFromParcel(Parcel in) {
            return new PageConfig(in);
        }

        @Override
        public PageConfig[] newArray(int size) {
            return new PageConfig[size];
        }
    };

    public PageConfig(Map<String, Object> map) {
        super(map);
    }

    public PageConfig(Parcel in) {
        super(in);
    }

    /**
     * A page that is not in the configuration, e.g. a URL from a notification.
     */
    public static PageConfig newInstance(String url, String title) {
        Map<String, Object> map = new HashMap<>();
        map.put("Kind", PAGE);
        map.put("URL", url);
        map.put("Title", title);
        return new PageConfig(map);
    }
}

/*
 * Adds two blog flags to the common module settings. They are read from the config map with
 * defaults (date shown, content not loaded in a web view) and are carried through a Parcel after
 * the base fields.
 */
package com.caldara.tapwrench.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.shared.Helpers;

import java.util.Map;

/**
 * Blog module settings. The URL (from the base) is the blog's page on the site.
 */
public class BlogConfig extends ModuleConfig {
    private boolean showDate;
    private boolean loadContentInWebView;

    /**
     * Rebuilds a BlogConfig from a Parcel, so the blog fields come back along with the base ones.
     */
    public static Parcelable.Creator<BlogConfig> CREATOR = new Parcelable.Creator<BlogConfig>() {
        @Override
        public BlogConfig createFromParcel(Parcel in) {
            return new BlogConfig(in);
        }

        @Override
        public BlogConfig[] newArray(int size) {
            return new BlogConfig[size];
        }
    };

    public BlogConfig(Map<String, Object> map) {
        super(map);
        showDate = Helpers.getBoolean(map.get("ShowDate"), true);
        loadContentInWebView = Helpers.getBoolean(map.get("LoadContentInWebView"), false);
    }

    public BlogConfig(Parcel in) {
        super(in);
        // Read in the order writeToParcel writes them, after the base fields; 1 means true.
        showDate = in.readInt() == 1;
        loadContentInWebView = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base fields, matching the parcel constructor's read order.
        out.writeInt(showDate ? 1 : 0);
        out.writeInt(loadContentInWebView ? 1 : 0);
    }

    public boolean isShowDate() {
        return showDate;
    }

    public boolean isLoadContentInWebView() {
        return loadContentInWebView;
    }
}

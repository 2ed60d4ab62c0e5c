package com.caldara.tapwrench.util;

import android.content.res.Resources;

/**
 * Looks resources up by the names the configuration gives.
 */
public class TWResourcesHelper {
    private final Resources mResources;
    private final String mPackageName;

    public TWResourcesHelper(Resources resources, String packageName) {
        mResources = resources;
        mPackageName = packageName;
    }

    /**
     * The id of the drawable with that name, or 0 when there is none.
     */
    public int getDrawableId(String name) {
        if (StringUtil.isNullOrEmpty(name)) {
            return 0;
        }
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }
}

/*
 * Holds the app-specific maps receive permission name as a constant.
 */
package com.caldara.tapwrench;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.caldara.hopechurch.permission.MAPS_RECEIVE";
    }

}

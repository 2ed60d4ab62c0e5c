package com.caldara.tapwrench.shared;

public class Constants {

    /**
     * Kinds of places a location can point at. Values above LocatorMapLocation are exhibit
     * collections or items, which have their own detail screens.
     */
    public enum LocationElementType {
        LocatorMapLocation(1),
        ExhibitCollection(2),
        ExhibitItem(3);

        private final int mValue;

        LocationElementType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}

package com.caldara.tapwrench;

/**
 * Keys of the extras that carry models between screens; callers use toString() as the key.
 */
public enum Parcels {
    EXHIBIT_ITEM,
    EXHIBIT_ITEM_INDEX,
    EXHIBIT_ITEM_COLLECTION,
    SELECTED_MEDIA_EPISODE,
    CENTAMAN_MEMBERSHIP_COLLECTION,
    CENTAMAN_MEMBERSHIP_MEMBER_INDEX,
    BACKGROUND_COLOR
}

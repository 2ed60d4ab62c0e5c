package com.caldara.tapwrench.guides.utils;

import com.caldara.tapwrench.exhibits_v2.ICollectionListListener;

/**
 * Supplies the rows of a guide's location list and handles taps and visited ticks.
 */
public interface ILocationListListener extends ICollectionListListener {
    boolean guideIsSequential();
    boolean shouldHighlightItemAtPosition(int position);
    boolean isAvailableItemAtPosition(int position);
    boolean isVisitedItemAtPosition(int position);
    String addressForItemAtPosition(int position);
    void onCheckedItemChanged(int position);
}

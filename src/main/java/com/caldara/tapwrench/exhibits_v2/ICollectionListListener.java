package com.caldara.tapwrench.exhibits_v2;

/**
 * Simple interface that supplies the items of a collection list and handles item selection.
 */
public interface ICollectionListListener {
    int getItemCount();
    int getCellLayoutResId();
    /**
     * Receives the position of the tapped item in the list.
     */
    void onSelectItemPressed(int index);
    String imageForItemAtPosition(int index);
    String nameForItemAtPosition(int index);
}

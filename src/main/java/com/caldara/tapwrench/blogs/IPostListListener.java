/*
 * The calls BlogsAdapter makes to get the row count, the date setting and each post's fields by
 * position, and to report a row tap.
 */
package com.caldara.tapwrench.blogs;

import java.util.Date;

public interface IPostListListener {
    int itemCount();

    boolean isShowDate();

    boolean hasImageForItemAtPosition(int position);

    String imageForItemAtPosition(int position);

    String titleForItemAtPosition(int position);

    String descriptionForItemAtPosition(int position);

    Date dateForItemAtPosition(int position);

    void onSelectItemPressed(int position);
}

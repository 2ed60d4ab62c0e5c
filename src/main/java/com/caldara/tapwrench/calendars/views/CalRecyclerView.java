/*
 * Speeds up long smooth scrolls in a list that uses a LinearLayoutManager: when the target is more
 * than ten items from the first visible item, the list first jumps without animation to a point
 * ten items short of the target, then animates the rest of the way. Other layout managers fall
 * back to the plain smooth scroll.
 */
package com.caldara.tapwrench.calendars.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that has an improved smoothScrollToPosition
 */
public class CalRecyclerView extends RecyclerView {
    public CalRecyclerView(Context context) {
        super(context);
    }

    public CalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void betterSmoothScrollToPosition(final int itemPosition) {
        if (getLayoutManager() instanceof LinearLayoutManager) {

            int firstItem = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            int skipItems = 10;
            int intermediateItem = firstItem;
            // A positive difference means the target lies above the first visible item. For
            // example, with item 50 first visible and a target of 5, the difference of 45 exceeds
            // 10, so the jump lands on 15; a target of 45 gives a difference of 5 and no jump.
            if ((firstItem - itemPosition) > skipItems) {
                intermediateItem = itemPosition + skipItems;
            } else if ((firstItem - itemPosition) < -skipItems) {
                intermediateItem = itemPosition - skipItems;
            }

            if (intermediateItem != firstItem) {
                scrollToPosition(intermediateItem); //jump to intermediate item without animation
            }

            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollToPosition(itemPosition); //after jump, smooth scroll to destination
                }
            });
        } else {
            smoothScrollToPosition(itemPosition);
        }
    }
}

/*
 * Pager adapter with one page per item in an exhibit collection; each page is built on demand as
 * an ExhibitsSlidingCardFragment for its position, and every page shares the same exhibits config.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;

public class CardSlidePagerAdapter extends SmartFragmentStatePagerAdapter<AudioPlayerFragment> {
    private ExhibitItemCollection collection;
    private ExhibitsModuleConfig mExhibitsConfig;

    public CardSlidePagerAdapter(
            FragmentManager fm,
            ExhibitItemCollection collection,
            ExhibitsModuleConfig exhibitsModuleConfig,
            Context context
    ) {
        super(fm);
        this.collection = collection;
        this.mExhibitsConfig = exhibitsModuleConfig;
    }

    @Override
    public int getCount() {
        // The count reads the stored collection's list on each call, so it follows the list's size
        // at that moment.
        return (collection.getItems().size());
    }

    @Override
    public Fragment getItem(int position) {
        //create a new fragment with a specific page Number
        ExhibitItem item = collection.getItems().get(position);
        // The position serves as both the list index and the page number the new fragment
        // receives.
        return ExhibitsSlidingCardFragment.newInstance(mExhibitsConfig, position, item);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }
}

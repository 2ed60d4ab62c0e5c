/*
 * Pages through tour locations with one ExhibitsSlidingCardFragment per location, built from the
 * guide config and the page index. The list is held by reference, so its size when getCount runs
 * decides the page count. As a FragmentStatePagerAdapter, it may destroy off-screen pages and
 * rebuild them later through getItem.
 */
package com.caldara.tapwrench.guides.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.caldara.tapwrench.configs.GuidesConfig;
import com.caldara.tapwrench.exhibits_v2.ExhibitsSlidingCardFragment;
import com.caldara.tapwrench.guides.models.GuideLocation;

import java.util.ArrayList;

/**
 * One exhibit card per tour location, in tour order.
 */
public class CardsPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<GuideLocation> mLocations;
    private final GuidesConfig mConfig;

    public CardsPagerAdapter(FragmentManager fm, ArrayList<GuideLocation> locations, GuidesConfig config, Context context) {
        super(fm);
        this.mLocations = locations;
        this.mConfig = config;
    }

    @Override
    public int getCount() {
        return mLocations.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The page index is handed to the card as its position in the tour.
        return ExhibitsSlidingCardFragment.newInstance(mConfig, position, mLocations.get(position));
    }
}

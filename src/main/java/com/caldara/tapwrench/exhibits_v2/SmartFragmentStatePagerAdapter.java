/*
 * Extends FragmentStatePagerAdapter with a map from position to fragment, so callers can reach the
 * fragment shown on a page. instantiateItem records what the base class returns, and destroyItem
 * drops it first, so getRegisteredFragment returns null for pages not currently instantiated.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Provides helper methods to locate fragments in a PagerAdapter given their position
 */

public abstract class SmartFragmentStatePagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {
    private SparseArray<T> registeredFragments = new SparseArray<T>();

    SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Unchecked cast: the subclass's getItem must return fragments of type T.
        T fragment = (T)super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    T getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}

/*
 * Abstract base for exhibits screens: a two-column grid RecyclerView in the collections layout,
 * under a collapsing toolbar. onCreate turns the module config into an ExhibitsModuleConfig,
 * wrapping the raw config when it isn't one. If no title was set, it takes the title from that
 * config and puts it on the toolbar. onStart loads the config's banner into the header image.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.shared.BaseActivityWithCollapsingToolbar;
import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;

public abstract class BaseExhibitsActivity extends BaseActivityWithCollapsingToolbar {
    static protected String TAG = BaseExhibitsActivity.class.toString();
    protected ArrayList<ExhibitItemCollection> mCollectionsList;
    protected ExhibitsModuleConfig mConfig;

    @Override
    protected RecyclerView.LayoutManager getLayoutManager()
    {
        return new GridLayoutManager(this, 2);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.exhibits_collections_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mModuleConfig instanceof ExhibitsModuleConfig)
            mConfig = (ExhibitsModuleConfig)mModuleConfig;
        else
            mConfig = new ExhibitsModuleConfig(mModuleConfig.config);
        // A title that is already set and not empty is kept, and the config title is only a
        // fallback.
        if (StringUtil.isNullOrEmpty(mTitle))
            mTitle = mConfig.getTitle();

        mCollapsingToolbar.setTitle(mTitle);
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (mConfig != null) {
            updateBannerImageWithDrawable(mHeaderImageView, mConfig.getBanner());
        }
    }


}

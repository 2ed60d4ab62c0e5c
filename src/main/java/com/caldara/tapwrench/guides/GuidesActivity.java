/*
 * Shows the guides of one page part in a two-column grid and opens a guide's screen when one is
 * tapped. The base activity supplies the toolbar, banner view, recycler view, swipe layout and
 * request queue. onCreate settles the config and title and attaches a
 * CollectionsRecyclerViewAdapter, which reads every cell back through the ICollectionListListener
 * methods here. onStart fetches guides only while the list is empty, so returning to the screen
 * keeps the loaded grid, while a swipe always refetches.
 */
package com.caldara.tapwrench.guides;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.GuidesConfig;
import com.caldara.tapwrench.exhibits_v2.ICollectionListListener;
import com.caldara.tapwrench.guides.models.GuideItem;
import com.caldara.tapwrench.guides.utils.GuideServices;
import com.caldara.tapwrench.guides.utils.GuidesResponseObject;
import com.caldara.tapwrench.shared.BaseActivityWithCollapsingToolbar;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.util.CollectionsRecyclerViewAdapter;
import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;

/**
 * The first screen of a GUIDES module: its guides in a grid, a tap opening the guide.
 */
public class GuidesActivity extends BaseActivityWithCollapsingToolbar implements ICollectionListListener {
    /**
     * Set in onCreate before onStart reads it: either the module config itself or a GuidesConfig
     * built from its raw config.
     */
    private GuidesConfig mConfig;
    /**
     * Starts empty, so getItemCount is 0 until the first response arrives. Each successful fetch
     * replaces the list instead of appending to it.
     */
    private ArrayList<GuideItem> mGuides = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.exhibits_collections_layout;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(this, 2);
    }

    @Override
    public int getCellLayoutResId() {
        return R.layout.exhibits_collection_item_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A module config of another class is rebuilt from its raw config so the guide getters are
        // available.
        if (mModuleConfig instanceof GuidesConfig)
            mConfig = (GuidesConfig) mModuleConfig;
        else
            mConfig = new GuidesConfig(mModuleConfig.config);
        // A title passed in takes precedence; only a null or empty one falls back to the config
        // title.
        if (StringUtil.isNullOrEmpty(mTitle))
            mTitle = mConfig.getTitle();
        mCollapsingToolbar.setTitle(mTitle);
        mRecyclerView.setAdapter(new CollectionsRecyclerViewAdapter(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateBannerImageWithDrawable(mHeaderImageView, mConfig.getBanner());
        if (mGuides.isEmpty()) fetchGuides();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchGuides();
                }
            });
        }
    }

    private void fetchGuides() {
        startRefreshing();
        GuideServices.getGuides(mConfig.getPagePartID(), new Response.Listener<BooleanMessageResponseObject>() {
            @Override
            public void onResponse(BooleanMessageResponseObject response) {
                // On failure mGuides is left as it was, so a list loaded earlier stays on screen
                // after a failed refresh.
                if (response.getSuccess()) {
                    // The cast holds because GuideServices answers every request with a
                    // GuidesResponseObject.
                    mGuides = ((GuidesResponseObject) response).getGuides();
                } else {
                    handleFailedFetch(response.getMessage());
                }
                stopRefreshing();
                // The redraw runs on both branches, after the refresh spinner is stopped.
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, mRequestQueue);
    }

    @Override
    public int getItemCount() {
        return mGuides.size();
    }

    @Override
    public void onSelectItemPressed(int index) {
        // The grid index maps straight onto mGuides, since the adapter's row count comes from
        // getItemCount.
        startActivity(GuideItemActivity.startingIntentWithExtras(mConfig, mGuides.get(index), this));
    }

    @Override
    public String imageForItemAtPosition(int index) {
        return mGuides.get(index).getDetailImageURL();
    }

    @Override
    public String nameForItemAtPosition(int index) {
        return mGuides.get(index).getName();
    }
}

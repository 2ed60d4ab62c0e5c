/*
 * Lists the exhibit collections of a module page part in a grid, taking the list from the
 * "CollectionList" extra or saved state when present and fetching it otherwise. A successful fetch
 * replaces the list and may sort it by name, and both success and failure redraw the grid. An
 * empty list shows a toast, a single collection is opened straight away and this screen finishes,
 * and a tap on a cell opens that collection's item screen.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.util.CollectionsRecyclerViewAdapter;
import com.caldara.tapwrench.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ExhibitsCollectionsActivity extends BaseExhibitsActivity implements ICollectionListListener {
    //region Variables

    private static String TAG = ExhibitsCollectionsActivity.class.toString();

    //endregion

    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getExtrasBundle(savedInstanceState);

        if(bundle != null) {
            // The list is stored in a field set up elsewhere; a null or empty list triggers a
            // fetch in onStart.
            this.mCollectionsList = bundle.getParcelableArrayList("CollectionList");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so recreation can skip the network fetch.
        outState.putParcelableArrayList("CollectionList", mCollectionsList);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Pull to refresh always refetches here, with no guard for a request already in progress.
        if (mCollectionsList != null && mCollectionsList.size() != 0) {
            updateCollectionsGrid();
        }
        else {
            fetchCollectionsArray();
        }
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchCollectionsArray();
                }
            });
        }
    }

    //endregion

    //region Network Handlers

    private void fetchCollectionsArray() {
        Response.Listener<BooleanMessageResponseObject> responseListener = new Response.Listener<BooleanMessageResponseObject>() {
            @Override
            public void onResponse(BooleanMessageResponseObject response) {


                if(response.getSuccess()){

                    // Replaces the whole list with the response's collections.
                    mCollectionsList = ((CollectionsResponseObject)response).getCollections();


                    // Case-sensitive name order, e.g. "Zoo" before "apple".
                    if (mConfig.isSortAlphabetically()) {
                        Collections
                                .sort(mCollectionsList, new Comparator<ExhibitItemCollection>() {
                                    @Override
                                    public int compare(ExhibitItemCollection s1,
                                                       ExhibitItemCollection s2) {
                                        return s1.getName().compareTo(s2.getName());
                                    }
                                });

                    }

                }
                else {
                    handleFailedFetch(response.getMessage());

                }

                // The grid is redrawn even after a failure, so an empty or missing list leads to
                // the toast.
                stopRefreshing();
                updateCollectionsGrid();

            }
        };

        startRefreshing();
        ExhibitsCollectionsServices.getCollectionsList(this.mConfig.getPagePartID(), true, responseListener, this.mRequestQueue);

    }

    //endregion

    //region UI Handlers

    protected void updateCollectionsGrid() {
        // Covers both a null and an empty list.
        if(!(mCollectionsList != null && mCollectionsList.size() != 0)) {
            showToastWithMessage(R.string.error_no_exhibits_collections);
            return;
        }

        // A single collection is opened directly instead of showing the grid.
        if(mCollectionsList.size() == 1) {
            // A single collection skips the grid and opens its items screen directly.
            ExhibitItemCollection soleCollection = mCollectionsList.get(0);
            soleCollection.setShouldShowMenuButton(true);
            showCollectionItems(soleCollection);

        }else {
            mRecyclerView.setAdapter(new CollectionsRecyclerViewAdapter(this));

        }

    }

    //endregion

    //region CollectionsListener


    @Override
    public void onSelectItemPressed(int selectedItemIndex) {
        // Index is the tapped cell's position in mCollectionsList.
        ExhibitItemCollection collection = mCollectionsList.get(selectedItemIndex);
        Log.d(TAG, "onSelectCollectionPressed: "+ collection.getName());
        showCollectionItems(collection);
    }

    //endregion

    //region CollectionListListener

    @Override
    public int getItemCount() {
        return mCollectionsList.size();
    }

    @Override
    public String imageForItemAtPosition(int itemIndex) {
        ExhibitItemCollection collection = mCollectionsList.get(itemIndex);
        // A collection with no image key yields null instead of a bare base URL.
        if(StringUtil.isNullOrEmpty(collection.getImageFileKey())) {
            return null;
        }
        return String.format(Locale.US, "%s%s", mThumbnailBaseUrl, collection.getImageFileKey());

    }

    @Override
    public String nameForItemAtPosition(int itemIndex) {
        return mCollectionsList.get(itemIndex).getName();
    }

    //endregion

    //region other methods

    public void showCollectionItems(ExhibitItemCollection collection) {
        // Opens the items screen at index 0 with shouldShowDetails false.
        Intent collectionsIntent = ExhibitsCollectionItemsActivity.startingIntentWithExtras(this.mConfig, 0, collection, this);
        startActivity(collectionsIntent);
        // Finishing here means returning from the items screen does not land on this one, whose
        // onStart would forward to the sole collection again.
        if(this.mCollectionsList.size() == 1) {
            finish();
        }
    }

    //endregion

    @Override
    public int getCellLayoutResId() {
        return R.layout.exhibits_collection_item_layout;
    }
}

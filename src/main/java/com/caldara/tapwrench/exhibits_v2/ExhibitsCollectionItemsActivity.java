/*
 * Shows the exhibits of one collection in a grid. The collection and its items come from the
 * parcelled collection in the launch intent or saved state, or are fetched by collection id.
 * onStart starts only the fetches whose data is missing and counts them in pendingFetchCount; each
 * response lowers the count before updating the banner, title or grid, so the refresh indicator
 * and the empty-collection fallback act only once nothing is pending. Tapping an item, the info
 * button or an exhibit code opens ExhibitCardsActivity or the quick access screen for a result.
 * The openedItemDetails and openedCollectionDetails flags block a second launch until
 * onActivityResult clears them.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.exhibits_v1.ExhibitsQuickAccessActivity;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.shared.Constants;
import com.caldara.tapwrench.util.CollectionsRecyclerViewAdapter;
import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ExhibitsCollectionItemsActivity extends BaseExhibitsActivity implements ICollectionListListener {
    //region Variables

    private final int QUICK_ACCESS_ACTIVITY = 0;
    private static String TAG = ExhibitsCollectionItemsActivity.class.toString();
    /**
     * Items backing the grid and the adapter callbacks; null or empty means onStart must fetch
     * them.
     */
    private List<ExhibitItem> mCollectionItems;
    /**
     * Stays 0 when no bundle is found, and 0 suppresses the upcoming-events query; it is also the
     * tag passed to cancelAll in onStop.
     */
    private Integer collectionId = 0;

    /**
     * Request codes let onActivityResult tell which details screen returned, so it clears the
     * matching open flag.
     */
    private static int REQUEST_CODE_FROM_COLLECTION_DETAILS = 1230;
    private static int REQUEST_CODE_FROM_ITEM_DETAILS = 1231;
    /**
     * Menu item ids that onOptionsItemSelected compares against.
     */
    private final int infoButtonId = 1;
    private final int exhibitCodeButtonId = 11;

    /**
     * Comes from the "ShouldShowDetails" extra and is consumed once, the first time
     * updateUIForItems has items to show.
     */
    private boolean shouldOpenCollectionDetailsFirst;
    /**
     * Switches the info button to the upcoming-events icon; when already true, onStart skips the
     * events request.
     */
    private boolean hasUpcomingEventsForCollection;

    /**
     * Set while a details screen is open so repeated taps cannot stack a second copy.
     */
    private boolean openedCollectionDetails;
    private boolean openedItemDetails;
    /**
     * Both updateUIForCollection and updateCollectionsGrid request the banner, so this flag keeps
     * it to one load per activity instance.
     */
    private boolean loadedHeaderImage;

    private ExhibitItemCollection mExhibitsCollection;

    // Number of fetches still pending; the refresh indicator stops when it reaches zero.
    private int pendingFetchCount = 0;

    //endregion

    //region Util Methods
    public static Intent startingIntentWithExtras(
            ModuleConfig config, int itemIndex, ExhibitItemCollection collection, Context context) {
        // Same as the overload below with shouldShowDetails false, so the grid opens without
        // jumping to collection details.
        return startingIntentWithExtras(config, itemIndex, collection, false, context);
    }

    /**
     * Builds the launch intent; onCreate reads the collection and the "ShouldShowDetails" flag
     * back under the same keys.
     */
    public static Intent startingIntentWithExtras(
            ModuleConfig config, int itemIndex, ExhibitItemCollection collection, boolean shouldShowDetails, Context context) {

        // For page part 42 this gives "Collection Items for 42".
        String screenName = String.format(Locale.US, "Collection Items for %d", config.getPagePartID());

        Intent intent = com.caldara.tapwrench.calendars.Helpers.startingIntentWithConfig(config, ExhibitsCollectionItemsActivity.class, context);
        intent.putExtra("ScreenName", screenName);
        intent.putExtra("ShouldShowDetails", shouldShowDetails);
        intent.putExtra(Parcels.EXHIBIT_ITEM_INDEX.toString(), itemIndex);
        intent.putExtra(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), collection);

        return intent;
    }
    //endregion

    //region Activity Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this is null, nothing below is restored, collectionId stays 0 and onStart fetches
        // both the collection and its items.
        Bundle bundle = getExtrasBundle(savedInstanceState);

        // Reset to defaults first; the same values then serve as fallbacks for the getBoolean
        // calls.
        shouldOpenCollectionDetailsFirst = false;
        hasUpcomingEventsForCollection = false;
        openedCollectionDetails = false;
        openedItemDetails = false;
        loadedHeaderImage = false;

        if(bundle != null) {
            this.mExhibitsCollection = bundle.getParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString());
            this.shouldOpenCollectionDetailsFirst = bundle.getBoolean("ShouldShowDetails", shouldOpenCollectionDetailsFirst);
            this.hasUpcomingEventsForCollection = bundle.getBoolean("HasUpcomingEventsForCollection", hasUpcomingEventsForCollection);
            // The id is taken from the parcelled collection when one is present. Otherwise it
            // falls back to the "CollectionId" value written by onSaveInstanceState, or the
            // module's own collection.
            if(mExhibitsCollection != null) {
                collectionId = this.mExhibitsCollection.getObjectId();
            }
            else {
                collectionId = bundle.getInt("CollectionId", (int) mConfig.getCollectionID());
            } }

        if(mExhibitsCollection != null) {
            mTitle = mExhibitsCollection.getName();
            // An empty item list is not adopted, which leaves mCollectionItems null so onStart
            // fetches the items.
            if(this.mExhibitsCollection.getItems().size() > 0) {
                this.mCollectionItems = mExhibitsCollection.getItems();
            } }

        this.mCollapsingToolbar.setTitle(mTitle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), mExhibitsCollection);
        outState.putBoolean("ShouldShowDetails", shouldOpenCollectionDetailsFirst);
        outState.putBoolean("HasUpcomingEventsForCollection", hasUpcomingEventsForCollection);
        // Saved alongside the parcel so a restore without a collection can still fetch by id.
        outState.putInt("CollectionId", collectionId);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Each start recounts its own fetches, so a count left over from an earlier start cannot
        // keep the indicator spinning.
        pendingFetchCount = 0;
        openedCollectionDetails = false;

        boolean updateCollectionDetails = true;
        boolean updateCollectionItemDetails = true;

        // A fetch's callback updates the UI itself, so the matching direct update below is
        // skipped.
        if(this.mExhibitsCollection == null) {
            pendingFetchCount++;
            fetchCollectionDetails();
            updateCollectionDetails = false;
        }
        if(this.mCollectionItems == null || this.mCollectionItems.size() == 0) {
            pendingFetchCount++;
            fetchCollectionItems();
            updateCollectionItemDetails = false;
        }
        // Data already in hand is drawn straight away without a request.
        if(updateCollectionDetails) {
            updateUIForCollection();
        }
        if(updateCollectionItemDetails) {
            updateUIForItems();
        }

        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pulls made while any fetch is pending are ignored, so here the count only
                    // ever rises from zero to one.
                    if (pendingFetchCount == 0) {
                        pendingFetchCount++;
                        fetchCollectionItems();
                    } }
            }); }
        // The events request is not counted in pendingFetchCount and never touches the refresh
        // indicator.
        if(!hasUpcomingEventsForCollection)
            fetchUpcomingEventsForCurrentItem();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mRequestQueue != null) {
            // Volley drops queued requests tagged with this id so their callbacks do not run on a
            // stopped screen.
            mRequestQueue.cancelAll(this.collectionId);
        }
    }

    //endregion

    //region Network Handlers

    private void fetchCollectionDetails() {
        Response.Listener<BooleanMessageResponseObject> responseListener = new Response.Listener<BooleanMessageResponseObject>() {
            @Override
            public void onResponse(BooleanMessageResponseObject response) {


                // Failure keeps whatever collection was already held; the first collection of a
                // successful response replaces it.
                if(!response.getSuccess()){

                    handleFailedFetch(response.getMessage());

                }
                else {
                    mExhibitsCollection = ((CollectionsResponseObject)response).getCollections().get(0);
                }

                // The count drops before the UI update so that noItemsHandler sees zero once this
                // is the last response outstanding.
                stopRefreshing();
                updateUIForCollection();
            }
        };

        // Turns the indicator on before the request; stopRefreshing later turns it off.
        startRefreshing();

        ExhibitsCollectionsServices.getCollection(this.collectionId, this.mConfig.getPagePartID(), responseListener, this.mRequestQueue);
    }

    private void fetchCollectionItems() {
        Response.Listener<BooleanMessageResponseObject> responseListener = new Response.Listener<BooleanMessageResponseObject>() {
            @Override
            public void onResponse(BooleanMessageResponseObject response) {

                if(!response.getSuccess()){

                    handleFailedFetch(response.getMessage());

                }
                else {
                    // The items of the first returned collection replace the current list.
                    mCollectionItems = ((CollectionsResponseObject)response).getCollections().get(0).getItems();

                    // String.compareTo is case-sensitive, so "Zoo" sorts before "apple" because
                    // uppercase letters have lower code points.
                    if (mConfig.isSortAlphabetically()) {
                        Collections
                                .sort(mCollectionItems, new Comparator<ExhibitItem>() {
                                    @Override
                                    public int compare(ExhibitItem s1,
                                                       ExhibitItem s2) {
                                        return s1.getName().compareTo(s2.getName());
                                    }
                                });

                    }

                }

                // As with the details fetch, the count drops before updateUIForItems so its
                // empty-case check sees the final count.
                stopRefreshing();
                updateUIForItems();
            }
        };

        startRefreshing();

        ExhibitsCollectionsServices.getCollectionItems(
                this.collectionId, this.mConfig.getPagePartID(), responseListener, this.mRequestQueue);

    }

    private void fetchUpcomingEventsForCurrentItem() {
        Response.Listener<BooleanMessageResponseObject> responseListener = new Response.Listener<BooleanMessageResponseObject>() {
            @Override
            public void onResponse(BooleanMessageResponseObject response) {
                // A failed request leaves the flag unchanged and the menu as it was.
                if(!response.getSuccess()){
                    return;
                }
                UpcomingEventsResponseObject responseObj = (UpcomingEventsResponseObject)response;
                ArrayList<String> eventIds = responseObj.getEventIds();
                // Any event id at all marks the collection, e.g. a list holding one id sets this
                // to true.
                hasUpcomingEventsForCollection = eventIds != null && eventIds.size() > 0;
                if(hasUpcomingEventsForCollection) {
                    // Rebuilds the menu through onCreateOptionsMenu so the info button appears
                    // with the events icon.
                    invalidateOptionsMenu();
                }
            }
        };

        // Skipped when no collection id is known or the configured window is under one day, e.g.
        // noOfDays 0.
        if(collectionId.intValue() != 0 && mConfig.getNoOfDays() >= 1) {
            ExhibitsCollectionsServices.getEventsForItemWithType(
                    collectionId,
                    Constants.LocationElementType.ExhibitCollection.getValue(),
                    mConfig.getNoOfDays(),
                    responseListener,
                    TapWrenchApplication.getInstance().getRequestQueue());
        }
    }

    //endregion

    //region UI Updaters

    private void updateUIForCollection() {

        // The details fetch can fail and leave this null; nothing is drawn then.
        if(this.mExhibitsCollection == null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                updateBannerImage(mHeaderImageView);


            }
        });


        this.mCollapsingToolbar.setTitle(this.mExhibitsCollection.getName());

        // A collection with no items may still need the details screen or the empty-collection
        // toast.
        noItemsHandler();
    }

    private void updateUIForItems() {

        if(this.mCollectionItems != null && this.mCollectionItems.size() > 0){
            updateCollectionsGrid();

            // The flag is cleared before opening so later item updates, such as a pull refresh, do
            // not reopen details.
            if(shouldOpenCollectionDetailsFirst) {
                shouldOpenCollectionDetailsFirst = false;
                showCollectionDetails();
            }


        }
        else{
            noItemsHandler();
        }
    }

    private void noItemsHandler() {

        // Waits for every outstanding fetch, so a missing item list is not reported while its
        // request is still in flight.
        if(pendingFetchCount > 0) return;


        if(mCollectionItems != null && mCollectionItems.size() > 0){
            return;
        }
        // With no items, a collection that has detail text opens its details screen; otherwise a
        // toast reports that there is nothing to show.
        if(mExhibitsCollection != null && !StringUtil.isNullOrEmpty(mExhibitsCollection.getDetail())) {
            showCollectionDetails();
        }
        else {
            showToastWithMessage(R.string.error_no_exhibits_collections);
        }
    }

    protected void updateCollectionsGrid() {

        // A fresh adapter is built on every update and given this activity, which implements
        // ICollectionListListener.
        mRecyclerView.setAdapter(new CollectionsRecyclerViewAdapter(this));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the first successful call this does nothing because of loadedHeaderImage.
                updateBannerImage(mHeaderImageView);
            }
        });

    }

    @Override
    protected void stopRefreshing() {
        // With both fetches running the count goes 2 → 1 → 0, and only the last response stops the
        // indicator.
        this.pendingFetchCount--;
        if(pendingFetchCount == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void updateBannerImage(ImageView view) {

        if(view == null) {
            return;
        }

        if(this.mExhibitsCollection == null) {
            return;
        }
        // The flag is set before the load starts, so a failed image is not requested again.
        if(loadedHeaderImage == true) {
            return;
        }
        loadedHeaderImage = true;


        // Image URL is the thumbnail base URL followed by the collection's image file key.
        String imagePath = String.format(Locale.US, "%s%s", mThumbnailBaseUrl, this.mExhibitsCollection.getImageFileKey());
        Log.d("IMAGE", imagePath);

        this.mHeaderImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.mHeaderImageView.setVisibility(View.VISIBLE);
        this.mOverlayImageView.setVisibility(View.VISIBLE);
        // A successful load expands the app bar to show the banner; an error hides the image and
        // overlay and collapses it.
        TapWrenchApplication.getInstance().getPicasso().load(imagePath).fit().centerCrop()
                .into(view, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mAppbarLayout.setExpanded(true);
                    }
                    @Override
                    public void onError() {

                        mHeaderImageView.setVisibility(View.INVISIBLE);
                        mOverlayImageView.setVisibility(View.INVISIBLE);
                        mAppbarLayout.setExpanded(false);
                    }
                });
    }

    //endregion

    //region Menu Handlers

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The exhibit-code button depends only on module config, not on loaded data.
        if(mConfig.isExhibitCodeSupport()) {
            MenuItem menuItem = menu.add(Menu.NONE, exhibitCodeButtonId, Menu.NONE, "Enter Exhibit Code");
            menuItem.setIcon(R.drawable.ic_dial_pad);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Details are offered when the collection has detail text or upcoming events; with
        // neither, only the code button is added.
        boolean showInfoItem = false;
        if(this.mExhibitsCollection != null && !StringUtil.isNullOrEmpty(this.mExhibitsCollection.getDetail())) {
            showInfoItem = true;
        }
        else if(this.hasUpcomingEventsForCollection){
            showInfoItem = true;
        }
        if(!showInfoItem) {
            return true;
        }
        MenuItem menuItem = menu.add(Menu.NONE, infoButtonId, Menu.NONE, "Details");
        // The icon variant shows whether upcoming events exist.
        if(this.hasUpcomingEventsForCollection) {
            menuItem.setIcon(R.drawable.ic_info_with_upcoming_events);
        }
        else  {
            menuItem.setIcon(R.drawable.ic_info_white);
        }
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == exhibitCodeButtonId) {
            // With no items loaded the code button falls through to super instead of opening the
            // lookup screen.
            if(mCollectionItems != null && mCollectionItems.size() > 0) {
                showQuickLookup();
                return true;
            }
        }
        if (id == infoButtonId) {
            showCollectionDetails();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region CollectionsListener

    @Override
    public void onSelectItemPressed(int selectedItemIndex) {
        // Ignores taps until onActivityResult reports the cards screen closed.
        if(openedItemDetails) return;
        openedItemDetails = true;
        Log.d(TAG, "onSelectCollectionPressed: "+ selectedItemIndex);
        // The collection is given the grid's current, possibly sorted, list so selectedItemIndex
        // points at the same item in the cards screen.
        this.mExhibitsCollection.setItems(this.mCollectionItems);
        Intent intent = ExhibitCardsActivity.startingIntentWithExtras(this.mConfig, selectedItemIndex, this.mExhibitsCollection, this);

        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(ExhibitsCollectionItemsActivity.this).toBundle();
        startActivityForResult(intent, REQUEST_CODE_FROM_ITEM_DETAILS, bundle);
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so the adapter must not be set before items are loaded.
        return mCollectionItems.size();
    }


    //endregion

    //region CollectionListListener

    @Override
    public String imageForItemAtPosition(int itemIndex) {
        ExhibitItem item = mCollectionItems.get(itemIndex);
        ExhibitMedia exhibitPhotoInfo = null;
        // The first PHOTO media supplies the thumbnail; an item with no photo returns null.
        for(ExhibitMedia  multimedia:item.getMedia()) {
            if(multimedia.getMediaType()== ExhibitMedia.MediaType.PHOTO) {
                exhibitPhotoInfo = multimedia;
                break;
            }
        }

        if(exhibitPhotoInfo != null){
            return String.format(Locale.US, "%s%s", mThumbnailBaseUrl, exhibitPhotoInfo.getFileKey());
        }

        return null;
    }

    @Override
    public String nameForItemAtPosition(int itemIndex) {
        return mCollectionItems.get(itemIndex).getName();
    }

    //endregion

    //region other methods

    Intent getIntentForCollectionDetails() {
        // The collection itself is wrapped as a single item in a new one-item collection and
        // opened at index 0.
        ExhibitItem exhibitItem = new ExhibitItem(mExhibitsCollection);

        List<ExhibitItem> items = new ArrayList<>();
        items.add(exhibitItem);

        ExhibitItemCollection collection = new ExhibitItemCollection();
        collection.setItems(items);

        return ExhibitCardsActivity.startingIntentWithExtras(mConfig, 0, collection, this);
    }

    public void showCollectionDetails() {

        // The flag is cleared in onActivityResult when the details screen returns.
        if(openedCollectionDetails) return;
        openedCollectionDetails = true;

        Intent intent = getIntentForCollectionDetails();
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(ExhibitsCollectionItemsActivity.this).toBundle();
        startActivityForResult(intent, REQUEST_CODE_FROM_COLLECTION_DETAILS, bundle);
    }

    private void showExhibitDetails(ExhibitItem exhibitItem) {

        // Shares the item-details flag with onSelectItemPressed, so a lookup and a tap cannot both
        // open a screen.
        if(openedItemDetails) return;
        openedItemDetails = true;

        List<ExhibitItem> items = new ArrayList<>();
        items.add(exhibitItem);

        ExhibitItemCollection collection = new ExhibitItemCollection();
        collection.setItems(items);

        Intent intent = ExhibitCardsActivity.startingIntentWithExtras(mConfig, 0, collection, this);
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(ExhibitsCollectionItemsActivity.this).toBundle();
        startActivityForResult(intent, REQUEST_CODE_FROM_ITEM_DETAILS, bundle);
    }

    private void showQuickLookup() {
        Intent intent = ExhibitsQuickAccessActivity.startingIntentWithExtras(mModuleConfig, this);
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        startActivityForResult(intent, QUICK_ACCESS_ACTIVITY, bundle);
    }


    private void lookupExhibit(String lookupCode) {
        for (ExhibitItem item : mCollectionItems) {
            // Matches the first item whose object id equals the code read as a number, or whose
            // quick lookup code equals it as text, e.g. "42" matches id 42.
            if(item.getObjectId() == Integer.parseInt(lookupCode) || (item.hasQuickLookupCode() && item.quickLookupCode.equals(lookupCode))) {
                showExhibitDetails(item);
                return;
            }
        }

        // No match shows an error that includes the entered code.
        showToastWithMessage(getString(R.string.exhibit_code_error, lookupCode));


    }

    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returning from either details screen re-enables opening it.
        if(requestCode == REQUEST_CODE_FROM_ITEM_DETAILS) {
            openedItemDetails = false;
        }
        else if(requestCode == REQUEST_CODE_FROM_COLLECTION_DETAILS) {
            openedCollectionDetails = false;
            // When neither the parcelled collection nor the fetched list has items, the activity
            // closes after details instead of showing an empty grid.
            if(mExhibitsCollection.getItems().size() == 0 && (mCollectionItems == null || mCollectionItems.size() == 0)) {
                finish();
                return;
            }
        }
        else if(requestCode == QUICK_ACCESS_ACTIVITY) {
            // A confirmed, non-empty code is looked up here and the result is not passed on to
            // super.
            if (resultCode == RESULT_OK) {
                String lookupCode = intent.getStringExtra(ExhibitsQuickAccessActivity.ARG_QUICK_ACCESS_CODE);
                if(!StringUtil.isNullOrEmpty(lookupCode)) {
                    lookupExhibit(lookupCode);
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);


    }
    @Override
    public int getCellLayoutResId() {
        // The same cell layout as the collections list.
        return R.layout.exhibits_collection_item_layout;
    }
}

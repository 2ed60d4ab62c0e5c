/*
 * Shows one guide with a banner, a list of its locations and a toolbar to start, resume or restart
 * the tour and to see the locations on a map. onCreate reads the guide from the bundle. onStart
 * either fetches its locations from GuideServices when it has none or refreshes the views, and
 * pull-to-refresh fetches again. The activity answers GuideLocationsAdapter's questions about
 * count, names, visited state, availability and highlight from mGuideItem. Tours open
 * GuideCardsActivity for a result, and its return redraws the toolbar and list, since visits may
 * change there. For sequential guides, only locations up to the highlighted next one are
 * available.
 */
package com.caldara.tapwrench.guides;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.GuidesConfig;
import com.caldara.tapwrench.guides.models.GuideItem;
import com.caldara.tapwrench.guides.models.GuideLocation;
import com.caldara.tapwrench.guides.utils.GuideLocationsAdapter;
import com.caldara.tapwrench.guides.utils.GuideServices;
import com.caldara.tapwrench.guides.utils.GuidesResponseObject;
import com.caldara.tapwrench.guides.utils.ILocationListListener;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.shared.BaseActivityWithCollapsingToolbar;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;

import java.util.ArrayList;
import java.util.Locale;

public class GuideItemActivity extends BaseActivityWithCollapsingToolbar implements ILocationListListener, View.OnClickListener {
    /**
     * Identifies the return from GuideCardsActivity in onActivityResult.
     */
    private final int mGuideCardsRequestCode = 1311;
    private LinearLayout mGuideItemToolbar;
    private LinearLayout mStartButtonWrapper;
    private LinearLayout mResumeButtonWrapper;
    private LinearLayout mMapButtonWrapper;
    private Button mResumeTourButton;
    private Button mStartTourButton;
    private GuideItem mGuideItem;
    private GuidesConfig mGuidesConfig;
    /**
     * Row to highlight: -1 when nothing is highlighted, otherwise the location after the last
     * visited one in a sequential guide. It is set in updateLocationsInGrid and advanced in
     * updateHighlightedItem.
     */
    private Integer mHighlightedItemPosition;

    private GuideLocationsAdapter mAdapter;

    public static Intent startingIntentWithExtras(GuidesConfig config, GuideItem guideItem, Context packageContext) {
        String screenName = String.format(Locale.US, "Guide Item - %s", guideItem.getName());
        Intent intent = Helpers.startingIntentWithConfig(config, GuideItemActivity.class, packageContext);
        intent.putExtra("ScreenName", screenName);
        intent.putExtra("ScreenTitle", guideItem.getName());

        intent.putExtra("SelectedGuide", guideItem);

        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_guide_item;
    }

    @Override
    public int getCellLayoutResId() {
        return 0;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing GuidesConfig is reused; any other module config is wrapped by building a
        // GuidesConfig from its raw config.
        if (mModuleConfig instanceof GuidesConfig)
            mGuidesConfig = (GuidesConfig)mModuleConfig;
        else
            mGuidesConfig = new GuidesConfig(mModuleConfig.config);

        Bundle bundle = getExtrasBundle(savedInstanceState);
        if (bundle!=null) {
            mGuideItem = bundle.getParcelable("SelectedGuide");
        }

        // Every later step reads mGuideItem, so without a guide the screen closes at once.
        if (mGuideItem==null) {
            finish();
            return;
        }
        mTitle = mGuideItem.getName();

        mGuideItemToolbar = findViewById(R.id.guideItemToolbar);
        mStartButtonWrapper = findViewById(R.id.startButtonWrapper);
        mResumeButtonWrapper = findViewById(R.id.resumeButtonWrapper);
        mResumeTourButton = mGuideItemToolbar.findViewById(R.id.resumeTourButton);
        mStartTourButton = mGuideItemToolbar.findViewById(R.id.startTourButton);
        mMapButtonWrapper = mGuideItemToolbar.findViewById(R.id.mapButtonWrapper);

        // The map button is wired only when the config allows the map; updateGuideItemToolbar
        // applies the same setting again after each refresh.
        if (mGuidesConfig.isHideMapView()) {
            mMapButtonWrapper.setVisibility(View.GONE);
        } else {
            mMapButtonWrapper.setVisibility(View.VISIBLE);
            Button viewOnMapButton = mGuideItemToolbar.findViewById(R.id.viewOnMapButton);
            viewOnMapButton.setOnClickListener(this);
        }

        mResumeTourButton.setOnClickListener(this);
        mStartTourButton.setOnClickListener(this);

        // The adapter gets the guide details and this activity, which supplies the row data
        // through the listener methods below.
        mAdapter = new GuideLocationsAdapter(mGuideItem.getDetails(), this);
        mRecyclerView.setAdapter(mAdapter);

        updateBannerImageFromURL(mGuideItem.getDetailImageURL());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads the guide from the saved state when there is one.
        outState.putParcelable("SelectedGuide", mGuideItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A guide that arrives without locations is fetched; otherwise the toolbar and list are
        // drawn from the locations it already holds.
        if (mGuideItem.getLocations().size()==0) {
            fetchGuideData();

        } else {
            updateViewWithLocations();
        }

        if (mSwipeRefreshLayout!=null) {
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            fetchGuideData();
                        }
                    }
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return from the cards screen redraws the toolbar and list whatever the result code,
        // because locations viewed there were marked visited.
        if (requestCode==mGuideCardsRequestCode) {
            updateViewWithLocations();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void fetchGuideData() {
        Response.Listener<BooleanMessageResponseObject> listener = new Response.Listener<BooleanMessageResponseObject>() {
            @Override
            public void onResponse(BooleanMessageResponseObject response) {
                // On success the response is read as a GuidesResponseObject and the first guide's
                // locations replace the current ones; on failure the message goes to
                // handleFailedFetch and the old locations stay.
                if (response.getSuccess()) {
                    ArrayList<GuideItem> guides = ((GuidesResponseObject)response).getGuides();
                    mGuideItem.setLocations(guides.get(0).getLocations());

                } else {
                    handleFailedFetch(response.getMessage());
                }

                // Refreshing is stopped before the views update because updateGuideItemToolbar
                // reads isRefreshing to choose between the refreshing and no-locations texts.
                stopRefreshing();
                updateViewWithLocations();
            }
        };

        startRefreshing();
        GuideServices.getGuideWithId(mGuideItem.getGuideId(), mGuidesConfig.getPagePartID(), listener, mRequestQueue);
    }

    private void updateViewWithLocations() {
        updateGuideItemToolbar();
        updateLocationsInGrid();
    }

    /**
     * The toolbar weight sum starts at 3 (start, resume, map) and drops by one for each hidden
     * button, so the visible buttons share the width. For example, a non-sequential guide with 2
     * of 5 visited and the map shown hides start and gets 2; a guide with none visited and the map
     * hidden gets 1.
     */
    private void updateGuideItemToolbar() {
        boolean bNoLocations = mGuideItem.getLocations().size()==0;
        int hideShowViewCode = bNoLocations ? View.GONE : View.VISIBLE;
        mResumeButtonWrapper.setVisibility(hideShowViewCode);
        mMapButtonWrapper.setVisibility(hideShowViewCode);

        if (bNoLocations) {
            // With no locations only the start button remains; it shows a status text and takes
            // the full width, and startTour ignores a tap on it.
            int titleResId = mSwipeRefreshLayout.isRefreshing() ? R.string.guide_is_refreshing : R.string.guide_no_locations;
            mStartTourButton.setText(titleResId);
            mGuideItemToolbar.setWeightSum(1);
            return;
        }

        int buttonsWeightSum=3;
        int titleResId = R.string.guide_restart_tour;
        int locationsVisited = mGuideItem.visitedLocationsCount(this);

        if (locationsVisited==0) {
            titleResId = R.string.guide_start_tour;
            mResumeButtonWrapper.setVisibility(View.GONE);
            buttonsWeightSum--;
        } else {
            // The resume button shows the visited count against the total, e.g. 2 and 5 for two of
            // five locations seen.
            mResumeTourButton.setText(getString(R.string.guide_visited_format, locationsVisited, mGuideItem.getLocations().size()));
            mResumeButtonWrapper.setVisibility(View.VISIBLE);
        }

        // A non-sequential guide with visits drops the start button and leaves resume as the way
        // in; a sequential guide keeps it, titled restart once any location is visited.
        if (!mGuideItem.isSequentialGuide() && locationsVisited>0) {
            mStartButtonWrapper.setVisibility(View.GONE);
            buttonsWeightSum--;
        } else {
            mStartButtonWrapper.setVisibility(View.VISIBLE);
            mStartTourButton.setText(titleResId);
        }

        if (mGuidesConfig.isHideMapView()) {
            mMapButtonWrapper.setVisibility(View.GONE);
            buttonsWeightSum--;
        }

        mGuideItemToolbar.setWeightSum(buttonsWeightSum);
    }

    /**
     * A sequential guide highlights the location after the last visited one, e.g. last visited at
     * position 2 highlights position 3 and makes positions 0 to 3 available. A non-sequential
     * guide keeps -1, which matches no row.
     */
    protected void updateLocationsInGrid() {
        mHighlightedItemPosition = -1;
        if (mGuideItem.isSequentialGuide())
            mHighlightedItemPosition = mGuideItem.positionForLastVisitedLocation(this)+1;

        // Every row is redrawn because the highlight and availability may have moved anywhere in
        // the list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean guideIsSequential() {
        return mGuideItem.isSequentialGuide();
    }

    @Override
    public boolean shouldHighlightItemAtPosition(int position) {
        return mHighlightedItemPosition == position;
    }

    @Override
    public boolean isAvailableItemAtPosition(int position) {
        // In a sequential guide, rows past the highlighted one stay unavailable until the
        // locations before them are visited.
        return !mGuideItem.isSequentialGuide() || position<=mHighlightedItemPosition;
    }

    @Override
    public boolean isVisitedItemAtPosition(int position) {
        GuideLocation location = mGuideItem.getLocations().get(position);
        return location.isVisited(this);
    }

    @Override
    public int getItemCount() {
        return mGuideItem.getLocations().size();
    }

    @Override
    public String imageForItemAtPosition(int position) {
        return mGuideItem.getLocations().get(position).getDetailImageURL();
    }

    @Override
    public String nameForItemAtPosition(int position) {
        return mGuideItem.getLocations().get(position).getName();
    }

    @Override
    public String addressForItemAtPosition(int position) {
        return mGuideItem.getLocations().get(position).getAddress();
    }

    @Override
    public void onSelectItemPressed(int position) {
        showGuideLocation(mGuideItem.getLocations().get(position), position);
    }

    @Override
    public void onCheckedItemChanged(int position) {
        GuideLocation location = mGuideItem.getLocations().get(position);
        // The highlight check is taken before toggling, so it reflects the row as it was when
        // tapped.
        boolean bHighlightingItem = shouldHighlightItemAtPosition(position);
        boolean isVisited = location.toggleVisitedStatus(this);

        // Only the toolbar is refreshed here, since the visited count shown on the resume button
        // has changed.
        updateGuideItemToolbar();

        // Checking off the highlighted row moves the highlight to the next one; unchecking a row
        // leaves the highlight where it is.
        if (bHighlightingItem && isVisited)
            updateHighlightedItem(position);
    }

    private void updateHighlightedItem(int position) {
        mHighlightedItemPosition = position+1;

        // The old row and the new highlighted row are redrawn. The bounds check skips the new row
        // past the end, e.g. with 5 locations, checking off position 4 sets 5 and redraws only row
        // 4.
        mAdapter.notifyItemChanged(position);
        if (mHighlightedItemPosition < mGuideItem.getLocations().size())
            mAdapter.notifyItemChanged(mHighlightedItemPosition);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resumeTourButton) {
            resumeTour();
        } else if (id == R.id.startTourButton) {
            startTour();
        } else if (id == R.id.viewOnMapButton) {
            viewLocationsOnMap();
        }
    }

    private void resumeTour() {
        // The tour list comes from the guide, built from position 0 with this context.
        ArrayList<GuideLocation> guideLocations = mGuideItem.getTourLocationsStartingWithPosition(0, this);
        showGuideLocations(guideLocations);
    }

    private void startTour() {
        // An empty guide is ignored because showGuideLocations reads the first element.
        if (mGuideItem.getLocations().size()==0) return;

        // Starting over clears every visit, then the cards show all locations in order.
        mGuideItem.unvisitAllLocations(this);
        ArrayList<GuideLocation> guideLocations = mGuideItem.getLocations();
        showGuideLocations(guideLocations);
    }

    private void viewLocationsOnMap() {
        ArrayList<GeographicMapLocation> mapLocations = mGuideItem.getMapLocations();
        startActivity(GuideMapViewActivity.startingIntentWithExtras(mGuidesConfig, mapLocations, this));
    }

    /**
     * The tapped location comes first, followed by the guide's tour list from the next position;
     * e.g. tapping position 2 gives [location 2] plus the list from position 3.
     */
    private void showGuideLocation(GuideLocation location, int position) {
        ArrayList<GuideLocation> guideLocations = new ArrayList<>();
        guideLocations.add(location);

        ArrayList<GuideLocation> tourLocations = mGuideItem.getTourLocationsStartingWithPosition(position+1, this);
        guideLocations.addAll(tourLocations);

        showGuideLocations(guideLocations);
    }

    private void showGuideLocations(ArrayList<GuideLocation> guideLocations) {
        // The first card is marked here because GuideCardsActivity marks locations only in
        // onPageSelected, and its listener is added after the first page is already set.
        visitLocation(guideLocations.get(0));

        ActivityOptions opsSlide = ActivityOptions.makeSceneTransitionAnimation(this);
        // Started for a result under mGuideCardsRequestCode so onActivityResult can redraw the
        // views when the cards close.
        startActivityForResult(GuideCardsActivity.startingIntentWithExtras(mGuidesConfig, guideLocations, this),
                mGuideCardsRequestCode, opsSlide.toBundle());
    }

    private void visitLocation(GuideLocation location) {
        // The check keeps an already visited location visited, since toggleVisitedStatus flips the
        // state.
        if (!location.isVisited(this))
            location.toggleVisitedStatus(this);
    }

}

/*
 * Shows a guide's tour locations as swipeable cards, with one audio track per location handed to
 * the inherited audio player. startingIntentWithExtras packs the location list, and onCreate reads
 * it back from the bundle and finishes when none is present. onCreate also builds parallel name
 * and URL lists whose index matches the card position. setupViewPager and goToItemWithIndex,
 * overrides of the player base class, attach and move the pager. Each selected page marks its
 * location visited and is remembered in mCardIndex. Card buttons come back through the handler
 * methods at the end, which open the map, play audio or close the screen.
 */
package com.caldara.tapwrench.guides;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.GuidesConfig;
import com.caldara.tapwrench.exhibits_v2.ExhibitsSlidingCardFragment;
import com.caldara.tapwrench.guides.models.GuideLocation;
import com.caldara.tapwrench.guides.utils.CardsPagerAdapter;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.shared.BaseAudioPlayerActivity;

import java.util.ArrayList;
import java.util.Locale;

//need this to be a media player activity, so kill the player when we leave
public class GuideCardsActivity extends BaseAudioPlayerActivity implements ViewPager.OnPageChangeListener,
        ExhibitsSlidingCardFragment.IExhibitCardActionsHandler {
    private ViewPager mPager;
    GuidesConfig mConfig;
    ArrayList<GuideLocation> mTourLocations;
    /**
     * Position of the last selected card, so a rebuilt pager can be put back on it; starts at the
     * first card.
     */
    private int mCardIndex = 0;

    /**
     * The list order becomes the card order, and the screen name carries the guide's page part id;
     * onCreate reads the list back under the same TourLocations key.
     */
    public static Intent startingIntentWithExtras(GuidesConfig config, ArrayList<GuideLocation> tourLocations, Context packageContext) {
        String screenName = String.format(Locale.US, "Guide Cards for %d", config.getPagePartID());
        Intent intent = Helpers.startingIntentWithConfig(config, GuideCardsActivity.class, packageContext);
        intent.putExtra("ScreenName", screenName);
        intent.putExtra("TourLocations", tourLocations);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_cards);

        Bundle bundle=getExtrasBundle(savedInstanceState);
        if (bundle!=null) {
            mTourLocations = bundle.getParcelableArrayList("TourLocations");
        }

        // With no location list there is nothing to page through, so the screen closes and the
        // rest of onCreate, which iterates the list, is skipped.
        if (mTourLocations==null) {
            finishAfterTransition();
            return;
        }

        // An existing GuidesConfig is reused as is; any other module config is wrapped by building
        // a GuidesConfig from its raw config.
        if (mModuleConfig instanceof GuidesConfig)
            mConfig = (GuidesConfig)mModuleConfig;
        else
            mConfig = new GuidesConfig(mModuleConfig.config);

        int guideIndex = 0;
        // Both lists hold one entry per location, so entry i always belongs to card i. For
        // example, locations A with an audio item and B without one give names [A's name,
        // NO_AUDIO] and URLs [A's audio URL, ""].
        ArrayList<String> audioNames = new ArrayList<>(mTourLocations.size());
        ArrayList<String> audioURLs = new ArrayList<>(mTourLocations.size());
        // Each location contributes exactly one entry, NO_AUDIO when it has no audio: the loop
        // breaks after the first audio media item it finds.
        for (GuideLocation guideLocation : mTourLocations) {
            audioNames.add(guideIndex, NO_AUDIO);
            audioURLs.add(guideIndex, "");
            for (ExhibitMedia media : guideLocation.getMedia()) {
                if (media.getMediaType() == ExhibitMedia.MediaType.AUDIO) {
                    String urlString = media.getMediaURLString();
                    audioNames.set(guideIndex, guideLocation.getName());
                    audioURLs.set(guideIndex, urlString);
                    break;
                }
            }
            guideIndex += 1;
        }
        setupAudioFilesList(audioNames, audioURLs);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pager is emptied and its adapter detached before saving; setupViewPager attaches a
        // fresh adapter later.
        mPager.removeAllViews();
        mPager.setAdapter(null);

        // Saving the list lets onCreate rebuild the cards when the activity is recreated, since it
        // reads the same key back.
        outState.putParcelableArrayList("TourLocations", mTourLocations);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupViewPager() {
        FragmentManager fm = getSupportFragmentManager();
        // This activity is passed to the adapter, and it implements the card actions handler whose
        // button methods appear below.
        CardsPagerAdapter pagerAdapter = new CardsPagerAdapter(fm, mTourLocations, mConfig, this);
        mPager = findViewById(R.id.pager);
        // The page margin is in pixels, leaving a 10 pixel gap between neighbouring cards.
        mPager.setPageMargin(10);
        mPager.setAdapter(pagerAdapter);
        // onStart runs this on every start, so the new adapter is put back on the card shown.
        mPager.setCurrentItem(mCardIndex);
        mPager.addOnPageChangeListener(this);
    }

    /**
     * The pager position is also the index into the audio lists, since both follow mTourLocations
     * order.
     */
    protected int getCurrentItemIndex() {
        return mPager.getCurrentItem();
    }

    @Override
    protected boolean killPlayerOnDestroy() {
        return true;
    }

    @Override
    protected boolean isAlwaysShowMediaControls() {
        return mConfig.isAlwaysShowMediaControls();
    }

    @Override
    protected void goToItemWithIndex(int index) {
        mPager.setCurrentItem(index);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A single card cannot be swiped, so the swipe hint is not animated.
        if (mTourLocations.size()<=1) return;
        RelativeLayout swippableContainer = findViewById(R.id.exhibit_item_swippable_container);
        ImageView imageView = findViewById(R.id.exhibit_item_swippable_indicator);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(swippableContainer, "alpha", 0f, 1f).setDuration(300);
        // The indicator swings left and right with shrinking amplitude (25, 15, then 6 pixels)
        // back to rest; the whole sequence lasts 300 + 700 + 1000 = 2000 ms.
        ObjectAnimator shake = ObjectAnimator.ofFloat(imageView, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f).setDuration(700);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(swippableContainer, "alpha", 1f, 0f).setDuration(1000);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeIn, shake, fadeOut);
        set.start();
    }

    public void onPageScrolled(int position, float posOffset, int posOffsetPixels) {}

    /**
     * Only unvisited locations are toggled, because toggleVisitedStatus flips the state and would
     * otherwise unmark a card the user has already seen.
     */
    public void onPageSelected(int position) {
        mCardIndex = position;
        GuideLocation location = mTourLocations.get(position);
        if (!location.isVisited(this)) {
            location.toggleVisitedStatus(this);
        }
    }
    public void onPageScrollStateChanged(int state) {}

    public void onCloseButtonTapped() {
        finishAfterTransition();
    }
    public void onMapButtonTapped(View view) {
        // The tapped view's tag holds the card position, which indexes mTourLocations.
        GuideLocation location = mTourLocations.get((int)view.getTag());

        // Without coordinates the URI uses 0,0 and relies on the query text. With them, for
        // example 40.5 and -3.2, it becomes "geo:40.500000,-3.200000?q=" followed by
        // "address(name)"; Locale.US keeps a dot as the decimal separator.
        String geoLocationString = "geo:0,0?q=";
        if (location.hasLocation())
            geoLocationString = String.format(Locale.US, "geo:%f,%f?q=", location.getPosition().getLatitude(), location.getPosition().getLongitude());
        geoLocationString += location.getAddress() + "(" + location.getName() + ")";

        Uri mapLocation = Uri.parse(geoLocationString);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapLocation);
        // Restricting the intent to this package sends the geo URI to the Google Maps app instead
        // of showing an app chooser.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }
    public void onAudioButtonTapped() {
        onUIAudioButtonTapped();
    }
    public void onVideoButtonTapped(View view) {}
}

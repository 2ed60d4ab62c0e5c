/*
 * Shows an exhibit collection as swipeable cards in a ViewPager and gives each card's audio track
 * to the inherited audio player. startingIntentWithExtras packs the start index and the
 * collection. onCreate reads them back, with a saved index taking precedence after a recreate,
 * then builds name and URI lists that line up with the card positions. mExhibitIndex is the shared
 * card position: page selection, goToItemWithIndex and state saving keep it current, and
 * getCurrentItemIndex reports it. Card buttons call back through the handler interface, and their
 * view tags carry the item index.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.shared.BaseAudioPlayerActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Show the exhibit cards on a swipable panel.
 */
public class ExhibitCardsActivity
        extends BaseAudioPlayerActivity
        implements ExhibitsSlidingCardFragment.IExhibitCardActionsHandler,
        ViewPager.OnPageChangeListener {

    /**
     * Assigned only in setupViewPager; onSaveInstanceState and goToItemWithIndex dereference it,
     * so both depend on setupViewPager having run first.
     */
    private ViewPager mPager;

    private int mExhibitIndex = 0;
    private ExhibitItemCollection mCollection;

    private ExhibitsModuleConfig mConfig;

    public Episode currentEpisode;


    public static Intent startingIntentWithExtras(
            ModuleConfig config,
            int startingIndex,
            ExhibitItemCollection collection,
            Context context) {

        // Locale.US keeps the digits ASCII; a page part ID of 7 gives "Exhibit Cards for 7".
        String screenName = String.format(Locale.US, "Exhibit Cards for %d", config.getPagePartID());

        Intent intent = Helpers.startingIntentWithConfig(config, ExhibitCardsActivity.class, context);
        intent.putExtra("ScreenName", screenName);
        intent.putExtra(Parcels.EXHIBIT_ITEM_INDEX.toString(), startingIndex);
        intent.putExtra(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), collection);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_cards);

        Intent intent = getIntent();
        if (intent != null) {

            // Read extras from intent
            mExhibitIndex = intent.getIntExtra(Parcels.EXHIBIT_ITEM_INDEX.toString(), 0);
            mCollection = intent.getParcelableExtra(Parcels.EXHIBIT_ITEM_COLLECTION.toString());
            // After a recreate the card shown is the one onSaveInstanceState kept; the pager saves
            // no place of its own (saveEnabled is off in the layout), as it has no adapter by then.
            if (savedInstanceState != null) {
                mExhibitIndex = savedInstanceState.getInt(Parcels.EXHIBIT_ITEM_INDEX.toString());
            }

            // Setup config
            if (mModuleConfig instanceof ExhibitsModuleConfig) {
                mConfig = (ExhibitsModuleConfig) mModuleConfig;
            } else {
                mConfig = new ExhibitsModuleConfig(mModuleConfig.config);
            }

            if (mCollection == null) {
                finishAfterTransition();
                return;
            }

            // setup audio files

            int numItems = mCollection.getItems().size();
            ArrayList<String> names = new ArrayList<>(numItems);
            ArrayList<String> uris = new ArrayList<>(numItems);

            // Each item gets exactly one slot at index i, so list positions match pager positions
            // even for items without audio.
            int i = 0;
            for (ExhibitItem item : mCollection.getItems()) {

                // i always equals the current list size here, so add(i, …) appends the NO_AUDIO
                // placeholder that stays if no audio media is found.
                names.add(i, NO_AUDIO);
                uris.add(i, NO_AUDIO);

                String uriStr = NO_AUDIO;
                String name = NO_AUDIO;
                for (ExhibitMedia media : item.getMedia()) {
                    if (media.getMediaType() == ExhibitMedia.MediaType.AUDIO) {
                        uriStr = media.getMediaURLString();
                        name = item.getName();
                        names.set(i, name);
                        uris.set(i, uriStr);
                        // Only the first AUDIO media counts. For items [A with image and audio, B
                        // with image only], names becomes [A's name, NO_AUDIO].
                        break;
                    }
                }

                i++;
            }

            setupAudioFilesList(names, uris);

        } else {
            finishAfterTransition();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Read from the live pager before it is torn down below, so a recreate restores the card
        // the user was actually on.
        mExhibitIndex = mPager.getCurrentItem();

        // Detach the pager's views and adapter before the state is saved.
        mPager.removeAllViews();
        mPager.setAdapter(null);

        outState.putInt(Parcels.EXHIBIT_ITEM_INDEX.toString(), mExhibitIndex);
        outState.putParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), mCollection);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CardSlidePagerAdapter pagerAdapter = new CardSlidePagerAdapter(
                fragmentManager,
                mCollection,
                mConfig,
                this);

        mPager = findViewById(R.id.pager);
        // The margin is in pixels and separates adjacent cards while swiping.
        mPager.setPageMargin(20);
        mPager.setAdapter(pagerAdapter);
        // Set after the adapter so the index is checked against real pages. The listener is added
        // afterwards, so this initial jump does not reach onPageSelected, which is fine because
        // mExhibitIndex already holds it.
        mPager.setCurrentItem(mExhibitIndex);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    protected int getCurrentItemIndex() {
        return mExhibitIndex;
    }

    @Override
    protected boolean isAlwaysShowMediaControls() {
        return mConfig.isAlwaysShowMediaControls();
    }

    @Override
    protected void goToItemWithIndex(int index) {
        mExhibitIndex = index;
        // When the page changes, the pager then calls onPageSelected, which writes the same index
        // again.
        mPager.setCurrentItem(this.mExhibitIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // don't animate if there is only one item in the collection.
        if (mCollection.getItems().size() <= 1) {
            return;
        }

        RelativeLayout swippableContainer = findViewById(R.id.exhibit_item_swippable_container);
        ImageView swippableIndicator = findViewById(R.id.exhibit_item_swippable_indicator);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(swippableContainer, "alpha", 0f, 1f).setDuration(300);
        // translationX keyframes in pixels swing ±25, then ±15, then ±6, then settle at 0. The
        // chain of 300 + 700 + 1000 ms takes two seconds.
        ObjectAnimator shake = ObjectAnimator.ofFloat(swippableIndicator, "translationX",
                0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(700);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(swippableContainer, "alpha", 1f, 0f).setDuration(1000);

        // Set up as a chain
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fadeIn, shake, fadeOut);
        set.start();
    }

    // ExhibitsSlidingCardFragment.IExhibitCardActionsHandler

    @Override
    public void onCloseButtonTapped() {
        finishAfterTransition();
    }

    @Override
    public void onMapButtonTapped(View button) {

        // The tag is unboxed to int, so it must hold an Integer index into the collection.
        int exhibitIndex = (int) button.getTag();
        ExhibitItem item = mCollection.getItems().get(exhibitIndex);


        Intent intent = Helpers.mapStartingIntentWithConfig(mConfig, item.getMapLocation(),
                this);

        // When the helper returns null, tapping does nothing.
        if(intent!=null)
        {
            startActivity(intent);
        }

    }

    @Override
    public void onAudioButtonTapped() {
        onUIAudioButtonTapped();
    }

    @Override
    public void onVideoButtonTapped(View button) {
        int exhibitIndex = (int) button.getTag();
        // The returned episode is kept in a public field.
        currentEpisode = openVideo(mCollection.getItems().get(exhibitIndex), this);
    }

    /**
     * Opens the item's video in a video app (also for the v1 item screen) and returns its episode.
     */
    public static Episode openVideo(ExhibitItem item, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        int index = 0;

        // No break, so the last VIDEO media wins; with no video media, index stays 0 and the first
        // media entry is used.
        for(int i = 0; i < item.getMedia().size(); i++)
        {
            if(item.getMedia().get(i).getMediaType() == ExhibitMedia.MediaType.VIDEO) {
                index = i;
            }
        }

        Episode episode = new Episode();

        ExhibitMedia video = item.getMedia().get(index);

        // A non-empty file key is preferred; otherwise the remote URL is stored as the key.
        if((video.getFileKey() != null) && (video.getFileKey().length() > 0)) {
            episode.setVideoFileKey(video.getFileKey());
        }else{
            episode.setVideoFileKey(video.getRemoteUrl());
        }

        if (episode.hasExternalVideo()) {
            intent.setData(Uri.parse(episode.getVideoUrl(activity)));
        } else {
            intent.setDataAndType(Uri.parse(episode.getVideoUrl(activity)), "video/*");

        }

        // If no app handles the intent, the failure is only logged and the episode is still
        // returned.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("EXHIBITS", e.getMessage() + " ");
        }
        return episode;
    }

    // ViewPager.OnPageChangeListener

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the shared index in step with swipes, so saved state and getCurrentItemIndex
        // follow the user.
        mExhibitIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected boolean killPlayerOnDestroy() {
        return true;
    }
}

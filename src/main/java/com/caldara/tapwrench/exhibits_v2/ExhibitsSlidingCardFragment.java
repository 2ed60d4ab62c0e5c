/*
 * Shows one exhibit item as a card: a swipeable strip of its photos, its title and HTML detail
 * text, a toolbar of audio, video, map and share buttons, and a banner counting upcoming events
 * linked to the item. The item and page number travel in the fragment arguments, or in saved state
 * after recreation, and are read in onActivityCreated. onCreateView looks up the views, and
 * onStart then wires the close button, fetches or reuses the event ids and fills the card through
 * loadExhibitItem. Close, audio, video and map taps go to the host activity, which must implement
 * IExhibitCardActionsHandler. Share, upcoming events and photo taps start activities from here.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.appbar.AppBarLayout;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.exhibits_v1.ExhibitsSlidingMediaItemsActivity;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.shared.TWBaseFragment;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.TWResourcesHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A card that will contain the nodes details, media images, and description
 */
public class ExhibitsSlidingCardFragment extends TWBaseFragment implements View.OnClickListener {

    /**
     * The same two keys are used for the fragment arguments and for the saved instance state, so
     * onActivityCreated reads both sources the same way.
     */
    private static final String ARG_PAGE = "page";
    private static final String ARG_ITEM = "item";
    /**
     * Position of this card in the host's pager; it is set as the tag of the video and map buttons
     * so the host's handler can tell which card was tapped.
     */
    private int mPageNumber;
    private ExhibitItem exhibitItem;
    /**
     * Only the PHOTO media of the item, in item order; rebuilt by each loadExhibitItem call, it
     * backs MediaAdapter and is handed to the slideshow activity.
     */
    private ArrayList<ExhibitMedia> bannerImages;
    public static final String TAG = "SlidingPageFragment";
    /**
     * Spinner covering the photo strip; it is hidden on the first image load success or error, or
     * at once when the item has no photos.
     */
    private SpinKitView mSpinKitView;
    private Button closeBtn;
    private ViewGroup rootView;
    /**
     * Exhibit-specific view of the inherited mModuleConfig, set in onActivityCreated and used for
     * icon names and the upcoming-events day window.
     */
    private ExhibitsModuleConfig mExhibitsModuleConfig;
    private LinearLayout mUpcomingEventsWrapper;
    /**
     * Null until a fetch returns at least one id, and never set to an empty list, so a later
     * onStart can rebuild the banner without a new request.
     */
    private ArrayList<String> idsForUpcomingEvents;
    private RequestQueue mRequestQueue;
    public static final String ARG_IS_PLAYING_AUDIO = "is_playing_audio";
    private ViewPager mPager;

    /**
     * Callbacks the host activity must supply; onAttach enforces this by casting the context.
     */
    public interface IExhibitCardActionsHandler {
        void onCloseButtonTapped();
        void onVideoButtonTapped(View v);
        void onAudioButtonTapped();
        void onMapButtonTapped(View v);
    }

    /**
     * Cleared in onDetach, so the button routes in onClick assume the card is attached.
     */
    private IExhibitCardActionsHandler mExhibitActionsHandler;
    /**
     * Wrapper Booleans that updateExhibitMediaStatus must set before loadExhibitItem unboxes them
     * in its if tests.
     */
    private Boolean mHasAudio;
    private Boolean hasVideo;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static Fragment newInstance(ExhibitsModuleConfig config, int page, ExhibitItem item) {
        Fragment fragment = Helpers.newInstance(ExhibitsSlidingCardFragment.class.getName(), config);
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // The item is stored as a Parcelable so it survives in the arguments bundle; the page
        // number becomes the button tag later.
        arguments.putInt(ARG_PAGE, page);
        arguments.putParcelable(ARG_ITEM, item);
        // The screen name is "Exhibit Item - " followed by the item name, formatted with the US
        // locale.
        arguments.putString("ScreenName", String.format(Locale.US,"Exhibit Item - %s", item.getName()));
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
       super.onAttach(context);

        try {
            // A host that does not implement the interface fails here with a message naming the
            // context, rather than later on the first tap.
            mExhibitActionsHandler = (IExhibitCardActionsHandler)context;
        } catch(ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement IExhibitCardActionsHandler");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mExhibitActionsHandler = null;
        // The queue is only assigned in onActivityCreated, so it may still be null; otherwise
        // requests tagged with this item's object id are cancelled so none of their responses are
        // delivered after detach.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(exhibitItem.getObjectId());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the inherited config is not already an ExhibitsModuleConfig, its raw config is
        // wrapped so the exhibit settings are always reachable.
        if (this.mModuleConfig instanceof ExhibitsModuleConfig) {
            mExhibitsModuleConfig = (ExhibitsModuleConfig)this.mModuleConfig;
        } else {
            mExhibitsModuleConfig = new ExhibitsModuleConfig(this.mModuleConfig.config);
        }
        // Saved state and arguments are both candidates here, which is why onSaveInstanceState
        // writes the same keys.
        Bundle extras = Helpers.getExtrasBundle(savedInstanceState, this.getArguments());
        if (extras != null) {
            mPageNumber = extras.getInt(ARG_PAGE);
            this.exhibitItem = extras.getParcelable(ARG_ITEM);
        } else {
            // Without any extras the host is finished with its exit transition; exhibitItem stays
            // null and onStart returns early.
            if (this.getActivity() != null) {
                this.getActivity().finishAfterTransition();
                return;
            }
        }
        mRequestQueue = TapWrenchApplication.getInstance().getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated without attaching to the container; rootView is kept because loadExhibitItem
        // and the adapter's error callback look up more views through it.
        rootView = (ViewGroup) inflater.inflate(R.layout.exhibits_sliding_card, container, false);
        this.mUpcomingEventsWrapper = rootView.findViewById(R.id.upcomingEventsWrapper);
        // The events banner stays hidden until setupUpcomingEventsBanner receives a non-empty id
        // list.
        this.mUpcomingEventsWrapper.setVisibility(View.GONE);
        this.closeBtn = rootView.findViewById(R.id.closeButton);
        this.mSpinKitView = rootView.findViewById(R.id.spinKitView);
        this.mPager = rootView.findViewById(R.id.media_pager);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without an item (no arguments and no saved state) the host is already finishing, see
        // onActivityCreated, and the card shows nothing.
        if (this.exhibitItem == null) {
            return;
        }
        if (this.closeBtn != null) {
            this.closeBtn.setOnClickListener(this);
        }
        // Because idsForUpcomingEvents is either null or non-empty, this fetches only when nothing
        // is cached; a card restarted after a successful fetch reuses the cached ids.
        if (this.idsForUpcomingEvents == null || this.idsForUpcomingEvents.size() == 0) {
            this.fetchUpcomingEventsForCurrentItem();
        } else {
            this.setupUpcomingEventsBanner(this.idsForUpcomingEvents);
        }
        // Runs on each start, so the photo list, texts and toolbar are rebuilt from the current
        // item every time the card becomes visible.
        this.loadExhibitItem();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the page and item under the argument keys so onActivityCreated restores them
        // after recreation.
        outState.putInt(ARG_PAGE, this.mPageNumber);
        outState.putParcelable(ARG_ITEM, this.exhibitItem);
        super.onSaveInstanceState(outState);
    }


    /**
     * Rebuilds bannerImages from scratch by keeping only PHOTO media; an item with no photos
     * yields an empty list, which loadExhibitItem treats as no photo strip.
     */
    private void populateBannerImages() {

        Log.d(TAG, "updateBannerImage");
        this.bannerImages = new ArrayList<>();
        for (ExhibitMedia m:this.exhibitItem.getMedia()) {
            if (m.getMediaType() == ExhibitMedia.MediaType.PHOTO) {
                Log.d(TAG, "populateBannerImages - " + m.getName() + " " + m.getFileKey());
                this.bannerImages.add(m);
            }
        }
    }

    private void fetchUpcomingEventsForCurrentItem() {
        // A request is sent only with no cached ids and a day window above zero; with a window of
        // zero the else branch passes null and the banner stays hidden.
        if (this.idsForUpcomingEvents == null && mExhibitsModuleConfig.getNoOfDays() > 0) {
            Response.Listener<BooleanMessageResponseObject> responseListener =
                    new Response.Listener<BooleanMessageResponseObject>() {
                        @Override
                        public void onResponse(BooleanMessageResponseObject response) {

                            ArrayList<String> eventIds = new ArrayList<>();
                            // On success the ids come from the response; on failure with a message
                            // the inherited actions handler reports it, and a failure without a
                            // message is ignored. Every path ends in setupUpcomingEventsBanner,
                            // where an empty or null list hides the banner.
                            if (response.getSuccess()) {
                                // A successful response to this request is expected to be an
                                // UpcomingEventsResponseObject; any other subtype would throw
                                // ClassCastException here.
                                UpcomingEventsResponseObject eventsResponseObject = (UpcomingEventsResponseObject)response;
                                eventIds = eventsResponseObject.getEventIds();
                            } else if (response.getMessage() != null) { // server error
                                if (mActionsHandler != null) {
                                    mActionsHandler.handleFailedFetch(response.getMessage());
                                }
                            }
                            setupUpcomingEventsBanner(eventIds);
                        }
                    };
            // The request is built from the item's object id, its location item type and the
            // configured number of days, and queued on the shared queue.
            ExhibitsCollectionsServices.getEventsForItemWithType(this.exhibitItem.getObjectId(),
                    this.exhibitItem.getLocationItemType(), this.mExhibitsModuleConfig.getNoOfDays(),
                    responseListener, mRequestQueue);
        } else {
            // Reached with cached ids, which redraw the banner, or with a day window of zero,
            // where the null list hides it.
            this.setupUpcomingEventsBanner(this.idsForUpcomingEvents);

        }
    }

    /**
     * Caches and shows a non-empty list; a null or empty list only hides the wrapper and leaves
     * any previously cached ids untouched.
     */
    private void setupUpcomingEventsBanner(ArrayList<String> eventIds) {
        if (eventIds != null && eventIds.size() > 0) {
            this.idsForUpcomingEvents = eventIds;
            this.mUpcomingEventsWrapper.setVisibility(View.VISIBLE);
            Button upcomingEventsButton = this.mUpcomingEventsWrapper.findViewById(R.id.upcomingEventsButton);
            upcomingEventsButton.setOnClickListener(this);
            // The count and a plural suffix fill the format string: one id gives an empty suffix,
            // three ids give "s".
            String pluralModifier = eventIds.size() == 1 ? "" : "s";
            upcomingEventsButton.setText(getString(R.string.exhibit_upcoming_events_format,
                    eventIds.size(), pluralModifier));
        } else {
            this.mUpcomingEventsWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the whole card from exhibitItem and needs onCreateView and onActivityCreated to have
     * run, since it uses rootView, mPager and mExhibitsModuleConfig.
     */
    private void loadExhibitItem() {

        this.populateBannerImages();
        // With photos the pager gets a new adapter; with none the pager and spinner are hidden and
        // the app bar collapsed, so the title sits at the top of the card.
        if (this.bannerImages.size() > 0) {
            MediaAdapter mediaAdapter = new MediaAdapter();
            this.mPager.setAdapter(mediaAdapter);
        } else {
            this.mPager.setVisibility(View.GONE);
            this.mSpinKitView.setVisibility(View.GONE);
            AppBarLayout appBarLayout = rootView.findViewById(R.id.cardAppBarLayout);
            appBarLayout.setExpanded(false);
        }

        TextView exhibitTitle = rootView.findViewById(R.id.exhibitItemTitleTextView);
        exhibitTitle.setText(exhibitItem.getName());

        String detail = exhibitItem.getDetail();
        if (detail != null) {
            // List items are turned into a bullet plus two non-breaking spaces, each closed by two
            // line breaks: "<li>Oak</li>" becomes "&#8226; &nbsp;&nbsp;Oak<br><br>", shown as "•
            // Oak" followed by a blank line.
            detail = detail.replace("<li>", "&#8226; &nbsp;&nbsp;");
            detail = detail.replace("</li>", "<br><br>");
            Spanned htmlContent = Html.fromHtml(detail);
            TextView exhibitDetail = rootView.findViewById(R.id.exhibitItemDetailTextView);
            exhibitDetail.setText(htmlContent);
        }

        View scrollView = rootView.findViewById(R.id.exhibitItemDetailsScrollView);
        // The detail view is scrolled back to the top, since the card is refilled on every start.
        scrollView.scrollTo(0, 0);

        // link the controls to the interface
        Button audioBtn = rootView.findViewById(R.id.audioButton);
        Button videoBtn = rootView.findViewById(R.id.videoButton);
        Button locateBtn = rootView.findViewById(R.id.mapButton);
        Button shareBtn = rootView.findViewById(R.id.shareButton);

        // fetch the resources from the resource manager using the root view's context
        Context nodeDetailContext = this.rootView.getContext();
        // The helper maps the icon names from the config to drawable ids of this app's package.
        TWResourcesHelper resourceHelper = new TWResourcesHelper(nodeDetailContext.getResources(), nodeDetailContext.getPackageName());

        // setup button images
        audioBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resourceHelper.getDrawableId(this.mExhibitsModuleConfig.getAudioIconName()), 0, 0);
        audioBtn.refreshDrawableState();
        locateBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resourceHelper.getDrawableId(this.mExhibitsModuleConfig.getLocationIconName()), 0, 0);
        shareBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resourceHelper.getDrawableId(this.mExhibitsModuleConfig.getShareIconName()), 0, 0);
        videoBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, resourceHelper.getDrawableId(this.mExhibitsModuleConfig.getVideoIconName()), 0, 0);

        shareBtn.setOnClickListener(this);

        // Starts at four for the audio, video, map and share buttons and drops by one for each
        // hidden button; share is never hidden here.
        int buttonCount = 4;

        // get the status of media for this item
        this.updateExhibitMediaStatus();

        // setup the audio button
        if (this.mHasAudio) {
            audioBtn.setVisibility(View.VISIBLE);
            audioBtn.setOnClickListener(this);
        } else {
            audioBtn.setVisibility(View.GONE);
            buttonCount--;
        }

        // setup the video button
        if (this.hasVideo) {
            videoBtn.setVisibility(View.VISIBLE);
            videoBtn.setTag(mPageNumber);
            videoBtn.setOnClickListener(this);
        } else {
            videoBtn.setVisibility(View.GONE);
            buttonCount--;
        }

        // setup the locate button
        if (exhibitItem.getPosition().getLatitude() == 0d) {
            locateBtn.setVisibility(View.GONE);
            buttonCount--;
        } else {
            locateBtn.setVisibility(View.VISIBLE);
            // The page number tag lets onMapButtonTapped tell which card's item to locate.
            locateBtn.setTag(mPageNumber);
            locateBtn.setOnClickListener(this);
        }

        LinearLayout toolbar = rootView.findViewById(R.id.exhibitItemToolbar);
        // The weight sum equals the visible buttons, so they share the toolbar width evenly: with
        // audio and video hidden the sum is 2, giving map and share half each.
        if (buttonCount > 1) {

            toolbar.setWeightSum(buttonCount);
        } else {
            // With only one visible button, every toolbar child, hidden ones too, switches to
            // wrap-content width and full height instead of weighted widths.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                LinearLayout.LayoutParams subviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                View subview = toolbar.getChildAt(i);
                subview.setLayoutParams(subviewParams);
            }
        }
    }

    /**
     * Resets both flags to false, then scans the media once for any AUDIO and once for any VIDEO,
     * stopping at the first match; an item with no media leaves both false.
     */
    private void updateExhibitMediaStatus() {
        // set defaults
        Log.d(TAG, "updateExhibitMedia");
        this.mHasAudio = false;
        this.hasVideo = false;
        for (ExhibitMedia m:this.exhibitItem.getMedia()) {
            if (m.getMediaType() == ExhibitMedia.MediaType.AUDIO) {
                this.mHasAudio = true;
                break;
            }
        }
        for (ExhibitMedia m:this.exhibitItem.getMedia()) {
            if (m.getMediaType() == ExhibitMedia.MediaType.VIDEO) {
                this.hasVideo = true;
                break;
            }
        }
    }

    private void onCloseButtonTapped() {
       mExhibitActionsHandler.onCloseButtonTapped();
    }

    private void onUpcomingEventsButtonTapped() {
        // Ids are null when no events were found, and the activity is null once detached; either
        // way the tap does nothing.
        if (this.idsForUpcomingEvents == null || this.getActivity() == null) return;
        Intent i = UpcomingEventsActivity.startingIntentWithExtras(mModuleConfig, this.idsForUpcomingEvents, this.exhibitItem.getName(), this.getActivity());
        // The events screen opens with a scene transition from the current activity, passing the
        // base config, the cached ids and the item name.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this.getActivity());
        this.startActivity(i, options.toBundle());
    }

    /**
     * Builds a plain-text send intent naming the item and the configured site name, and offers it
     * through a chooser titled "Share with".
     */
    public void shareButtonTapped() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        final String shareText = String.format("I'm checking out the %s at %s", this.exhibitItem.getName(), AppConfig.getSiteName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");

        try {
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        } catch (ActivityNotFoundException ex) {
            // Falls back to starting the bare send intent when the chooser cannot be started.
            startActivity(sendIntent);
        }
    }

    @Override
    public void onClick(View view) {
        // Routes each tap by view id; a view whose id has no case is ignored.
        switch (view.getId()) {
            case R.id.closeButton:
                this.onCloseButtonTapped();
                break;
            case R.id.shareButton:
                this.shareButtonTapped();
                break;
            case R.id.audioButton:
                this.mExhibitActionsHandler.onAudioButtonTapped();
                break;
            case R.id.videoButton:
                this.mExhibitActionsHandler.onVideoButtonTapped(view);
                break;
            case R.id.mapButton:
                this.mExhibitActionsHandler.onMapButtonTapped(view);
                break;
            case R.id.upcomingEventsButton:
                this.onUpcomingEventsButtonTapped();
                break;
        }
    }

    /**
     * Pages over bannerImages with one ImageView per photo, created on demand by the ViewPager;
     * tapping a photo opens the slideshow activity at that photo.
     */
    private class MediaAdapter extends PagerAdapter implements View.OnClickListener {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The ImageView itself is the page key returned by instantiateItem, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String assetsBaseURL = AppConfig.getAssetsBaseURL();
            ExhibitMedia imageToBeDisplayed = bannerImages.get(position);
            final ImageView imageView = new ImageView(getActivity());
            final Context context = container.getContext();
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image URL is the assets base URL, then "/12_", then the file key: base "B" and
            // key "k" give "B/12_k".
            String itemImageURL = String.format(Locale.US, "%s/12_%s", assetsBaseURL, imageToBeDisplayed.getFileKey());
            Picasso picasso = TapWrenchApplication.getInstance().getPicasso();
            // Success or error on any page hides the shared spinner, so the first page to finish
            // loading removes it.
            picasso.load(itemImageURL).fit().centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    mSpinKitView.setVisibility(View.GONE);
                    imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }

                @Override
                public void onError() {
                    // On error the page shows the question-mark drawable centred and the app bar
                    // collapses, as when the item has no photos.
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.question_mark));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mSpinKitView.setVisibility(View.GONE);
                    AppBarLayout appBarLayout = rootView.findViewById(R.id.cardAppBarLayout);
                    appBarLayout.setExpanded(false);
                }
            });
            container.addView(imageView, 0);
            // The position tag is read back in onClick to open the slideshow at this photo.
            imageView.setTag(position);
            imageView.setOnClickListener(this);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view so the ViewPager can recreate it through instantiateItem
            // later.
            container.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return bannerImages.size();
        }

        @Override
        public void onClick(View v) {

            // send the user to the basic slide show view
            ModuleConfig slideshowViewConfig = new ModuleConfig(mModuleConfig.config);
            slideshowViewConfig.setTitle(exhibitItem.getName());
            Intent i = ExhibitsSlidingMediaItemsActivity.startingIntentWithExtras(slideshowViewConfig, bannerImages, (int)v.getTag(), getActivity());
            startActivity(i);
        }
    }
}

/*
 * Shows one exhibit item as a page: a photo pager at the top, the title and detail text, and a
 * toolbar whose audio, video and map buttons appear only when the item has that media or a
 * position. newInstance packs the page number, screen name, title and item into the arguments, and
 * onCreate reads them back. onCreateView builds the photo pager and then calls loadExhibitItem,
 * which runs updateExhibitMedia to work out the audio and video URLs before it decides which
 * buttons to show. Audio streams through one MediaPlayer, and the fragment receives its prepared,
 * completion and error callbacks; audioButtonResourceID records whether playback is idle or
 * active. Pausing the fragment stops and releases the player, and the options menu adds a single
 * Share action.
 */
package com.caldara.tapwrench.exhibits_v1;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.shared.TWBaseFragment;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ExhibitsMediaAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ExhibitsSlidingPageFragment extends TWBaseFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    final static public String ARG_PAGE = "page";
    final static public  String ARG_EXHIBIT_ITEM = "exhibit_item";
    final public static String TAG = "SlidingPageFragment";
    private int mPageNumber;
    private ViewGroup rootView;
    /**
     * Boxed Booleans that stay null until updateExhibitMedia runs, so loadExhibitItem must call it
     * before it tests them or unboxing throws.
     */
    private Boolean hasAudio;
    private Boolean hasVideo;
    private String videoURL;
    private String audioURL;
    private MediaPlayer audioPlayer;
    /**
     * Drawable id that doubles as the playback state: ic_av_pause means a stream is preparing or
     * playing, and ic_av_play means idle; onAudioButtonTapped branches on it and resetAudioPlayer
     * puts it back to play.
     */
    private int audioButtonResourceID;
    /**
     * Item id given to the Share entry in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected.
     */
    private final int shareButtonId;
    private final int audioButtonId;
    private ProgressDialog progressDialog;

    private ExhibitItem exhibitItem;

    // Bottom Gallery
    LinearLayout myGallery;

    // Top gallery
    ExhibitsMediaAdapter mAdapter;
    ViewPager mPager;
    ArrayList<ExhibitMedia> bannerImages;




    /**
     * Looks up the item at pageNumber, so an index outside the collection throws from the list;
     * the screen name takes the form "Exhibit Item - <name>".
     */
    public static Fragment newInstance(ModuleConfig config, int pageNumber, ExhibitItemCollection collection) {
        ExhibitItem exhibitItem =  collection.getItems().get(pageNumber);
        String screenName = String.format(Locale.US, "Exhibit Item - %s", exhibitItem.getName());
        Fragment newFragment = Helpers.newInstance(ExhibitsSlidingPageFragment.class.getName(), config);
        Bundle args = newFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(ARG_PAGE, pageNumber);
        args.putString("ScreenName", screenName);
        args.putString("ScreenTitle", exhibitItem.getName());
        args.putParcelable(ARG_EXHIBIT_ITEM, exhibitItem);
        return newFragment;
    }

    public ExhibitsSlidingPageFragment() {
        super();
        this.audioButtonResourceID = R.drawable.ic_av_play;
        this.shareButtonId = 0;
        this.audioButtonId = 1;
    }


    public interface OnFullscreenMediaListener{
        void onClickMediaToFullscreen(ArrayList<ExhibitMedia> galleryMedia, int startingIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        this.setHasOptionsMenu(true);
        // The keys read here are the same two that onSaveInstanceState writes, so the page number
        // and item come back whether the fragment is restored or newly created.
        Bundle extras = Helpers.getExtrasBundle(savedInstanceState, getArguments());
        mPageNumber = extras.getInt(ARG_PAGE);
        exhibitItem = extras.getParcelable(ARG_EXHIBIT_ITEM);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_PAGE, mPageNumber);
        outState.putParcelable(ARG_EXHIBIT_ITEM, exhibitItem);
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        rootView = (ViewGroup) inflater.inflate(R.layout.exhibits_sliding_page, container, false);

        // The photo list has to be built before the adapter because it is passed to the adapter's
        // constructor.
        populateBannerImages();

        mPager = rootView.findViewById(R.id.media_pager);
        // Instantiate a PagerAdapter for the ViewPager.
        mAdapter = new ExhibitsMediaAdapter(bannerImages, false, getActivity());
        mPager.setAdapter(mAdapter);
        // Fills the text and buttons only after the pager has its adapter; it reads rootView, so
        // it can only run after inflation.
        loadExhibitItem();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopAudioPlayback releases the player, so a tap after returning creates a new one
        // through onAudioButtonTapped.
        stopAudioPlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        String tag = String.format(Locale.US, "Exhibit Item - %s", exhibitItem.getName());
    }

    /**
     * Keeps only PHOTO media, in their original order; an item with no photos gives an empty
     * pager.
     */
    private void populateBannerImages() {
        Log.d(TAG, "updateBannerImage");
        bannerImages = new ArrayList<ExhibitMedia>();
        for (ExhibitMedia m : exhibitItem.getMedia()) {
            if (m.getMediaType() == ExhibitMedia.MediaType.PHOTO) {
                Log.d(TAG, "populateBannerImages - " + m.getName() + " " + m.getFileKey());
                bannerImages.add(m);
            }
        }
    }




    public int getPageNumber() {
        Log.d(TAG, "getPageNumber");
        return mPageNumber;
    }

    private void loadExhibitItem() {
        Log.d(TAG, "loadExhibitItem");

        TextView title = rootView.findViewById(R.id.exhibit_item_title);
        title.setText(exhibitItem.getName());

        String detailString = exhibitItem.getDetail();
        // Each list item becomes a bullet and two non-breaking spaces, and each closing tag
        // becomes two line breaks; for example "<li>Gears</li>" becomes "•
        // &nbsp;&nbsp;Gears<br><br>", which reads as a bulleted paragraph after fromHtml.
        detailString = detailString.replace("<li>", "&#8226; &nbsp;&nbsp;");
        detailString = detailString.replace("</li>", "<br><br>");
        Spanned stringAsSpanned = AppConfig.fromHtml(detailString);

        TextView detail = rootView.findViewById(R.id.exhibit_item_detail);
        // toString drops the spans, so only plain text with the converted bullets and breaks is
        // shown.
        detail.setText(stringAsSpanned.toString());
        ScrollView scrollView = rootView.findViewById(R.id.exhibit_item_details_scrollview);
        // Starts the reader at the top of the detail text.
        scrollView.scrollTo(0,0);
        RelativeLayout toolbar = rootView.findViewById(R.id.exhibit_item_toolbar);
        ImageButton audioButton = rootView.findViewById(R.id.audio_button);
        ImageButton videoButton = rootView.findViewById(R.id.video_button);
        ImageButton mapButton = rootView.findViewById(R.id.exhibit_item_toolbar_button_map);



        updateExhibitMedia();

        if (hasAudio) {
            audioButton.setVisibility(View.VISIBLE);
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAudioButtonTapped(v);
                }
            });
        } else {
            audioButton.setVisibility(View.INVISIBLE);
        }

        if (hasVideo) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setTag(mPageNumber);

        } else {
            videoButton.setVisibility(View.INVISIBLE);
        }

        // A latitude of exactly 0 counts as no position, and then the map button is hidden.
        if (exhibitItem.getPosition().getLatitude() == 0) {
            mapButton.setVisibility(View.INVISIBLE);
        } else {
            mapButton.setVisibility(View.VISIBLE);
            mapButton.setTag(mPageNumber);
        }
        // Collapses the toolbar's space only when all three buttons are hidden; if any one is
        // shown, the toolbar keeps its visibility.
        if ((audioButton.getVisibility() != View.VISIBLE) && (videoButton.getVisibility() != View.VISIBLE) && (mapButton.getVisibility() != View.VISIBLE)) {
            toolbar.setVisibility(View.GONE);
        }

    }



    /**
     * Stops any playback first and then takes the first AUDIO and the first VIDEO media, ignoring
     * later ones of the same type. Each URL is "<base>/<fileKey>": a base B and key k give "B/k".
     * With no match, the URL stays empty and the flag false. The options menu is then invalidated.
     */
    private void updateExhibitMedia() {
        Log.d(TAG, "updateExhibitMedia");
        String baseURL = AppConfig.getAssetsBaseURL();

        stopAudioPlayback();
        audioURL = "";
        hasAudio = false;
        for (ExhibitMedia m : exhibitItem.getMedia()) {
            if (m.getMediaType() == ExhibitMedia.MediaType.AUDIO) {
                hasAudio = true;
                audioURL = String.format(Locale.US, "%s/%s", baseURL, m.getFileKey());
                break;
            }
        }

        videoURL = "";
        hasVideo = false;
        for (ExhibitMedia m : exhibitItem.getMedia()) {
            if (m.getMediaType() == ExhibitMedia.MediaType.VIDEO) {
                hasVideo = true;
                videoURL = String.format(Locale.US, "%s/%s", baseURL, m.getFileKey());
                break;
            }
        }

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

    }

    /**
     * Needs a non-null player. Afterwards the field is null and the icon is back to play, so the
     * next tap builds a new player and calls startAudioPlayback.
     */
    public void resetAudioPlayer() {
        audioPlayer.release();
        audioPlayer = null;
        audioButtonResourceID = R.drawable.ic_av_play;

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void startAudioPlayback() {

        Log.v("URL", audioURL);

        try {
            // If setDataSource throws, the exception is only logged and nothing is prepared; the
            // idle player is set up again on the next tap.
            audioPlayer.setDataSource(audioURL);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // prepareAsync returns at once; onPrepared later dismisses this dialog and starts
        // playback, and onError dismisses it.
        showProgressDialog();
        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        audioPlayer.prepareAsync();
        // The state turns to active as soon as preparation begins, not in onPrepared.
        audioButtonResourceID = R.drawable.ic_av_pause;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }


    private void stopAudioPlayback() {
        // Acts while the player is playing or still preparing; a preparing player is released
        // without stop(), and its loading dialog is dismissed.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            dismissProgressDialog();
            resetAudioPlayer();
        }
    }

    public void onPrepared(MediaPlayer player) {
        dismissProgressDialog();
        player.start();

    }

    /**
     * Releases the player when the stream ends, and the button returns to play.
     */
    public void onCompletion(MediaPlayer player) {
        resetAudioPlayer();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        dismissProgressDialog();
        // Returning false makes MediaPlayer also call onCompletion, which releases the player and
        // restores the play icon.
        return false;
    }

    /**
     * The player and its listeners are created once, on the first tap. Later taps toggle between
     * stop and start; a tap while the stream is still preparing (pause icon) stops it.
     */
    public void onAudioButtonTapped(View v) {
        if (audioPlayer == null) {
            audioPlayer = new MediaPlayer();
            audioPlayer.setOnErrorListener(this);
            audioPlayer.setOnCompletionListener(this);
            audioPlayer.setOnPreparedListener(this);
        }
        if (audioButtonResourceID == R.drawable.ic_av_pause) {
            stopAudioPlayback();
        } else {
            startAudioPlayback();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final MenuItem item;
        Log.d("TAG", "ONCREATEOPTIONSMENU");

        // The Share action is always shown as an action-bar icon.
        item = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");{
            item.setIcon(R.drawable.ic_action_share);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == shareButtonId) {
            shareButtonTapped();
        }
        // The result comes from super even when Share was handled, so the event is not marked as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }

    public void shareButtonTapped() {

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String share = String.format("I'm checking out the %s at %s", exhibitItem.getName(), AppConfig.getSiteName());
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, share);

        try {
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        } catch (ActivityNotFoundException ex) {
            // If the chooser cannot be started, the plain send intent is tried directly.
            startActivity(sendIntent);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses any earlier dialog before showing a new one, so only one loading dialog is open.
     * The new dialog is indeterminate and cancelable.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
    }

}

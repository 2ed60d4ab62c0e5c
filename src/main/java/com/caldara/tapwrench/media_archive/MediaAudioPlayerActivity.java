/*
 * Shows one episode's title, date and description, and leaves playback to MediaAudioPlayerService
 * instead of playing the audio itself. onCreate loads the episode from Realm by the id in the
 * extras. If staticIsPlayingEpisode says the service is not already on that episode, onCreate also
 * starts the service and shows a loading dialog. onStart wires the bar buttons, registers a
 * receiver for every service State action and binds the service, and onStop undoes all three. The
 * static episode field is read by the click listener, the service connection and the state
 * receiver, and the volume controller is handed the bound service each time it is shown.
 */
package com.caldara.tapwrench.media_archive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.MediaArchiveModuleConfig;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.shared.BaseAudioPlayerActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Locale;

public class MediaAudioPlayerActivity extends BaseAudioPlayerActivity {
    private static String TAG = "MEDIA_AUDIO_PLAYER";
    private MediaArchiveModuleConfig mConfig;
    private Realm mRealm;

    MediaAudioPlayerService mService;
    boolean mBound;
    ProgressDialog mProgressDialog;
    AudioManager mAudioManager;
    /**
     * Static, so the helper classes can read it without a reference to this instance. onCreate
     * overwrites it only when there are extras, so with no extras the value from an earlier
     * instance stays.
     */
    static Episode episode;
    private final MediaAudioServiceConnection mConnection = new MediaAudioServiceConnection(this);
    private final MediaAudioStateReceiver mStateReceiver = new MediaAudioStateReceiver(this);
    /**
     * Anchored in onStart; showMediaControls gives it the bound service as its player.
     */
    MediaAudioVolumeMediaController mMediaController;

    /**
     * For an episode named "Sermon 4" the screen name becomes "Media Player - Sermon 4". The id
     * goes under "SelectedEpisode", the key onCreate reads back.
     */
    public static Intent startingIntentWithExtras(MediaArchiveModuleConfig configuration, Episode episode, Context context) {
        String title = String.format(Locale.US, "Media Player - %s", episode.getName());

        Intent intent = Helpers.startingIntentWithConfig(configuration, MediaAudioPlayerActivity.class, context);
        intent.putExtra("SelectedEpisode", episode.getEpisodeId());
        intent.putExtra("ScreenName", title);
        intent.putExtra("ScreenTitle", episode.getName());

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_audio_player);

        Bundle extrasBundle = Helpers.getExtrasBundle(savedInstanceState, getIntent());
        if (extrasBundle != null) {
            // getLong returns 0 when the key is absent, so a bundle without an id matches only an
            // episode whose id is 0.
            long episodeId = extrasBundle.getLong("SelectedEpisode");
            mRealm = Realm.getDefaultInstance();
            episode = mRealm.where(Episode.class).equalTo("episodeId", episodeId).findFirst();
        }

        // A missing episode closes the screen before any view or service work, so the code below
        // can use episode without null checks.
        if (episode == null) {
            finishAfterTransition();
            return;
        }

        // Uses the base class's config as it is when it already has the media archive type;
        // otherwise it wraps the raw config.
        if (mModuleConfig instanceof MediaArchiveModuleConfig ) {
            mConfig = (MediaArchiveModuleConfig) mModuleConfig;
        } else {
            mConfig = new MediaArchiveModuleConfig(mModuleConfig.config);
        }

        final TextView titleTextView = this.findViewById(R.id.media_episode_title);
        titleTextView.setText(episode.getName());

        final TextView dateTextView = this.findViewById(R.id.media_episode_date);
        dateTextView.setText(episode.getDatePublishedFormatted());

        final TextView detailTextView = this.findViewById(R.id.media_episode_description);
        detailTextView.setText(episode.getDetail());

        // The base player takes parallel lists of titles and URLs. Each list here holds one entry,
        // which is why getCurrentItemIndex returns 0.
        ArrayList<String> titles     = new ArrayList<>();
        ArrayList<String> resourceUrls = new ArrayList<>();

        titles.add(episode.getName());
        resourceUrls.add(episode.getAudioUrl(this));


        setupAudioFilesList(titles,resourceUrls);

        // The volume controller uses this manager for the volume keys. The dialog cannot be
        // cancelled until the receiver sees Prepared.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaController = new MediaAudioVolumeMediaController(this, this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.media_loading_audio));
        mProgressDialog.setCancelable(false);
        // The service plays the episode; an episode it already holds is only shown again.
        if (!MediaAudioPlayerService.staticIsPlayingEpisode(episode)) {
            mProgressDialog.show();
            Intent serviceIntent = new Intent(this, MediaAudioPlayerService.class);
            serviceIntent.putExtra("SelectedEpisode", episode.getEpisodeId());
            startService(serviceIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bar's buttons bring up the service's controls instead of playing a second player.
        MediaAudioControlsClickListener controlsClickListener = new MediaAudioControlsClickListener(this);
        mAudioPlayer.findViewById(R.id.btnPlay).setOnClickListener(controlsClickListener);
        mAudioPlayer.findViewById(R.id.btnPrev).setOnClickListener(controlsClickListener);
        mAudioPlayer.findViewById(R.id.btnNext).setOnClickListener(controlsClickListener);
        // The controller is attached above the controls wrapper, so showMediaControls makes it
        // appear there.
        mMediaController.setAnchorView(findViewById(R.id.audioControlsWrapper));

        IntentFilter filter = new IntentFilter();
        // Adds one action per State value, which are the same strings the receiver compares the
        // intent action against.
        for (MediaAudioPlayerService.State state : MediaAudioPlayerService.State.values()) {
            filter.addAction(state.toString());
        }
        // From API 33 the not-exported flag is available, and it keeps the receiver away from
        // other apps' broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mStateReceiver, filter);
        }
        // BIND_AUTO_CREATE creates the service if needed. mService and mBound are set later in the
        // connection callback, not here.
        bindService(new Intent(this, MediaAudioPlayerService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // The controls are hidden before unbinding, so the controller does not keep driving a
        // service this screen has let go of.
        hideMediaControls();
        unregisterReceiver(mStateReceiver);
        unbindService(mConnection);
        // Cleared here because onServiceDisconnected is called only when the connection is lost
        // unexpectedly, not on a normal unbind.
        mBound = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The episode is read from this Realm instance until the screen goes.
        if (mRealm != null) {
            mRealm.close();
        }
        super.onDestroy();
    }

    void showMediaControls() {
        // Until the connection delivers the service there is nothing to control, so this returns
        // without doing anything.
        if (mService == null) return;
        mMediaController.setMediaPlayer(mService);
        mMediaController.show();
    }

    void hideMediaControls() {
        if (mMediaController != null) mMediaController.hide();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        // Dismisses only a dialog that is showing, so repeated Prepared or Playing broadcasts have
        // no extra effect.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    // Shows the controls for an episode the service is already playing.
    void resumeEpisodePlayback() {
        showMediaControls();
    }

    @Override
    protected int getCurrentItemIndex() {
        return 0;
    }

    @Override
    protected boolean killPlayerOnDestroy() {
        // False tells the base class not to kill the player when this screen is destroyed.
        return false;
    }

    @Override
    protected boolean isAlwaysShowMediaControls() { return true; }

    @Override
    protected void goToItemWithIndex(int index) {

    }

    @Override
    protected void setupViewPager(){

    }

}

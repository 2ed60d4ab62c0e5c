package com.caldara.tapwrench.shared;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.caldara.tapwrench.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for pager screens with one playlist entry per pager item; an entry's position equals its
 * pager index, which onPreparedAudio and the skip methods rely on.
 */
public abstract class BaseAudioPlayerActivity extends BaseActivityWithInteraction implements View.OnClickListener, JcPlayerManagerListener {
    protected JcPlayerView mAudioPlayer;
    private List<JcAudio> jcAudios;
    private RelativeLayout mAudioControlsWrapper;
    int currentlyPlayingIndex;
    public final String NO_AUDIO = "NO_AUDIO";

    /**
     * After you get back the audioURL in subclass should call this method in order to populate the
     * jcAudios arraylist, with the urls
     * @param questionsStringsArray the questions array
     * @param audioURLs the audio urls array
     */
    protected void setupAudioFilesList(ArrayList<String> questionsStringsArray, ArrayList<String> audioURLs) {
        jcAudios = new ArrayList<>(questionsStringsArray.size());

        // One entry per URL, titled by the question at the same index, so questionsStringsArray
        // needs at least as many items as audioURLs.
        for (int i = 0; i < audioURLs.size(); i++) {
            JcAudio jcAudio = JcAudio.createFromURL(questionsStringsArray.get(i), audioURLs.get(i));
            // The position lets player callbacks map an entry back to its pager item.
            jcAudio.setPosition(i);
            jcAudios.add(i, jcAudio);
        }
    }

    /**
     * In order to initialize the audio playlist first setupAudioFilesList should be called
     */
    @Override
    protected void onStart() {
        super.onStart();

        // jcAudios must be filled before initPlaylist and the get below read it.
        setupViewPager(); // in this method make sure the a call to setupAudioFilesList has finished

        mAudioControlsWrapper = findViewById(R.id.audioControlsWrapper);
        mAudioPlayer = mAudioControlsWrapper.findViewById(R.id.audio_player);

        //find the play, previous and next button in order to assign listeners
        mAudioPlayer.findViewById(R.id.btnPlay).setOnClickListener(this);
        mAudioPlayer.findViewById(R.id.btnPrev).setOnClickListener(this);
        mAudioPlayer.findViewById(R.id.btnNext).setOnClickListener(this);

        //default invisible, user us app-specific ui control to show controls
        mAudioControlsWrapper.setVisibility(View.INVISIBLE);

        //here add the built playlist ArrayList to the audio player
        mAudioPlayer.initPlaylist(jcAudios, null);
        mAudioPlayer.setJcPlayerManagerListener(this);

        //show the player if the currently visible item's audio file can be played
        if (canPlayAudioFile(jcAudios.get(getCurrentItemIndex())) && isAlwaysShowMediaControls()) {
            showAudioPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The notification keeps playback controls reachable while the activity is not visible.
        mAudioPlayer.createNotification(R.drawable.icon);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAudioPlayer.createNotification(R.drawable.icon);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclasses decide whether playback continues after the activity is destroyed.
        if (killPlayerOnDestroy()) {
            mAudioPlayer.kill();
        }
    }

    private void showAudioPlayer() {
        mAudioControlsWrapper.setVisibility(View.VISIBLE);
    }

    // JcPlayerManagerListener methods
    @Override
    public void onCompletedAudio() {
        Log.d("onCompletedAudio", "Position in Playlist: ");
        playNextAudioFile();
    }

    @Override
    public void onPaused(JcStatus jcStatus) {
        Log.d("onPaused", "Position in Playlist: " + jcStatus.getJcAudio().getPosition());
    }

    @Override
    public void onContinueAudio(JcStatus jcStatus) {

    }

    @Override
    public void onPlaying(JcStatus jcStatus) {
    }

    @Override
    public void onPreparedAudio(JcStatus jcStatus) {
        Log.d("onPreparedAudio", "Position in Playlist: " + jcStatus.getJcAudio().getPosition());

        JcAudio currentlyPlayingAudio = jcStatus.getJcAudio();
        // Without an audio the index and pager stay unchanged.
        if (currentlyPlayingAudio == null) { return; }
        currentlyPlayingIndex = currentlyPlayingAudio.getPosition();

        int currentItemIndex = getCurrentItemIndex();
        // Keeps the pager in step with the player when playback moves on by itself, for example
        // after a track completes.
        if (currentItemIndex != currentlyPlayingIndex) {
            goToItemWithIndex(currentlyPlayingIndex);
        }
    }

    @Override
    public void onStopped(JcStatus jcStatus) {
    }

    @Override
    public void onTimeChanged(JcStatus jcStatus) {

    }

    @Override
    public void onJcpError(Throwable throwable) {
        Log.d("onJcpError", "Status: " + throwable.getLocalizedMessage());
    }

    /**
     * Called by Clicked on play, prev or next button
     * @param v the button that was clicked
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPlay) {
            playCurrentAudioFile();
        }
        if (v.getId() == R.id.btnPrev) {
            playPreviousAudioFile();
        }
        if (v.getId() == R.id.btnNext) {
            playNextAudioFile();
        }
    }

    public void playPreviousAudioFile() {
        // If no earlier entry is playable, the current entry is played again.
        JcAudio jcAudio = jcAudios.get(currentlyPlayingIndex);
        for (int i = currentlyPlayingIndex - 1; i >= 0; i--) {
            JcAudio audio = jcAudios.get(i);
            if (canPlayAudioFile(audio)) {
                jcAudio = audio;
                break;
            }
        }
        mAudioPlayer.playAudio(jcAudio);
    }

    public void playNextAudioFile() {
        JcAudio jcAudio = null;
        // Entries titled NO_AUDIO are skipped; the search never wraps past the end.
        for (int i = currentlyPlayingIndex + 1; i < jcAudios.size(); i++) {
            JcAudio audio = jcAudios.get(i);
            if (canPlayAudioFile(audio)) {
                jcAudio = audio;
                break;
            }
        }

        // With no later playable entry, a one-entry list does nothing, while longer lists ask
        // whether to close the player or start over.
        if (jcAudio != null) {
            mAudioPlayer.playAudio(jcAudio);
        } else if (jcAudios.size() > 1) {
            new MaterialDialog.Builder(this)
                    .content("There are no more audio files to play next. Do you want to dismiss the media player?")
                    .positiveText("Yes, close player")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            onUIAudioButtonTapped();
                        }
                    })
                    .negativeText("No, replay")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // -1 makes the next search begin at index 0, so replay starts from the
                            // first playable entry.
                            currentlyPlayingIndex = -1;
                            playNextAudioFile();
                        }
                    })
                    .canceledOnTouchOutside(false)
                    .build()
                    .show();
        }
    }

    /**
     * Plays the file for the current active ViewPager Item
     */
    public void playCurrentAudioFile() {
        JcAudio jcAudio = jcAudios.get(getCurrentItemIndex());
        if (canPlayAudioFile(jcAudio)) {
            mAudioPlayer.playAudio(jcAudio);
        }
    }

    /**
     * An audio file can be played unless its title is equal to the NO_AUDIO constant
     * @param audio the audio file
     * @return true if it can be played
     */
    private boolean canPlayAudioFile(JcAudio audio) {
        // Only the title marks an entry as unplayable; the URL is not checked.
        return !audio.getTitle().equals(NO_AUDIO);
    }

    /**
     * Called when the UI audio button is tapped
     * If the player is playing a file it's equal to the current ViewPager's ID
     * Then the player is paused and the player's controls are hidden
     * else Plays the file for the current ViewPager displayed Item
     * -------------------------------------------------------------------------------------------
     * If the player is not playing, checks the current visibility state
     * If the player's controls are visible, then the player is paused and the player's controls are hidden
     * Else the player's controls are shown without progressing the audio
     */
    protected void onUIAudioButtonTapped() {
        if (mAudioPlayer.isPlaying()) {
            // Read from the player because playback may have moved on since the last prepared
            // callback.
            currentlyPlayingIndex = mAudioPlayer.getCurrentAudio().getPosition();
            if (currentlyPlayingIndex == getCurrentItemIndex()) {
                mAudioPlayer.pause();
                mAudioControlsWrapper.setVisibility(View.INVISIBLE);
            } else {
                playCurrentAudioFile();
            }
        } else {
            // When nothing is playing, the visible state of the controls alone decides between
            // hiding and showing.
            if (mAudioControlsWrapper.getVisibility() == View.VISIBLE) {
                mAudioPlayer.pause();
                mAudioControlsWrapper.setVisibility(View.INVISIBLE);
            } else {
                mAudioControlsWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    protected abstract void setupViewPager();
    /**
     * Must return an index inside the playlist built by setupAudioFilesList.
     */
    protected abstract int getCurrentItemIndex();
    /**
     * Called from onPreparedAudio so the pager follows the track the player has moved to.
     */
    protected abstract void goToItemWithIndex(int index);
    protected abstract boolean isAlwaysShowMediaControls();
    protected abstract boolean killPlayerOnDestroy();
}

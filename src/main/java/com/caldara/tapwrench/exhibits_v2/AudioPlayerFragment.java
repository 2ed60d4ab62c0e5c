/*
 * Base fragment for an exhibit page that has an audio bar; the host Context must implement
 * IAudioPlayerHandler, which owns the player and reports whether a given page is playing. onCreate
 * restores the page number and playing flag from saved state or the arguments, and
 * onSaveInstanceState writes them back. onStart asks the handler again and shows the audio bar if
 * this page's audio is playing. User seek-bar moves go to the handler, and the package's click
 * listeners read mAudioURL, mPageNumber and mPlayerHandler directly.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.caldara.tapwrench.shared.TWBaseFragment;

public class AudioPlayerFragment extends TWBaseFragment implements  SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public final static String ARG_PAGE = "page";
    public final static String ARG_IS_PLAYING_AUDIO = "is_playing_audio";

    protected int mPageNumber;
    protected IAudioPlayerHandler mPlayerHandler;
    protected Boolean mIsPlayingAudio;
    protected Boolean mHasAudio;

    // Audio bar state used by the play/pause and stop click listeners
    protected String mAudioURL;
    private CheckBox mPlayCheckBox;
    private View mAudioBar;

    public AudioPlayerFragment()
    {
        super();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails in onAttach if the host does not implement IAudioPlayerHandler; the
            // exception is rethrown with a message naming the context.
            mPlayerHandler = (IAudioPlayerHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IAudioPlayerHandler");
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the fragment arguments
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();

        if (args != null) {
            mPageNumber = args.getInt(ARG_PAGE);
            // Defaults to false when the key is absent.
            mIsPlayingAudio = args.getBoolean(ARG_IS_PLAYING_AUDIO, false);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ARG_IS_PLAYING_AUDIO, mIsPlayingAudio);
        outState.putInt(ARG_PAGE,mPageNumber);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setupViewForPlayingAudio();

    }

    CheckBox getPlayCheckBox()
    {
        return mPlayCheckBox;
    }

    View getAudioBar()
    {
        return mAudioBar;
    }

    protected void setupAudioBar(View rootView)
    {
    }

    public void setupNonPlayingView()
    {
    }

    public void setupPreparingView()
    {
    }

    public void setupPlayingView(MediaPlayer mediaPlayer)
    {

    }

    protected void showAudioBar()
    {

    }

    public void setPlayPauseButtonStatus(boolean playing)
    {

    }

    protected void setupViewForPlayingAudio()
    {
        // Overwrites the restored flag with the handler's answer, so after a restore the handler
        // decides whether the audio bar shows.
        mIsPlayingAudio = mPlayerHandler.audioPlayerIsPlaying(mPageNumber);
        if (mIsPlayingAudio) {
            showAudioBar();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setupReadyView()
    {


    }

    public void setPlayerProgress(int progress) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags made by the user seek the player; progress changes made from code have
        // fromUser false and are not sent back as seeks.
        if (fromUser) {
            mPlayerHandler.audioPlayerSeekTo(progress);
        }
    }
}

package com.caldara.tapwrench.media_archive;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.MediaController;

import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.models.Episode;

import io.realm.Realm;

/**
 * Plays one media archive episode at a time, also after the player screen has closed. Started
 * with the "SelectedEpisode" id extra; a new episode stops the one before. Each change of state
 * is broadcast in this package with the State name as action, Stopped with the episode id in
 * Parcels.SELECTED_MEDIA_EPISODE. The position where playback pauses or stops is stored on the
 * episode, and the next playback of it starts there.
 */
public class MediaAudioPlayerService extends Service implements MediaController.MediaPlayerControl,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MEDIA_AUDIO_SERVICE";

    public enum State { Prepared, Playing, Stopped }

    static boolean isPaused;
    private static Episode sEpisode;

    private final IBinder mBinder = new MAMediaBinder();
    private MediaPlayer mPlayer;
    private boolean mPrepared;

    public class MAMediaBinder extends Binder {
        MediaAudioPlayerService getService() {
            return MediaAudioPlayerService.this;
        }
    }

    /**
     * True while this episode is loaded in the player, playing or paused.
     */
    static boolean staticIsPlayingEpisode(Episode episode) {
        return episode != null && sEpisode != null && sEpisode.getEpisodeId() == episode.getEpisodeId();
    }

    boolean isPlayingEpisode(Episode episode) {
        return mPlayer != null && staticIsPlayingEpisode(episode);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long episodeId = intent == null ? 0 : intent.getLongExtra("SelectedEpisode", 0);
        Episode episode = Realm.getDefaultInstance().where(Episode.class).equalTo("episodeId", episodeId).findFirst();
        if (episode != null && !isPlayingEpisode(episode)) {
            playEpisode(episode);
        }
        return START_NOT_STICKY;
    }

    private void playEpisode(Episode episode) {
        stopPlayback();
        sEpisode = episode;
        isPaused = false;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(episode.getAudioUrl(this));
            mPlayer.prepareAsync();
        } catch (Exception ex) {
            Log.w(TAG, "Cannot play " + episode.getAudioUrl(this) + ": " + ex.getMessage());
            stopPlayback();
        }
    }

    /**
     * Releases the player, keeps the position of an unfinished episode and tells that it stopped.
     */
    private void stopPlayback() {
        if (mPlayer == null) return;
        if (mPrepared && sEpisode.isValid()) {
            sEpisode.saveAudioPlaybackPosition(mPlayer.getCurrentPosition());
        }
        long episodeId = sEpisode.getEpisodeId();
        mPlayer.release();
        mPlayer = null;
        mPrepared = false;
        sEpisode = null;
        isPaused = false;
        broadcast(new Intent(State.Stopped.toString()).putExtra(Parcels.SELECTED_MEDIA_EPISODE.toString(), episodeId));
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (sEpisode.hasPendingPlayback()) {
            mp.seekTo((int) sEpisode.getAudioPlaybackPosition());
        }
        broadcast(new Intent(State.Prepared.toString()));
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished episode has nothing pending.
        mPrepared = false;
        sEpisode.resetAudioPlaybackPosition();
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "Playback error " + what + "/" + extra);
        mPrepared = false;
        stopPlayback();
        return true;
    }

    @Override
    public void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }

    // MediaController.MediaPlayerControl, for the player screen's controls

    @Override
    public void start() {
        if (!mPrepared) return;
        mPlayer.start();
        isPaused = false;
        broadcast(new Intent(State.Playing.toString()));
    }

    @Override
    public void pause() {
        if (!mPrepared) return;
        mPlayer.pause();
        isPaused = true;
        sEpisode.saveAudioPlaybackPosition(mPlayer.getCurrentPosition());
    }

    @Override
    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mPrepared) mPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer == null ? 0 : mPlayer.getAudioSessionId();
    }
}

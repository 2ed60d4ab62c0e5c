package com.caldara.tapwrench.exhibits_v2;

/**
 * Implemented by the host of AudioPlayerFragment pages: one player shared by all pages, each page
 * identified by its page number.
 */
public interface IAudioPlayerHandler {
    boolean audioPlayerIsPlaying();
    boolean audioPlayerIsPlaying(int pageNumber);
    void audioPlayerSeekTo(int progress);
    void prepareAudioPlayback(String audioURL, int pageNumber);
    void startAudioPlayer();
    void pauseAudioPlayer();
    /**
     * Returns true when the player was stopped, so the page can hide its audio bar.
     */
    boolean stopAudioPlayer();
    void stopAndResetAudioPlayer();
}

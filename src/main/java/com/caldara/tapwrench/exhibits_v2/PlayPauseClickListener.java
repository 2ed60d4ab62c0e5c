/*
 * Handles a tap on the play/pause check box, reading its state after it has toggled. An unchecked
 * box pauses the shared player. A checked box resumes it, or, when the handler reports some audio
 * playing but not this page's, stops and resets the player and prepares this page's URL.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener{
    final AudioPlayerFragment fragment;

    PlayPauseClickListener(AudioPlayerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.getPlayCheckBox().isChecked())
        {
            fragment.mPlayerHandler.pauseAudioPlayer();
        }
        else {
            // For example, if page 3 is playing and the box on page 5 is checked, the player is
            // stopped, reset and prepared with page 5's URL instead of resuming page 3.
            if (fragment.mPlayerHandler.audioPlayerIsPlaying() && !fragment.mPlayerHandler.audioPlayerIsPlaying(fragment.mPageNumber)) {
                fragment.mPlayerHandler.stopAndResetAudioPlayer();
                fragment.mPlayerHandler.prepareAudioPlayback(fragment.mAudioURL, fragment.mPageNumber);
            } else {
                fragment.mPlayerHandler.startAudioPlayer();
            }
        }
    }
}

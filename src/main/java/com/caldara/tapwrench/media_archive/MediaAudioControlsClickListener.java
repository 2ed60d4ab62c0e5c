/*
 * Routes taps on the player bar's buttons to the activity, which shows the service's media
 * controls only while the service is playing this screen's episode and is not paused.
 */
package com.caldara.tapwrench.media_archive;

import android.view.View;

class MediaAudioControlsClickListener implements View.OnClickListener {
    final MediaAudioPlayerActivity activity;
    MediaAudioControlsClickListener(MediaAudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!(MediaAudioPlayerService.isPaused) && MediaAudioPlayerService.staticIsPlayingEpisode(MediaAudioPlayerActivity.episode)) {
            activity.showMediaControls();
        }
    }
}

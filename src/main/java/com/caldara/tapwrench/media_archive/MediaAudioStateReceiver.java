/*
 * Updates the player activity from the service's state broadcasts. Prepared makes the loading
 * dialog cancelable, closes it, and resumes the controls if the service holds the episode. Playing
 * closes the dialog and shows the controls. Stopped closes both, but only for this screen's
 * episode.
 */
package com.caldara.tapwrench.media_archive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldara.tapwrench.Parcels;

class MediaAudioStateReceiver extends BroadcastReceiver {
    final MediaAudioPlayerActivity activity;
    MediaAudioStateReceiver(MediaAudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(MediaAudioPlayerService.State.Prepared.toString())) {
            this.activity.mProgressDialog.setCancelable(true);
            this.activity.dismissProgressDialog();
            if (this.activity.mService.isPlayingEpisode(MediaAudioPlayerActivity.episode)) {
                this.activity.resumeEpisodePlayback();
            }
        } else if (intent.getAction().equals(MediaAudioPlayerService.State.Playing.toString())) {
            this.activity.dismissProgressDialog();
            this.activity.showMediaControls();
        } else if (intent.getAction().equals(MediaAudioPlayerService.State.Stopped.toString())) {
            // A missing extra reads as 0. A Stopped broadcast for another episode, or one without
            // the extra, therefore leaves this screen alone unless the episode's id is 0.
            long selectedEpisodeId = intent.getLongExtra(Parcels.SELECTED_MEDIA_EPISODE.toString(),0);
            if (selectedEpisodeId == MediaAudioPlayerActivity.episode.getEpisodeId()) {
                this.activity.dismissProgressDialog();
                this.activity.hideMediaControls();
            }


        }
    }
}

/*
 * Receives the bound MediaAudioPlayerService for the player activity, stores it on the activity,
 * and brings up the controls when the service is already on the activity's episode. It also keeps
 * the activity's bound flag current.
 */
package com.caldara.tapwrench.media_archive;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MediaAudioServiceConnection implements ServiceConnection {
    final MediaAudioPlayerActivity activity;
    MediaAudioServiceConnection(MediaAudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // We've bound to the service, cast the IBinder and get the service instance
        MediaAudioPlayerService.MAMediaBinder binder = (MediaAudioPlayerService.MAMediaBinder) iBinder;
        activity.mService = binder.getService();

        // Covers reopening the screen while the episode is still playing. A fresh start shows the
        // controls through the receiver's Prepared and Playing cases instead.
        if (activity.mService.isPlayingEpisode(MediaAudioPlayerActivity.episode)) {
            activity.resumeEpisodePlayback();
        }

        activity.mBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.mBound = false;
    }
}

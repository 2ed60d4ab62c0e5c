/*
 * Media controller for the player screen that stays up until it is hidden and handles hardware
 * keys itself. The volume keys change the volume through the activity's AudioManager, and Back
 * finishes the whole activity instead of only dismissing the controller.
 */
package com.caldara.tapwrench.media_archive;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.MediaController;

class MediaAudioVolumeMediaController extends MediaController {
    final MediaAudioPlayerActivity activity;
    MediaAudioVolumeMediaController(MediaAudioPlayerActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void show(int time) {
        // Any timeout passed in is replaced by 0, which MediaController treats as staying visible
        // until hide is called.
        super.show(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only the key press adjusts the volume, so one tap moves it one step. Returning
                // true still consumes the release.
                if (action == KeyEvent.ACTION_DOWN) {
                    this.activity.mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    this.activity.mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                this.activity.finish();
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }
}

/*
 * Handles the stop button: it asks the shared player to stop and hides the fragment's audio bar
 * only when the handler reports that the stop succeeded.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.view.View;

class StopClickListener implements View.OnClickListener
{
    final AudioPlayerFragment fragment;

    StopClickListener(AudioPlayerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.mPlayerHandler.stopAudioPlayer())
        {
            fragment.getAudioBar().setVisibility(View.GONE);
        }

    }
}

// Stand-in for the JcPlayer audio player library (not served by a registry): the state a callback reports.
package com.example.jean.jcplayer.general;

import com.example.jean.jcplayer.model.JcAudio;

public class JcStatus {
    private final JcAudio jcAudio;

    public JcStatus(JcAudio jcAudio) {
        this.jcAudio = jcAudio;
    }

    /** The audio the player holds, or null. */
    public JcAudio getJcAudio() {
        return jcAudio;
    }
}

// Stand-in for the JcPlayer audio player library (not served by a registry): a view with the current
// title and Prev/Play/Next buttons (layout jcplayer_view) that plays a playlist's entries through
// android.media.MediaPlayer and reports to a JcPlayerManagerListener.
package com.example.jean.jcplayer.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;

import java.io.IOException;
import java.util.List;

public class JcPlayerView extends LinearLayout {
    private static final String CHANNEL_ID = "jcplayer";
    private static final int NOTIFICATION_ID = 0x7c01;

    private JcPlayerManagerListener listener;
    private MediaPlayer player;
    private boolean prepared;
    private JcAudio currentAudio;

    public JcPlayerView(Context context) {
        this(context, null);
    }

    public JcPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JcPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // The layout ships with the app's resources; its ids are the app's R.id.btnPlay and so on.
        int layout = getResources().getIdentifier("jcplayer_view", "layout", context.getPackageName());
        LayoutInflater.from(context).inflate(layout, this, true);
    }

    /** The app picks each entry to play itself (playAudio), so only the listener is kept here. */
    public void initPlaylist(List<JcAudio> audios, JcPlayerManagerListener listener) {
        if (listener != null) this.listener = listener;
    }

    public void setJcPlayerManagerListener(JcPlayerManagerListener listener) {
        this.listener = listener;
    }

    /** Continues the audio if it is the paused current one, else starts it from the beginning. */
    public void playAudio(JcAudio audio) {
        if (audio == currentAudio && player != null && prepared) {
            if (!player.isPlaying()) {
                player.start();
                if (listener != null) listener.onContinueAudio(status());
            }
            return;
        }
        release();
        currentAudio = audio;
        ((TextView) getChildAt(0)).setText(audio.getTitle());
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            if (listener != null) {
                listener.onPreparedAudio(status());
                listener.onPlaying(status());
            }
        });
        player.setOnCompletionListener(mp -> {
            if (listener != null) listener.onCompletedAudio();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onJcpError(new IOException("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        try {
            player.setDataSource(audio.getPath());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            release();
            if (listener != null) listener.onJcpError(e);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            if (listener != null) listener.onPaused(status());
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public JcAudio getCurrentAudio() {
        return currentAudio;
    }

    /** Shows the current audio's title and whether it plays in a notification. */
    public void createNotification(int iconResource) {
        if (currentAudio == null) return;
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(getContext(), CHANNEL_ID)
                .setSmallIcon(iconResource)
                .setContentTitle(currentAudio.getTitle())
                .setContentText(isPlaying() ? "Playing" : "Paused")
                .setOngoing(isPlaying())
                .build());
    }

    /** Stops playback and removes the notification. */
    public void kill() {
        release();
        currentAudio = null;
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private JcStatus status() {
        return new JcStatus(currentAudio);
    }
}

/*
 * Polls the active network on a Handler bound to the main looper while started, and tells the
 * listener only when the network's type or connected state differs from the last poll. onStart
 * clears the last-seen values and posts the check. The check runs at once, reports the first state
 * it sees, and reposts itself every pollingIntervalInMillis. onStop clears the flag and drops the
 * pending post, so the loop ends.
 */
package com.meldania.tovuti.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.meldania.tovuti.Monitor;

/**
 * Checks the active network at a fixed interval while started and tells the listener whenever its
 * type or connected state differs from the last check.
 */
public class DefaultMonitor implements Monitor {

    private final ConnectivityManager connectivityManager;
    private final ConnectivityListener listener;
    private final int pollingIntervalInMillis;
    /**
     * Bound to the main looper, so every check and every listener call runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean isStarted;
    /**
     * A null here means no check has run since the last start, so the next check reports whatever
     * it finds.
     */
    private Integer lastType;
    private Boolean lastConnected;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Ends the loop, without reposting, when a run that was already posted arrives after
            // onStop.
            if (!isStarted) return;
            // A null manager is treated the same as having no active network: type -1, not
            // connected.
            NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            int type = info == null ? -1 : info.getType();
            boolean connected = info != null && info.isConnected();
            // Both values are set together, so lastConnected is null only when lastType is; the
            // null test short-circuits before either is unboxed. For example, the first check
            // after a start while offline reports (-1, false).
            if (lastType == null || lastType != type || lastConnected != connected) {
                lastType = type;
                lastConnected = connected;
                listener.onConnectivityChanged(type, connected);
            }
            // Reposts whether or not anything changed, so polling continues at the interval.
            handler.postDelayed(this, pollingIntervalInMillis);
        }
    };

    public DefaultMonitor(Context context, ConnectivityListener listener, int pollingIntervalInMillis) {
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        this.listener = listener;
        this.pollingIntervalInMillis = pollingIntervalInMillis;
    }

    @Override
    public void onStart() {
        // A second start is ignored, so there is never a second loop posting checks.
        if (isStarted) return;
        isStarted = true;
        lastType = null;
        lastConnected = null;
        handler.post(check);
    }

    @Override
    public void onStop() {
        isStarted = false;
        handler.removeCallbacks(check);
    }
}
